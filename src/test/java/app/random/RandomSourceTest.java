/*
 * Checks that the default random source is the fallback thread-local kind, that the thread-local
 * source wraps the current ThreadLocalRandom, and that the helper attaches a suppressed exception.
 */
package app.random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import java.util.concurrent.ThreadLocalRandom;

import org.junit.Test;

import app.errors.ThrowableHelper;
import app.rand.ThreadLocalSource;

public class RandomSourceTest {
    @Test
    public void sourcesDrawFromTheirGenerators() {
        assertSame(FallbackThreadLocalSource.class, RandomSource.getSource().getClass());
        // Only proves that drawing from DEFAULT completes without throwing.
        RandomSource.DEFAULT.nextInt();
        // ThreadLocalRandom.current() returns the same instance each time on one thread, so
        // assertSame holds.
        assertSame(ThreadLocalRandom.current(), new ThreadLocalSource().getRandom());
    }

    @Test
    public void addSuppressedAttachesTheException() {
        Throwable cause = new Exception("cause");
        Throwable extra = new Exception("extra");
        new ThrowableHelper().addSuppressed(cause, extra);
        assertArrayEquals(new Throwable[] {extra}, cause.getSuppressed());
    }
}
