package com.dortaro.moca.core;

public interface MOCAItem {

  /**
   * Returns the category of this item.
   *
   * @return item category
   */
  String getCategory();

  /**
   * Returns currency in which is priced item's unitPrice.
   *
   * @return currency
   */
  String getCurrency();

  /**
   * Gets the unique key of the item in the context of the current lists (Wish list or Fav list).
   *
   * @return the unique key of the item
   */
  String getItemId();

  /**
   * Returns the price of one unit of item.
   *
   * @return price of item in base currency
   */
  double getUnitPrice();
}
