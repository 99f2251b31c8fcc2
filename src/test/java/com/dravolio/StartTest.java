/*
 * Starts a server as the console start does and runs the mod's commands as its player: selecting a
 * 3 by 3 by 3 box, filling it, counting, undoing, and rejecting an unknown block.
 */
package com.dravolio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.world.level.block.Blocks;

class StartTest {
    @TempDir
    Path world;

    @Test
    void theConsoleStartRunsTheModsCommandsAsAPlayer() {
        TestServer t = new TestServer(world);
        assertEquals("Selection: 3 x 3 x 3 (27 blocks)", t.run("/tp 0 64 0", "/pos1", "/tp 2 66 2", "/pos2", "/size"));
        assertEquals("Set 27 blocks.", t.run("/set stone"));
        assertEquals(Blocks.STONE.defaultBlockState(), t.block(1, 65, 1));
        assertEquals("Count: 27", t.run("/count stone"));
        assertEquals("Count: 0", t.run("/undo", "/count stone"));
        assertEquals("Unknown block type 'nosuchblock'", t.run("/set nosuchblock"));
    }
}
