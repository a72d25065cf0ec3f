/*
 * Stand-in for the IR remote control system library (com.draratro.remotecontrol.ir.v*) of phones
 * with an IR blaster, a device library that is not in the tree nor served. Only the members the
 * app calls. The IR blaster and the devices registered on it are standin.ir.IrBlasterStandIn;
 * while none is fitted, activation reports an error and no device is registered.
 */
package com.draratro.remotecontrol.ir;

public enum KeyType {
    IR_KEY_POWER_TOGGLE,
    IR_KEY_DIGIT_0, IR_KEY_DIGIT_1, IR_KEY_DIGIT_2, IR_KEY_DIGIT_3, IR_KEY_DIGIT_4,
    IR_KEY_DIGIT_5, IR_KEY_DIGIT_6, IR_KEY_DIGIT_7, IR_KEY_DIGIT_8, IR_KEY_DIGIT_9,
    IR_KEY_DIGIT_11, IR_KEY_DIGIT_12,
    IR_KEY_DELIMITER, IR_KEY_ENTER, IR_KEY_LAST_CHANNEL,
    IR_KEY_DIGITAL_TERREST, IR_KEY_COM_SAT, IR_KEY_BROADCAST_SAT
}
