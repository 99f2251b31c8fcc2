package com.dravolio;

import static com.dravolio.TestServer.AIR;
import static com.dravolio.TestServer.STONE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.AABB;

class ClipboardSchematicTest {
    private static final BlockState CHEST_EAST = Blocks.CHEST.defaultBlockState()
            .setValue(Blocks.CHEST.getStateDefinition().getProperty("facing"), Direction.EAST);

    @TempDir
    Path world;

    /** Stone, dirt, an east-facing chest, a chest holding diamonds, and a named pig with a rider, at 0..2 64..65 0..1. */
    private static TestServer build(TestServer t) {
        t.run("/setblock 0 64 0 stone", "/setblock 1 64 0 dirt", "/setblock 2 64 0 chest[facing=east]",
                "/setblock 0 64 1 chest{Items:[{Slot:0b,id:\"minecraft:diamond\",count:3}]}",
                "/summon pig 1 64 1 {Passengers:[{id:\"minecraft:armor_stand\"}],CustomName:\"Bob\"}");
        t.select(0, 64, 0, 2, 65, 1);
        t.run("/tp 0 64 0");
        return t;
    }

    private static String data(TestServer t, int x, int y, int z) {
        BlockEntity be = t.level().getBlockEntity(new BlockPos(x, y, z));
        return be == null ? "" : be.saveWithFullMetadata(t.level().registryAccess()).toString();
    }

    private static List<Entity> entities(TestServer t, int x, int z) {
        return t.level().getEntities(null, new AABB(x, 60, z, x + 1, 70, z + 1), e -> !(e instanceof Player));
    }

    private static String saved(Entity e) {
        TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, e.registryAccess());
        e.saveAsPassenger(out);
        return out.buildResult().toString();
    }

    @Test
    void pasteRebuildsBlocksThenDataThenEntitiesWithFreshUuids() {
        TestServer t = build(new TestServer(world));
        assertEquals("Clipboard is empty. Use /copy or /cut first.", t.run("/paste"));
        assertEquals("Copied 12 blocks.", t.run("/copy"));
        assertEquals("Pasted clipboard; 4 blocks changed, 3 block-entity/entity records restored (entities receive fresh UUIDs).",
                t.run("/tp 10 64 0", "/paste"));
        assertEquals(CHEST_EAST, t.block(12, 64, 0));
        assertTrue(data(t, 10, 64, 1).contains("id:\"minecraft:diamond\""));
        Entity source = entities(t, 1, 1).get(0);
        List<Entity> pasted = entities(t, 11, 1);
        assertEquals(2, pasted.size());
        Entity pig = pasted.get(0);
        assertTrue(saved(pig).contains("CustomName:\"Bob\""));
        assertEquals(pasted.get(1), pig.getPassengers().get(0));
        assertNotEquals(source.getUUID(), pig.getUUID());
    }

    @Test
    void cutClearsTheBoxAndUndoBringsTheBlocksBack() {
        TestServer t = build(new TestServer(world));
        assertEquals("Cut 12 blocks to clipboard; 4 blocks changed.", t.run("/cut"));
        assertEquals(AIR, t.block(2, 64, 0));
        assertEquals("Undo complete.", t.run("/undo"));
        assertEquals(CHEST_EAST, t.block(2, 64, 0));
        t.run("/tp 5 64 5", "/paste");
        assertEquals(STONE, t.block(5, 64, 5));
    }

    @Test
    void rotateAndFlipMoveBlocksBlockEntitiesAndEntitiesAlike() {
        TestServer t = build(new TestServer(world));
        assertEquals("Clipboard is empty. Use /copy or /cut first.", t.run("/Frotate 90"));
        t.run("/copy");
        assertEquals("Rotation must be 90, 180, or 270 degrees.", t.run("/Frotate 45"));
        assertEquals("Axis must be x, y, or z.", t.run("/flip q"));
        assertEquals("Rotated clipboard 90 degrees (12 blocks).", t.run("/Frotate 450"));
        t.run("/tp 20 64 0", "/paste");
        assertEquals(CHEST_EAST, t.block(20, 64, 2));
        assertTrue(data(t, 19, 64, 0).contains("minecraft:diamond"));
        assertEquals(2, entities(t, 19, 1).size());
        assertEquals("Flipped clipboard on the Y axis (12 blocks).", t.run("/flip Y"));
        t.run("/tp 30 64 0", "/paste");
        assertEquals(STONE, t.block(30, 64, 0));
        assertEquals(CHEST_EAST, t.block(30, 64, 2));
        assertEquals(2, entities(t, 29, 1).size());
        t.run("/flip x", "/tp 40 64 0", "/paste");
        assertEquals(CHEST_EAST, t.block(40, 64, 2));
        assertEquals(2, entities(t, 41, 1).size());
    }

    @Test
    void feschemFilesKeepStatesBlockEntitiesAndEntities() throws Exception {
        TestServer t = build(new TestServer(world));
        t.run("/copy");
        assertEquals("Saved schematic 'my_house' (12 blocks).", t.run("/save My_House"));
        List<String> lines = Files.readAllLines(world.resolve("dravolio/schematics/my_house.feschem"));
        assertTrue(lines.contains("2 0 0 minecraft:chest[facing=east]"));
        assertEquals(2, lines.stream().filter(l -> l.startsWith("@BE ")).count());
        assertEquals(1, lines.stream().filter(l -> l.startsWith("@ENTITY ")).count());
        TestServer other = new TestServer(world);
        assertEquals("Saved schematics (1): my_house", other.run("/schematics"));
        assertEquals("Loaded schematic 'my_house' into your clipboard (12 blocks). Use /paste to place it.", other.run("/load my_house"));
        other.run("/tp 0 64 0", "/paste");
        assertEquals(CHEST_EAST, other.block(2, 64, 0));
        assertTrue(data(other, 0, 64, 1).contains("minecraft:diamond"));
        assertEquals(1, entities(other, 1, 1).get(0).getPassengers().size());
        assertEquals("Deleted schematic 'my_house'.", t.run("/delschematic my_house"));
        assertEquals("Schematic not found: my_house", t.run("/delschematic my_house"));
        assertEquals("No saved DravoLio schematics.", t.run("/schematics"));
    }

    @Test
    void spongeSchemFilesRoundTripBlocksWithTheirProperties() {
        TestServer t = build(new TestServer(world));
        t.run("/copy");
        assertEquals("Exported Sponge v3 schematic 'house' (12 blocks).", t.run("/exportschem house"));
        assertEquals("Sponge schematics (1): house.schem", t.run("/schemlist"));
        TestServer other = new TestServer(world);
        assertEquals("Imported Sponge v3 schematic 'house' into clipboard (12 blocks). Use /paste.", other.run("/importschem house"));
        other.run("/tp 0 64 0", "/paste");
        assertEquals(CHEST_EAST, other.block(2, 64, 0));
        assertEquals(Blocks.DIRT.defaultBlockState(), other.block(1, 64, 0));
        assertEquals("Could not import .schem: Sponge schematic not found: nosuch", other.run("/importschem nosuch"));
    }

    @Test
    void aSpongePaletteEntryWithoutAValueIsRejectedByName() throws Exception {
        TestServer t = new TestServer(world);
        t.run("/setblock 0 64 0 chest[facing=east]", "/pos1", "/pos2", "/copy", "/exportschem bad");
        Path file = world.resolve("dravolio/schematics/bad.schem");
        byte[] nbt;
        try (GZIPInputStream in = new GZIPInputStream(Files.newInputStream(file))) {
            nbt = in.readAllBytes();
        }
        String text = new String(nbt, StandardCharsets.ISO_8859_1).replace("\u0000\u001cminecraft:chest[facing=east]", "\u0000\u0017minecraft:chest[facing]");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(text.getBytes(StandardCharsets.ISO_8859_1));
        }
        Files.write(file, out.toByteArray());
        assertEquals("Could not import .schem: Invalid property value facing", t.run("/importschem bad"));
    }
}
