// Stand-in for the game's block entity: its data kept as a tag.
package net.minecraft.world.level.block.entity;

import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.storage.ValueInput;

public class BlockEntity {
    private final Identifier type;
    private final BlockPos pos;
    private CompoundBinaryTag data = CompoundBinaryTag.empty();

    public BlockEntity(Identifier type, BlockPos pos) {
        this.type = type;
        this.pos = pos;
    }

    /** The data with the type id and the position. */
    public CompoundTag saveWithFullMetadata(RegistryAccess registries) {
        return new CompoundTag(data.putString("id", type.toString())
                .putInt("x", pos.getX()).putInt("y", pos.getY()).putInt("z", pos.getZ()));
    }

    /** Takes the data; the type and position stay this block entity's own. */
    public void loadWithComponents(ValueInput input) {
        data = input.tag().remove("id").remove("x").remove("y").remove("z");
    }

    /**
     * Does nothing here; the game marks the chunk to be saved.
     */
    public void setChanged() {}
}
