// Stand-in for the game's ValueOutput that builds a compound tag.
package net.minecraft.world.level.storage;

import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;

public final class TagValueOutput implements ValueOutput {
    private CompoundBinaryTag tag = CompoundBinaryTag.empty();

    private TagValueOutput() {}

    /**
     * Ignores the reporter and registries, which the game's output uses for reporting problems and
     * encoding values.
     */
    public static TagValueOutput createWithContext(ProblemReporter reporter, RegistryAccess registries) {
        return new TagValueOutput();
    }

    @Override
    public void store(CompoundBinaryTag more) {
        tag = tag.put(more);
    }

    public CompoundTag buildResult() {
        return new CompoundTag(tag);
    }
}
