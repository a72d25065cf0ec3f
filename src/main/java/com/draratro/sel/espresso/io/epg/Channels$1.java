/*
 * Empty package-private class with no fields or methods.
 */
package com.draratro.sel.espresso.io.epg;

class Channels$1 {
}
