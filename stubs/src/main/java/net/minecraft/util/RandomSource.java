// Stand-in for Minecraft's RandomSource: a seeded random number source.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            @Override
            public float nextFloat() {
                return r.nextFloat();
            }

        };
    }

    float nextFloat();

}
