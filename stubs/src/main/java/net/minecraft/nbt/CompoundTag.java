// Stand-in for the game's compound tag, kept as an adventure-nbt compound; toString() is SNBT.
package net.minecraft.nbt;

import java.io.IOException;
import java.io.UncheckedIOException;

import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.TagStringIO;

public record CompoundTag(CompoundBinaryTag data) {
    @Override
    public String toString() {
        try {
            return TagStringIO.get().asString(data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
