/*
 * Provides the /pattern and /mask commands and keeps, per player UUID, a weighted block pattern
 * and a single mask block state. A pattern is parsed from comma-separated entries into default
 * block states with positive weights, and pick draws one of them at random in proportion to its
 * weight. The mask limits which existing block states allows accepts; with no mask, every state
 * passes.
 */
package com.dravolio;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.blocks.BlockInput;
import net.minecraft.commands.arguments.blocks.BlockStateArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class PatternManager {
    private PatternManager() {}
    public record Entry(int weight, BlockState state) {}
    public record Pattern(List<Entry> entries, int totalWeight) {
        /**
         * Draws n in [0, totalWeight) and subtracts weights in order until n goes negative. With
         * weights 50, 30 and 20 (total 100), n = 65 becomes 15 after stone and -15 after
         * cobblestone, so cobblestone is returned.
         */
        public BlockState pick() {
            int n = ThreadLocalRandom.current().nextInt(totalWeight);
            for (Entry e : entries) {
                n -= e.weight();
                if (n < 0) return e.state();
            }
            // Reached only if the weights sum to less than totalWeight; parse always makes them
            // equal.
            return entries.get(entries.size() - 1).state();
        }
    }
    /**
     * No entry means the player has no active pattern.
     */
    private static final Map<UUID, Pattern> ACTIVE = new HashMap<>();
    /**
     * Holds a full block state, properties included, not just a block type.
     */
    private static final Map<UUID, BlockState> MASKS = new HashMap<>();

    public static void register(CommandDispatcher<CommandSourceStack> d, CommandBuildContext context) {
        // Both commands need gamemaster permission. The literals none and info sit beside the
        // greedy argument, so the exact text none or info runs those branches.
        d.register(Commands.literal("pattern").requires(PatternManager::canUse)
                .then(Commands.literal("none").executes(c -> clearPattern(c.getSource())))
                .then(Commands.literal("info").executes(c -> patternInfo(c.getSource())))
                .then(Commands.argument("pattern", StringArgumentType.greedyString()).executes(c -> setPattern(c.getSource(), StringArgumentType.getString(c, "pattern")))));
        // The mask is parsed as a block state, so any properties given in brackets become part of
        // what must match.
        d.register(Commands.literal("mask").requires(PatternManager::canUse)
                .then(Commands.literal("none").executes(c -> clearMask(c.getSource())))
                .then(Commands.literal("info").executes(c -> maskInfo(c.getSource())))
                .then(Commands.argument("block", BlockStateArgument.block(context)).executes(c -> setMask(c.getSource(), BlockStateArgument.getBlock(c, "block")))));
    }

    private static boolean canUse(CommandSourceStack source) { return source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER); }
    public static Pattern get(ServerPlayer p) { return ACTIVE.get(p.getUUID()); }
    public static BlockState mask(ServerPlayer p) { return MASKS.get(p.getUUID()); }
    /**
     * The old state must equal the mask exactly, properties included, so a mask of oak_log[axis=y]
     * rejects an oak log lying along x.
     */
    public static boolean allows(ServerPlayer p, BlockState old) { BlockState m = mask(p); return m == null || old.equals(m); }

    private static int setPattern(CommandSourceStack source, String text) throws CommandSyntaxException {
        ServerPlayer p = source.getPlayerOrException();
        try {
            // parse reports bad input as IllegalArgumentException. That includes
            // NumberFormatException from a non-numeric weight, since it is a subclass. The catch
            // sends a failure message, returns 0 and keeps the previous pattern.
            Pattern pattern = parse(text);
            ACTIVE.put(p.getUUID(), pattern);
            source.sendSuccess(() -> Component.literal("Pattern set: " + text), false);
            return 1;
        } catch (IllegalArgumentException e) { source.sendFailure(Component.literal("Invalid pattern: " + e.getMessage() + ". Example: 50%minecraft:stone,30%minecraft:cobblestone,20%minecraft:andesite")); return 0; }
    }

    private static int clearPattern(CommandSourceStack s) throws CommandSyntaxException { ServerPlayer p = s.getPlayerOrException(); ACTIVE.remove(p.getUUID()); s.sendSuccess(() -> Component.literal("Pattern cleared."), false); return 1; }
    private static int patternInfo(CommandSourceStack s) throws CommandSyntaxException { ServerPlayer p = s.getPlayerOrException(); Pattern pat = get(p); s.sendSuccess(() -> Component.literal(pat == null ? "No active pattern." : "Active pattern has " + pat.entries().size() + " block entries."), false); return 1; }
    /**
     * The stored state keeps any properties the player typed.
     */
    private static int setMask(CommandSourceStack s, BlockInput in) throws CommandSyntaxException { ServerPlayer p = s.getPlayerOrException(); MASKS.put(p.getUUID(), in.getState()); s.sendSuccess(() -> Component.literal("Mask set."), false); return 1; }
    private static int clearMask(CommandSourceStack s) throws CommandSyntaxException { ServerPlayer p = s.getPlayerOrException(); MASKS.remove(p.getUUID()); s.sendSuccess(() -> Component.literal("Mask cleared."), false); return 1; }
    /**
     * Shows only the block id, not the mask's property values.
     */
    private static int maskInfo(CommandSourceStack s) throws CommandSyntaxException { ServerPlayer p = s.getPlayerOrException(); BlockState m = mask(p); s.sendSuccess(() -> Component.literal(m == null ? "No active mask." : "Active mask: " + BuiltInRegistries.BLOCK.getKey(m.getBlock())), false); return 1; }

    /**
     * Each part is weight%id, or just id with weight 1, and ids without a namespace get
     * minecraft:. Weights are relative and need not sum to 100: "3%stone, dirt" gives stone 3 and
     * dirt 1, total 4, so stone comes up three times in four on average.
     */
    public static Pattern parse(String text) {
        List<Entry> entries = new ArrayList<>();
        int total = 0;
        for (String raw : text.split(",")) {
            String part = raw.trim();
            // Blank parts, such as those left by a trailing comma, are skipped.
            if (part.isEmpty()) continue;
            int pct = part.indexOf('%');
            int weight = 1;
            String id = part;
            // A '%' at index 0 is not treated as a separator, so the whole part, percent sign
            // included, is taken as the id.
            if (pct > 0) {
                weight = Integer.parseInt(part.substring(0, pct).trim());
                id = part.substring(pct + 1).trim();
            }
            // Also rejects an explicit 0 or negative weight, which pick could never select or
            // would miscount.
            if (weight <= 0) throw new IllegalArgumentException("weights must be positive");
            Identifier key = Identifier.tryParse(id.contains(":") ? id : "minecraft:" + id);
            if (key == null || !BuiltInRegistries.BLOCK.containsKey(key)) throw new IllegalArgumentException("unknown block " + id);
            Block block = BuiltInRegistries.BLOCK.getValue(key);
            // Only the block's default state is used; the pattern syntax has no way to give
            // properties.
            entries.add(new Entry(weight, block.defaultBlockState()));
            total += weight;
        }
        // Text made only of commas or blanks leaves no entries.
        if (entries.isEmpty() || total <= 0) throw new IllegalArgumentException("empty pattern");
        // The entries are copied into an unmodifiable list, so the stored pattern cannot change
        // after parsing.
        return new Pattern(List.copyOf(entries), total);
    }
}
