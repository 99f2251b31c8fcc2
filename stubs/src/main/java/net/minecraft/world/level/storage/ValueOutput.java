// Stand-in for the game's data being saved from an entity.
package net.minecraft.world.level.storage;

import net.kyori.adventure.nbt.CompoundBinaryTag;

public interface ValueOutput {
    void store(CompoundBinaryTag tag);
}
