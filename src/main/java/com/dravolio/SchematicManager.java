/*
 * Saves a player's clipboard as a line-based text file under the world's dravolio/schematics
 * folder and loads such files back into the clipboard. Each block line holds an x y z offset and a
 * block state written as id[prop=value,...]. Block entity and entity lines are tagged @BE and
 * @ENTITY, and their SNBT is Base64-encoded so spaces inside it cannot split the line. Every entry
 * point passes names through normalizeName, so save, load, delete and list agree on file names.
 */
package com.dravolio;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.LevelResource;

public final class SchematicManager {
    private SchematicManager() {}
    private static final String EXT = ".feschem";

    /**
     * Lowercases, replaces each character outside a-z, 0-9, '.', '_' and '-' with '_', strips
     * leading dots and one trailing .feschem, then cuts to 64 characters. 'My House.feschem'
     * becomes 'my_house', and 'a b' and 'a_b' both map to the same file.
     */
    public static String normalizeName(String raw) {
        String n = raw.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9._-]", "_");
        while (n.startsWith(".")) n = n.substring(1);
        if (n.endsWith(EXT)) n = n.substring(0, n.length() - EXT.length());
        // Only input that shrinks to nothing, such as '' or '...', is rejected; '!!!' becomes
        // '___' and is accepted.
        if (n.isBlank()) throw new IllegalArgumentException("Name must contain letters or numbers.");
        // The cut comes after the extension is removed, so a file name is at most 64 characters
        // plus .feschem.
        if (n.length() > 64) n = n.substring(0, 64);
        return n;
    }
    /**
     * The directory is created on every call, so list and load work before anything has been
     * saved.
     */
    private static Path directory(MinecraftServer server) throws IOException { Path dir = server.getWorldPath(LevelResource.ROOT).resolve("dravolio").resolve("schematics"); Files.createDirectories(dir); return dir; }
    private static Path file(MinecraftServer server, String name) throws IOException { return directory(server).resolve(normalizeName(name) + EXT); }

    /**
     * Returns the number of block lines written; block entities and entities are not counted.
     */
    public static int save(MinecraftServer server, ServerPlayer player, String rawName) throws IOException {
        ClipboardManager.Clipboard clip = ClipboardManager.get(player);
        // The clipboard is checked before anything touches the disk.
        if (clip == null || clip.blocks().isEmpty()) throw new IllegalStateException("Clipboard is empty. Use /copy or /cut first.");
        String name = normalizeName(rawName);
        Path target = file(server, name);
        // Writing to a .tmp sibling first means an interrupted write never replaces an existing
        // schematic with a partial file.
        Path temp = target.resolveSibling(target.getFileName() + ".tmp");
        List<String> lines = new ArrayList<>(clip.blocks().size() + 2);
        lines.add("# DravoLio schematic v1");
        lines.add("# x y z block_state");
        for (ClipboardManager.ClipboardBlock b : clip.blocks()) {
            Identifier id = BuiltInRegistries.BLOCK.getKey(b.state().getBlock());
            BlockPos o = b.offset();
            StringBuilder stateText = new StringBuilder(id.toString());
            // Each property is written as name=value using the property's own value names, the
            // form parseState reads back through getValue.
            List<String> stateProperties = b.state().getValues().map(v -> propertyValueText(v.property(), v.value())).toList();
            // Blocks without properties are written as the bare id, with no empty brackets.
            if (!stateProperties.isEmpty()) stateText.append("[").append(String.join(",", stateProperties)).append("]");
            lines.add(o.getX() + " " + o.getY() + " " + o.getZ() + " " + stateText);
        }
        for (ClipboardManager.ClipboardBlockEntity be : clip.blockEntities()) {
            String data = Base64.getEncoder().encodeToString(be.snbt().getBytes(StandardCharsets.UTF_8));
            lines.add("@BE " + be.offset().getX() + " " + be.offset().getY() + " " + be.offset().getZ() + " " + data);
        }
        for (ClipboardManager.ClipboardEntity e : clip.entities()) {
            String data = Base64.getEncoder().encodeToString(e.snbt().getBytes(StandardCharsets.UTF_8));
            lines.add("@ENTITY " + e.x() + " " + e.y() + " " + e.z() + " " + data);
        }
        Files.write(temp, lines, StandardCharsets.UTF_8);
        // The atomic move replaces the target in one step; where the file system cannot do that, a
        // plain replacing move is used instead.
        try { Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE); }
        catch (AtomicMoveNotSupportedException e) { Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING); }
        return clip.blocks().size();
    }

    public static int load(MinecraftServer server, ServerPlayer player, String rawName, int maxBlocks) throws IOException {
        Path path = file(server, rawName);
        if (!Files.isRegularFile(path)) throw new IllegalArgumentException("Schematic not found: " + normalizeName(rawName));
        List<ClipboardManager.ClipboardBlock> blocks = new ArrayList<>();
        List<ClipboardManager.ClipboardBlockEntity> blockEntities = new ArrayList<>();
        List<ClipboardManager.ClipboardEntity> entities = new ArrayList<>();
        for (String line : Files.readAllLines(path, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("@BE ")) {
                // Limit 5 keeps the Base64 field whole as q[4].
                String[] q = line.split("\\s+", 5);
                blockEntities.add(new ClipboardManager.ClipboardBlockEntity(new BlockPos(Integer.parseInt(q[1]), Integer.parseInt(q[2]), Integer.parseInt(q[3])), new String(Base64.getDecoder().decode(q[4]), StandardCharsets.UTF_8)));
                continue;
            }
            if (line.startsWith("@ENTITY ")) {
                String[] q = line.split("\\s+", 5);
                entities.add(new ClipboardManager.ClipboardEntity(Double.parseDouble(q[1]), Double.parseDouble(q[2]), Double.parseDouble(q[3]), new String(Base64.getDecoder().decode(q[4]), StandardCharsets.UTF_8)));
                continue;
            }
            // Limit 4 keeps the state text as one field; a state containing whitespace would not
            // survive the first three splits.
            String[] p = line.split("\\s+", 4);
            if (p.length != 4) throw new IllegalArgumentException("Invalid schematic line: " + line);
            int x = Integer.parseInt(p[0]), y = Integer.parseInt(p[1]), z = Integer.parseInt(p[2]);
            BlockState state = parseState(p[3]);
            blocks.add(new ClipboardManager.ClipboardBlock(new BlockPos(x, y, z), state));
            if (blocks.size() > maxBlocks) throw new IllegalArgumentException("Schematic exceeds " + maxBlocks + " block limit.");
        }
        // A file with only @BE or @ENTITY lines is refused.
        if (blocks.isEmpty()) throw new IllegalArgumentException("Schematic contains no blocks.");
        ClipboardManager.set(player, new ClipboardManager.Clipboard(List.copyOf(blocks), List.copyOf(blockEntities), List.copyOf(entities)));
        return blocks.size();
    }
    /**
     * property.getName(value) gives the serialized value name, for example facing=north.
     */
    private static String propertyValueText(Property property, Comparable value) { return property.getName() + "=" + property.getName(value); }
    /**
     * Splits 'id[props]' at the first '['. For minecraft:oak_stairs[facing=east,half=top], it
     * starts from the default state and sets each listed property, leaving unlisted ones at their
     * defaults. An unknown id, property or value throws IllegalArgumentException that names the
     * offending text.
     */
    private static BlockState parseState(String text) {
        String idText = text; String props = null; int bracket = text.indexOf('[');
        if (bracket >= 0) {
            if (!text.endsWith("]")) throw new IllegalArgumentException("Invalid block state: " + text);
            idText = text.substring(0, bracket);
            props = text.substring(bracket + 1, text.length() - 1);
        }
        Identifier id = Identifier.tryParse(idText);
        if (id == null || !BuiltInRegistries.BLOCK.containsKey(id)) throw new IllegalArgumentException("Unknown block: " + idText);
        BlockState state = BuiltInRegistries.BLOCK.getValue(id).defaultBlockState();
        // 'id[]' gives a blank props string and returns the default state.
        if (props == null || props.isBlank()) return state;
        for (String assignment : props.split(",")) {
            String[] kv = assignment.split("=", 2);
            if (kv.length != 2) throw new IllegalArgumentException("Invalid block property: " + assignment);
            Property property = state.getBlock().getStateDefinition().getProperty(kv[0]);
            if (property == null) throw new IllegalArgumentException("Unknown property '" + kv[0] + "' for " + idText);
            Optional parsed = property.getValue(kv[1]);
            if (parsed.isEmpty()) throw new IllegalArgumentException("Invalid value '" + kv[1] + "' for property " + kv[0]);
            state = state.setValue(property, (Comparable) parsed.get());
        }
        return state;
    }
    /**
     * Returns names without the extension, sorted; subdirectories and files without the .feschem
     * ending are left out.
     */
    public static List<String> list(MinecraftServer server) throws IOException { Path dir = directory(server); try (Stream<Path> stream = Files.list(dir)) { return stream.filter(Files::isRegularFile).map(p -> p.getFileName().toString()).filter(n -> n.endsWith(EXT)).map(n -> n.substring(0, n.length()-EXT.length())).sorted(Comparator.naturalOrder()).toList(); } }
    /**
     * Returns false when no such file exists; a name that normalizes to nothing throws from
     * normalizeName.
     */
    public static boolean delete(MinecraftServer server, String rawName) throws IOException { return Files.deleteIfExists(file(server, rawName)); }
}
