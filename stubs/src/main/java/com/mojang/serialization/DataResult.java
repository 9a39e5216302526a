// Stand-in for DataFixerUpper's DataResult: either a value or an error message.
package com.mojang.serialization;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;
    /**
     * Errors carry no partial result here, unlike DataFixerUpper's.
     */
    private final Supplier<String> error;

    private DataResult(R value, Supplier<String> error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) { return new DataResult<>(Objects.requireNonNull(value, "value"), null); }
    public static <R> DataResult<R> error(Supplier<String> message) { return new DataResult<>(null, Objects.requireNonNull(message, "message")); }

    /** The value, or empty when this is an error. */
    public Optional<R> result() { return Optional.ofNullable(value); }

    /** The value; an error throws IllegalStateException carrying its message. */
    public R getOrThrow() {
        if (error != null) throw new IllegalStateException(error.get());
        return value;
    }

    /** Applies the function to a value; an error stays the same error. */
    public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
        return error != null ? new DataResult<>(null, error) : success(function.apply(value));
    }

    @Override public String toString() { return error != null ? "DataResult.Error[" + error.get() + "]" : "DataResult.Success[" + value + "]"; }
}
