package br.ufrn.imd.obd.commands;

import java.util.ArrayList;

/**
 * Stand-in for the OBD library's percentage command, which is not served here: it holds the command
 * and the reply bytes in buffer, and a subclass turns them into percentage.
 */
public abstract class PercentageObdCommand {
    private final String command;
    protected ArrayList<Integer> buffer = new ArrayList<>();
    protected float percentage = 0f;

    public PercentageObdCommand(String command) {
        this.command = command;
    }

    protected abstract void performCalculations();

    public String getName() {
        return command;
    }
}
