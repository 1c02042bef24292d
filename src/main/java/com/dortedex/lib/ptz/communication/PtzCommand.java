package com.dortedex.lib.ptz.communication;

/**
 * A command for the camera's pan, tilt and zoom, told apart by its type.
 */
public abstract class PtzCommand {

    public enum CommandType {
        ZOOM,
        CENTER
    }

    private final CommandType commandType;

    protected PtzCommand(CommandType commandType) {
        this.commandType = commandType;
    }

    public CommandType getCommandType() {
        return commandType;
    }
}
