/*
 * Checks the shape and nearby-area commands, which place around the player's feet, using the yaw
 * given to /tp to choose direction. Each test reads the counts reported in chat and the block
 * states, and most also undo to show that one stroke is reverted as a unit.
 */
package com.dravolio;

import static com.dravolio.TestServer.AIR;
import static com.dravolio.TestServer.STONE;
import static com.dravolio.TestServer.DIRT;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.world.level.block.Blocks;

class ShapeCommandsTest {
    @TempDir
    Path world;

    @Test
    void spheresStandRadiusPlusTwoAheadAtTheFeet() {
        TestServer t = new TestServer(world);
        // Yaw 0 faces south, so the radius 1 sphere centres at z 3, radius plus two ahead.
        t.run("/tp 0 64 0 0");
        assertEquals("Created sphere using 19 blocks.", t.run("/sphere stone 1"));
        assertEquals(STONE, t.block(0, 64, 3));
        assertEquals(STONE, t.block(0, 63, 3));
        assertEquals(AIR, t.block(0, 64, 1));
        assertEquals("Undo complete.", t.run("/undo"));
        assertEquals(AIR, t.block(0, 64, 3));
        // Yaw 270 faces east; the hollow sphere leaves its centre x 3 empty with the shell at x 4.
        assertEquals("Created hollow sphere using 18 blocks.", t.run("/tp 0 64 0 270", "/hsphere stone 1"));
        assertEquals(AIR, t.block(3, 64, 0));
        assertEquals(STONE, t.block(4, 64, 0));
        // A radius of 50 is refused by the same million-block limit as selections.
        assertEquals("Selection is too large. Maximum is 1000000 blocks.", t.run("/sphere stone 50"));
    }

    @Test
    void cylindersGrowUpFromTheFeetAndTheHollowOneIsAnOpenTube() {
        TestServer t = new TestServer(world);
        t.run("/tp 0 64 0 90");
        // Yaw 90 faces west; 27 blocks is three layers of nine, reaching y 66 with y 67 left
        // empty.
        assertEquals("Created cylinder using 27 blocks.", t.run("/cyl stone 1 3"));
        assertEquals(STONE, t.block(-3, 66, 0));
        assertEquals(AIR, t.block(-3, 67, 0));
        assertEquals("Undo complete.", t.run("/undo"));
        // Two layers of eight, an open tube with its centre column empty.
        assertEquals("Created hollow cylinder using 16 blocks.", t.run("/hcyl stone 1 2"));
        assertEquals(AIR, t.block(-3, 64, 0));
        assertEquals(STONE, t.block(-4, 65, 0));
        assertEquals("Undo complete.", t.run("/undo"));
        assertEquals(AIR, t.block(-4, 65, 0));
    }

    @Test
    void pyramidsNarrowUpwardAndTheHollowOneKeepsOnlyItsRings() {
        TestServer t = new TestServer(world);
        t.run("/tp 0 64 0 180");
        // Yaw 180 faces north; a 3 by 3 base plus a single top block gives 10.
        assertEquals("Created pyramid using 10 blocks.", t.run("/pyramid stone 2"));
        assertEquals(STONE, t.block(0, 65, -3));
        assertEquals(STONE, t.block(1, 64, -2));
        assertEquals("Undo complete.", t.run("/undo"));
        // Rings of 16 and 8 plus a top block make 25; the base interior at z -4 stays air.
        assertEquals("Created hollow pyramid using 25 blocks.", t.run("/hpyramid stone 3"));
        assertEquals(AIR, t.block(0, 64, -4));
        assertEquals(STONE, t.block(2, 64, -4));
        assertEquals(STONE, t.block(0, 66, -4));
        assertEquals("Undo complete.", t.run("/undo"));
        assertEquals(AIR, t.block(0, 66, -4));
    }

    @Test
    void drainTakesWaterAndLavaWithinTheRadius() {
        TestServer t = new TestServer(world);
        t.run("/setblock 1 64 0 water", "/setblock 0 63 0 lava[level=4]", "/setblock 0 64 2 water", "/setblock 0 65 0 stone");
        // The flowing lava counts too; the water at z 2 is outside radius 1 and the stone is not a
        // liquid.
        assertEquals("Drained 2 liquid blocks.", t.run("/drain 1"));
        assertEquals(AIR, t.block(0, 63, 0));
        assertEquals(Blocks.WATER.defaultBlockState(), t.block(0, 64, 2));
        assertEquals(STONE, t.block(0, 65, 0));
        assertEquals("Undo complete.", t.run("/undo"));
        assertEquals(Blocks.WATER.defaultBlockState(), t.block(1, 64, 0));
    }

    @Test
    void fixWaterAndFixLavaTurnFlowingLevelsIntoSources() {
        TestServer t = new TestServer(world);
        t.run("/setblock 1 64 0 water[level=3]", "/setblock 0 64 1 water", "/setblock -1 64 0 lava[level=7]");
        // Only the level 3 water is counted; the source at z 1 is already a source.
        assertEquals("Fixed 1 water blocks.", t.run("/fixwater 2"));
        assertEquals(Blocks.WATER.defaultBlockState(), t.block(1, 64, 0));
        assertEquals("Fixed 1 lava blocks.", t.run("/fixlava 2"));
        assertEquals(Blocks.LAVA.defaultBlockState(), t.block(-1, 64, 0));
        // Undo reverts only the last command, so the lava returns to level 7.
        assertEquals("Undo complete.", t.run("/undo"));
        assertEquals(Blocks.LAVA.defaultBlockState().setValue(Blocks.LAVA.getStateDefinition().getProperty("level"), 7), t.block(-1, 64, 0));
    }

    @Test
    void extinguishPutsOutFireAndSoulFire() {
        TestServer t = new TestServer(world);
        t.run("/setblock 1 64 0 fire", "/setblock 0 64 1 soul_fire", "/setblock 0 63 0 stone");
        // Fire and soul fire both count; the stone below is left.
        assertEquals("Extinguished 2 fire blocks.", t.run("/extinguish 1"));
        assertEquals(AIR, t.block(1, 64, 0));
        assertEquals(STONE, t.block(0, 63, 0));
        assertEquals("Undo complete.", t.run("/undo"));
        assertEquals(Blocks.SOUL_FIRE.defaultBlockState(), t.block(0, 64, 1));
    }

    @Test
    void removeAboveAndBelowNeverTouchThePlayersLayer() {
        TestServer t = new TestServer(world);
        t.select(-2, 62, -2, 2, 66, 2);
        t.run("/set stone", "/tp 0 64 0");
        // 50 is two full 5 by 5 layers, y 65 and 66, while the feet layer y 64 stays.
        assertEquals("Removed 50 blocks above.", t.run("/removeabove 2"));
        assertEquals(STONE, t.block(1, 64, 1));
        assertEquals(AIR, t.block(2, 66, 2));
        // One 3 by 3 layer at y 63 is removed; y 62 stays stone.
        assertEquals("Removed 9 blocks below.", t.run("/removebelow 1"));
        assertEquals(AIR, t.block(0, 63, 0));
        assertEquals(STONE, t.block(0, 62, 0));
        assertEquals("Undo complete.", t.run("/undo"));
        assertEquals(STONE, t.block(0, 63, 0));
    }

    @Test
    void removeNearAndReplaceNearMatchExactStatesAndReplaceNearHonoursTheMask() {
        TestServer t = new TestServer(world);
        t.run("/setblock 1 64 0 stone", "/setblock 0 64 1 dirt", "/setblock 0 64 -1 chest", "/setblock 2 64 0 stone");
        // The stone at x 2 lies outside radius 1, so only the one at x 1 goes.
        assertEquals("Removed 1 matching nearby blocks.", t.run("/removenear stone 1"));
        assertEquals(STONE, t.block(2, 64, 0));
        assertEquals("Replaced 1 nearby blocks.", t.run("/replacenear 2 stone dirt"));
        assertEquals(DIRT, t.block(2, 64, 0));
        assertEquals("Undo complete.", t.run("/undo"));
        t.run("/mask dirt");
        // Under a dirt mask, stone never matches; dirt at z 1 does, and the chest is never
        // touched.
        assertEquals("Replaced 0 nearby blocks.", t.run("/replacenear 2 stone dirt"));
        assertEquals("Replaced 1 nearby blocks.", t.run("/replacenear 2 dirt stone"));
        assertEquals(STONE, t.block(0, 64, 1));
    }
}
