package com.belvaren.view;

/**
 * The callback receives the menu item id of the chosen payment sort action.
 */
public interface LegacyPaymentSortable {
    void onSort(int menuItemId);
}
