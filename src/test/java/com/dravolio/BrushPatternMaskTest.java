/*
 * Drives the brush, pattern and mask commands through TestServer, each test on a fresh server and
 * player. It checks the last chat reply and the block states read back from the level: strokes are
 * made with /use on a clicked block and face, and patterns fill or replace within a selection.
 */
package com.dravolio;

import static com.dravolio.TestServer.AIR;
import static com.dravolio.TestServer.STONE;
import static com.dravolio.TestServer.DIRT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

class BrushPatternMaskTest {
    @TempDir
    Path world;

    @Test
    void brushToolInfoAndNone() {
        TestServer t = new TestServer(world);
        assertEquals("No active brush.", t.run("/brush info"));
        assertEquals("Active brush: cylinder, radius 2, height 3. Tool: blaze rod.", t.run("/brush cyl stone 2 3", "/brush info"));
        assertEquals("No active brush.", t.run("/brush none", "/brush info"));
        // Each /brush tool call takes one of the 36 main inventory slots, so after 36 successful
        // calls the next one reports a full inventory.
        for (int slot = 0; slot < 36; slot++) {
            assertEquals("DravoLio brush tool given. Right-click a block to apply your active brush.", t.run("/brush tool"));
        }
        assertEquals("Your inventory is full.", t.run("/brush tool"));
    }

    @Test
    void sphereBrushStrokesNeedTheRodAndABrushAndUndoAsOne() {
        TestServer t = new TestServer(world);
        // No brush tool has been given yet, so this stroke places nothing.
        t.run("/brush sphere stone 1", "/use 0 60 0 up");
        assertEquals(AIR, t.block(0, 63, 0));
        // The rod is held now, but /brush none clears the brush, so again nothing changes; a
        // stroke needs both.
        t.run("/brush tool", "/brush none", "/use 0 60 0 up");
        assertEquals(AIR, t.block(0, 63, 0));
        // The centre sits radius plus two blocks along the clicked face: from y 60 with radius 1
        // that is y 63, so y 62 is the lower edge and y 61 stays air.
        assertEquals("Brush changed 19 blocks.", t.run("/brush sphere stone 1", "/use 0 60 0 up"));
        assertEquals(STONE, t.block(0, 63, 0));
        assertEquals(STONE, t.block(0, 62, 0));
        assertEquals(AIR, t.block(0, 61, 0));
        // The hollow sphere leaves its centre (3, 60, 0) empty and puts dirt on the shell at x 4,
        // one block fewer than the solid 19.
        assertEquals("Brush changed 18 blocks.", t.run("/brush hsphere dirt 1", "/use 0 60 0 east"));
        assertEquals(AIR, t.block(3, 60, 0));
        assertEquals(DIRT, t.block(4, 60, 0));
        assertEquals("Undo complete.", t.run("/undo"));
        assertEquals(AIR, t.block(4, 60, 0));
        assertEquals(STONE, t.block(0, 63, 0));
    }

    @Test
    void cylinderBrushesGrowUpFromTheirCentre() {
        TestServer t = new TestServer(world);
        t.run("/brush tool");
        // 18 blocks over height 2 is nine per layer; the layers start at the centre's y 60, so y
        // 61 is stone and y 62 is air.
        assertEquals("Brush changed 18 blocks.", t.run("/brush cyl stone 1 2", "/use 0 60 0 west"));
        assertEquals(STONE, t.block(-3, 61, 0));
        assertEquals(AIR, t.block(-3, 62, 0));
        assertEquals("Undo complete.", t.run("/undo"));
        // Two blocks fewer, one per layer, because the centre column stays air while its neighbour
        // at x -4 is stone.
        assertEquals("Brush changed 16 blocks.", t.run("/brush hcyl stone 1 2", "/use 0 60 0 west"));
        assertEquals(AIR, t.block(-3, 61, 0));
        assertEquals(STONE, t.block(-4, 61, 0));
    }

    @Test
    void smoothBrushLowersAPillarToTheGround() {
        TestServer t = new TestServer(world);
        t.select(-5, 60, -5, 5, 60, 5);
        // Builds an 11 by 11 stone floor at y 60 with a stone, stone, dirt pillar on its middle.
        t.run("/set stone", "/setblock 0 61 0 stone", "/setblock 0 62 0 stone", "/setblock 0 63 0 dirt", "/brush tool");
        assertEquals("Smooth brush set: radius 3, iterations 1. Use a blaze rod and right-click a block.", t.run("/brush smooth 3"));
        // The three changed blocks are the pillar's, so the floor stays and undo brings the dirt
        // top back.
        assertEquals("Brush changed 3 blocks.", t.run("/use 0 60 0 up"));
        assertEquals(AIR, t.block(0, 61, 0));
        assertEquals(STONE, t.block(0, 60, 0));
        assertEquals("Undo complete.", t.run("/undo"));
        assertEquals(DIRT, t.block(0, 63, 0));
    }

    @Test
    void patternsFillTheSelectionFromTheirWeightedBlocks() {
        TestServer t = new TestServer(world);
        t.select(0, 64, 0, 3, 64, 4);
        assertEquals("No active pattern.", t.run("/pattern info"));
        assertEquals("No active pattern. Use /pattern first.", t.run("/pset"));
        assertEquals("Invalid pattern: unknown block nosuch. Example: 50%minecraft:stone,30%minecraft:cobblestone,20%minecraft:andesite",
                t.run("/pattern stone,nosuch"));
        assertEquals("Invalid pattern: weights must be positive. Example: 50%minecraft:stone,30%minecraft:cobblestone,20%minecraft:andesite",
                t.run("/pattern 0%stone"));
        assertEquals("Active pattern has 3 block entries.", t.run("/pattern 50%stone,30%cobblestone,20%andesite", "/pattern info"));
        // The box is 4 by 1 by 5, so all 20 air blocks take a pattern entry.
        assertEquals("Pattern set changed 20 blocks.", t.run("/pset"));
        Set<BlockState> picked = Set.of(STONE, Blocks.COBBLESTONE.defaultBlockState(), Blocks.ANDESITE.defaultBlockState());
        // Picks are weighted random, so only membership in the three states is checked.
        for (int x = 0; x <= 3; x++) for (int z = 0; z <= 4; z++) assertTrue(picked.contains(t.block(x, 64, z)));
        t.run("/set dirt", "/setblock 0 64 0 stone", "/pattern andesite");
        assertEquals("Pattern replace changed 1 blocks.", t.run("/preplace stone"));
        assertEquals(Blocks.ANDESITE.defaultBlockState(), t.block(0, 64, 0));
        assertEquals("No active pattern. Use /pattern first.", t.run("/pattern none", "/preplace dirt"));
    }

    @Test
    void aMaskLimitsBrushStrokesAndPatternFillsToBlocksEqualToIt() {
        TestServer t = new TestServer(world);
        assertEquals("No active mask.", t.run("/mask info"));
        assertEquals("Active mask: minecraft:stone", t.run("/mask stone", "/mask info"));
        t.run("/setblock 0 63 0 stone", "/brush tool", "/brush sphere dirt 1");
        // With the mask on stone, the sphere centred at y 63 changes only the stone block placed
        // there.
        assertEquals("Brush changed 1 blocks.", t.run("/use 0 60 0 up"));
        assertEquals(DIRT, t.block(0, 63, 0));
        t.select(0, 64, 0, 2, 64, 0);
        t.run("/setblock 1 64 0 stone", "/pattern cobblestone");
        // Only the stone block at x 1 matches the mask, so x 0 keeps its air.
        assertEquals("Pattern set changed 1 blocks.", t.run("/pset"));
        assertEquals(AIR, t.block(0, 64, 0));
        t.run("/setblock 2 64 0 stone", "/mask dirt");
        // Under a dirt mask the stone target never matches; clearing the mask lets the stone at x
        // 2 be replaced.
        assertEquals("Pattern replace changed 0 blocks.", t.run("/preplace stone"));
        assertEquals("Pattern replace changed 1 blocks.", t.run("/mask none", "/preplace stone"));
        assertEquals("No active mask.", t.run("/mask info"));
    }
}
