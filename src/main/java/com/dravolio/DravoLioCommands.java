/*
 * Registers operator-gated block-editing commands on a Brigadier dispatcher and implements each
 * one as a static handler that reads a player's two-corner selection, position or clipboard and
 * rewrites blocks in that player's level. Region handlers fetch the bounds from SelectionManager,
 * reject oversized jobs with checkLimit, then send every write through addChange, which skips
 * no-op writes and collects old/new state pairs. Each editing handler passes its collected list to
 * EditHistory.record under the player's UUID, and undo and redo hand that UUID back to
 * EditHistory. Clipboard, schematic and pattern commands delegate their storage to
 * ClipboardManager, SchematicManager, SpongeSchematicManager and PatternManager, and turn any
 * failure into a command error. Most handlers return the number of blocks they changed, which
 * becomes the command's result value.
 */
package com.dravolio;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.blocks.BlockInput;
import net.minecraft.commands.arguments.blocks.BlockStateArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds only static members and a private constructor, so it is used as a namespace of command
 * handlers rather than as an object.
 */
public final class DravoLioCommands {
    /**
     * Upper bound on how many block positions one operation may touch, compared against the
     * estimates passed to checkLimit; it is also passed to schematic loading and import as their
     * block cap.
     */
    private static final int MAX_BLOCKS = 1_000_000;

    private DravoLioCommands() {
    }

    /**
     * BrushManager and PatternManager add their own commands to the same dispatcher first. Every
     * literal below is gated by canUse, and the integer ranges on arguments are enforced by
     * Brigadier during parsing, so handlers never see, for example, a radius of 0 or 101.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext buildContext) {
        BrushManager.register(dispatcher, buildContext);
        PatternManager.register(dispatcher, buildContext);

        dispatcher.register(Commands.literal("pos1").requires(DravoLioCommands::canUse)
                .executes(ctx -> setPosition(ctx.getSource(), true)));
        dispatcher.register(Commands.literal("pos2").requires(DravoLioCommands::canUse)
                .executes(ctx -> setPosition(ctx.getSource(), false)));

        dispatcher.register(Commands.literal("set").requires(DravoLioCommands::canUse)
                .then(Commands.argument("block", BlockStateArgument.block(buildContext))
                        .executes(ctx -> set(ctx.getSource(), BlockStateArgument.getBlock(ctx, "block")))));

        // Two branches hang off the same "from" argument name: with a "to" block it replaces one
        // state with another, and with only "from" it replaces matches with plain air through a
        // BlockInput built from the air default state.
        dispatcher.register(Commands.literal("replace").requires(DravoLioCommands::canUse)
                .then(Commands.argument("from", BlockStateArgument.block(buildContext))
                        .then(Commands.argument("to", BlockStateArgument.block(buildContext))
                                .executes(ctx -> replace(ctx.getSource(),
                                        BlockStateArgument.getBlock(ctx, "from"),
                                        BlockStateArgument.getBlock(ctx, "to")))))
                .then(Commands.argument("from", BlockStateArgument.block(buildContext))
                        .executes(ctx -> replace(ctx.getSource(),
                                BlockStateArgument.getBlock(ctx, "from"),
                                new BlockInput(Blocks.AIR.defaultBlockState(), Set.of(), null)))));


        dispatcher.register(Commands.literal("walls").requires(DravoLioCommands::canUse)
                .then(Commands.argument("block", BlockStateArgument.block(buildContext))
                        .executes(ctx -> walls(ctx.getSource(), BlockStateArgument.getBlock(ctx, "block")))));

        dispatcher.register(Commands.literal("outline").requires(DravoLioCommands::canUse)
                .then(Commands.argument("block", BlockStateArgument.block(buildContext))
                        .executes(ctx -> outline(ctx.getSource(), BlockStateArgument.getBlock(ctx, "block")))));

        dispatcher.register(Commands.literal("hollow").requires(DravoLioCommands::canUse)
                .executes(ctx -> hollow(ctx.getSource())));

        dispatcher.register(Commands.literal("center").requires(DravoLioCommands::canUse)
                .then(Commands.argument("block", BlockStateArgument.block(buildContext))
                        .executes(ctx -> center(ctx.getSource(), BlockStateArgument.getBlock(ctx, "block")))));

        // Sphere and cylinder commands share one handler each; the last boolean selects the hollow
        // variant, and the radius range of 1 to 100 keeps the bounding-box estimate in sphere
        // under MAX_BLOCKS only for small radii, which checkLimit then decides.
        dispatcher.register(Commands.literal("sphere").requires(DravoLioCommands::canUse)
                .then(Commands.argument("block", BlockStateArgument.block(buildContext))
                        .then(Commands.argument("radius", IntegerArgumentType.integer(1, 100))
                                .executes(ctx -> sphere(ctx.getSource(), BlockStateArgument.getBlock(ctx, "block"),
                                        IntegerArgumentType.getInteger(ctx, "radius"), false)))));

        dispatcher.register(Commands.literal("hsphere").requires(DravoLioCommands::canUse)
                .then(Commands.argument("block", BlockStateArgument.block(buildContext))
                        .then(Commands.argument("radius", IntegerArgumentType.integer(1, 100))
                                .executes(ctx -> sphere(ctx.getSource(), BlockStateArgument.getBlock(ctx, "block"),
                                        IntegerArgumentType.getInteger(ctx, "radius"), true)))));

        dispatcher.register(Commands.literal("cyl").requires(DravoLioCommands::canUse)
                .then(Commands.argument("block", BlockStateArgument.block(buildContext))
                        .then(Commands.argument("radius", IntegerArgumentType.integer(1, 100))
                                .then(Commands.argument("height", IntegerArgumentType.integer(1, 384))
                                        .executes(ctx -> cylinder(ctx.getSource(), BlockStateArgument.getBlock(ctx, "block"),
                                                IntegerArgumentType.getInteger(ctx, "radius"),
                                                IntegerArgumentType.getInteger(ctx, "height"), false))))));

        dispatcher.register(Commands.literal("hcyl").requires(DravoLioCommands::canUse)
                .then(Commands.argument("block", BlockStateArgument.block(buildContext))
                        .then(Commands.argument("radius", IntegerArgumentType.integer(1, 100))
                                .then(Commands.argument("height", IntegerArgumentType.integer(1, 384))
                                        .executes(ctx -> cylinder(ctx.getSource(), BlockStateArgument.getBlock(ctx, "block"),
                                                IntegerArgumentType.getInteger(ctx, "radius"),
                                                IntegerArgumentType.getInteger(ctx, "height"), true))))));

        dispatcher.register(Commands.literal("pyramid").requires(DravoLioCommands::canUse)
                .then(Commands.argument("block", BlockStateArgument.block(buildContext))
                        .then(Commands.argument("size", IntegerArgumentType.integer(1, 100))
                                .executes(ctx -> pyramid(ctx.getSource(), BlockStateArgument.getBlock(ctx, "block"),
                                        IntegerArgumentType.getInteger(ctx, "size"), false)))));

        dispatcher.register(Commands.literal("hpyramid").requires(DravoLioCommands::canUse)
                .then(Commands.argument("block", BlockStateArgument.block(buildContext))
                        .then(Commands.argument("size", IntegerArgumentType.integer(1, 100))
                                .executes(ctx -> pyramid(ctx.getSource(), BlockStateArgument.getBlock(ctx, "block"),
                                        IntegerArgumentType.getInteger(ctx, "size"), true)))));

        dispatcher.register(Commands.literal("count").requires(DravoLioCommands::canUse)
                .then(Commands.argument("block", BlockStateArgument.block(buildContext))
                        .executes(ctx -> count(ctx.getSource(), BlockStateArgument.getBlock(ctx, "block")))));

        dispatcher.register(Commands.literal("size").requires(DravoLioCommands::canUse)
                .executes(ctx -> size(ctx.getSource())));

        dispatcher.register(Commands.literal("copy").requires(DravoLioCommands::canUse)
                .executes(ctx -> copy(ctx.getSource())));

        dispatcher.register(Commands.literal("cut").requires(DravoLioCommands::canUse)
                .executes(ctx -> cut(ctx.getSource())));

        dispatcher.register(Commands.literal("paste").requires(DravoLioCommands::canUse)
                .executes(ctx -> paste(ctx.getSource())));

        dispatcher.register(Commands.literal("save").requires(DravoLioCommands::canUse)
                .then(Commands.argument("name", StringArgumentType.word())
                        .executes(ctx -> saveSchematic(ctx.getSource(), StringArgumentType.getString(ctx, "name")))));

        dispatcher.register(Commands.literal("load").requires(DravoLioCommands::canUse)
                .then(Commands.argument("name", StringArgumentType.word())
                        .executes(ctx -> loadSchematic(ctx.getSource(), StringArgumentType.getString(ctx, "name")))));


        dispatcher.register(Commands.literal("exportschem").requires(DravoLioCommands::canUse)
                .then(Commands.argument("name", StringArgumentType.word())
                        .executes(ctx -> exportSchem(ctx.getSource(), StringArgumentType.getString(ctx, "name")))));

        dispatcher.register(Commands.literal("importschem").requires(DravoLioCommands::canUse)
                .then(Commands.argument("name", StringArgumentType.word())
                        .executes(ctx -> importSchem(ctx.getSource(), StringArgumentType.getString(ctx, "name")))));

        dispatcher.register(Commands.literal("schemlist").requires(DravoLioCommands::canUse)
                .executes(ctx -> listSpongeSchems(ctx.getSource())));

        dispatcher.register(Commands.literal("schematics").requires(DravoLioCommands::canUse)
                .executes(ctx -> listSchematics(ctx.getSource())));

        dispatcher.register(Commands.literal("delschematic").requires(DravoLioCommands::canUse)
                .then(Commands.argument("name", StringArgumentType.word())
                        .executes(ctx -> deleteSchematic(ctx.getSource(), StringArgumentType.getString(ctx, "name")))));



        // Both move and stack default to "forward" when no direction word is given; the direction
        // string is only validated later by directionVector, so a bad word reaches the handler and
        // fails there.
        dispatcher.register(Commands.literal("move").requires(DravoLioCommands::canUse)
                .then(Commands.argument("distance", IntegerArgumentType.integer(1, 1000))
                        .executes(ctx -> move(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "distance"), "forward"))
                        .then(Commands.argument("direction", StringArgumentType.word())
                                .executes(ctx -> move(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "distance"),
                                        StringArgumentType.getString(ctx, "direction"))))));

        dispatcher.register(Commands.literal("stack").requires(DravoLioCommands::canUse)
                .then(Commands.argument("amount", IntegerArgumentType.integer(1, 100))
                        .executes(ctx -> stack(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "amount"), "forward"))
                        .then(Commands.argument("direction", StringArgumentType.word())
                                .executes(ctx -> stack(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "amount"),
                                        StringArgumentType.getString(ctx, "direction"))))));

        // The degrees argument is an unbounded integer; rotate folds it into 0 to 359 and rejects
        // anything that is not a quarter turn.
        dispatcher.register(Commands.literal("Frotate").requires(DravoLioCommands::canUse)
                .then(Commands.argument("degrees", IntegerArgumentType.integer())
                        .executes(ctx -> rotate(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "degrees")))));

        dispatcher.register(Commands.literal("flip").requires(DravoLioCommands::canUse)
                .then(Commands.argument("axis", StringArgumentType.word())
                        .executes(ctx -> flip(ctx.getSource(), StringArgumentType.getString(ctx, "axis")))));

        dispatcher.register(Commands.literal("line").requires(DravoLioCommands::canUse)
                .then(Commands.argument("block", BlockStateArgument.block(buildContext))
                        .executes(ctx -> line(ctx.getSource(), BlockStateArgument.getBlock(ctx, "block")))));

        dispatcher.register(Commands.literal("overlay").requires(DravoLioCommands::canUse)
                .then(Commands.argument("block", BlockStateArgument.block(buildContext))
                        .executes(ctx -> overlay(ctx.getSource(), BlockStateArgument.getBlock(ctx, "block")))));

        dispatcher.register(Commands.literal("naturalize").requires(DravoLioCommands::canUse)
                .executes(ctx -> naturalize(ctx.getSource())));

        // With no argument smooth runs one pass; the optional argument allows 1 to 10 passes.
        dispatcher.register(Commands.literal("smooth").requires(DravoLioCommands::canUse)
                .executes(ctx -> smooth(ctx.getSource(), 1))
                .then(Commands.argument("iterations", IntegerArgumentType.integer(1, 10))
                        .executes(ctx -> smooth(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "iterations")))));

        dispatcher.register(Commands.literal("drain").requires(DravoLioCommands::canUse)
                .then(Commands.argument("radius", IntegerArgumentType.integer(1, 100))
                        .executes(ctx -> drain(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "radius")))));

        dispatcher.register(Commands.literal("fixwater").requires(DravoLioCommands::canUse)
                .then(Commands.argument("radius", IntegerArgumentType.integer(1, 100))
                        .executes(ctx -> fixLiquid(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "radius"), true))));

        dispatcher.register(Commands.literal("fixlava").requires(DravoLioCommands::canUse)
                .then(Commands.argument("radius", IntegerArgumentType.integer(1, 100))
                        .executes(ctx -> fixLiquid(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "radius"), false))));

        dispatcher.register(Commands.literal("green").requires(DravoLioCommands::canUse)
                .executes(ctx -> green(ctx.getSource())));

        dispatcher.register(Commands.literal("snow").requires(DravoLioCommands::canUse)
                .executes(ctx -> snow(ctx.getSource())));

        dispatcher.register(Commands.literal("thaw").requires(DravoLioCommands::canUse)
                .executes(ctx -> thaw(ctx.getSource())));

        dispatcher.register(Commands.literal("extinguish").requires(DravoLioCommands::canUse)
                .then(Commands.argument("radius", IntegerArgumentType.integer(1, 100))
                        .executes(ctx -> extinguish(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "radius")))));

        dispatcher.register(Commands.literal("removeabove").requires(DravoLioCommands::canUse)
                .then(Commands.argument("size", IntegerArgumentType.integer(1, 100))
                        .executes(ctx -> removeVertical(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "size"), true))));

        dispatcher.register(Commands.literal("removebelow").requires(DravoLioCommands::canUse)
                .then(Commands.argument("size", IntegerArgumentType.integer(1, 100))
                        .executes(ctx -> removeVertical(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "size"), false))));

        dispatcher.register(Commands.literal("removenear").requires(DravoLioCommands::canUse)
                .then(Commands.argument("block", BlockStateArgument.block(buildContext))
                        .then(Commands.argument("radius", IntegerArgumentType.integer(1, 100))
                                .executes(ctx -> removeNear(ctx.getSource(), BlockStateArgument.getBlock(ctx, "block"),
                                        IntegerArgumentType.getInteger(ctx, "radius"))))));

        dispatcher.register(Commands.literal("pset").requires(DravoLioCommands::canUse)
                .executes(ctx -> patternSet(ctx.getSource())));

        dispatcher.register(Commands.literal("preplace").requires(DravoLioCommands::canUse)
                .then(Commands.argument("from", BlockStateArgument.block(buildContext))
                        .executes(ctx -> patternReplace(ctx.getSource(), BlockStateArgument.getBlock(ctx, "from")))));

        dispatcher.register(Commands.literal("replacenear").requires(DravoLioCommands::canUse)
                .then(Commands.argument("radius", IntegerArgumentType.integer(1, 100))
                        .then(Commands.argument("from", BlockStateArgument.block(buildContext))
                                .then(Commands.argument("to", BlockStateArgument.block(buildContext))
                                        .executes(ctx -> replaceNear(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "radius"),
                                                BlockStateArgument.getBlock(ctx, "from"),
                                                BlockStateArgument.getBlock(ctx, "to")))))));

        dispatcher.register(Commands.literal("undo").requires(DravoLioCommands::canUse)
                .executes(ctx -> undo(ctx.getSource())));

        dispatcher.register(Commands.literal("redo").requires(DravoLioCommands::canUse)
                .executes(ctx -> redo(ctx.getSource())));
    }

    /**
     * Allows a source only if it holds the game-master command permission; Brigadier hides and
     * refuses each command literal for sources where this returns false.
     */
    private static boolean canUse(CommandSourceStack source) {
        return source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }

    /**
     * Stores the player's current block position (the block their feet occupy) as the first or
     * second corner, depending on the flag, and echoes it back without broadcasting.
     */
    private static int setPosition(CommandSourceStack source, boolean first) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        if (first) {
            SelectionManager.setPos1(player, player.blockPosition());
        } else {
            SelectionManager.setPos2(player, player.blockPosition());
        }
        source.sendSuccess(() -> Component.literal("Position " + (first ? "1" : "2") + " set to "
                + player.blockPosition().toShortString()), false);
        return 1;
    }

    /**
     * Fills every position of the selection box with one state. The order of steps is the same in
     * each region editor: fail if a corner is missing, compute the box volume, refuse it if over
     * the limit, then write and collect changes. The returned count is of blocks that actually
     * changed, so setting stone over a box that is already stone returns 0.
     */
    private static int set(CommandSourceStack source, BlockInput input) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        requireSelection(player);
        BlockPos min = SelectionManager.min(player);
        BlockPos max = SelectionManager.max(player);
        long volume = volume(min, max);
        checkLimit(volume);

        // The initial capacity is capped at 100,000 so a near-limit selection does not reserve a
        // huge array up front; the list still grows past that if needed.
        List<EditHistory.Change> changes = new ArrayList<>((int) Math.min(volume, 100_000));
        ServerLevel level = player.level();
        BlockState newState = input.getState();

        for (int x = min.getX(); x <= max.getX(); x++) {
            for (int y = min.getY(); y <= max.getY(); y++) {
                for (int z = min.getZ(); z <= max.getZ(); z++) {
                    addChange(level, new BlockPos(x, y, z), newState, changes);
                }
            }
        }

        EditHistory.record(player.getUUID(), changes);
        // The true flag lets this feedback reach other operators as well as the sender; read-only
        // commands in this class pass false.
        source.sendSuccess(() -> Component.literal("Set " + changes.size() + " blocks."), true);
        return changes.size();
    }

    /**
     * Rewrites only positions whose current state equals the "from" state exactly, including all
     * block properties, so a north-facing stair does not match an east-facing one.
     */
    private static int replace(CommandSourceStack source, BlockInput fromInput, BlockInput toInput)
            throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        requireSelection(player);
        BlockPos min = SelectionManager.min(player);
        BlockPos max = SelectionManager.max(player);
        long volume = volume(min, max);
        checkLimit(volume);

        List<EditHistory.Change> changes = new ArrayList<>();
        ServerLevel level = player.level();
        BlockState from = fromInput.getState();
        BlockState to = toInput.getState();

        for (int x = min.getX(); x <= max.getX(); x++) {
            for (int y = min.getY(); y <= max.getY(); y++) {
                for (int z = min.getZ(); z <= max.getZ(); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (level.getBlockState(pos).equals(from)) {
                        addChange(level, pos, to, changes);
                    }
                }
            }
        }

        EditHistory.record(player.getUUID(), changes);
        source.sendSuccess(() -> Component.literal("Replaced " + changes.size() + " blocks."), true);
        return changes.size();
    }

    /**
     * Writes the four vertical faces of the selection, leaving floor, ceiling and interior
     * untouched. Corner columns are visited by both loop pairs, but the second visit finds the new
     * state already in place and addChange skips it, so corners are counted once. For a 3 by 2 by
     * 3 box this places 8 per layer, 16 in all.
     */
    private static int walls(CommandSourceStack source, BlockInput input) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        requireSelection(player);
        BlockPos min = SelectionManager.min(player);
        BlockPos max = SelectionManager.max(player);
        checkLimit(volume(min, max));
        List<EditHistory.Change> changes = new ArrayList<>();
        ServerLevel level = player.level();
        BlockState state = input.getState();

        for (int x = min.getX(); x <= max.getX(); x++) {
            for (int y = min.getY(); y <= max.getY(); y++) {
                addChange(level, new BlockPos(x, y, min.getZ()), state, changes);
                addChange(level, new BlockPos(x, y, max.getZ()), state, changes);
            }
        }
        for (int z = min.getZ(); z <= max.getZ(); z++) {
            for (int y = min.getY(); y <= max.getY(); y++) {
                addChange(level, new BlockPos(min.getX(), y, z), state, changes);
                addChange(level, new BlockPos(max.getX(), y, z), state, changes);
            }
        }

        EditHistory.record(player.getUUID(), changes);
        source.sendSuccess(() -> Component.literal("Created walls using " + changes.size() + " blocks."), true);
        return changes.size();
    }

    /**
     * Like walls but also writes the bottom and top faces, giving a hollow box shell. Edges shared
     * by two faces are written once for the same duplicate-skipping reason.
     */
    private static int outline(CommandSourceStack source, BlockInput input) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        requireSelection(player);
        BlockPos min = SelectionManager.min(player);
        BlockPos max = SelectionManager.max(player);
        checkLimit(volume(min, max));
        List<EditHistory.Change> changes = new ArrayList<>();
        ServerLevel level = player.level();
        BlockState state = input.getState();

        for (int x = min.getX(); x <= max.getX(); x++) {
            for (int z = min.getZ(); z <= max.getZ(); z++) {
                addChange(level, new BlockPos(x, min.getY(), z), state, changes);
                addChange(level, new BlockPos(x, max.getY(), z), state, changes);
            }
        }
        for (int x = min.getX(); x <= max.getX(); x++) {
            for (int y = min.getY(); y <= max.getY(); y++) {
                addChange(level, new BlockPos(x, y, min.getZ()), state, changes);
                addChange(level, new BlockPos(x, y, max.getZ()), state, changes);
            }
        }
        for (int z = min.getZ(); z <= max.getZ(); z++) {
            for (int y = min.getY(); y <= max.getY(); y++) {
                addChange(level, new BlockPos(min.getX(), y, z), state, changes);
                addChange(level, new BlockPos(max.getX(), y, z), state, changes);
            }
        }

        EditHistory.record(player.getUUID(), changes);
        source.sendSuccess(() -> Component.literal("Created outline using " + changes.size() + " blocks."), true);
        return changes.size();
    }

    /**
     * Clears only positions strictly inside the selection, so the outer shell stays. If any axis
     * spans fewer than three blocks the loops have no iterations and nothing changes; a 5 by 5 by
     * 5 box clears its 3 by 3 by 3 core of 27 positions.
     */
    private static int hollow(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        requireSelection(player);
        BlockPos min = SelectionManager.min(player);
        BlockPos max = SelectionManager.max(player);
        checkLimit(volume(min, max));
        ServerLevel level = player.level();
        List<EditHistory.Change> changes = new ArrayList<>();
        BlockState air = Blocks.AIR.defaultBlockState();

        for (int x = min.getX() + 1; x < max.getX(); x++) {
            for (int y = min.getY() + 1; y < max.getY(); y++) {
                for (int z = min.getZ() + 1; z < max.getZ(); z++) {
                    addChange(level, new BlockPos(x, y, z), air, changes);
                }
            }
        }

        EditHistory.record(player.getUUID(), changes);
        source.sendSuccess(() -> Component.literal("Hollowed selection; " + changes.size() + " blocks changed."), true);
        return changes.size();
    }

    /**
     * Places the middle block of the selection, or the middle two on each axis whose span is even,
     * so the result is 1, 2, 4 or 8 blocks. No size check is needed because at most eight
     * positions are written.
     */
    private static int center(CommandSourceStack source, BlockInput input) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        requireSelection(player);
        BlockPos min = SelectionManager.min(player);
        BlockPos max = SelectionManager.max(player);
        ServerLevel level = player.level();
        BlockState state = input.getState();
        // floorDiv keeps the midpoint correct for negative coordinates. For min 0 and max 3 the
        // pair is 1 and 2; for min 0 and max 4 both are 2; for min -3 and max 0 the pair is -2 and
        // -1, where plain integer division would give -1 and -1.
        int x1 = Math.floorDiv(min.getX() + max.getX(), 2);
        int x2 = Math.floorDiv(min.getX() + max.getX() + 1, 2);
        int y1 = Math.floorDiv(min.getY() + max.getY(), 2);
        int y2 = Math.floorDiv(min.getY() + max.getY() + 1, 2);
        int z1 = Math.floorDiv(min.getZ() + max.getZ(), 2);
        int z2 = Math.floorDiv(min.getZ() + max.getZ() + 1, 2);

        List<EditHistory.Change> changes = new ArrayList<>();
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                for (int z = z1; z <= z2; z++) {
                    addChange(level, new BlockPos(x, y, z), state, changes);
                }
            }
        }
        EditHistory.record(player.getUUID(), changes);
        source.sendSuccess(() -> Component.literal("Placed " + changes.size() + " center block(s)."), true);
        return changes.size();
    }

    /**
     * Builds a sphere in front of the player rather than in the selection. The limit check uses
     * the full cube of side 2r+1 as an upper bound, since the real count is smaller. The
     * half-block tolerance on both radii gives rounder shapes: for radius 1, outer is 2.25 and
     * inner is 0.25, so the solid form takes squared distances 0, 1 and 2 (19 blocks) and the
     * hollow form drops only the centre (18 blocks).
     */
    private static int sphere(CommandSourceStack source, BlockInput input, int radius, boolean hollow)
            throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        long box = (2L * radius + 1L) * (2L * radius + 1L) * (2L * radius + 1L);
        checkLimit(box);
        ServerLevel level = player.level();
        Direction facing = player.getDirection();
        // The centre sits radius plus two blocks ahead along the player's horizontal facing, so
        // the finished sphere does not enclose the player; facing north with radius 3 puts it 5
        // blocks north.
        BlockPos center = player.blockPosition().offset(facing.getStepX() * (radius + 2), 0, facing.getStepZ() * (radius + 2));
        BlockState state = input.getState();
        List<EditHistory.Change> changes = new ArrayList<>();
        double outer = (radius + 0.5) * (radius + 0.5);
        double inner = Math.max(0.0, radius - 0.5) * Math.max(0.0, radius - 0.5);

        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    double d = x * x + y * y + z * z;
                    if (d <= outer && (!hollow || d >= inner)) {
                        addChange(level, center.offset(x, y, z), state, changes);
                    }
                }
            }
        }
        EditHistory.record(player.getUUID(), changes);
        source.sendSuccess(() -> Component.literal("Created " + (hollow ? "hollow " : "") + "sphere using "
                + changes.size() + " blocks."), true);
        return changes.size();
    }

    /**
     * Builds a vertical cylinder starting at the player's foot level and rising height layers,
     * centred ahead of the player in the same way as sphere. Each layer is a disc tested on x and
     * z only; with radius 1 the corners have squared distance 2, which passes 2.25, so the solid
     * disc is the full 3 by 3 (9 blocks) and the hollow one drops the centre (8 blocks).
     */
    private static int cylinder(CommandSourceStack source, BlockInput input, int radius, int height, boolean hollow)
            throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        long box = (2L * radius + 1L) * (2L * radius + 1L) * height;
        checkLimit(box);
        ServerLevel level = player.level();
        Direction facing = player.getDirection();
        BlockPos center = player.blockPosition().offset(facing.getStepX() * (radius + 2), 0, facing.getStepZ() * (radius + 2));
        BlockState state = input.getState();
        List<EditHistory.Change> changes = new ArrayList<>();
        double outer = (radius + 0.5) * (radius + 0.5);
        double inner = Math.max(0.0, radius - 0.5) * Math.max(0.0, radius - 0.5);

        for (int y = 0; y < height; y++) {
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    double d = x * x + z * z;
                    if (d <= outer && (!hollow || d >= inner)) {
                        addChange(level, center.offset(x, y, z), state, changes);
                    }
                }
            }
        }
        EditHistory.record(player.getUUID(), changes);
        source.sendSuccess(() -> Component.literal("Created " + (hollow ? "hollow " : "") + "cylinder using "
                + changes.size() + " blocks."), true);
        return changes.size();
    }

    /**
     * Builds a stepped pyramid whose base is 2*size-1 wide and which narrows by one block per side
     * per layer up to a single top block, placed size+1 blocks ahead of the player.
     */
    private static int pyramid(CommandSourceStack source, BlockInput input, int size, boolean hollow)
            throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // Sums the exact solid layer areas before any writes. For size 3 the layer sides are 5, 3
        // and 1, so the estimate is 25+9+1 = 35.
        long estimate = 0;
        for (int y = 0; y < size; y++) {
            long side = 2L * (size - y) - 1L;
            estimate += side * side;
        }
        checkLimit(estimate);
        ServerLevel level = player.level();
        Direction facing = player.getDirection();
        BlockPos center = player.blockPosition().offset(facing.getStepX() * (size + 1), 0, facing.getStepZ() * (size + 1));
        BlockState state = input.getState();
        List<EditHistory.Change> changes = new ArrayList<>();

        for (int y = 0; y < size; y++) {
            // Layer y has half-width r, so y = 0 spans -r..r with r = size-1 and the top layer has
            // r = 0.
            int r = size - y - 1;
            for (int x = -r; x <= r; x++) {
                for (int z = -r; z <= r; z++) {
                    // The hollow form keeps only the ring of each layer, so it has no floor; the
                    // top layer is always kept, though at r = 0 it is already an edge.
                    boolean edge = Math.abs(x) == r || Math.abs(z) == r;
                    if (!hollow || edge || y == size - 1) {
                        addChange(level, center.offset(x, y, z), state, changes);
                    }
                }
            }
        }
        EditHistory.record(player.getUUID(), changes);
        source.sendSuccess(() -> Component.literal("Created " + (hollow ? "hollow " : "") + "pyramid using "
                + changes.size() + " blocks."), true);
        return changes.size();
    }

    /**
     * Read-only: counts positions whose state equals the given state exactly, properties included,
     * and reports it without broadcasting or recording history. The limit still applies because
     * every position is read.
     */
    private static int count(CommandSourceStack source, BlockInput input) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        requireSelection(player);
        BlockPos min = SelectionManager.min(player);
        BlockPos max = SelectionManager.max(player);
        checkLimit(volume(min, max));
        ServerLevel level = player.level();
        BlockState wanted = input.getState();
        int count = 0;

        for (int x = min.getX(); x <= max.getX(); x++) {
            for (int y = min.getY(); y <= max.getY(); y++) {
                for (int z = min.getZ(); z <= max.getZ(); z++) {
                    if (level.getBlockState(new BlockPos(x, y, z)).equals(wanted)) {
                        count++;
                    }
                }
            }
        }
        int result = count;
        source.sendSuccess(() -> Component.literal("Count: " + result), false);
        return result;
    }

    /**
     * Reports the selection's extent per axis and its product. The long arithmetic keeps a very
     * wide selection from overflowing int; no limit is checked because nothing is read from the
     * world.
     */
    private static int size(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        requireSelection(player);
        BlockPos min = SelectionManager.min(player);
        BlockPos max = SelectionManager.max(player);
        long x = (long) max.getX() - min.getX() + 1L;
        long y = (long) max.getY() - min.getY() + 1L;
        long z = (long) max.getZ() - min.getZ() + 1L;
        source.sendSuccess(() -> Component.literal("Selection: " + x + " x " + y + " x " + z + " ("
                + (x * y * z) + " blocks)"), false);
        return 1;
    }

    /**
     * Hands the selection to ClipboardManager and reports the count it returns; no block changes,
     * so nothing is recorded in history.
     */
    private static int copy(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        requireSelection(player);
        BlockPos min = SelectionManager.min(player);
        BlockPos max = SelectionManager.max(player);
        long volume = volume(min, max);
        checkLimit(volume);
        int copied = ClipboardManager.copy(player, player.level(), min, max);
        source.sendSuccess(() -> Component.literal("Copied " + copied + " blocks."), false);
        return copied;
    }

    /**
     * Copies the selection before clearing it, which must come first so the clipboard captures the
     * original blocks and not the air written afterwards. The returned value is the number of
     * positions actually turned to air, which can differ from the copied count when some were
     * already air.
     */
    private static int cut(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        requireSelection(player);
        BlockPos min = SelectionManager.min(player);
        BlockPos max = SelectionManager.max(player);
        long volume = volume(min, max);
        checkLimit(volume);
        ServerLevel level = player.level();
        int copied = ClipboardManager.copy(player, level, min, max);
        List<EditHistory.Change> changes = new ArrayList<>((int) Math.min(volume, 100_000));
        BlockState air = Blocks.AIR.defaultBlockState();

        for (int x = min.getX(); x <= max.getX(); x++) {
            for (int y = min.getY(); y <= max.getY(); y++) {
                for (int z = min.getZ(); z <= max.getZ(); z++) {
                    addChange(level, new BlockPos(x, y, z), air, changes);
                }
            }
        }
        EditHistory.record(player.getUUID(), changes);
        source.sendSuccess(() -> Component.literal("Cut " + copied + " blocks to clipboard; " + changes.size()
                + " blocks changed."), true);
        return changes.size();
    }

    /**
     * Places each clipboard block at the player's block position plus its stored offset. A missing
     * or empty clipboard fails before anything is written, and the clipboard size is checked
     * against the limit.
     */
    private static int paste(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ClipboardManager.Clipboard clipboard = ClipboardManager.get(player);
        if (clipboard == null || clipboard.blocks().isEmpty()) {
            throw new SimpleCommandExceptionType(Component.literal("Clipboard is empty. Use /copy or /cut first.")).create();
        }
        checkLimit(clipboard.blocks().size());
        ServerLevel level = player.level();
        BlockPos origin = player.blockPosition();
        List<EditHistory.Change> changes = new ArrayList<>(clipboard.blocks().size());
        for (ClipboardManager.ClipboardBlock block : clipboard.blocks()) {
            BlockPos target = origin.offset(block.offset());
            addChange(level, target, block.state(), changes);
        }
        // The block changes are recorded before ClipboardDataPaster runs its second pass; its
        // returned count is reported separately and is not part of the returned value.
        EditHistory.record(player.getUUID(), changes);

        int extraRestored = ClipboardDataPaster.paste(player, level, origin, clipboard);

        source.sendSuccess(() -> Component.literal("Pasted clipboard; " + changes.size() + " blocks changed, "
                + extraRestored + " block-entity/entity records restored (entities receive fresh UUIDs)."), true);
        return changes.size();
    }


    /**
     * Export and import wrap any exception from SpongeSchematicManager into a command error
     * carrying that exception's message, so I/O and format failures reach the player as chat
     * errors instead of escaping the command.
     */
    private static int exportSchem(CommandSourceStack source, String name) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        try {
            int n = SpongeSchematicManager.exportSchem(source.getServer(), player, name);
            source.sendSuccess(() -> Component.literal("Exported Sponge v3 schematic '" + name + "' (" + n + " blocks)."), false);
            return n;
        } catch (Exception e) {
            throw new SimpleCommandExceptionType(Component.literal("Could not export .schem: " + e.getMessage())).create();
        }
    }

    /**
     * Import passes MAX_BLOCKS as the cap and reports the count it returns; the data goes to the
     * clipboard, so a /paste is still needed to place it.
     */
    private static int importSchem(CommandSourceStack source, String name) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        try {
            int n = SpongeSchematicManager.importSchem(source.getServer(), player, name, MAX_BLOCKS);
            source.sendSuccess(() -> Component.literal("Imported Sponge v3 schematic '" + name + "' into clipboard (" + n + " blocks). Use /paste."), false);
            return n;
        } catch (Exception e) {
            throw new SimpleCommandExceptionType(Component.literal("Could not import .schem: " + e.getMessage())).create();
        }
    }

    /**
     * Lists file names reported by SpongeSchematicManager; unlike the other schematic commands it
     * does not require a player source.
     */
    private static int listSpongeSchems(CommandSourceStack source) throws CommandSyntaxException {
        try {
            List<String> names = SpongeSchematicManager.list(source.getServer());
            source.sendSuccess(() -> Component.literal(names.isEmpty()
                    ? "No Sponge .schem files found."
                    : "Sponge schematics (" + names.size() + "): " + String.join(", ", names)), false);
            return names.size();
        } catch (Exception e) {
            throw new SimpleCommandExceptionType(Component.literal("Could not list .schem files: " + e.getMessage())).create();
        }
    }


    /**
     * Reports the name as normalized by SchematicManager rather than the raw argument, so the
     * message shows the name that storage uses.
     */
    private static int saveSchematic(CommandSourceStack source, String name) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        try {
            int count = SchematicManager.save(source.getServer(), player, name);
            String safe = SchematicManager.normalizeName(name);
            source.sendSuccess(() -> Component.literal("Saved schematic '" + safe + "' (" + count + " blocks)."), false);
            return count;
        } catch (Exception e) {
            throw new SimpleCommandExceptionType(Component.literal("Could not save schematic: " + e.getMessage())).create();
        }
    }

    private static int loadSchematic(CommandSourceStack source, String name) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        try {
            int count = SchematicManager.load(source.getServer(), player, name, MAX_BLOCKS);
            String safe = SchematicManager.normalizeName(name);
            source.sendSuccess(() -> Component.literal("Loaded schematic '" + safe + "' into your clipboard (" + count + " blocks). Use /paste to place it."), false);
            return count;
        } catch (Exception e) {
            throw new SimpleCommandExceptionType(Component.literal("Could not load schematic: " + e.getMessage())).create();
        }
    }

    /**
     * The player lookup result is discarded; the call is kept so a non-player source is rejected
     * with the standard error.
     */
    private static int listSchematics(CommandSourceStack source) throws CommandSyntaxException {
        source.getPlayerOrException();
        try {
            List<String> names = SchematicManager.list(source.getServer());
            if (names.isEmpty()) {
                source.sendSuccess(() -> Component.literal("No saved DravoLio schematics."), false);
            } else {
                source.sendSuccess(() -> Component.literal("Saved schematics (" + names.size() + "): " + String.join(", ", names)), false);
            }
            return names.size();
        } catch (Exception e) {
            throw new SimpleCommandExceptionType(Component.literal("Could not list schematics: " + e.getMessage())).create();
        }
    }

    /**
     * Normalizes the name before deleting, so the argument is matched the same way save and load
     * treat it. A missing schematic is reported as success with a not-found message and result 0,
     * not as an error.
     */
    private static int deleteSchematic(CommandSourceStack source, String name) throws CommandSyntaxException {
        source.getPlayerOrException();
        try {
            String safe = SchematicManager.normalizeName(name);
            boolean deleted = SchematicManager.delete(source.getServer(), safe);
            source.sendSuccess(() -> Component.literal(deleted
                    ? "Deleted schematic '" + safe + "'."
                    : "Schematic not found: " + safe), false);
            return deleted ? 1 : 0;
        } catch (Exception e) {
            throw new SimpleCommandExceptionType(Component.literal("Could not delete schematic: " + e.getMessage())).create();
        }
    }


    /**
     * Moves the selection's contents by distance blocks in one direction, then shifts the stored
     * selection by the same offset. The limit doubles the volume because each position can be
     * written twice, once cleared and once filled.
     */
    private static int move(CommandSourceStack source, int distance, String direction) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        requireSelection(player);
        BlockPos min = SelectionManager.min(player);
        BlockPos max = SelectionManager.max(player);
        long vol = volume(min, max);
        checkLimit(vol * 2);

        int[] d = directionVector(player, direction);
        int dx = d[0] * distance;
        int dy = d[1] * distance;
        int dz = d[2] * distance;

        ServerLevel level = player.level();
        // A local record used only to snapshot position and state pairs before any write happens.
        record SourceBlock(BlockPos pos, BlockState state) {
        }
        List<SourceBlock> sourceBlocks = new ArrayList<>((int) Math.min(vol, 100_000));

        // All source states are read before anything is written, so when the destination overlaps
        // the source the placed blocks are the originals rather than blocks already moved in this
        // run.
        for (int x = min.getX(); x <= max.getX(); x++) {
            for (int y = min.getY(); y <= max.getY(); y++) {
                for (int z = min.getZ(); z <= max.getZ(); z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    sourceBlocks.add(new SourceBlock(p, level.getBlockState(p)));
                }
            }
        }

        List<EditHistory.Change> changes = new ArrayList<>();
        BlockState air = Blocks.AIR.defaultBlockState();
        // Clearing every source position first, then placing, lets overlapping positions end with
        // the moved block: a block cleared to air is then overwritten, and both writes appear in
        // the history list in that order.
        for (SourceBlock b : sourceBlocks) addChange(level, b.pos(), air, changes);
        for (SourceBlock b : sourceBlocks) addChange(level, b.pos().offset(dx, dy, dz), b.state(), changes);

        EditHistory.record(player.getUUID(), changes);
        SelectionManager.translate(player, dx, dy, dz);
        source.sendSuccess(() -> Component.literal("Moved selection " + distance + " block(s) " + direction + "."), true);
        return changes.size();
    }

    /**
     * Repeats the selection amount times side by side along one direction, leaving the original in
     * place. The limit uses volume times amount, the most positions the copies can cover.
     */
    private static int stack(CommandSourceStack source, int amount, String direction) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        requireSelection(player);
        BlockPos min = SelectionManager.min(player);
        BlockPos max = SelectionManager.max(player);
        long vol = volume(min, max);
        checkLimit(vol * amount);

        int[] d = directionVector(player, direction);
        int sx = max.getX() - min.getX() + 1;
        int sy = max.getY() - min.getY() + 1;
        int sz = max.getZ() - min.getZ() + 1;
        // The step is the selection's length along the axis of the direction, so copies sit flush.
        // directionVector returns one non-zero component here, which picks the axis; a 4-wide
        // selection stacked east twice lands at x offsets 4 and 8.
        int step = d[0] != 0 ? sx : d[1] != 0 ? sy : sz;

        ServerLevel level = player.level();
        record SourceBlock(BlockPos pos, BlockState state) {
        }
        List<SourceBlock> sourceBlocks = new ArrayList<>((int) Math.min(vol, 100_000));
        for (int x = min.getX(); x <= max.getX(); x++) {
            for (int y = min.getY(); y <= max.getY(); y++) {
                for (int z = min.getZ(); z <= max.getZ(); z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    sourceBlocks.add(new SourceBlock(p, level.getBlockState(p)));
                }
            }
        }

        List<EditHistory.Change> changes = new ArrayList<>();
        for (int i = 1; i <= amount; i++) {
            int dx = d[0] * step * i;
            int dy = d[1] * step * i;
            int dz = d[2] * step * i;
            for (SourceBlock b : sourceBlocks) addChange(level, b.pos().offset(dx, dy, dz), b.state(), changes);
        }
        EditHistory.record(player.getUUID(), changes);
        source.sendSuccess(() -> Component.literal("Stacked selection " + amount + " time(s) " + direction + "."), true);
        return changes.size();
    }

    /**
     * Only quarter turns are accepted after folding into 0 to 359: -90 becomes 270 and 450 becomes
     * 90, while 0 and 360 are rejected. The clipboard existence check happens after the angle
     * check.
     */
    private static int rotate(CommandSourceStack source, int degrees) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        int normalized = ((degrees % 360) + 360) % 360;
        if (normalized != 90 && normalized != 180 && normalized != 270) {
            throw new SimpleCommandExceptionType(Component.literal("Rotation must be 90, 180, or 270 degrees.")).create();
        }
        if (ClipboardManager.get(player) == null) {
            throw new SimpleCommandExceptionType(Component.literal("Clipboard is empty. Use /copy or /cut first.")).create();
        }
        int count = ClipboardManager.rotate(player, normalized);
        source.sendSuccess(() -> Component.literal("Rotated clipboard " + normalized + " degrees ("
                + count + " blocks)."), false);
        return count;
    }

    /**
     * Accepts x, y or z in any letter case and passes the lowercase letter on; the clipboard must
     * exist before ClipboardManager is asked to flip it.
     */
    private static int flip(CommandSourceStack source, String axis) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        String a = axis.toLowerCase();
        if (!a.equals("x") && !a.equals("y") && !a.equals("z")) {
            throw new SimpleCommandExceptionType(Component.literal("Axis must be x, y, or z.")).create();
        }
        if (ClipboardManager.get(player) == null) {
            throw new SimpleCommandExceptionType(Component.literal("Clipboard is empty. Use /copy or /cut first.")).create();
        }
        int count = ClipboardManager.flip(player, a);
        source.sendSuccess(() -> Component.literal("Flipped clipboard on the " + a.toUpperCase() + " axis ("
                + count + " blocks)."), false);
        return count;
    }

    /**
     * Turns a direction word into a unit vector of three ints. Forward and back use the player's
     * horizontal facing, so their y is always 0; the compass words use the world axes, where north
     * is negative z and east is positive x. Any other word throws a command error listing the
     * accepted words.
     */
    private static int[] directionVector(ServerPlayer player, String direction) throws CommandSyntaxException {
        String dir = direction.toLowerCase();
        if (dir.equals("forward")) {
            Direction facing = player.getDirection();
            return new int[]{facing.getStepX(), 0, facing.getStepZ()};
        }
        if (dir.equals("back") || dir.equals("backward")) {
            Direction facing = player.getDirection();
            return new int[]{-facing.getStepX(), 0, -facing.getStepZ()};
        }
        return switch (dir) {
            case "north", "n" -> new int[]{0, 0, -1};
            case "south", "s" -> new int[]{0, 0, 1};
            case "east", "e" -> new int[]{1, 0, 0};
            case "west", "w" -> new int[]{-1, 0, 0};
            case "up", "u" -> new int[]{0, 1, 0};
            case "down", "d" -> new int[]{0, -1, 0};
            default -> throw new SimpleCommandExceptionType(Component.literal(
                    "Direction must be forward, backward, north, south, east, west, up, or down.")).create();
        };
    }


    /**
     * Draws a straight line between the two corners as set, not between min and max, so it runs
     * from pos1 to pos2. The number of steps is the largest per-axis distance, giving one block
     * per unit along the longest axis. From (0,0,0) to (4,2,0) the steps are 4 and the points are
     * (0,0,0), (1,1,0), (2,1,0), (3,2,0), (4,2,0), with 0.5 and 1.5 rounded up.
     */
    private static int line(CommandSourceStack source, BlockInput input) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        requireSelection(player);
        BlockPos a = SelectionManager.pos1(player);
        BlockPos b = SelectionManager.pos2(player);
        int dx = b.getX() - a.getX();
        int dy = b.getY() - a.getY();
        int dz = b.getZ() - a.getZ();
        int steps = Math.max(Math.abs(dx), Math.max(Math.abs(dy), Math.abs(dz)));
        checkLimit(steps + 1L);

        ServerLevel level = player.level();
        BlockState state = input.getState();
        List<EditHistory.Change> changes = new ArrayList<>();
        // Equal corners are handled apart because t = i/steps would be 0/0, giving NaN
        // coordinates.
        if (steps == 0) {
            addChange(level, a, state, changes);
        } else {
            for (int i = 0; i <= steps; i++) {
                double t = (double) i / steps;
                BlockPos p = new BlockPos(
                        (int) Math.round(a.getX() + dx * t),
                        (int) Math.round(a.getY() + dy * t),
                        (int) Math.round(a.getZ() + dz * t)
                );
                addChange(level, p, state, changes);
            }
        }
        EditHistory.record(player.getUUID(), changes);
        source.sendSuccess(() -> Component.literal("Created line using " + changes.size() + " blocks."), true);
        return changes.size();
    }

    /**
     * Puts one block on top of the highest solid surface in each column of the selection. The
     * downward scan stops at the first non-air block whatever the outcome, so only the top surface
     * is covered, never ledges beneath it.
     */
    private static int overlay(CommandSourceStack source, BlockInput input) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        requireSelection(player);
        BlockPos min = SelectionManager.min(player);
        BlockPos max = SelectionManager.max(player);
        checkLimit(volume(min, max));
        ServerLevel level = player.level();
        BlockState state = input.getState();
        List<EditHistory.Change> changes = new ArrayList<>();

        for (int x = min.getX(); x <= max.getX(); x++) {
            for (int z = min.getZ(); z <= max.getZ(); z++) {
                for (int y = max.getY(); y >= min.getY(); y--) {
                    BlockPos ground = new BlockPos(x, y, z);
                    if (!level.getBlockState(ground).isAir()) {
                        BlockPos top = ground.above();
                        // The new block must stay inside the selection and land on air; a column
                        // whose top block is at max Y gets nothing.
                        if (top.getY() <= max.getY() && level.getBlockState(top).isAir()) {
                            addChange(level, top, state, changes);
                        }
                        break;
                    }
                }
            }
        }
        EditHistory.record(player.getUUID(), changes);
        source.sendSuccess(() -> Component.literal("Overlay changed " + changes.size() + " blocks."), true);
        return changes.size();
    }

    /**
     * Rebuilds each column below its highest non-air block as one grass block, up to three dirt
     * blocks, then stone down to the selection floor. Everything under the surface is overwritten,
     * air pockets included. With min Y 60 and surface 70 the column becomes grass at 70, dirt at
     * 69 to 67 and stone at 66 to 60.
     */
    private static int naturalize(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        requireSelection(player);
        BlockPos min = SelectionManager.min(player);
        BlockPos max = SelectionManager.max(player);
        checkLimit(volume(min, max));
        ServerLevel level = player.level();
        List<EditHistory.Change> changes = new ArrayList<>();

        for (int x = min.getX(); x <= max.getX(); x++) {
            for (int z = min.getZ(); z <= max.getZ(); z++) {
                // MIN_VALUE marks a column with no solid block in range; such columns are skipped
                // entirely.
                int surface = Integer.MIN_VALUE;
                for (int y = max.getY(); y >= min.getY(); y--) {
                    if (!level.getBlockState(new BlockPos(x, y, z)).isAir()) {
                        surface = y;
                        break;
                    }
                }
                if (surface == Integer.MIN_VALUE) continue;

                addChange(level, new BlockPos(x, surface, z), Blocks.GRASS_BLOCK.defaultBlockState(), changes);
                for (int d = 1; d <= 3 && surface - d >= min.getY(); d++) {
                    addChange(level, new BlockPos(x, surface - d, z), Blocks.DIRT.defaultBlockState(), changes);
                }
                for (int y = surface - 4; y >= min.getY(); y--) {
                    addChange(level, new BlockPos(x, y, z), Blocks.STONE.defaultBlockState(), changes);
                }
            }
        }
        EditHistory.record(player.getUUID(), changes);
        source.sendSuccess(() -> Component.literal("Naturalized " + changes.size() + " blocks."), true);
        return changes.size();
    }

    /**
     * Evens out the terrain height map inside the selection. Each pass first records every
     * column's top height, then computes the 3 by 3 average around each column, then raises or
     * lowers columns to that average. Heights are read before any writes in a pass, so changes
     * made in one pass only affect the next. The limit multiplies volume by passes because each
     * pass can touch the whole box.
     */
    private static int smooth(CommandSourceStack source, int iterations) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        requireSelection(player);
        BlockPos min = SelectionManager.min(player);
        BlockPos max = SelectionManager.max(player);
        checkLimit(volume(min, max) * iterations);
        ServerLevel level = player.level();
        List<EditHistory.Change> all = new ArrayList<>();

        for (int it = 0; it < iterations; it++) {
            int sx = max.getX() - min.getX() + 1;
            int sz = max.getZ() - min.getZ() + 1;
            int[][] heights = new int[sx][sz];
            for (int x = min.getX(); x <= max.getX(); x++) {
                for (int z = min.getZ(); z <= max.getZ(); z++) {
                    // An all-air column gets min Y minus one, so it counts as below the floor in
                    // neighbours' averages and pulls them down.
                    int h = min.getY() - 1;
                    for (int y = max.getY(); y >= min.getY(); y--) {
                        if (!level.getBlockState(new BlockPos(x, y, z)).isAir()) {
                            h = y;
                            break;
                        }
                    }
                    heights[x - min.getX()][z - min.getZ()] = h;
                }
            }

            int[][] target = new int[sx][sz];
            for (int ix = 0; ix < sx; ix++) {
                for (int iz = 0; iz < sz; iz++) {
                    int sum = 0;
                    int n = 0;
                    for (int ox = -1; ox <= 1; ox++) {
                        for (int oz = -1; oz <= 1; oz++) {
                            int nx = ix + ox;
                            int nz = iz + oz;
                            if (nx >= 0 && nx < sx && nz >= 0 && nz < sz) {
                                sum += heights[nx][nz];
                                n++;
                            }
                        }
                    }
                    // Edge columns average over fewer neighbours, since out-of-range cells are
                    // left out of both sum and n. In a single row with heights 64, 64, 67 the
                    // targets are 64, 65 and 66 (65.5 rounds up).
                    target[ix][iz] = Math.round((float) sum / n);
                }
            }

            for (int ix = 0; ix < sx; ix++) {
                for (int iz = 0; iz < sz; iz++) {
                    int oldH = heights[ix][iz];
                    int newH = target[ix][iz];
                    int x = min.getX() + ix;
                    int z = min.getZ() + iz;
                    // Columns with no solid block are never filled in, even when their neighbours'
                    // average is higher.
                    if (oldH < min.getY()) continue;
                    BlockState surface = level.getBlockState(new BlockPos(x, oldH, z));
                    if (newH > oldH) {
                        // Raising copies the column's current top state upward, capped at max Y;
                        // lowering sets air from the old top down to just above the target,
                        // stopping at min Y.
                        for (int y = oldH + 1; y <= newH && y <= max.getY(); y++) {
                            addChange(level, new BlockPos(x, y, z), surface, all);
                        }
                    } else if (newH < oldH) {
                        for (int y = oldH; y > newH && y >= min.getY(); y--) {
                            addChange(level, new BlockPos(x, y, z), Blocks.AIR.defaultBlockState(), all);
                        }
                    }
                }
            }
        }
        EditHistory.record(player.getUUID(), all);
        source.sendSuccess(() -> Component.literal("Smoothed terrain; " + all.size() + " blocks changed."), true);
        return all.size();
    }


    /**
     * Clears every water and lava block, in any level, within a sphere centred on the player's
     * block. The test is squared distance at most radius squared, with no half-block tolerance, so
     * radius 1 covers only the centre and its six face neighbours. The limit uses the enclosing
     * cube.
     */
    private static int drain(CommandSourceStack source, int radius) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        long side = 2L * radius + 1L;
        checkLimit(side * side * side);

        ServerLevel level = player.level();
        BlockPos c = player.blockPosition();
        List<EditHistory.Change> changes = new ArrayList<>();
        int r2 = radius * radius;
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    if (x * x + y * y + z * z > r2) continue;
                    BlockPos p = c.offset(x, y, z);
                    BlockState st = level.getBlockState(p);
                    if (st.is(Blocks.WATER) || st.is(Blocks.LAVA)) {
                        addChange(level, p, Blocks.AIR.defaultBlockState(), changes);
                    }
                }
            }
        }
        EditHistory.record(player.getUUID(), changes);
        source.sendSuccess(() -> Component.literal("Drained " + changes.size() + " liquid blocks."), true);
        return changes.size();
    }

    /**
     * Sets every water (or lava) block in the sphere that is not in its block's default state to
     * that default state. Positions already in the default state are left, so only flowing or
     * other non-default liquid is rewritten.
     */
    private static int fixLiquid(CommandSourceStack source, int radius, boolean water) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        long side = 2L * radius + 1L;
        checkLimit(side * side * side);

        ServerLevel level = player.level();
        BlockPos c = player.blockPosition();
        List<EditHistory.Change> changes = new ArrayList<>();
        BlockState liquid = water ? Blocks.WATER.defaultBlockState() : Blocks.LAVA.defaultBlockState();
        int r2 = radius * radius;
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    if (x * x + y * y + z * z > r2) continue;
                    BlockPos p = c.offset(x, y, z);
                    BlockState st = level.getBlockState(p);
                    if (st.is(water ? Blocks.WATER : Blocks.LAVA) && !st.equals(liquid)) {
                        addChange(level, p, liquid, changes);
                    }
                }
            }
        }
        EditHistory.record(player.getUUID(), changes);
        source.sendSuccess(() -> Component.literal("Fixed " + changes.size() + " " + (water ? "water" : "lava") + " blocks."), true);
        return changes.size();
    }

    /**
     * Turns dirt into grass where the block above is air. The air check may read the position just
     * above the selection's top layer.
     */
    private static int green(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        requireSelection(player);
        BlockPos min = SelectionManager.min(player);
        BlockPos max = SelectionManager.max(player);
        checkLimit(volume(min, max));
        ServerLevel level = player.level();
        List<EditHistory.Change> changes = new ArrayList<>();
        for (int x = min.getX(); x <= max.getX(); x++) {
            for (int y = min.getY(); y <= max.getY(); y++) {
                for (int z = min.getZ(); z <= max.getZ(); z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    if (level.getBlockState(p).is(Blocks.DIRT) && level.getBlockState(p.above()).isAir()) {
                        addChange(level, p, Blocks.GRASS_BLOCK.defaultBlockState(), changes);
                    }
                }
            }
        }
        EditHistory.record(player.getUUID(), changes);
        source.sendSuccess(() -> Component.literal("Greened " + changes.size() + " blocks."), true);
        return changes.size();
    }

    /**
     * For each column, finds the highest non-air block below the top layer whose block above is
     * air, and puts snow there. The scan starts one below max Y so the snow never goes above the
     * selection; a column solid at its top layer can still get snow lower down, in the first air
     * gap found.
     */
    private static int snow(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        requireSelection(player);
        BlockPos min = SelectionManager.min(player);
        BlockPos max = SelectionManager.max(player);
        checkLimit(volume(min, max));
        ServerLevel level = player.level();
        List<EditHistory.Change> changes = new ArrayList<>();
        for (int x = min.getX(); x <= max.getX(); x++) {
            for (int z = min.getZ(); z <= max.getZ(); z++) {
                for (int y = max.getY() - 1; y >= min.getY(); y--) {
                    BlockPos p = new BlockPos(x, y, z);
                    if (!level.getBlockState(p).isAir() && level.getBlockState(p.above()).isAir()) {
                        addChange(level, p.above(), Blocks.SNOW.defaultBlockState(), changes);
                        break;
                    }
                }
            }
        }
        EditHistory.record(player.getUUID(), changes);
        source.sendSuccess(() -> Component.literal("Added snow to " + changes.size() + " blocks."), true);
        return changes.size();
    }

    /**
     * Removes snow layers and snow blocks, and turns the three ice blocks into water in its
     * default state; all other blocks are left.
     */
    private static int thaw(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        requireSelection(player);
        BlockPos min = SelectionManager.min(player);
        BlockPos max = SelectionManager.max(player);
        checkLimit(volume(min, max));
        ServerLevel level = player.level();
        List<EditHistory.Change> changes = new ArrayList<>();
        for (int x = min.getX(); x <= max.getX(); x++) {
            for (int y = min.getY(); y <= max.getY(); y++) {
                for (int z = min.getZ(); z <= max.getZ(); z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    BlockState st = level.getBlockState(p);
                    if (st.is(Blocks.SNOW) || st.is(Blocks.SNOW_BLOCK)) {
                        addChange(level, p, Blocks.AIR.defaultBlockState(), changes);
                    } else if (st.is(Blocks.ICE) || st.is(Blocks.PACKED_ICE) || st.is(Blocks.BLUE_ICE)) {
                        addChange(level, p, Blocks.WATER.defaultBlockState(), changes);
                    }
                }
            }
        }
        EditHistory.record(player.getUUID(), changes);
        source.sendSuccess(() -> Component.literal("Thawed " + changes.size() + " blocks."), true);
        return changes.size();
    }

    /**
     * Removes fire and soul fire within the same player-centred sphere test that drain uses.
     */
    private static int extinguish(CommandSourceStack source, int radius) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        long side = 2L * radius + 1L;
        checkLimit(side * side * side);
        ServerLevel level = player.level();
        BlockPos c = player.blockPosition();
        List<EditHistory.Change> changes = new ArrayList<>();
        int r2 = radius * radius;
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    if (x * x + y * y + z * z > r2) continue;
                    BlockPos p = c.offset(x, y, z);
                    BlockState st = level.getBlockState(p);
                    if (st.is(Blocks.FIRE) || st.is(Blocks.SOUL_FIRE)) {
                        addChange(level, p, Blocks.AIR.defaultBlockState(), changes);
                    }
                }
            }
        }
        EditHistory.record(player.getUUID(), changes);
        source.sendSuccess(() -> Component.literal("Extinguished " + changes.size() + " fire blocks."), true);
        return changes.size();
    }

    /**
     * Clears a square column area of side 2*size+1 around the player, size layers starting one
     * block above the player's block or one below it; the player's own layer is never touched.
     * Size 2 above covers y offsets 1 and 2 over 25 columns, at most 50 blocks.
     */
    private static int removeVertical(CommandSourceStack source, int size, boolean above) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        long side = 2L * size + 1L;
        checkLimit(side * side * size);
        ServerLevel level = player.level();
        BlockPos c = player.blockPosition();
        List<EditHistory.Change> changes = new ArrayList<>();
        // start and end set the y range: 1 to size when clearing above, -size to -1 when clearing
        // below.
        int start = above ? 1 : -size;
        int end = above ? size : -1;
        for (int x = -size; x <= size; x++) {
            for (int z = -size; z <= size; z++) {
                for (int y = start; y <= end; y++) {
                    addChange(level, c.offset(x, y, z), Blocks.AIR.defaultBlockState(), changes);
                }
            }
        }
        EditHistory.record(player.getUUID(), changes);
        source.sendSuccess(() -> Component.literal("Removed " + changes.size() + " blocks " + (above ? "above." : "below.")), true);
        return changes.size();
    }

    /**
     * Turns to air every block in the player-centred sphere whose state equals the given one
     * exactly, properties included.
     */
    private static int removeNear(CommandSourceStack source, BlockInput input, int radius) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        long side = 2L * radius + 1L;
        checkLimit(side * side * side);
        ServerLevel level = player.level();
        BlockPos c = player.blockPosition();
        BlockState wanted = input.getState();
        List<EditHistory.Change> changes = new ArrayList<>();
        int r2 = radius * radius;
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    if (x * x + y * y + z * z > r2) continue;
                    BlockPos p = c.offset(x, y, z);
                    if (level.getBlockState(p).equals(wanted)) {
                        addChange(level, p, Blocks.AIR.defaultBlockState(), changes);
                    }
                }
            }
        }
        EditHistory.record(player.getUUID(), changes);
        source.sendSuccess(() -> Component.literal("Removed " + changes.size() + " matching nearby blocks."), true);
        return changes.size();
    }


    /**
     * Fills the selection from the player's active pattern, but only where PatternManager.allows
     * accepts the existing state. The selection check comes first; a missing pattern is reported
     * as a failure message with result 0 instead of an exception. pick is called once per accepted
     * position.
     */
    private static int patternSet(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        requireSelection(player);
        PatternManager.Pattern pattern = PatternManager.get(player);
        if (pattern == null) {
            source.sendFailure(Component.literal("No active pattern. Use /pattern first."));
            return 0;
        }
        BlockPos min = SelectionManager.min(player);
        BlockPos max = SelectionManager.max(player);
        checkLimit(volume(min, max));
        ServerLevel level = player.level();
        List<EditHistory.Change> changes = new ArrayList<>();
        for (int x = min.getX(); x <= max.getX(); x++) {
            for (int y = min.getY(); y <= max.getY(); y++) {
                for (int z = min.getZ(); z <= max.getZ(); z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    BlockState old = level.getBlockState(p);
                    if (PatternManager.allows(player, old)) {
                        addChange(level, p, pattern.pick(), changes);
                    }
                }
            }
        }
        EditHistory.record(player.getUUID(), changes);
        source.sendSuccess(() -> Component.literal("Pattern set changed " + changes.size() + " blocks."), true);
        return changes.size();
    }

    /**
     * Like patternSet but a position must also hold exactly the given state before the pattern is
     * applied.
     */
    private static int patternReplace(CommandSourceStack source, BlockInput fromInput) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        requireSelection(player);
        PatternManager.Pattern pattern = PatternManager.get(player);
        if (pattern == null) {
            source.sendFailure(Component.literal("No active pattern. Use /pattern first."));
            return 0;
        }
        BlockPos min = SelectionManager.min(player);
        BlockPos max = SelectionManager.max(player);
        checkLimit(volume(min, max));
        ServerLevel level = player.level();
        List<EditHistory.Change> changes = new ArrayList<>();
        BlockState wanted = fromInput.getState();
        for (int x = min.getX(); x <= max.getX(); x++) {
            for (int y = min.getY(); y <= max.getY(); y++) {
                for (int z = min.getZ(); z <= max.getZ(); z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    BlockState old = level.getBlockState(p);
                    if (old.equals(wanted) && PatternManager.allows(player, old)) {
                        addChange(level, p, pattern.pick(), changes);
                    }
                }
            }
        }
        EditHistory.record(player.getUUID(), changes);
        source.sendSuccess(() -> Component.literal("Pattern replace changed " + changes.size() + " blocks."), true);
        return changes.size();
    }

    /**
     * Replaces matching states within the player-centred sphere with one fixed state. Unlike
     * removeNear it also requires PatternManager.allows to accept the existing state.
     */
    private static int replaceNear(CommandSourceStack source, int radius, BlockInput fromInput, BlockInput toInput)
            throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        long side = 2L * radius + 1L;
        checkLimit(side * side * side);
        ServerLevel level = player.level();
        BlockPos c = player.blockPosition();
        List<EditHistory.Change> changes = new ArrayList<>();
        BlockState wanted = fromInput.getState();
        BlockState replacement = toInput.getState();
        int r2 = radius * radius;
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    if (x * x + y * y + z * z > r2) continue;
                    BlockPos p = c.offset(x, y, z);
                    BlockState old = level.getBlockState(p);
                    if (old.equals(wanted) && PatternManager.allows(player, old)) {
                        addChange(level, p, replacement, changes);
                    }
                }
            }
        }
        EditHistory.record(player.getUUID(), changes);
        source.sendSuccess(() -> Component.literal("Replaced " + changes.size() + " nearby blocks."), true);
        return changes.size();
    }


    /**
     * Undo and redo pass the player's UUID and level to EditHistory and return 1 or 0 according to
     * its result; both report without broadcasting.
     */
    private static int undo(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        boolean ok = EditHistory.undo(player.getUUID(), player.level());
        source.sendSuccess(() -> Component.literal(ok ? "Undo complete." : "Nothing to undo."), false);
        return ok ? 1 : 0;
    }

    private static int redo(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        boolean ok = EditHistory.redo(player.getUUID(), player.level());
        source.sendSuccess(() -> Component.literal(ok ? "Redo complete." : "Nothing to redo."), false);
        return ok ? 1 : 0;
    }

    /**
     * The single write path for editing commands. It returns without writing or recording when the
     * position already holds the new state, so counts and history reflect only real changes and
     * repeated visits to a position are harmless. The old state is read before setBlock so the
     * record holds what was replaced. The position is stored through immutable() so the record
     * keeps a fixed position even if the caller passed a mutable one. UPDATE_ALL makes the write
     * notify neighbours and clients.
     */
    private static void addChange(ServerLevel level, BlockPos pos, BlockState newState, List<EditHistory.Change> changes) {
        BlockState old = level.getBlockState(pos);
        if (old.equals(newState)) {
            return;
        }
        changes.add(new EditHistory.Change(pos.immutable(), old, newState));
        level.setBlock(pos, newState, Block.UPDATE_ALL);
    }

    /**
     * The casts to long come before subtraction and multiplication, so a wide selection cannot
     * overflow int. It assumes min is not greater than max on any axis, as SelectionManager.min
     * and max are used to supply.
     */
    private static long volume(BlockPos min, BlockPos max) {
        return ((long)max.getX() - min.getX() + 1L)
                * ((long)max.getY() - min.getY() + 1L)
                * ((long)max.getZ() - min.getZ() + 1L);
    }

    /**
     * Refuses strictly more than MAX_BLOCKS, so exactly one million is allowed. Callers pass
     * either an exact volume or an upper-bound estimate, and it must run before any write so a
     * refused job changes nothing.
     */
    private static void checkLimit(long volume) throws CommandSyntaxException {
        if (volume > MAX_BLOCKS) {
            throw new SimpleCommandExceptionType(Component.literal("Selection is too large. Maximum is "
                    + MAX_BLOCKS + " blocks.")).create();
        }
    }

    /**
     * Throws a command error unless SelectionManager reports both corners set, which every
     * selection-based handler checks before reading min and max.
     */
    private static void requireSelection(ServerPlayer player) throws CommandSyntaxException {
        if (!SelectionManager.complete(player)) {
            throw new SimpleCommandExceptionType(Component.literal("Select two positions first with //pos1 and //pos2.")).create();
        }
    }
}
