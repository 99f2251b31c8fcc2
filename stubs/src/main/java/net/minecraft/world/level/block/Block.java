// Stand-in for the game's block: its properties, its default state, and whether it keeps a block entity.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
    public static final int UPDATE_ALL = 3;
    private final StateDefinition stateDefinition;
    private final BlockState defaultState;
    private final boolean hasBlockEntity;

    public Block(boolean hasBlockEntity, Property<?>... properties) {
        this.hasBlockEntity = hasBlockEntity;
        this.stateDefinition = new StateDefinition(List.of(properties));
        Map<Property<?>, Comparable<?>> defaults = new LinkedHashMap<>();
        // Each property's first value becomes the default here, while the game's blocks set their
        // default state themselves.
        for (Property<?> p : properties) defaults.put(p, p.getPossibleValues().get(0));
        this.defaultState = new BlockState(this, defaults);
    }

    public BlockState defaultBlockState() { return defaultState; }
    public StateDefinition getStateDefinition() { return stateDefinition; }
    public boolean hasBlockEntity() { return hasBlockEntity; }
}
