package com.draratro.tvsideview.common.ircc;

/**
 * Reads one IRCC code of the device's remote controller info (Base64 of the 13-byte command
 * layout written by IrccCommand) into the numbers a KeyData holds: protocol (channel), category
 * (address), code (value) and extra data.
 */
public class IrccCodeParser {
    private final IrccCommand command = new IrccCommand();

    public void parse(String code) {
        command.decode(code);
    }

    public int getProtocol() {
        return command.getChannel();
    }

    public int getCategory() {
        return command.getAddress();
    }

    public int getCode() {
        return command.getValue();
    }

    public int getExtraData() {
        return command.getExtra();
    }
}
