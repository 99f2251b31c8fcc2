// Stand-in for the game's parsed block argument: a state and, optionally, block-entity data.
package net.minecraft.commands.arguments.blocks;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.TagValueInput;

public class BlockInput {
    private final BlockState state;
    private final CompoundTag tag;

    /** properties names those given in the text; tag is null when none was given. */
    public BlockInput(BlockState state, Set<Property<?>> properties, CompoundTag tag) {
        this.state = state;
        this.tag = tag;
    }

    public BlockState getState() {
        return state;
    }

    /** Sets the block, then loads the tag into its block entity, if both exist. */
    public boolean place(ServerLevel level, BlockPos pos, int flags) {
        level.setBlock(pos, state, flags);
        BlockEntity be = level.getBlockEntity(pos);
        if (tag != null && be != null) be.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), tag));
        // Always true; the game gives false when setBlock changes nothing.
        return true;
    }
}
