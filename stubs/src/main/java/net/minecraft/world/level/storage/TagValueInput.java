// Stand-in for the game's ValueInput read from a compound tag.
package net.minecraft.world.level.storage;

import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;

public record TagValueInput(CompoundBinaryTag tag) implements ValueInput {
    public static ValueInput create(ProblemReporter reporter, RegistryAccess registries, CompoundTag tag) {
        // Reporter and registries are ignored here.
        return new TagValueInput(tag.data());
    }
}
