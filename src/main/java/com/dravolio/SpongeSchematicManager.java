/*
 * Saves a player's clipboard as a gzip-compressed NBT file in the Sponge schematic version 3
 * layout under the world folder, loads such files back into the clipboard, and lists the saved
 * ones. Export finds the bounding box of the clipboard offsets, fills empty cells with air, builds
 * a palette of block-state strings in first-seen order and packs the palette indices as VarInts in
 * y, z, x order. Import undoes each of these steps using a small NBT reader of its own. Both
 * directions go through the same name sanitizer and directory resolver, so a raw name maps to the
 * same file either way.
 */
package com.dravolio;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Holds only static helpers; the private constructor stops anyone from creating an instance.
 */
public final class SpongeSchematicManager {
    private SpongeSchematicManager() {}

    /**
     * Creates the folder on every call, so export and list also work on a world that has never
     * saved a schematic.
     */
    private static Path directory(MinecraftServer server) throws IOException {
        Path dir = server.getWorldPath(LevelResource.ROOT).resolve("dravolio").resolve("schematics");
        Files.createDirectories(dir);
        return dir;
    }

    /**
     * Example: "My House!.schem" becomes "my_house_.schem" and then "my_house_". Slashes and other
     * path characters become "_", so the name cannot leave the directory, and ".." is stripped
     * down to empty and rejected. The 64-character cut happens after the blank check.
     */
    private static String name(String raw) {
        String n = raw.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9._-]", "_");
        while (n.startsWith(".")) n = n.substring(1);
        if (n.endsWith(".schem")) n = n.substring(0, n.length() - 6);
        if (n.isBlank()) throw new IllegalArgumentException("Invalid schematic name.");
        return n.length() > 64 ? n.substring(0, 64) : n;
    }

    private static Path path(MinecraftServer server, String raw) throws IOException {
        return directory(server).resolve(name(raw) + ".schem");
    }

    /**
     * Returns the number of cells written, counting the air that fills gaps in the box. The
     * clipboard is only read here; it is not changed.
     */
    public static int exportSchem(MinecraftServer server, ServerPlayer player, String raw) throws IOException {
        ClipboardManager.Clipboard clip = ClipboardManager.get(player);
        if (clip == null || clip.blocks().isEmpty()) throw new IllegalStateException("Clipboard is empty. Use /copy or /cut first.");
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        var byPos = new HashMap<BlockPos, BlockState>();
        for (var block : clip.blocks()) {
            BlockPos pos = block.offset();
            byPos.put(pos, block.state());
            minX = Math.min(minX, pos.getX()); minY = Math.min(minY, pos.getY()); minZ = Math.min(minZ, pos.getZ());
            maxX = Math.max(maxX, pos.getX()); maxY = Math.max(maxY, pos.getY()); maxZ = Math.max(maxZ, pos.getZ());
        }
        // Offsets spanning x from -2 to 3 give w = 3 - (-2) + 1 = 6.
        int w = maxX - minX + 1, h = maxY - minY + 1, l = maxZ - minZ + 1;
        if (w > 65535 || h > 65535 || l > 65535) throw new IllegalArgumentException("Schematic dimensions exceed Sponge limits.");
        var palette = new LinkedHashMap<String, Integer>();
        // multiplyExact refuses a box whose volume overflows an int instead of wrapping the size.
        int[] ids = new int[Math.multiplyExact(Math.multiplyExact(w, h), l)];
        int idx = 0;
        // The y, then z, then x nesting puts cell (x, y, z) at index x + z*w + y*w*l. importSchem
        // must walk the cells in the same order to rebuild the positions.
        for (int y = 0; y < h; y++) for (int z = 0; z < l; z++) for (int x = 0; x < w; x++) {
            BlockState st = byPos.getOrDefault(new BlockPos(x + minX, y + minY, z + minZ), Blocks.AIR.defaultBlockState());
            String key = stateString(st);
            Integer pi = palette.get(key);
            // A palette index is its insertion order, so the state of the first cell scanned
            // always gets index 0.
            if (pi == null) { pi = palette.size(); palette.put(key, pi); }
            ids[idx++] = pi;
        }
        byte[] data = encodeVarInts(ids);
        Path target = path(server, raw);
        // Writing to a ".tmp" sibling and then moving it means a failed or partial write never
        // replaces an existing schematic.
        Path temp = target.resolveSibling(target.getFileName() + ".tmp");
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(temp))))) {
            // Writes a root compound with an empty name, which wraps a "Schematic" compound.
            // importSchem unwraps it the same way.
            out.writeByte(10); writeUtf(out, ""); out.writeByte(10); writeUtf(out, "Schematic");
            tagInt(out, "Version", 3); tagInt(out, "DataVersion", 0);
            // The short cast keeps the low 16 bits, so a width of 40000 is stored as -25536, and
            // unsignedShort masks it back to 40000 on import.
            tagShort(out, "Width", (short) w); tagShort(out, "Height", (short) h); tagShort(out, "Length", (short) l);
            tagIntArray(out, "Offset", new int[] {minX, minY, minZ});
            out.writeByte(10); writeUtf(out, "Blocks");
            out.writeByte(10); writeUtf(out, "Palette");
            for (var e : palette.entrySet()) tagInt(out, e.getKey(), e.getValue());
            // The first end byte closes Palette, so Data and BlockEntities land inside Blocks.
            out.writeByte(0); tagByteArray(out, "Data", data);
            out.writeByte(9); writeUtf(out, "BlockEntities"); out.writeByte(10); out.writeInt(0); // empty BlockEntities list
            out.writeByte(0); out.writeByte(0); out.writeByte(0); // end of Blocks, Schematic and root compounds
        }
        // Falls back to a plain replacing move on file systems that cannot move atomically.
        try { Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE); }
        catch (AtomicMoveNotSupportedException e) { Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING); }
        return ids.length;
    }

    /**
     * limit caps the box volume before any array is sized from it. The player's clipboard is
     * replaced only at the very end, so any exception leaves it as it was.
     */
    public static int importSchem(MinecraftServer server, ServerPlayer player, String raw, int limit) throws IOException {
        Path p = path(server, raw);
        if (!Files.isRegularFile(p)) throw new IllegalArgumentException("Sponge schematic not found: " + name(raw));
        Map<String, Object> root;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(Files.newInputStream(p))))) {
            int type = in.readUnsignedByte(); if (type != 10) throw new IllegalArgumentException("NBT root is not a compound.");
            readUtf(in); root = readCompound(in);
        }
        // Accepts both layouts: fields nested under "Schematic", or placed directly in the root.
        var schematicObj = root.get("Schematic"); var sc = schematicObj instanceof Map ? castMap(schematicObj) : root;
        int version = num(sc.get("Version")); if (version != 3) throw new IllegalArgumentException("Only Sponge .schem version 3 is supported (found " + version + ").");
        int w = unsignedShort(sc.get("Width")), h = unsignedShort(sc.get("Height")), l = unsignedShort(sc.get("Length"));
        // The product is taken in long, so 65535^3 cannot wrap. A zero dimension gives volume 0
        // and is rejected as well.
        long volume = (long) w * h * l; if (volume <= 0 || volume > limit) throw new IllegalArgumentException("Schematic size " + volume + " exceeds limit " + limit + ".");
        var blocks = castMap(sc.get("Blocks")); var pal = castMap(blocks.get("Palette")); byte[] data = (byte[]) blocks.get("Data");
        // Every palette entry is parsed up front, so an unknown block or property fails before any
        // clipboard block is built.
        var states = new HashMap<Integer, BlockState>(); for (var e : pal.entrySet()) states.put(num(e.getValue()), parseState(e.getKey()));
        // Offset falls back to zero when it is absent or is not an int array.
        int[] ids = decodeVarInts(data, (int) volume); int[] off = sc.get("Offset") instanceof int[] a ? a : new int[] {0,0,0};
        var result = new ArrayList<ClipboardManager.ClipboardBlock>((int) volume); int i = 0;
        for (int y = 0; y < h; y++) for (int z = 0; z < l; z++) for (int x = 0; x < w; x++) {
            // A data value with no matching palette entry yields null and aborts the import.
            BlockState state = states.get(ids[i++]); if (state == null) throw new IllegalArgumentException("Palette index missing.");
            result.add(new ClipboardManager.ClipboardBlock(new BlockPos(x + off[0], y + off[1], z + off[2]), state));
        } ClipboardManager.set(player, new ClipboardManager.Clipboard(List.copyOf(result))); return result.size();
    }

    /**
     * Returns file names including the ".schem" extension, in alphabetical order.
     */
    public static List<String> list(MinecraftServer server) throws IOException {
        try (Stream<Path> stream = Files.list(directory(server))) {
            return stream.filter(file -> Files.isRegularFile(file)).map(x -> x.getFileName().toString()).filter(x -> x.endsWith(".schem")).sorted().toList();
        }
    }

    /**
     * Property is used as a raw type so that one helper serves properties of any value type;
     * getName(value) gives the serialized form of the value.
     */
    private static String propertyValueText(Property property, Comparable value) {
        return property.getName() + "=" + property.getName(value);
     }

    /**
     * Properties are sorted as "name=value" strings, so equal states always produce the same
     * palette key. A block with no properties, such as "minecraft:stone", gets no brackets.
     */
    private static String stateString(BlockState st) {
        StringBuilder sb = new StringBuilder(BuiltInRegistries.BLOCK.getKey(st.getBlock()).toString());
        var props = st.getValues().map(v -> propertyValueText(v.property(), v.value())).sorted().toList();
        if (!props.isEmpty()) sb.append("[").append(String.join(",", props)).append("]");
        return sb.toString();
    }

    /**
     * Starts from the block's default state and applies only the listed properties; any property
     * left out keeps its default.
     */
    private static BlockState parseState(String text) {
        String idText = text; String props = null; int q = text.indexOf('[');
        // Text with "[" must end in "]". The part inside the brackets is taken as the
        // comma-separated property list.
        if (q >= 0) { if (!text.endsWith("]")) throw new IllegalArgumentException("Invalid state " + text); idText = text.substring(0, q); props = text.substring(q + 1, text.length() - 1); }
        Identifier id = Identifier.tryParse(idText); if (id == null || !BuiltInRegistries.BLOCK.containsKey(id)) throw new IllegalArgumentException("Unknown block " + idText);
        BlockState s = BuiltInRegistries.BLOCK.getValue(id).defaultBlockState();
        if (props != null && !props.isBlank()) {
            for (String a : props.split(",")) {
                // Splitting with a limit of 2 keeps any further "=" inside the value. An entry
                // with no "=" gives a one-element array and is reported as an invalid value.
                String[] kv = a.split("=", 2); Property p = s.getBlock().getStateDefinition().getProperty(kv[0]);
                if (p == null) throw new IllegalArgumentException("Unknown property " + kv[0]);
                var v = kv.length == 2 ? p.getValue(kv[1]) : Optional.empty(); if (v.isEmpty()) throw new IllegalArgumentException("Invalid property value " + a);
                s = s.setValue(p, (Comparable) v.get());
            }
        } return s;
    }

    /**
     * Stores 7 bits per byte, low bits first, with the high bit set while more bytes follow.
     * Example: 300 becomes 172 (44 | 0x80) and then 2. The unsigned shift makes negative values
     * end after five bytes.
     */
    private static byte[] encodeVarInts(int[] values) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int v : values) { do { int x = v & 0x7f; v >>>= 7; if (v != 0) x |= 0x80; b.write(x); } while (v != 0); }
        return b.toByteArray();
    }

    /**
     * Rebuilds each value by OR-ing 7-bit groups at growing shifts. A shift beyond 28 means a
     * sixth byte, which is rejected. A trailing byte that still has its continuation bit set
     * leaves ri short, and the final count check catches it.
     */
    private static int[] decodeVarInts(byte[] b, int count) {
        int[] r = new int[count]; int ri = 0, val = 0, shift = 0;
        for (byte bb : b) { int x = bb & 0xff; val |= (x & 0x7f) << shift; if ((x & 0x80) == 0) { if (ri >= count) throw new IllegalArgumentException("Too much block data."); r[ri++] = val; val = 0; shift = 0; } else { shift += 7; if (shift > 28) throw new IllegalArgumentException("Invalid VarInt."); } }
        if (ri != count) throw new IllegalArgumentException("Expected " + count + " blocks, found " + ri + "."); return r;
    }

    /**
     * Writes standard UTF-8 bytes after an unsigned 16-bit byte count, as NBT strings require.
     * DataOutputStream.writeUTF is not used because it writes modified UTF-8.
     */
    private static void writeUtf(DataOutputStream out, String s) throws IOException { byte[] b = s.getBytes(StandardCharsets.UTF_8); out.writeShort(b.length); out.write(b); }
    private static void tagInt(DataOutputStream out, String name, int v) throws IOException { out.writeByte(3); writeUtf(out, name); out.writeInt(v); }
    private static void tagShort(DataOutputStream out, String name, short v) throws IOException { out.writeByte(2); writeUtf(out, name); out.writeShort(v); }
    private static void tagByteArray(DataOutputStream out, String name, byte[] v) throws IOException { out.writeByte(7); writeUtf(out, name); out.writeInt(v.length); out.write(v); }
    private static void tagIntArray(DataOutputStream out, String name, int[] v) throws IOException { out.writeByte(11); writeUtf(out, name); out.writeInt(v.length); for (int x : v) out.writeInt(x); }

    /**
     * readNBytes may return fewer bytes at end of stream, so a short read is turned into
     * EOFException.
     */
    private static String readUtf(DataInputStream in) throws IOException { int n = in.readUnsignedShort(); byte[] b = in.readNBytes(n); if (b.length != n) throw new EOFException(); return new String(b, StandardCharsets.UTF_8); }
    /**
     * Reads tagged entries until the end tag 0. LinkedHashMap keeps file order, so the palette map
     * is iterated in the order stored on disk.
     */
    private static Map<String, Object> readCompound(DataInputStream in) throws IOException { var map = new LinkedHashMap<String, Object>(); while (true) { int t = in.readUnsignedByte(); if (t == 0) return map; String name = readUtf(in); map.put(name, readPayload(in, t)); } }
    /**
     * Covers the standard NBT payload types 1 to 12. Lists read their element type once and then
     * recurse for each element; type 0 and unknown types throw.
     */
    private static Object readPayload(DataInputStream in, int t) throws IOException { return switch (t) { case 1 -> in.readByte(); case 2 -> in.readShort();
        case 3 -> in.readInt(); case 4 -> in.readLong(); case 5 -> in.readFloat(); case 6 -> in.readDouble(); case 7 -> { int n = readLength(in, 1); yield readBytes(in, n); } case 8 -> readUtf(in); case 9 -> { int et = in.readUnsignedByte(); int n = readLength(in, 1); var a = new ArrayList<Object>(); for (int x = 0; x < n; x++) a.add(readPayload(in, et)); yield a; } case 10 -> readCompound(in); case 11 -> { int n = readLength(in, 4); byte[] b = readBytes(in, n * 4); int[] a = new int[n]; ByteBuffer.wrap(b).asIntBuffer().get(a); yield a; } case 12 -> { int n = readLength(in, 8); byte[] b = readBytes(in, n * 8); long[] a = new long[n]; ByteBuffer.wrap(b).asLongBuffer().get(a); yield a; } default -> throw new IOException("Unsupported NBT tag " + t);
        }; }
    /**
     * Bounding n by MAX_VALUE / elementSize keeps n * elementSize from overflowing. For int arrays
     * this allows up to 536870911 elements.
     */
    private static int readLength(DataInputStream in, int elementSize) throws IOException { int n = in.readInt(); if (n < 0 || n > Integer.MAX_VALUE / elementSize) throw new IOException("Invalid NBT length " + n); return n; }
    private static byte[] readBytes(DataInputStream in, int n) throws IOException { byte[] b = in.readNBytes(n); if (b.length != n) throw new EOFException(); return b; }
    @SuppressWarnings("unchecked") private static Map<String, Object> castMap(Object o) { if (!(o instanceof Map<?, ?>)) throw new IllegalArgumentException("Required NBT compound missing."); return (Map<String, Object>) o; }
    /**
     * Accepts any numeric tag type, so a Version stored as a byte, short or int all pass. A long
     * is truncated by intValue.
     */
    private static int num(Object o) { if (o instanceof Number n) return n.intValue(); throw new IllegalArgumentException("Required numeric NBT tag missing."); }
    /**
     * Reinterprets the signed short read from disk as 0 to 65535, undoing the cast done on export.
     */
    private static int unsignedShort(Object o) { return num(o) & 0xffff; }
}
