// Stand-in for DataFixerUpper's Codec: decodes and encodes values through any DynamicOps format.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

public interface Codec<A> {
    /** Decodes a value, returning it with whatever part of the input it did not consume. */
    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    /** Encodes a value onto {@code prefix}. */
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    /** Decodes a value and drops the unconsumed rest. */
    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }
}
