// Stand-in for DataFixerUpper's DynamicOps: how codecs build and read one serialised form (JsonOps is the one given).
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number value);

    T createBoolean(boolean value);

    T createString(String value);

    T createList(Stream<T> values);

    /** A map with string keys, entries in the given order. */
    T createMap(Map<String, T> entries);

    DataResult<Number> getNumberValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    /**
     * Keys are strings here, unlike DataFixerUpper, where map keys are values of type T.
     */
    DataResult<Map<String, T>> getMap(T input);
}
