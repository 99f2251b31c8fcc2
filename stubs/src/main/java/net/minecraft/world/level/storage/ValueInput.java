// Stand-in for the game's data being loaded into a block entity or entity.
package net.minecraft.world.level.storage;

import net.kyori.adventure.nbt.CompoundBinaryTag;

public interface ValueInput {
    CompoundBinaryTag tag();
}
