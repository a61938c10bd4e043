package com.belvaren.view;

/**
 * The callback receives the chosen sorting type as an int.
 */
public interface LegacyPaymentSortable {
    void onSort(int sortingType);
}
