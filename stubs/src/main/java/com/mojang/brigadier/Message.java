// Stand-in for the command library (not served by any registry reached here): a text shown to a player.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
