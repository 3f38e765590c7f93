package com.fenvolia.common.tasker;

/**
 * A command received from AutoApps: its text. Kept plain (one string field) because it travels as
 * a JSON pass-through payload to Tasker's query and back.
 */
public class AutoCommand {
    private String message;

    public AutoCommand(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The message split into its parameters and commands (see Util.getMessageAndCommand).
     */
    public MessageAndCommand getMessageAndCommand() {
        return Util.getMessageAndCommand(message);
    }

    /**
     * The command text, as shown in the "New Last Command" log line.
     */
    @Override
    public String toString() {
        return message;
    }
}
