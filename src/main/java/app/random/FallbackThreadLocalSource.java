package app.random;

import java.util.Random;

/**
 * The fallback random source: one java.util.Random per thread.
 */
public final class FallbackThreadLocalSource extends BaseRandom {
    private final ThreadLocal<Random> random = ThreadLocal.withInitial(Random::new);

    @Override
    public Random getRandom() {
        return random.get();
    }
}
