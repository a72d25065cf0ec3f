/*
 * Declares an empty package-private class with no fields, constructors or methods.
 */
package com.draratro.provider;

class LoaderClient$1 {
}
