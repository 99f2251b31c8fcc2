// Stand-in for the game's SNBT reader, handed on to adventure-nbt.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;

import net.kyori.adventure.nbt.TagStringIO;
import net.minecraft.network.chat.Component;

public final class TagParser {
    private TagParser() {}

    public static CompoundTag parseCompoundFully(String text) throws CommandSyntaxException {
        try {
            return new CompoundTag(TagStringIO.get().asCompound(text));
        } catch (IOException e) {
            // The error text is adventure-nbt's, prefixed, not the game's own.
            throw new CommandSyntaxException(Component.literal("Invalid NBT: " + e.getMessage()));
        }
    }
}
