package com.velnenor.cardview;

/**
 * Supplies categories by index together with their count.
 */
public interface CardModel {

    /**
     * Gets the number of categories.
     *
     * @return The number of categories available.
     */
    public int getCategoryCount();

    /**
     * Gets the category at the given index.
     *
     * @param category The category index.
     * @return The category.
     */
    public CardCategory getCategory(int category);

    /**
     * Updates the overlay content.
     */
    public void updateOverlayContent();

}
