// Stand-in for the game's registry view that command arguments resolve against; blocks come from BuiltInRegistries here.
package net.minecraft.commands;

public final class CommandBuildContext {
}
