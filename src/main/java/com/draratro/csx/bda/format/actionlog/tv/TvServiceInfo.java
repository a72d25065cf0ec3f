/*
 * Declares an empty type with no fields, no methods and no supertype other than Object.
 */
package com.draratro.csx.bda.format.actionlog.tv;

public class TvServiceInfo {

}
