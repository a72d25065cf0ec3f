/*
 * Declares one check of whether an alarm for a given program identifier is stored.
 */
package com.draratro.txp.data.alarm;

public interface ProgramAlarmChecker {

    boolean isAlarmStored(ProgramAlarmIdentifier identifier);
}
