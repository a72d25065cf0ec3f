/*
 * Lets a tile's owner learn that a throw of that tile completed.
 */
package com.draratro.sel.espresso.ui;

public interface Tile$Listener {

  void onThrowComplete(Tile tile);

}
