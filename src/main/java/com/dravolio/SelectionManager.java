/*
 * Holds each player's two selection corners in a concurrent map keyed by UUID and creates an empty
 * selection on first access. Corners are stored as immutable positions. min and max give the
 * opposite corners of the box the two corners span, and translate shifts whichever corners are
 * set.
 */
package com.dravolio;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

public final class SelectionManager {
    private SelectionManager() {}

    private static final Map<UUID, Selection> SELECTIONS = new ConcurrentHashMap<>();

    public static void setPos1(ServerPlayer player, BlockPos pos) {
        get(player).pos1 = pos.immutable();
    }

    public static void setPos2(ServerPlayer player, BlockPos pos) {
        get(player).pos2 = pos.immutable();
    }

    public static BlockPos getPos1(ServerPlayer player) {
        return get(player).pos1;
    }

    public static BlockPos getPos2(ServerPlayer player) {
        return get(player).pos2;
    }

    public static Selection get(ServerPlayer player) {
        // Every lookup, including the plain getters, creates and keeps an empty entry for an
        // unknown player.
        return SELECTIONS.computeIfAbsent(player.getUUID(), ignored -> new Selection());
    }

    public static boolean complete(ServerPlayer player) {
        Selection s = get(player);
        return s.pos1 != null && s.pos2 != null;
    }

    public static BlockPos pos1(ServerPlayer player) { return get(player).pos1; }
    public static BlockPos pos2(ServerPlayer player) { return get(player).pos2; }

    /**
     * Needs both corners set, so call complete first, since a null corner throws. pos1 (5,1,-2)
     * and pos2 (0,4,3) give min (0,1,-2) and max (5,4,3).
     */
    public static BlockPos min(ServerPlayer player) {
        Selection s = get(player);
        return new BlockPos(Math.min(s.pos1.getX(), s.pos2.getX()), Math.min(s.pos1.getY(), s.pos2.getY()), Math.min(s.pos1.getZ(), s.pos2.getZ()));
    }

    public static BlockPos max(ServerPlayer player) {
        Selection s = get(player);
        return new BlockPos(Math.max(s.pos1.getX(), s.pos2.getX()), Math.max(s.pos1.getY(), s.pos2.getY()), Math.max(s.pos1.getZ(), s.pos2.getZ()));
    }
    public static void translate(ServerPlayer player, int dx, int dy, int dz) {
        Selection s = get(player);
        // An unset corner stays null, so a half-set selection moves only its set corner.
        if (s.pos1 != null) s.pos1 = s.pos1.offset(dx, dy, dz);
        if (s.pos2 != null) s.pos2 = s.pos2.offset(dx, dy, dz);
    }
    public static final class Selection {
        private BlockPos pos1;
        private BlockPos pos2;
    }
}
