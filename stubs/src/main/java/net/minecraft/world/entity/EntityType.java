// Stand-in for the game's entity types: a pig and an armor stand can be loaded, and players exist.
package net.minecraft.world.entity;

import java.util.Map;
import java.util.function.Function;

import net.kyori.adventure.nbt.BinaryTag;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.ValueInput;

public record EntityType(Identifier id) {
    public static final EntityType PIG = new EntityType(new Identifier("minecraft", "pig"));
    public static final EntityType ARMOR_STAND = new EntityType(new Identifier("minecraft", "armor_stand"));
    public static final EntityType PLAYER = new EntityType(new Identifier("minecraft", "player"));
    private static final Map<Identifier, EntityType> LOADABLE = Map.of(PIG.id, PIG, ARMOR_STAND.id, ARMOR_STAND);

    /**
     * Builds the entity its "id" names, then its riders from "Passengers", each passed through
     * onLoad; null for an unknown id.
     */
    public static Entity loadEntityRecursive(ValueInput input, ServerLevel level, EntitySpawnReason reason, Function<Entity, Entity> onLoad) {
        return load(input.tag(), level, onLoad);
    }

    private static Entity load(CompoundBinaryTag tag, ServerLevel level, Function<Entity, Entity> onLoad) {
        Identifier id = Identifier.tryParse(tag.getString("id"));
        // Only pigs and armor stands load here, unlike the game's full registry.
        EntityType type = id == null ? null : LOADABLE.get(id);
        if (type == null) return null;
        Entity entity = new Entity(type, level);
        entity.load(tag);
        entity = onLoad.apply(entity);
        for (BinaryTag rider : tag.getList("Passengers")) {
            Entity passenger = load((CompoundBinaryTag) rider, level, onLoad);
            if (passenger != null) passenger.startRiding(entity);
        }
        return entity;
    }
}
