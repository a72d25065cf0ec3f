/*
 * Declares a final class with no members and no declared constructor.
 */
package com.draratro.tvsideview.functions;

public final class FunctionHelper {
}
