// Stand-in for DataFixerUpper's Dynamic: a serialized value paired with the ops that read it.
package com.mojang.serialization;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Stream;

public class Dynamic<T> {
    private final DynamicOps<T> ops;
    private final T value;

    public Dynamic(DynamicOps<T> ops, T value) {
        this.ops = Objects.requireNonNull(ops, "ops");
        // A null value throws here; DataFixerUpper's Dynamic substitutes ops.empty() instead.
        this.value = Objects.requireNonNull(value, "value");
    }

    public DynamicOps<T> getOps() { return ops; }
    public T getValue() { return value; }

    /** The map field {@code key}, which may be missing. */
    public OptionalDynamic<T> get(String key) {
        return new OptionalDynamic<>(ops.get(value, key).map(field -> new Dynamic<>(ops, field)));
    }

    /** A copy with the field {@code key} replaced by the function's result; unchanged when the field is missing. */
    public Dynamic<T> update(String key, Function<Dynamic<T>, Dynamic<T>> function) {
        Optional<Dynamic<T>> field = get(key).result();
        if (field.isEmpty()) return this;
        return new Dynamic<>(ops, ops.set(value, key, function.apply(field.get()).getValue()));
    }

    /** A list value, in this dynamic's format, holding the given elements. */
    public Dynamic<T> createList(Stream<? extends Dynamic<T>> elements) {
        return new Dynamic<>(ops, ops.createList(elements.map(Dynamic::getValue)));
    }

    /** The elements when this is a list, otherwise an empty stream. */
    public Stream<Dynamic<T>> asStream() {
        return ops.getStream(value).result().orElseGet(Stream::empty).map(element -> new Dynamic<>(ops, element));
    }

    @Override public String toString() { return String.valueOf(value); }

    /** A field lookup result: a dynamic, or the reason there is none. */
    public static final class OptionalDynamic<T> {
        private final DataResult<Dynamic<T>> delegate;

        OptionalDynamic(DataResult<Dynamic<T>> delegate) { this.delegate = delegate; }

        public Optional<Dynamic<T>> result() { return delegate.result(); }

        /** The text when the field exists and is a string, otherwise {@code fallback}. */
        public String asString(String fallback) {
            return delegate.result().flatMap(d -> d.getOps().getStringValue(d.getValue()).result()).orElse(fallback);
        }
    }
}
