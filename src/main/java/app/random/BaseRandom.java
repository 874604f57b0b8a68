package app.random;

import java.util.Random;

/**
 * A random source that draws from a java.util.Random supplied by the subclass.
 */
public abstract class BaseRandom extends RandomSource {

    public abstract Random getRandom();

    @Override
    public int nextInt() {
        return getRandom().nextInt();
    }
}
