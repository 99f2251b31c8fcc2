package com.dravolio;

import com.mojang.brigadier.CommandDispatcher;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Joins the mod as the console start does: the mod is created and RegisterCommandsEvent posted
 * once, and each TestServer is a fresh server and level with a fresh operator player at 0 64 0
 * facing south, whose commands run through that dispatcher.
 */
final class TestServer {
    /**
     * This is loaded once and shared by every TestServer, so commands register a single time.
     */
    static final CommandDispatcher<CommandSourceStack> DISPATCHER = load();
    static final BlockState AIR = Blocks.AIR.defaultBlockState();
    static final BlockState STONE = Blocks.STONE.defaultBlockState();
    static final BlockState DIRT = Blocks.DIRT.defaultBlockState();

    final MinecraftServer server;
    final ServerPlayer player;
    final List<String> messages = new ArrayList<>();

    TestServer(Path world) {
        server = new MinecraftServer(world);
        // Every message the player gets is kept, and nothing clears the list between runs.
        player = Main.join(server, message -> messages.add(message.getString()));
    }

    private static CommandDispatcher<CommandSourceStack> load() {
        try {
            return Main.load(DravoLio.class.getName());
        } catch (ReflectiveOperationException e) {
            // This fails class initialisation, so every test using TestServer errors out.
            throw new IllegalStateException(e);
        }
    }

    /** Runs the lines as the player's commands and returns the last message the player got. */
    String run(String... lines) {
        for (String line : lines) Main.run(DISPATCHER, player, line);
        // A command that sends nothing returns the previous message, or null before any message
        // arrives.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** Selects the box between the two corners by standing on each, as a player does. */
    String select(int x1, int y1, int z1, int x2, int y2, int z2) {
        // This moves the player, who then stands on the second corner.
        return run("/tp " + x1 + " " + y1 + " " + z1, "/pos1", "/tp " + x2 + " " + y2 + " " + z2, "/pos2");
    }

    ServerLevel level() {
        return player.level();
    }

    BlockState block(int x, int y, int z) {
        return level().getBlockState(new BlockPos(x, y, z));
    }
}
