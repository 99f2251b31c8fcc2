// Stand-in for the game's reasons an entity comes into a level.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    LOAD
}
