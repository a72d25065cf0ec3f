/*
 * Declares an empty package-private class with no members of its own.
 */
package jp.co.prirolix.util;

class MediaStoreManagerCommon$1 {
}
