// Stand-in for the game's blocks: those the mod names, two for its pattern example, and a chest
// with a facing and a block entity.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.Property;

public final class Blocks {
    private Blocks() {}

    public static final Block AIR = new Block(false);
    public static final Block STONE = new Block(false);
    public static final Block DIRT = new Block(false);
    public static final Block GRASS_BLOCK = new Block(false);
    public static final Block WATER = new Block(false, Property.integer("level", 0, 15));
    public static final Block LAVA = new Block(false, Property.integer("level", 0, 15));
    public static final Block SNOW = new Block(false, Property.integer("layers", 1, 8));
    public static final Block SNOW_BLOCK = new Block(false);
    public static final Block ICE = new Block(false);
    public static final Block PACKED_ICE = new Block(false);
    public static final Block BLUE_ICE = new Block(false);
    /**
     * No age or side properties here, unlike the game's fire.
     */
    public static final Block FIRE = new Block(false);
    public static final Block SOUL_FIRE = new Block(false);
    public static final Block COBBLESTONE = new Block(false);
    public static final Block ANDESITE = new Block(false);
    /**
     * Only facing here; the game's chest also has type and waterlogged properties.
     */
    public static final Block CHEST = new Block(true,
            new Property<>("facing", List.of(Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST)));
}
