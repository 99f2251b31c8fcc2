// Stand-in for the game's item kinds.
package net.minecraft.world.item;

public final class Item {
}
