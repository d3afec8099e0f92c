/*
 * Supplies a command list; getCommands returns a new, empty ArrayList on every call.
 */
package ir.teldaren.obd.utils;

import ir.teldaren.obd.Command.ObdCommand;

import java.util.ArrayList;

public final class ObdConfig {
    public static ArrayList<ObdCommand> getCommands() {
        return new ArrayList<>();
    }
}
