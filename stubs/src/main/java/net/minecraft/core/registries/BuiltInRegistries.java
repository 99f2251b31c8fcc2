// Stand-in for the game's built-in registries: only the blocks in Blocks.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    /**
     * Only these sixteen blocks, so other game blocks are unknown ids here.
     */
    public static final Registry<Block> BLOCK = new Registry<Block>()
            .add("air", Blocks.AIR).add("stone", Blocks.STONE).add("dirt", Blocks.DIRT)
            .add("grass_block", Blocks.GRASS_BLOCK).add("water", Blocks.WATER).add("lava", Blocks.LAVA)
            .add("snow", Blocks.SNOW).add("snow_block", Blocks.SNOW_BLOCK).add("ice", Blocks.ICE)
            .add("packed_ice", Blocks.PACKED_ICE).add("blue_ice", Blocks.BLUE_ICE).add("fire", Blocks.FIRE)
            .add("soul_fire", Blocks.SOUL_FIRE).add("cobblestone", Blocks.COBBLESTONE)
            .add("andesite", Blocks.ANDESITE).add("chest", Blocks.CHEST);
}
