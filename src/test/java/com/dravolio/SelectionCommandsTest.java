/*
 * Checks the selection commands through TestServer: positions, box edits and their counts, terrain
 * tools, move and stack, per-player undo history, the size limit and command permissions. Each
 * test builds its own server and player, sets positions by teleporting and standing on each
 * corner, and compares the last chat reply and block states.
 */
package com.dravolio;

import static com.dravolio.TestServer.AIR;
import static com.dravolio.TestServer.STONE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.level.block.Blocks;

class SelectionCommandsTest {
    @TempDir
    Path world;

    @Test
    void positionsMakeTheSelectionThatBoxCommandsNeed() {
        TestServer t = new TestServer(world);
        // With no positions set, box commands refuse, and a lone /pos1 is still not enough.
        assertEquals("Select two positions first with //pos1 and //pos2.", t.run("/size"));
        assertEquals("Select two positions first with //pos1 and //pos2.", t.run("/pos1", "/set stone"));
        // The player starts at 0 64 0, so with pos1 there the box spans x 0..2, y 64..65 and z 0
        // inclusive: 3 x 2 x 1 = 6.
        assertEquals("Position 2 set to 2, 65, 0", t.run("/tp 2 65 0", "/pos2"));
        assertEquals("Selection: 3 x 2 x 1 (6 blocks)", t.run("/size"));
    }

    @Test
    void setCountsOnlyChangedBlocks() {
        TestServer t = new TestServer(world);
        t.select(0, 64, 0, 2, 64, 2);
        t.run("/setblock 1 64 1 stone");
        // One of the nine blocks is already stone, so only 8 change; a second run changes none.
        assertEquals("Set 8 blocks.", t.run("/set stone"));
        assertEquals("Set 0 blocks.", t.run("/set stone"));
    }

    @Test
    void replaceMatchesTheExactStateAndTheShortFormGivesAir() {
        TestServer t = new TestServer(world);
        t.select(0, 64, 0, 2, 64, 0);
        t.run("/setblock 0 64 0 chest", "/setblock 1 64 0 chest[facing=east]");
        // Plain chest matches only the default state at x 0, not the east-facing chest at x 1.
        assertEquals("Replaced 1 blocks.", t.run("/replace chest stone"));
        assertEquals(STONE, t.block(0, 64, 0));
        // With no target block given, the matched chest becomes air.
        assertEquals("Replaced 1 blocks.", t.run("/replace chest[facing=east]"));
        assertEquals(AIR, t.block(1, 64, 0));
    }

    @Test
    void wallsOutlineHollowAndCenterShapeTheBox() {
        TestServer t = new TestServer(world);
        t.select(0, 64, 0, 2, 66, 2);
        // The 3 by 3 by 3 box has 27 blocks; walls leave out the inner column at x 1, z 1, giving
        // 24.
        assertEquals("Created walls using 24 blocks.", t.run("/walls stone"));
        assertEquals(AIR, t.block(1, 65, 1));
        // The outline adds only the top and bottom centres, the two blocks the walls left out.
        assertEquals("Created outline using 2 blocks.", t.run("/outline stone"));
        assertEquals("Placed 1 center block(s).", t.run("/center stone"));
        assertEquals("Hollowed selection; 1 blocks changed.", t.run("/hollow"));
        assertEquals(AIR, t.block(1, 65, 1));
        assertEquals("Count: 26", t.run("/count stone"));
        t.select(-3, 70, 0, 0, 70, 0);
        // An even width of 4 has two middle blocks, x -2 and -1; the odd width of 5 below has one,
        // x -2.
        assertEquals("Placed 2 center block(s).", t.run("/center stone"));
        t.select(-4, 71, 0, 0, 71, 0);
        assertEquals("Placed 1 center block(s).", t.run("/center stone"));
        assertEquals(STONE, t.block(-2, 70, 0));
        assertEquals(STONE, t.block(-2, 71, 0));
    }

    @Test
    void countChangesNothing() {
        TestServer t = new TestServer(world);
        t.select(0, 64, 0, 1, 64, 0);
        t.run("/setblock 0 64 0 stone");
        assertEquals("Count: 1", t.run("/count stone"));
        // Counting records no history, so there is nothing to undo.
        assertEquals("Nothing to undo.", t.run("/undo"));
    }

    @Test
    void lineRunsFromPos1ToPos2() {
        TestServer t = new TestServer(world);
        t.select(0, 0, 0, 4, 2, 0);
        assertEquals("Created line using 5 blocks.", t.run("/line stone"));
        // One block per x step; the half-way heights 0.5 and 1.5 land on y 1 and y 2.
        int[][] points = {{0, 0}, {1, 1}, {2, 1}, {3, 2}, {4, 2}};
        for (int[] p : points) assertEquals(STONE, t.block(p[0], p[1], 0));
    }

    @Test
    void overlayNaturalizeAndSmoothShapeTheGround() {
        TestServer t = new TestServer(world);
        t.select(0, 60, 0, 2, 65, 0);
        t.run("/set stone");
        t.select(0, 60, 0, 2, 70, 0);
        // One dirt block goes on top of each of the three stone columns, at y 66.
        assertEquals("Overlay changed 3 blocks.", t.run("/overlay dirt"));
        assertEquals(Blocks.DIRT.defaultBlockState(), t.block(1, 66, 0));
        // Per column the top dirt turns to grass and y 63..65 turn to dirt, four changes each,
        // twelve in all.
        assertEquals("Naturalized 12 blocks.", t.run("/naturalize"));
        assertEquals(Blocks.GRASS_BLOCK.defaultBlockState(), t.block(1, 66, 0));
        assertEquals(Blocks.DIRT.defaultBlockState(), t.block(1, 63, 0));
        assertEquals(STONE, t.block(1, 62, 0));
        t.run("/setblock 1 67 0 stone", "/setblock 1 68 0 stone", "/setblock 1 69 0 stone");
        assertEquals("Smoothed terrain; 6 blocks changed.", t.run("/smooth"));
        assertEquals(AIR, t.block(1, 68, 0));
        assertEquals(Blocks.GRASS_BLOCK.defaultBlockState(), t.block(0, 68, 0));
    }

    @Test
    void greenSnowAndThaw() {
        TestServer t = new TestServer(world);
        t.select(0, 60, 0, 2, 60, 0);
        t.run("/set dirt", "/setblock 2 61 0 stone");
        t.select(0, 60, 0, 2, 62, 0);
        // The dirt at x 2 is covered by stone, so only the two open dirt blocks become grass.
        assertEquals("Greened 2 blocks.", t.run("/green"));
        assertEquals(Blocks.DIRT.defaultBlockState(), t.block(2, 60, 0));
        assertEquals("Added snow to 3 blocks.", t.run("/snow"));
        assertEquals(Blocks.SNOW.defaultBlockState(), t.block(2, 62, 0));
        t.run("/setblock 0 62 0 ice");
        // Three snow blocks are removed and the ice at x 0 becomes water, four changes in all.
        assertEquals("Thawed 4 blocks.", t.run("/thaw"));
        assertEquals(Blocks.WATER.defaultBlockState(), t.block(0, 62, 0));
        assertEquals(AIR, t.block(1, 61, 0));
    }

    @Test
    void moveTakesTheSelectionAlongAndStackRepeatsIt() {
        TestServer t = new TestServer(world);
        t.select(0, 64, 0, 1, 64, 0);
        t.run("/set stone");
        assertEquals("Direction must be forward, backward, north, south, east, west, up, or down.", t.run("/move 1 sideways"));
        // The selection moves with the blocks, so size and the later counts follow it to x 3..4.
        assertEquals("Moved selection 3 block(s) east.", t.run("/move 3 east"));
        assertEquals(AIR, t.block(0, 64, 0));
        assertEquals(STONE, t.block(4, 64, 0));
        assertEquals("Selection: 2 x 1 x 1 (2 blocks)", t.run("/size"));
        // The player faces south, so copies go to z 1 and z 2, while the selection stays on z 0
        // and counts 2.
        assertEquals("Stacked selection 2 time(s) forward.", t.run("/stack 2"));
        assertEquals(STONE, t.block(3, 64, 2));
        assertEquals("Count: 2", t.run("/count stone"));
        t.select(3, 64, 0, 4, 64, 2);
        assertEquals("Count: 6", t.run("/count stone"));
        t.select(0, 64, 5, 2, 64, 5);
        // Undo reverts the whole move, leaving the three blocks at x 0..2 and x 3 empty.
        t.run("/set stone", "/move 1 east", "/undo");
        t.select(0, 64, 5, 3, 64, 5);
        assertEquals("Count: 3", t.run("/count stone"));
        assertEquals(AIR, t.block(3, 64, 5));
    }

    @Test
    void undoAndRedoWalkEachPlayersOwnHistory() {
        TestServer t = new TestServer(world);
        TestServer other = new TestServer(world);
        t.select(0, 64, 0, 0, 64, 0);
        assertEquals("Nothing to undo.", t.run("/undo"));
        // 21 edits are made, but only 20 undos succeed, and the first edit's stone remains.
        for (int i = 0; i < 21; i++) t.run(i % 2 == 0 ? "/set stone" : "/set dirt");
        assertEquals("Nothing to undo.", other.run("/undo"));
        // Each player has a separate history, which is why the other player found nothing to undo.
        for (int i = 0; i < 20; i++) assertEquals("Undo complete.", t.run("/undo"));
        assertEquals("Nothing to undo.", t.run("/undo"));
        assertEquals(STONE, t.block(0, 64, 0));
        assertEquals("Redo complete.", t.run("/redo"));
        t.run("/set stone");
        // A new edit after a redo leaves nothing to redo.
        assertEquals("Nothing to redo.", t.run("/redo"));
    }

    @Test
    void aBoxOverAMillionBlocksIsRefused() {
        TestServer t = new TestServer(world);
        // 100 by 100 by 101 is 1,010,000 blocks, over the limit, so nothing is set; 100 cubed
        // exactly is allowed.
        t.select(0, 0, 0, 99, 99, 100);
        assertEquals("Selection is too large. Maximum is 1000000 blocks.", t.run("/set stone"));
        assertEquals(AIR, t.block(0, 0, 0));
        t.select(0, 0, 0, 99, 99, 99);
        assertEquals("Count: 0", t.run("/count stone"));
    }

    @Test
    void onlyGamemastersSeeTheCommandsAndOnlyPlayersRunThem() {
        TestServer t = new TestServer(world);
        CommandSourceStack noPermission = new CommandSourceStack(t.server, t.player, new Permissions(0));
        // Without permission the command is hidden and reads as unknown; the console has
        // permission but no player.
        CommandSyntaxException hidden = assertThrows(CommandSyntaxException.class, () -> TestServer.DISPATCHER.execute("pos1", noPermission));
        assertEquals("Unknown or incomplete command: pos1", hidden.getMessage());
        CommandSourceStack console = new CommandSourceStack(t.server, null, Permissions.OWNERS);
        CommandSyntaxException notPlayer = assertThrows(CommandSyntaxException.class, () -> TestServer.DISPATCHER.execute("pos1", console));
        assertEquals("A player is required to run this command here", notPlayer.getMessage());
    }
}
