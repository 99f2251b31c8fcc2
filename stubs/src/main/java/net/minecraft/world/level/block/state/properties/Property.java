// Stand-in for the game's block-state property: a name and its possible values, the first the default.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;
import java.util.stream.IntStream;

public final class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    public Property(String name, List<T> values) {
        this.name = name;
        this.values = List.copyOf(values);
    }

    public static Property<Integer> integer(String name, int min, int max) {
        return new Property<>(name, IntStream.rangeClosed(min, max).boxed().toList());
    }

    public String getName() { return name; }
    /**
     * toString for every type here; the game's enum properties use each value's serialized name.
     */
    public String getName(T value) { return value.toString(); }
    public List<T> getPossibleValues() { return values; }

    public Optional<T> getValue(String text) {
        return values.stream().filter(v -> getName(v).equals(text)).findFirst();
    }

    public record Value(Property<?> property, Comparable<?> value) {}
}
