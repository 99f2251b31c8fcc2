// Stand-in for the command library: a command that cannot run, with the text the player sees.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(Message message) {
        // No stack trace here; Brigadier records one by default.
        super(message.getString(), null, false, false);
    }
}
