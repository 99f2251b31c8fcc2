/*
 * Keeps per-player undo and redo stacks of block edits in memory, keyed by player UUID. record
 * pushes a new edit and empties that player's redo stack. undo pops an edit, writes back each
 * change's old state and moves the edit to redo; redo writes the new states and moves it back. All
 * three lock on the UNDO map, which also guards REDO.
 */
package com.dravolio;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class EditHistory {
    private EditHistory() {}
    /**
     * Only record trims. undo and redo just move an existing edit between the two stacks, so their
     * combined size stays at most 20 per player.
     */
    private static final int MAX_HISTORY = 20;
    private static final Map<UUID, Deque<Edit>> UNDO = new HashMap<>();
    private static final Map<UUID, Deque<Edit>> REDO = new HashMap<>();

    public record Change(BlockPos pos, BlockState oldState, BlockState newState) {}

    public static final class Edit {
        private final List<Change> changes;
        Edit(List<Change> changes) { this.changes = changes; }
    }

    public static void record(UUID player, List<Change> changes) {
        // An empty change list adds nothing and leaves the redo stack untouched.
        if (changes.isEmpty()) return;
        synchronized (UNDO) {
            UNDO.computeIfAbsent(player, x -> new ArrayDeque<>()).push(new Edit(changes));
            // A fresh edit makes anything undone earlier unreachable, so redo has nothing left to
            // apply.
            REDO.computeIfAbsent(player, x -> new ArrayDeque<>()).clear();
            while (UNDO.get(player).size() > MAX_HISTORY) UNDO.get(player).removeLast();
        }
    }

    public static boolean undo(UUID player, ServerLevel level) {
        synchronized (UNDO) {
            Deque<Edit> stack = UNDO.get(player);
            if (stack == null || stack.isEmpty()) return false;
            Edit edit = stack.pop();
            // Last change first, so a position written twice in one edit gets its first old state
            // back. UPDATE_ALL: update neighbours and notify clients
            for (int i = edit.changes.size() - 1; i >= 0; i--) {
                Change c = edit.changes.get(i);
                level.setBlock(c.pos(), c.oldState(), Block.UPDATE_ALL);
            }
            REDO.computeIfAbsent(player, x -> new ArrayDeque<>()).push(edit);
            return true;
        }
    }

    public static boolean redo(UUID player, ServerLevel level) {
        synchronized (UNDO) {
            Deque<Edit> stack = REDO.get(player);
            if (stack == null || stack.isEmpty()) return false;
            Edit edit = stack.pop();
            // Forward order, so a position written twice in one edit ends at its last new state.
            for (Change c : edit.changes) level.setBlock(c.pos(), c.newState(), Block.UPDATE_ALL);
            UNDO.computeIfAbsent(player, x -> new ArrayDeque<>()).push(edit);
            return true;
        }
    }
}
