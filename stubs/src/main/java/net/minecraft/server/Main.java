// Stand-in for the game's server, as a console host. It does the host's part and no more: it
// creates the @Mod class as the loader would, builds the command tree (the game's own commands,
// then the mod's through RegisterCommandsEvent), and runs each line read from standard input as a
// command of one operator player standing at 0 64 0 facing south, printing every message that
// player gets. The game's own commands here are only those a player needs to stand, build, spawn
// and click: /tp, /setblock, /summon and /use.
package net.minecraft.server;

import static com.mojang.brigadier.arguments.IntegerArgumentType.getInteger;
import static com.mojang.brigadier.arguments.IntegerArgumentType.integer;
import static com.mojang.brigadier.arguments.StringArgumentType.getString;
import static com.mojang.brigadier.arguments.StringArgumentType.greedyString;
import static com.mojang.brigadier.arguments.StringArgumentType.word;
import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.function.Consumer;

import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.blocks.BlockStateArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.common.Mod;

public final class Main {
    private Main() {}

    /** Arguments: the @Mod class name, then the world folder (run/world when left out). */
    public static void main(String[] args) throws Exception {
        CommandDispatcher<CommandSourceStack> dispatcher = load(args[0]);
        MinecraftServer server = new MinecraftServer(Path.of(args.length > 1 ? args[1] : "run/world"));
        ServerPlayer player = join(server, message -> System.out.println(message.getString()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank()) run(dispatcher, player, line.trim());
        }
    }

    /** Creates the mod, then the command tree with the game's commands and the mod's. */
    public static CommandDispatcher<CommandSourceStack> load(String modClass) throws ReflectiveOperationException {
        Class<?> type = Class.forName(modClass);
        if (!type.isAnnotationPresent(Mod.class)) throw new IllegalArgumentException(modClass + " has no @Mod annotation");
        type.getDeclaredConstructor().newInstance();
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        registerGameCommands(dispatcher);
        RegisterCommandsEvent.BUS.post(new RegisterCommandsEvent(dispatcher, new CommandBuildContext()));
        return dispatcher;
    }

    /** A new operator player in the server's level, at 0 64 0 facing south. */
    public static ServerPlayer join(MinecraftServer server, Consumer<Component> chat) {
        ServerPlayer player = new ServerPlayer(server, chat);
        player.setPos(0.5, 64, 0.5);
        server.overworld().addFreshEntityWithPassengers(player);
        return player;
    }

    /** Runs one line as the player's command; a leading '/' is optional. Errors go to the player. */
    public static void run(CommandDispatcher<CommandSourceStack> dispatcher, ServerPlayer player, String line) {
        try {
            dispatcher.execute(line.startsWith("/") ? line.substring(1) : line, player.createCommandSourceStack());
        } catch (CommandSyntaxException e) {
            player.sendSystemMessage(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            player.sendSystemMessage(Component.literal("An unexpected error occurred trying to execute that command: " + e));
        }
    }

    private static void registerGameCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Whole coordinates only, with no ~ or decimals, unlike the game's /tp.
        dispatcher.register(literal("tp").then(argument("x", integer()).then(argument("y", integer()).then(argument("z", integer())
                .executes(c -> teleport(c, null))
                .then(argument("yaw", integer()).executes(c -> teleport(c, (float) getInteger(c, "yaw"))))))));
        // No destroy, keep or replace mode, which the game's /setblock takes.
        dispatcher.register(literal("setblock").then(argument("x", integer()).then(argument("y", integer()).then(argument("z", integer())
                .then(argument("block", BlockStateArgument.block(new CommandBuildContext())).executes(Main::setBlock))))));
        // Position is required here; the game's /summon defaults to the source's position.
        dispatcher.register(literal("summon").then(argument("id", word()).then(argument("x", integer()).then(argument("y", integer())
                .then(argument("z", integer()).executes(c -> summon(c, "{}"))
                        .then(argument("nbt", greedyString()).executes(c -> summon(c, getString(c, "nbt")))))))));
        dispatcher.register(literal("use").then(argument("x", integer()).then(argument("y", integer()).then(argument("z", integer())
                .then(argument("face", word()).executes(Main::use))))));
    }

    private static BlockPos pos(CommandContext<CommandSourceStack> c) {
        return new BlockPos(getInteger(c, "x"), getInteger(c, "y"), getInteger(c, "z"));
    }

    private static int teleport(CommandContext<CommandSourceStack> c, Float yaw) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        BlockPos pos = pos(c);
        player.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        if (yaw != null) player.setYRot(yaw);
        player.sendSystemMessage(Component.literal("Teleported to " + pos.toShortString() + ", facing " + player.getDirection()));
        return 1;
    }

    private static int setBlock(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        BlockPos pos = pos(c);
        // Reports success even when place returns false; the game reports that it could not set
        // the block.
        BlockStateArgument.getBlock(c, "block").place(player.level(), pos, Block.UPDATE_ALL);
        player.sendSystemMessage(Component.literal("Changed the block at " + pos.toShortString()));
        return 1;
    }

    /** Entities stand at the centre of the block given; riders come from the tag's Passengers. */
    private static int summon(CommandContext<CommandSourceStack> c, String snbt) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        ServerLevel level = player.level();
        BlockPos pos = pos(c);
        CompoundBinaryTag tag = TagParser.parseCompoundFully(snbt).data().putString("id", getString(c, "id"));
        Entity entity = EntityType.loadEntityRecursive(new TagValueInput(tag), level, EntitySpawnReason.LOAD, loaded -> {
            loaded.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
            return loaded;
        });
        if (entity == null || !level.addFreshEntityWithPassengers(entity)) {
            player.sendSystemMessage(Component.literal("Unable to summon entity"));
            return 0;
        }
        // The game's message names the entity without a rider count.
        player.sendSystemMessage(Component.literal("Summoned new " + getString(c, "id") + " with " + entity.getPassengers().size() + " rider(s)"));
        return 1;
    }

    /** The player's right-click on that face of the block, with the main-hand item. */
    private static int use(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        Direction face = Direction.byName(getString(c, "face"));
        if (face == null) {
            player.sendSystemMessage(Component.literal("Unknown face: " + getString(c, "face")));
            return 0;
        }
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, pos(c), face);
        PlayerInteractEvent.RightClickBlock.BUS.post(event);
        return event.getCancellationResult() == InteractionResult.SUCCESS ? 1 : 0;
    }
}
