// Stand-in for the game's directions: a unit step on one axis, named in lower case.
package net.minecraft.core;

import java.util.Locale;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private static final Direction[] BY_YAW = {SOUTH, WEST, NORTH, EAST};
    private final int stepX;
    private final int stepY;
    private final int stepZ;

    Direction(int stepX, int stepY, int stepZ) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    public int getStepX() { return stepX; }
    public int getStepY() { return stepY; }
    public int getStepZ() { return stepZ; }

    /** The horizontal facing of a yaw: 0 south, 90 west, 180 north, 270 east. */
    public static Direction fromYRot(double yaw) {
        return BY_YAW[Math.floorMod((int) Math.floor(yaw / 90.0 + 0.5), 4)];
    }

    /** Null for an unknown name. */
    public static Direction byName(String name) {
        for (Direction d : values()) if (d.toString().equals(name)) return d;
        return null;
    }

    @Override
    public String toString() {
        return name().toLowerCase(Locale.ROOT);
    }
}
