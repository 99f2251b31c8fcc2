/*
 * Holds one shape brush per player, set through the /brush command tree and applied when that
 * player right-clicks a block while holding a blaze rod. Commands store an immutable Brush in the
 * shared BRUSHES map, keyed by player UUID. rightClick looks up that brush, shifts the target away
 * from the clicked face and hands it to apply, which picks the sphere, cylinder or smooth routine.
 * Every routine writes through change, which filters and substitutes states via PatternManager,
 * skips writes that would change nothing and collects each real edit for EditHistory.record.
 * registerEvents must run for clicks to have any effect; register only builds the commands.
 */
package com.dravolio;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.blocks.BlockInput;
import net.minecraft.commands.arguments.blocks.BlockStateArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public final class BrushManager {
    /**
     * Cap on the cells a brush may scan. Each shape checks its bounding volume against it first
     * and, when over, changes nothing at all rather than making a partial edit.
     */
    private static final int MAX_BLOCKS = 1_000_000;
    /**
     * Active brush per player UUID; an absent key means clicks do nothing. An entry stays until
     * /brush none removes it or a new brush replaces it.
     */
    private static final Map<UUID, Brush> BRUSHES = new HashMap<>();
    /**
     * Lets registerEvents add the listener only once; a second listener would apply the brush
     * twice per click.
     */
    private static boolean eventsRegistered;

    private enum Type { SPHERE, HSPHERE, CYLINDER, HCYLINDER, SMOOTH }

    /**
     * Immutable brush settings. height is read only by the cylinder types and iterations only by
     * SMOOTH; the other commands fill them with 1.
     */
    private record Brush(
            Type type,
            BlockState state,
            int radius,
            int height,
            int iterations
    ) {}

    private BrushManager() {}

    public static void registerEvents() {
        if (eventsRegistered) {
            return;
        }

        eventsRegistered = true;
        PlayerInteractEvent.RightClickBlock.BUS.addListener(BrushManager::rightClick);
    }

    /**
     * Builds /brush for sources with gamemaster permission only. Brigadier rejects arguments
     * outside the declared ranges before set runs: radius 1 to 50 for shapes and 1 to 25 for
     * smooth, height 1 to 100, iterations 1 to 10, and smooth without iterations runs one pass.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context) {
        LiteralArgumentBuilder<CommandSourceStack> root =
                literal("brush").requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER));

        root.then(literal("tool").executes(c -> giveTool(c.getSource())));
        root.then(literal("none").executes(c -> clear(c.getSource())));
        root.then(literal("info").executes(c -> info(c.getSource())));

        root.then(literal("sphere")
                .then(argument("block", BlockStateArgument.block(context))
                        .then(argument("radius", IntegerArgumentType.integer(1, 50))
                                .executes(c -> set(c.getSource(), Type.SPHERE,
                                        BlockStateArgument.getBlock(c, "block"),
                                        IntegerArgumentType.getInteger(c, "radius"), 1, 1)))));

        root.then(literal("hsphere")
                .then(argument("block", BlockStateArgument.block(context))
                        .then(argument("radius", IntegerArgumentType.integer(1, 50))
                                .executes(c -> set(c.getSource(), Type.HSPHERE,
                                        BlockStateArgument.getBlock(c, "block"),
                                        IntegerArgumentType.getInteger(c, "radius"), 1, 1)))));

        root.then(literal("cyl")
                .then(argument("block", BlockStateArgument.block(context))
                        .then(argument("radius", IntegerArgumentType.integer(1, 50))
                                .then(argument("height", IntegerArgumentType.integer(1, 100))
                                        .executes(c -> set(c.getSource(), Type.CYLINDER,
                                                BlockStateArgument.getBlock(c, "block"),
                                                IntegerArgumentType.getInteger(c, "radius"),
                                                IntegerArgumentType.getInteger(c, "height"), 1))))));

        root.then(literal("hcyl")
                .then(argument("block", BlockStateArgument.block(context))
                        .then(argument("radius", IntegerArgumentType.integer(1, 50))
                                .then(argument("height", IntegerArgumentType.integer(1, 100))
                                        .executes(c -> set(c.getSource(), Type.HCYLINDER,
                                                BlockStateArgument.getBlock(c, "block"),
                                                IntegerArgumentType.getInteger(c, "radius"),
                                                IntegerArgumentType.getInteger(c, "height"), 1))))));

        root.then(literal("smooth")
                .then(argument("radius", IntegerArgumentType.integer(1, 25))
                        .executes(c -> setSmooth(c.getSource(),
                                IntegerArgumentType.getInteger(c, "radius"), 1))
                        .then(argument("iterations", IntegerArgumentType.integer(1, 10))
                                .executes(c -> setSmooth(c.getSource(),
                                        IntegerArgumentType.getInteger(c, "radius"),
                                        IntegerArgumentType.getInteger(c, "iterations"))))));

        dispatcher.register(root);
    }

    /**
     * Gives a plain blaze rod, the item rightClick checks for, so any blaze rod works as the tool.
     * Returns 0 with a failure message when Inventory.add cannot place it.
     */
    private static int giveTool(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer p = source.getPlayerOrException();
        ItemStack tool = new ItemStack(Items.BLAZE_ROD);
        if (!p.getInventory().add(tool)) {
            source.sendFailure(Component.literal("Your inventory is full."));
            return 0;
        }

        source.sendSuccess(
                () -> Component.literal("DravoLio brush tool given. Right-click a block to apply your active brush."),
                false
        );
        return 1;
    }

    /**
     * Replaces any earlier brush of the caller and throws when the source is not a player. The
     * reply names height only for cylinders, e.g. "hcylinder, radius 3, height 5".
     */
    private static int set(CommandSourceStack source, Type type, BlockInput input, int radius, int height, int iterations) throws CommandSyntaxException {
        ServerPlayer p = source.getPlayerOrException();
        BRUSHES.put(p.getUUID(), new Brush(type, input.getState(), radius, height, iterations));
        source.sendSuccess(
                () -> Component.literal("Brush set: " + type.name().toLowerCase() + ", radius " + radius
                        + (type == Type.CYLINDER || type == Type.HCYLINDER ? ", height " + height : "")
                        + ". Use a blaze rod and right-click a block."),
                false
        );
        return 1;
    }

    private static int setSmooth(CommandSourceStack source, int radius, int iterations) throws CommandSyntaxException {
        ServerPlayer p = source.getPlayerOrException();
        // Air is a placeholder: apply passes smooth only the radius and iterations, so this state
        // is never read.
        BRUSHES.put(p.getUUID(), new Brush(Type.SMOOTH, Blocks.AIR.defaultBlockState(), radius, 1, iterations));
        source.sendSuccess(
                () -> Component.literal("Smooth brush set: radius " + radius + ", iterations " + iterations
                        + ". Use a blaze rod and right-click a block."),
                false
        );
        return 1;
    }

    /**
     * Removing an absent key changes nothing, so this reports success even when no brush was set.
     */
    private static int clear(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer p = source.getPlayerOrException();
        BRUSHES.remove(p.getUUID());
        source.sendSuccess(() -> Component.literal("Brush cleared."), false);
        return 1;
    }

    private static int info(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer p = source.getPlayerOrException();
        Brush b = BRUSHES.get(p.getUUID());
        if (b == null) {
            source.sendSuccess(() -> Component.literal("No active brush."), false);
        } else {
            source.sendSuccess(
                    () -> Component.literal("Active brush: " + b.type().name().toLowerCase() + ", radius " + b.radius()
                            + (b.type() == Type.CYLINDER || b.type() == Type.HCYLINDER ? ", height " + b.height() : "")
                            + (b.type() == Type.SMOOTH ? ", iterations " + b.iterations() : "")
                            + ". Tool: blaze rod."),
                    false
            );
        }
        return 1;
    }

    /**
     * Acts only for server players whose event item is a blaze rod and who have a brush; any other
     * click returns with the event left as it was.
     */
    private static void rightClick(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (!event.getItemStack().is(Items.BLAZE_ROD)) {
            return;
        }

        Brush b = BRUSHES.get(player.getUUID());
        if (b == null) {
            return;
        }

        // Move the shape's center out from the clicked face so it does not overlap the clicked block;
        // the smooth brush stays on the clicked block, so its scan window holds the clicked surface.
        int clearance = b.type() == Type.SMOOTH ? 0 : b.radius() + 2;
        // Example: a radius 3 sphere clicked on the top face of a block at y=64 is centered at
        // y=69, so it spans y=66 to 72 and leaves y=65 empty. For cylinders this point is the
        // bottom layer.
        BlockPos target = event.getPos()
                .relative(event.getFace(), clearance);
        int changed = apply(player, player.level(), target, b);
        // The count covers only real edits: cells refused by PatternManager or already holding the
        // state are left out, and an over-limit brush reports 0.
        player.sendSystemMessage(Component.literal("Brush changed " + changed + " blocks."));
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    /**
     * Gathers every edit of one click into one list and passes it to EditHistory.record in a
     * single call, even when the list is empty.
     */
    private static int apply(ServerPlayer player, ServerLevel level, BlockPos c, Brush b) {
        List<EditHistory.Change> changes = new ArrayList<>();
        if (b.type() == Type.SMOOTH) {
            smooth(player, level, c, b.radius(), b.iterations(), changes);
        } else if (b.type() == Type.SPHERE || b.type() == Type.HSPHERE) {
            sphere(player, level, c, b, changes);
        } else {
            cylinder(player, level, c, b, changes);
        }
        EditHistory.record(player.getUUID(), changes);
        return changes.size();
    }

    /**
     * Sets each cell whose squared distance from c is at most (r+0.5)^2; the hollow type also
     * needs at least (r-0.5)^2. Example with r=1: outer is 2.25, so the center, face and edge
     * cells (d 0, 1, 2) are set but not the corners (d 3); inner is 0.25, so hollow drops only the
     * center.
     */
    private static void sphere(ServerPlayer player, ServerLevel level, BlockPos c, Brush b, List<EditHistory.Change> changes) {
        int r = b.radius();
        long side = 2L * r + 1;
        // Example: r=49 gives 99^3 = 970,299 and runs, while r=50 gives 101^3 = 1,030,301 and
        // changes nothing.
        if (side * side * side > MAX_BLOCKS) {
            return;
        }

        double outer = (r + 0.5) * (r + 0.5);
        double inner = Math.max(0.0, r - 0.5) * Math.max(0.0, r - 0.5);
        boolean hollow = b.type() == Type.HSPHERE;

        for (int x = -r; x <= r; x++) {
            for (int y = -r; y <= r; y++) {
                for (int z = -r; z <= r; z++) {
                    double d = x * x + y * y + z * z;
                    if (d <= outer && (!hollow || d >= inner)) {
                        change(player, level, c.offset(x, y, z), b.state(), changes);
                    }
                }
            }
        }
    }

    /**
     * Same circle test as sphere but on x and z only, repeated for h layers at y offsets 0 to h-1,
     * so c is the center of the bottom layer.
     */
    private static void cylinder(ServerPlayer player, ServerLevel level, BlockPos c, Brush b, List<EditHistory.Change> changes) {
        int r = b.radius();
        int h = b.height();
        long side = 2L * r + 1;
        // Example: radius 50 with height 100 gives 101*101*100 = 1,020,100 and is rejected; height
        // 98 gives 999,698 and runs.
        if (side * side * h > MAX_BLOCKS) {
            return;
        }

        double outer = (r + 0.5) * (r + 0.5);
        double inner = Math.max(0.0, r - 0.5) * Math.max(0.0, r - 0.5);
        boolean hollow = b.type() == Type.HCYLINDER;

        for (int y = 0; y < h; y++) {
            for (int x = -r; x <= r; x++) {
                for (int z = -r; z <= r; z++) {
                    double d = x * x + z * z;
                    if (d <= outer && (!hollow || d >= inner)) {
                        change(player, level, c.offset(x, y, z), b.state(), changes);
                    }
                }
            }
        }
    }

    /**
     * Each pass reads the top height of every column in a square of side 2*radius+1 around c,
     * blurs those heights with a 3x3 mean, then adds or removes blocks at each column top to
     * match. Every pass re-reads the world, so it sees the edits of the pass before.
     */
    private static void smooth(ServerPlayer player, ServerLevel level, BlockPos c, int radius, int iterations, List<EditHistory.Change> changes) {
        long side = 2L * radius + 1;
        // Counts the vertical scan of every column in every pass: radius 25 with 10 passes is
        // 51^3*10 = 1,326,510 and does nothing; radius 25 with 7 passes is 928,557 and runs.
        if (side * side * (2L * radius + 1) * iterations > MAX_BLOCKS) {
            return;
        }

        for (int it = 0; it < iterations; it++) {
            int size = radius * 2 + 1;
            // Highest non-air block of each column within the brush range.
            int[][] heights = new int[size][size];
            for (int ix = 0; ix < size; ix++) {
                for (int iz = 0; iz < size; iz++) {
                    int x = c.getX() + ix - radius;
                    int z = c.getZ() + iz - radius;
                    // A column with no non-air block in the window keeps this default, the bottom
                    // of the window, although that cell is air.
                    int h = c.getY() - radius;
                    for (int y = c.getY() + radius; y >= c.getY() - radius; y--) {
                        if (!level.getBlockState(new BlockPos(x, y, z)).isAir()) {
                            h = y;
                            break;
                        }
                    }
                    heights[ix][iz] = h;
                }
            }

            // Each column's new height is the rounded average of its 3x3 neighbourhood.
            int[][] target = new int[size][size];
            for (int ix = 0; ix < size; ix++) {
                for (int iz = 0; iz < size; iz++) {
                    int sum = 0;
                    int n = 0;
                    for (int ox = -1; ox <= 1; ox++) {
                        for (int oz = -1; oz <= 1; oz++) {
                            int nx = ix + ox;
                            int nz = iz + oz;
                            // Neighbours outside the square are skipped, so edge columns average 6
                            // heights and corners 4 instead of 9.
                            if (nx >= 0 && nx < size && nz >= 0 && nz < size) {
                                sum += heights[nx][nz];
                                n++;
                            }
                        }
                    }
                    // Example: a column at 13 among eight at 10 gives 93/9 = 10.33, rounded to 10;
                    // a mean of 10.5 rounds up to 11.
                    target[ix][iz] = Math.round((float) sum / n);
                }
            }

            for (int ix = 0; ix < size; ix++) {
                for (int iz = 0; iz < size; iz++) {
                    // heights is not updated while writing, so every column in a pass is compared
                    // with heights read before any edit.
                    int oldH = heights[ix][iz];
                    int newH = target[ix][iz];
                    int x = c.getX() + ix - radius;
                    int z = c.getZ() + iz - radius;
                    // The old top block is copied upward when raising; for an all-air column this
                    // is air, and change skips air written onto air.
                    BlockState surface = level.getBlockState(new BlockPos(x, oldH, z));
                    if (newH > oldH) {
                        // Raising fills oldH+1 up to newH and lowering clears oldH down to newH+1,
                        // leaving the top at newH. Example: 13 to 10 clears y=13, 12 and 11.
                        for (int y = oldH + 1; y <= newH; y++) {
                            change(player, level, new BlockPos(x, y, z), surface, changes);
                        }
                    } else if (newH < oldH) {
                        for (int y = oldH; y > newH; y--) {
                            change(player, level, new BlockPos(x, y, z), Blocks.AIR.defaultBlockState(), changes);
                        }
                    }
                }
            }
        }
    }

    /**
     * The single write path for every brush. The existing block must pass PatternManager.allows.
     * An active pattern then replaces any non-air target with pattern.pick(), while air targets
     * such as smooth lowering stay air.
     */
    private static void change(ServerPlayer player, ServerLevel level, BlockPos pos, BlockState state, List<EditHistory.Change> changes) {
        BlockState old = level.getBlockState(pos);
        if (!PatternManager.allows(player, old)) {
            return;
        }

        PatternManager.Pattern pattern = PatternManager.get(player);
        if (pattern != null && !state.isAir()) {
            state = pattern.pick();
        }

        if (old.equals(state)) {
            return;
        }

        // Recorded before setBlock; immutable() keeps the stored position fixed even if the caller
        // reuses a mutable BlockPos. UPDATE_ALL notifies neighbours and sends the change to
        // clients.
        changes.add(new EditHistory.Change(pos.immutable(), old, state));
        level.setBlock(pos, state, Block.UPDATE_ALL);
    }
}
