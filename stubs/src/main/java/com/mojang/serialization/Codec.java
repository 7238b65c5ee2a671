// Stand-in for DataFixerUpper's Codec: encodes a value into, and decodes it from, any DynamicOps form.
// Encoding starts a fresh value: the prefix handed to encode is not merged into.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.IntStream;

public interface Codec<A> {

    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    Codec<String> STRING = new PrimitiveCodec<>(DynamicOps::getStringValue, DynamicOps::createString);
    Codec<Boolean> BOOL = new PrimitiveCodec<>(DynamicOps::getBooleanValue, DynamicOps::createBoolean);
    Codec<Integer> INT = new PrimitiveCodec<Number>(DynamicOps::getNumberValue, DynamicOps::createNumeric)
            .xmap(Number::intValue, i -> i);
    Codec<Long> LONG = new PrimitiveCodec<Number>(DynamicOps::getNumberValue, DynamicOps::createNumeric)
            .xmap(Number::longValue, l -> l);
    Codec<IntStream> INT_STREAM = INT.listOf().xmap(l -> l.stream().mapToInt(Integer::intValue), s -> s.boxed().toList());
    /** A list of byte numbers; encoding reads the buffer's remaining bytes without moving its position. */
    Codec<ByteBuffer> BYTE_BUFFER = INT.listOf().xmap(l -> {
        ByteBuffer b = ByteBuffer.allocate(l.size());
        l.forEach(i -> b.put(i.byteValue()));
        return b.flip();
    }, b -> {
        List<Integer> l = new ArrayList<>();
        // DataFixerUpper's default byte list instead writes every byte from index 0 up to the
        // capacity, whatever the position and limit.
        for (int i = b.position(); i < b.limit(); i++) {
            l.add((int) b.get(i));
        }
        return l;
    });

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        return encode(value, ops, ops.empty());
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
                                      Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(p -> to.apply(p.getFirst()).map(s -> Pair.<S, T>of(s, p.getSecond())));
            }

            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return self.encode(from.apply(input), ops, prefix);
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return comapFlatMap(a -> DataResult.success(to.apply(a)), from);
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<A> out = new ArrayList<>();
                    for (T element : (Iterable<T>) stream::iterator) {
                        DataResult<A> r = self.parse(ops, element);
                        // This returns at the first bad element with no partial result, while
                        // DataFixerUpper's list codec goes on through the rest and returns the
                        // good elements as a partial result alongside the error.
                        if (r.isError()) {
                            return DataResult.error(() -> "List element: " + r.error().get());
                        }
                        out.add(r.getOrThrow());
                    }
                    return DataResult.success(Pair.of(List.copyOf(out), ops.empty()));
                });
            }

            @Override
            public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
                List<T> out = new ArrayList<>();
                for (A a : input) {
                    DataResult<T> r = self.encodeStart(ops, a);
                    if (r.isError()) {
                        return r;
                    }
                    out.add(r.getOrThrow());
                }
                return DataResult.success(ops.createList(out.stream()));
            }
        };
    }

    /** A required field of a map. */
    default MapCodec<A> fieldOf(String name) {
        return field(name, a -> false, Function.identity(), a -> a, null);
    }

    /** A field that may be absent; a present but malformed value is still an error. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return field(name, Optional::isEmpty, Optional::get, Optional::of, Optional.empty());
    }

    /** A field that decodes to {@code fallback} when absent and is left out when equal to it. */
    default MapCodec<A> optionalFieldOf(String name, A fallback) {
        return field(name, a -> Objects.equals(a, fallback), Function.identity(), a -> a, fallback);
    }

    private <F> MapCodec<F> field(String name, Predicate<F> omit, Function<F, A> unwrap,
                                  Function<A, F> wrap, F absent) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<F> decode(DynamicOps<T> ops, Map<String, T> map) {
                T value = map.get(name);
                if (value == null) {
                    return absent != null ? DataResult.success(absent) : DataResult.error(() -> "No key " + name);
                }
                DataResult<A> r = self.parse(ops, value);
                return r.isError() ? DataResult.error(() -> name + ": " + r.error().get()) : r.map(wrap);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(F input, DynamicOps<T> ops, Map<String, T> map) {
                if (omit.test(input)) {
                    return DataResult.success(map);
                }
                return self.encodeStart(ops, unwrap.apply(input)).map(t -> {
                    map.put(name, t);
                    return map;
                });
            }
        };
    }
}
