/*
 * Receives a card item together with its index in the card list.
 */
package com.velnenor.util;

import com.velnenor.cardview.CardItem;

public interface CardItemViewer {
    void setData(CardItem data, int cardIndex);
}
