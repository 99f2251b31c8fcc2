/*
 * Restores the block entity data and entities held in a clipboard around origin; it places no
 * blocks itself. A block entity tag is loaded into whatever block entity already exists at origin
 * plus the stored offset. Entities are rebuilt with their passengers, moved to origin plus their
 * offset and given new UUIDs before being added. Each entry is handled alone: one that fails to
 * parse or load is skipped silently, and the returned count includes only restored entries.
 */
package com.dravolio;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.ValueInput;

public final class ClipboardDataPaster {
    private ClipboardDataPaster() {
    }

    public static int paste(ServerPlayer player, ServerLevel level, BlockPos origin, ClipboardManager.Clipboard clip) {
        int restored = 0;

        for (ClipboardManager.ClipboardBlockEntity entry : clip.blockEntities()) {
            try {
                BlockPos target = origin.offset(entry.offset());
                CompoundTag tag = TagParser.parseCompoundFully(entry.snbt());
                BlockEntity be = level.getBlockEntity(target);
                // No block entity at the target means this entry is dropped, not treated as an
                // error.
                if (be != null) {
                    be.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), tag));
                    be.setChanged();
                    restored++;
                }
            } catch (Exception ignored) {
            }
        }

        for (ClipboardManager.ClipboardEntity entry : clip.entities()) {
            try {
                CompoundTag tag = TagParser.parseCompoundFully(entry.snbt());
                ValueInput input = TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), tag);
                // The callback places the entity at origin's block corner plus the stored double
                // offsets before it is returned.
                Entity created = EntityType.loadEntityRecursive(input, level, EntitySpawnReason.LOAD, loaded -> {
                    loaded.setPos(origin.getX() + entry.x(), origin.getY() + entry.y(), origin.getZ() + entry.z());
                    return loaded;
                });
                if (created != null) {
                    // Gives the entity and every passenger, recursively, a new random UUID, so the
                    // ids saved at copy time are not reused when one clipboard is pasted more than
                    // once.
                    assignFreshUuids(created);
                    level.addFreshEntityWithPassengers(created);
                    restored++;
                }
            } catch (Exception ignored) {
            }
        }

        return restored;
    }

    private static void assignFreshUuids(Entity entity) {
        entity.setUUID(UUID.randomUUID());
        for (Entity passenger : entity.getPassengers()) {
            assignFreshUuids(passenger);
        }
    }
}
