/*
 * Exposes one shared RandomSource, chosen once at class initialization by Implementations, and a
 * DEFAULT object whose nextInt forwards to it.
 */
package app.random;

import java.io.Serializable;

import app.impl.Implementations;
import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class RandomSource {

    public static final Default DEFAULT = new Default(null);

    private static final RandomSource source = Implementations.INSTANCE.defaultRandom();

    public abstract int nextInt();

    public static final RandomSource getSource() {
        return source;
    }

    public static final class Default extends RandomSource implements Serializable {


        private Default() {
        }

        @Override
        public int nextInt() {
            return getSource().nextInt();
        }

        /**
         * The marker argument is ignored; this constructor only calls the private one.
         */
        public Default(DefaultConstructorMarker marker) {
            this();
        }
    }
}
