// Stand-in for the game's entity: a type, a UUID, a position, riders, and any other data it was
// loaded with (a CustomName, say), kept through save and load. No physics.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.DoubleBinaryTag;
import net.kyori.adventure.nbt.ListBinaryTag;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.ValueOutput;

public class Entity {
    private final EntityType type;
    private final ServerLevel level;
    private final List<Entity> passengers = new ArrayList<>();
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private Entity vehicle;
    private CompoundBinaryTag data = CompoundBinaryTag.empty();

    public Entity(EntityType type, ServerLevel level) {
        this.type = type;
        this.level = level;
    }

    public ServerLevel level() { return level; }
    public RegistryAccess registryAccess() { return level.registryAccess(); }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    /**
     * Always true here; in the game an entity stops being alive once it is removed.
     */
    public boolean isAlive() { return true; }
    public boolean isPassenger() { return vehicle != null; }
    public List<Entity> getPassengers() { return List.copyOf(passengers); }

    /** Riders move with their mount. */
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        for (Entity p : passengers) p.setPos(x, y, z);
    }

    /**
     * Always succeeds here and leaves any earlier vehicle's passenger list unchanged, while the
     * game can refuse and first dismounts.
     */
    public boolean startRiding(Entity mount) {
        vehicle = mount;
        mount.passengers.add(this);
        setPos(mount.x, mount.y, mount.z);
        return true;
    }

    public Stream<Entity> getSelfAndPassengers() {
        return Stream.concat(Stream.of(this), passengers.stream().flatMap(Entity::getSelfAndPassengers));
    }

    /** Writes this entity with its riders. */
    public boolean saveAsPassenger(ValueOutput output) {
        output.store(save());
        // Always true here, even for a player, while the game returns false for types it does not
        // save and for entities removed without saving.
        return true;
    }

    private CompoundBinaryTag save() {
        CompoundBinaryTag tag = data.putString("id", type.id().toString()).putString("UUID", uuid.toString())
                .put("Pos", ListBinaryTag.from(List.of(DoubleBinaryTag.doubleBinaryTag(x), DoubleBinaryTag.doubleBinaryTag(y), DoubleBinaryTag.doubleBinaryTag(z))));
        return passengers.isEmpty() ? tag : tag.put("Passengers", ListBinaryTag.from(passengers.stream().map(Entity::save).toList()));
    }

    void load(CompoundBinaryTag tag) {
        if (!tag.getString("UUID").isEmpty()) uuid = UUID.fromString(tag.getString("UUID"));
        ListBinaryTag pos = tag.getList("Pos");
        if (pos.size() == 3) setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        data = tag.remove("id").remove("UUID").remove("Pos").remove("Passengers");
    }
}
