// Stand-in for the game's level: blocks in a map (air where unset), block entities and entities.
// No physics, lighting or chunks.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class ServerLevel {
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public RegistryAccess registryAccess() {
        // Empty here; the game gives the server's registries.
        return RegistryAccess.EMPTY;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** A new block drops the old block's block entity and, where it keeps one, gets an empty one. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Flags are ignored here; the game uses them for neighbour updates and client sync.
        BlockState old = getBlockState(pos);
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos, state);
        if (old.getBlock() == state.getBlock()) return !old.equals(state);
        blockEntities.remove(pos);
        if (state.getBlock().hasBlockEntity()) {
            blockEntities.put(pos, new BlockEntity(BuiltInRegistries.BLOCK.getKey(state.getBlock()), pos));
        }
        return true;
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate) {
        return entities.stream()
                .filter(e -> e != except && box.contains(e.getX(), e.getY(), e.getZ()) && predicate.test(e))
                .toList();
    }

    /** Adds the entity and its riders; false, adding none, when a UUID is already in the level. */
    public boolean addFreshEntityWithPassengers(Entity entity) {
        List<Entity> all = entity.getSelfAndPassengers().toList();
        if (all.stream().anyMatch(e -> entities.stream().anyMatch(o -> o.getUUID().equals(e.getUUID())))) return false;
        entities.addAll(all);
        return true;
    }
}
