/*
 * Supplies an item count and a text label for each position.
 */
package ui.adapter;

public interface ItemSource {
   int getCount();

   String getItemLabel(int position);
}
