// Stand-in for the game's block position: whole coordinates, equal by value.
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {
    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public BlockPos offset(int dx, int dy, int dz) { return new BlockPos(x + dx, y + dy, z + dz); }
    public BlockPos offset(BlockPos by) { return offset(by.x, by.y, by.z); }
    public BlockPos above() { return offset(0, 1, 0); }
    public BlockPos relative(Direction d, int n) { return offset(d.getStepX() * n, d.getStepY() * n, d.getStepZ() * n); }
    /**
     * Always itself here, as no mutable position exists; the game's mutable positions copy.
     */
    public BlockPos immutable() { return this; }
    public String toShortString() { return x + ", " + y + ", " + z; }
}
