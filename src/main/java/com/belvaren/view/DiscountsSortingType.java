package com.belvaren.view;

/**
 * The callback receives the menu item id of the chosen discount sort action.
 */
public interface DiscountsSortingType {
    void onSort(int menuItemId);
}
