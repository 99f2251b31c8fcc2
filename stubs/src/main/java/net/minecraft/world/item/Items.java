// Stand-in for the game's items: only the one the mod names.
package net.minecraft.world.item;

public final class Items {
    private Items() {}

    public static final Item BLAZE_ROD = new Item();
}
