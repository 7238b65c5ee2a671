// Stand-in for DataFixerUpper's primitive codecs: one value read and written directly through the ops.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

final class PrimitiveCodec<A> implements Codec<A> {
    interface Reader<A> {
        <T> DataResult<A> read(DynamicOps<T> ops, T input);
    }

    interface Writer<A> {
        <T> T write(DynamicOps<T> ops, A value);
    }

    private final Reader<A> reader;
    private final Writer<A> writer;

    PrimitiveCodec(Reader<A> reader, Writer<A> writer) {
        this.reader = reader;
        this.writer = writer;
    }

    @Override
    public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
        return reader.read(ops, input).map(a -> Pair.of(a, ops.empty()));
    }

    @Override
    public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
        // The prefix is ignored here, unlike DataFixerUpper, which merges the value into it.
        return DataResult.success(writer.write(ops, input));
    }
}
