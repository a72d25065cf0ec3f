/*
 * Declares an empty final class that has no members.
 */
package com.draratro.tvsideview.functions.settings.device.registration;

public final class RegistrationConstants {
}
