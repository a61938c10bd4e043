package com.belvaren.view;

/**
 * The callback receives the chosen discount sorting type as an int.
 */
public interface DiscountsSortingType {
    void onSort(int discountsSortingType);
}
