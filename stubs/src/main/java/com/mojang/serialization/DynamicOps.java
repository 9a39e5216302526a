// Stand-in for DataFixerUpper's DynamicOps: the generic operations on one serialized format.
package com.mojang.serialization;

import java.util.stream.Stream;

public interface DynamicOps<T> {
    /** The field {@code key} of a map value; an error when the input is no map or lacks the key. */
    DataResult<T> get(T input, String key);

    /** A new map equal to {@code input} with {@code key} set to {@code value}; the input itself is not changed. A non-map input is returned as is. */
    T set(T input, String key, T value);

    /** A list value holding the given elements in order. */
    T createList(Stream<T> elements);

    /** The elements of a list value; an error when the input is no list. */
    DataResult<Stream<T>> getStream(T input);

    /** The text of a string value; an error when the input is no string. */
    DataResult<String> getStringValue(T input);
}
