// Stand-in for the game's item stack: one item, or none.
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null);
    private final Item item;

    public ItemStack(Item item) {
        this.item = item;
    }

    public boolean is(Item other) { return item != null && item == other; }
    public boolean isEmpty() { return item == null; }
}
