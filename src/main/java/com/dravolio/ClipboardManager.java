/*
 * Keeps one clipboard per player, taken from a box of the world and stored as positions relative
 * to the player's block position at copy time. copy captures block states, block entity data as
 * SNBT text and non-player entities as SNBT with double offsets. rotate and flip rebuild all three
 * lists with moved offsets and store a new Clipboard. No Clipboard is modified in place, so one
 * obtained from get is unaffected by later copies or transforms.
 */
package com.dravolio;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.AABB;

public final class ClipboardManager {
    /**
     * Concurrent map keyed by player UUID; an absent key means no clipboard.
     */
    private static final Map<UUID, Clipboard> CLIPBOARDS = new ConcurrentHashMap<>();

    private ClipboardManager() {}

    public record ClipboardBlock(BlockPos offset, BlockState state) {}
    public record ClipboardBlockEntity(BlockPos offset, String snbt) {}
    public record ClipboardEntity(double x, double y, double z, String snbt) {}
    /**
     * The one-argument constructor makes a clipboard with blocks only.
     */
    public record Clipboard(List<ClipboardBlock> blocks, List<ClipboardBlockEntity> blockEntities, List<ClipboardEntity> entities) {
        public Clipboard(List<ClipboardBlock> blocks) {
            this(blocks, List.of(), List.of());
        }
    }

    /**
     * Copies every cell of the inclusive box min..max, air included, and returns that cell count.
     * If min exceeds max on any axis the loops run zero times. Example: min (0,0,0) and max
     * (1,2,3) give 2*3*4 = 24 blocks.
     */
    public static int copy(ServerPlayer player, ServerLevel level, BlockPos min, BlockPos max) {
        BlockPos origin = player.blockPosition();
        List<ClipboardBlock> blocks = new ArrayList<>();
        for (int x = min.getX(); x <= max.getX(); x++) {
            for (int y = min.getY(); y <= max.getY(); y++) {
                for (int z = min.getZ(); z <= max.getZ(); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockPos offset = new BlockPos(x - origin.getX(), y - origin.getY(), z - origin.getZ());
                    blocks.add(new ClipboardBlock(offset, level.getBlockState(pos)));
                }
            }
        }

        List<ClipboardBlockEntity> blockEntities = new ArrayList<>();
        for (int x = min.getX(); x <= max.getX(); x++) {
            for (int y = min.getY(); y <= max.getY(); y++) {
                for (int z = min.getZ(); z <= max.getZ(); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockEntity be = level.getBlockEntity(pos);
                    if (be != null) {
                        CompoundTag tag = be.saveWithFullMetadata(level.registryAccess());
                        blockEntities.add(new ClipboardBlockEntity(new BlockPos(x - origin.getX(), y - origin.getY(), z - origin.getZ()), tag.toString()));
                    }
                }
            }
        }

        List<ClipboardEntity> entities = new ArrayList<>();
        // Adding 1 to max makes the box cover the far blocks fully, since entity positions are
        // doubles.
        AABB box = new AABB(min.getX(), min.getY(), min.getZ(), max.getX() + 1.0D, max.getY() + 1.0D, max.getZ() + 1.0D);
        // Players and dead entities are never copied; a rider is copied only through its mount.
        for (Entity e : level.getEntities((Entity) null, box, candidate -> !(candidate instanceof Player) && candidate.isAlive() && !candidate.isPassenger())) {
            TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, e.registryAccess());
            e.saveAsPassenger(out);
            entities.add(new ClipboardEntity(e.getX() - origin.getX(), e.getY() - origin.getY(), e.getZ() - origin.getZ(), out.buildResult().toString()));
        }

        // Replaces any earlier clipboard of this player.
        CLIPBOARDS.put(player.getUUID(), new Clipboard(List.copyOf(blocks), List.copyOf(blockEntities), List.copyOf(entities)));
        return blocks.size();
    }

    /**
     * Turns offsets about the vertical axis through the copy origin. Only 90, 180 and 270 move
     * anything; other values keep the offsets but still store a new clipboard. Block states and
     * SNBT are carried over unchanged. Returns 0 with no clipboard, else the block count.
     */
    public static int rotate(ServerPlayer player, int degrees) {
        Clipboard clipboard = get(player);
        if (clipboard == null) return 0;
        List<ClipboardBlock> transformed = new ArrayList<>(clipboard.blocks().size());
        for (ClipboardBlock block : clipboard.blocks()) {
            BlockPos o = block.offset();
            BlockPos n = switch (degrees) {
                // Example for 90: offset (2, 0, 1) becomes (-1, 0, 2).
                case 90 -> new BlockPos(-o.getZ(), o.getY(), o.getX());
                case 180 -> new BlockPos(-o.getX(), o.getY(), -o.getZ());
                case 270 -> new BlockPos(o.getZ(), o.getY(), -o.getX());
                default -> o;
            };
            transformed.add(new ClipboardBlock(n, block.state()));
        }
        List<ClipboardBlockEntity> bes = new ArrayList<>();
        for (ClipboardBlockEntity be : clipboard.blockEntities()) {
            BlockPos o = be.offset();
            BlockPos n = switch (degrees) {
                case 90 -> new BlockPos(-o.getZ(), o.getY(), o.getX());
                case 180 -> new BlockPos(-o.getX(), o.getY(), -o.getZ());
                case 270 -> new BlockPos(o.getZ(), o.getY(), -o.getX());
                default -> o;
            };
            bes.add(new ClipboardBlockEntity(n, be.snbt()));
        }
        List<ClipboardEntity> ents = new ArrayList<>();
        for (ClipboardEntity e : clipboard.entities()) {
            double nx = e.x(), nz = e.z();
            // Entities use their own formula: for 90, an offset of (0.5, y, 0.2) becomes (0.8, y,
            // 0.5).
            if (degrees == 90) { nx = 1 - e.z(); nz = e.x(); }
            else if (degrees == 180) { nx = 1 - e.x(); nz = 1 - e.z(); }
            else if (degrees == 270) { nx = e.z(); nz = 1 - e.x(); }
            ents.add(new ClipboardEntity(nx, e.y(), nz, e.snbt()));
        }
        CLIPBOARDS.put(player.getUUID(), new Clipboard(List.copyOf(transformed), List.copyOf(bes), List.copyOf(ents)));
        return transformed.size();
    }

    /**
     * Mirrors offsets across the plane through the origin normal to axis, matched
     * case-insensitively as x, y or z; any other value keeps them. Example for "x": (3, 1, -2)
     * becomes (-3, 1, -2).
     */
    public static int flip(ServerPlayer player, String axis) {
        Clipboard clipboard = get(player);
        if (clipboard == null) return 0;
        List<ClipboardBlock> transformed = new ArrayList<>(clipboard.blocks().size());
        for (ClipboardBlock block : clipboard.blocks()) {
            BlockPos o = block.offset();
            BlockPos n = switch (axis.toLowerCase()) {
                case "x" -> new BlockPos(-o.getX(), o.getY(), o.getZ());
                case "y" -> new BlockPos(o.getX(), -o.getY(), o.getZ());
                case "z" -> new BlockPos(o.getX(), o.getY(), -o.getZ());
                default -> o;
            };
            transformed.add(new ClipboardBlock(n, block.state()));
        }
        List<ClipboardBlockEntity> bes = new ArrayList<>();
        for (ClipboardBlockEntity be : clipboard.blockEntities()) {
            BlockPos o = be.offset();
            BlockPos n = switch (axis.toLowerCase()) {
                case "x" -> new BlockPos(-o.getX(), o.getY(), o.getZ());
                case "y" -> new BlockPos(o.getX(), -o.getY(), o.getZ());
                case "z" -> new BlockPos(o.getX(), o.getY(), -o.getZ());
                default -> o;
            };
            bes.add(new ClipboardBlockEntity(n, be.snbt()));
        }
        List<ClipboardEntity> ents = new ArrayList<>();
        for (ClipboardEntity e : clipboard.entities()) {
            double x = e.x(), y = e.y(), z = e.z();
            // Entity y is negated like block y, while x and z become 1 minus the value, e.g. 0.25
            // becomes 0.75.
            if (axis.equalsIgnoreCase("x")) x = 1 - x;
            else if (axis.equalsIgnoreCase("y")) y = -y;
            else if (axis.equalsIgnoreCase("z")) z = 1 - z;
            ents.add(new ClipboardEntity(x, y, z, e.snbt()));
        }
        CLIPBOARDS.put(player.getUUID(), new Clipboard(List.copyOf(transformed), List.copyOf(bes), List.copyOf(ents)));
        return transformed.size();
    }

    /**
     * Null when the player has no clipboard.
     */
    public static Clipboard get(ServerPlayer player) {
        return CLIPBOARDS.get(player.getUUID());
    }

    /**
     * Null clears the player's clipboard; otherwise the given record is stored as is.
     */
    public static void set(ServerPlayer player, Clipboard clipboard) {
        if (clipboard == null) {
            CLIPBOARDS.remove(player.getUUID());
        } else {
            CLIPBOARDS.put(player.getUUID(), clipboard);
        }
    }
}
