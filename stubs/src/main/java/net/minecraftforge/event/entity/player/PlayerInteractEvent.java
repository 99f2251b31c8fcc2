// Stand-in for the Forge events posted when a player interacts with the world.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.EventBus;

public abstract class PlayerInteractEvent {
    private PlayerInteractEvent() {}

    /** A right-click on a block face with the main-hand item. */
    public static final class RightClickBlock {
        public static final EventBus<RightClickBlock> BUS = new EventBus<>();
        private final Player player;
        private final BlockPos pos;
        private final Direction face;
        private InteractionResult cancellationResult;

        public RightClickBlock(Player player, BlockPos pos, Direction face) {
            this.player = player;
            this.pos = pos;
            this.face = face;
        }

        public Player getEntity() { return player; }
        /**
         * Always inventory slot 0 here, while the game's event gives the item in whichever hand
         * clicked, main or off hand.
         */
        public ItemStack getItemStack() { return player.getInventory().getItem(0); }
        public BlockPos getPos() { return pos; }
        public Direction getFace() { return face; }
        public InteractionResult getCancellationResult() { return cancellationResult; }
        public void setCancellationResult(InteractionResult result) { this.cancellationResult = result; }
    }
}
