// Stand-in for the game's registries: values by identifier, and back.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class Registry<T> {
    private final Map<Identifier, T> byId = new HashMap<>();
    private final Map<T, Identifier> byValue = new HashMap<>();

    public Registry<T> add(String path, T value) {
        Identifier id = new Identifier("minecraft", path);
        byId.put(id, value);
        byValue.put(value, id);
        return this;
    }

    public Identifier getKey(T value) { return byValue.get(value); }
    public boolean containsKey(Identifier id) { return byId.containsKey(id); }
    /**
     * Gives null for an unknown id, where the game's defaulted block registry gives air.
     */
    public T getValue(Identifier id) { return byId.get(id); }
}
