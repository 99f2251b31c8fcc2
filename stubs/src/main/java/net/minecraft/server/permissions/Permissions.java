// Stand-in for the game's permission levels: a source holds a level and passes checks at or below it.
package net.minecraft.server.permissions;

public record Permissions(int level) {
    public static final Permissions COMMANDS_GAMEMASTER = new Permissions(2);
    public static final Permissions OWNERS = new Permissions(4);

    public boolean hasPermission(Permissions needed) {
        return level >= needed.level;
    }
}
