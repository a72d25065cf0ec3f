/*
 * Declares an empty package-private class in the card view package with no declared members.
 */
package com.velnenor.cardview;

class CardLayout$1 {
}
