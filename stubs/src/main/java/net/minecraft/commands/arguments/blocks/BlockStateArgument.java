// Stand-in for the game's block argument: "stone", "minecraft:stone", "chest[facing=east]",
// "chest{...SNBT...}".
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class BlockStateArgument implements ArgumentType<BlockInput> {
    private BlockStateArgument() {}

    /**
     * The context is ignored, and blocks come from BuiltInRegistries rather than from the
     * context's registry lookup as in the game.
     */
    public static BlockStateArgument block(CommandBuildContext context) {
        return new BlockStateArgument();
    }

    public static BlockInput getBlock(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, BlockInput.class);
    }

    @Override
    public BlockInput parse(StringReader reader) throws CommandSyntaxException {
        StringBuilder idText = new StringBuilder();
        while (reader.canRead() && "[{ ".indexOf(reader.peek()) < 0) idText.append(reader.read());
        Identifier id = Identifier.tryParse(idText.toString());
        if (id == null || !BuiltInRegistries.BLOCK.containsKey(id)) throw error("Unknown block type '" + idText + "'");
        Block block = BuiltInRegistries.BLOCK.getValue(id);
        BlockState state = block.defaultBlockState();
        Set<Property<?>> given = new HashSet<>();
        if (reader.canRead() && reader.peek() == '[') {
            String group = readGroup(reader);
            for (String pair : group.substring(1, group.length() - 1).split(",")) {
                if (pair.isBlank()) continue;
                String[] kv = pair.split("=", 2);
                Property<?> property = block.getStateDefinition().getProperty(kv[0].trim());
                if (property == null) throw error("Block " + id + " does not have property '" + kv[0].trim() + "'");
                // A property given without '=' gets the does-not-accept error here, where the game
                // reports that a value was expected.
                Optional<? extends Comparable<?>> value = kv.length == 2 ? property.getValue(kv[1].trim()) : Optional.empty();
                if (value.isEmpty()) throw error("Block " + id + " does not accept '" + (kv.length == 2 ? kv[1].trim() : "") + "' for " + property.getName() + " property");
                // A property named twice keeps its last value here, where the game rejects the
                // repeat.
                state = state.setValue(property, value.get());
                given.add(property);
            }
        }
        CompoundTag tag = reader.canRead() && reader.peek() == '{' ? TagParser.parseCompoundFully(readGroup(reader)) : null;
        return new BlockInput(state, given, tag);
    }

    /** Reads from an opening bracket or brace to its matching close, skipping quoted text. */
    private static String readGroup(StringReader reader) throws CommandSyntaxException {
        StringBuilder text = new StringBuilder();
        int depth = 0;
        char quote = 0;
        do {
            if (!reader.canRead()) throw error("Unclosed " + text.charAt(0));
            char c = reader.read();
            text.append(c);
            if (quote != 0) {
                if (c == '\\' && reader.canRead()) text.append(reader.read());
                else if (c == quote) quote = 0;
            } else if (c == '"' || c == '\'') {
                quote = c;
            } else if (c == '[' || c == '{') {
                depth++;
            } else if (c == ']' || c == '}') {
                depth--;
            }
        } while (depth > 0);
        return text.toString();
    }

    private static CommandSyntaxException error(String message) {
        return new CommandSyntaxException(Component.literal(message));
    }
}
