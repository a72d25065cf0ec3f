/*
 * Declares no members; the V2 response models are separate classes named with this prefix.
 */
package com.draratro.sel.espresso.io.service.youtube.Model;

public class ResponseTypesV2 {

}
