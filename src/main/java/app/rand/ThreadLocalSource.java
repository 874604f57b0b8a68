/*
 * Hands out the calling thread's ThreadLocalRandom, failing fast through the null check if none is
 * returned.
 */
package app.rand;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import app.random.BaseRandom;
import kotlin.jvm.internal.Intrinsics;

public final class ThreadLocalSource extends BaseRandom {
    @Override
    public Random getRandom() {
        Random current = ThreadLocalRandom.current();
        Intrinsics.checkNotNullExpressionValue(current, "current()");
        return current;
    }
}
