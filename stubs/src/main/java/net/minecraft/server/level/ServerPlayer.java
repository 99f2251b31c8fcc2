// Stand-in for the game's player on the server: an operator whose messages go to the host's chat.
package net.minecraft.server.level;

import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final Consumer<Component> chat;
    private float yRot;

    public ServerPlayer(MinecraftServer server, Consumer<Component> chat) {
        super(server.overworld());
        this.server = server;
        this.chat = chat;
    }

    public void sendSystemMessage(Component message) {
        chat.accept(message);
    }

    /** 0 faces south, 90 west, 180 north, 270 east. */
    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public Direction getDirection() {
        return Direction.fromYRot(yRot);
    }

    /**
     * Always grants owner level here, whereas the game takes the player's permission level from
     * the server's operator list.
     */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, Permissions.OWNERS);
    }
}
