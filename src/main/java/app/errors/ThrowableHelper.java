package app.errors;

import java.lang.reflect.Method;

import app.random.DefaultSuppressionStrategy;
import app.random.RandomSource;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

public class ThrowableHelper {
    public RandomSource createStrategy() {
        return new DefaultSuppressionStrategy();
    }

    /**
     * Adds exception as suppressed on cause via reflection; does nothing when no such method was
     * found. Whatever the checks or invoke throw is rethrown unchanged, checked ones included.
     */
    public void addSuppressed(Throwable cause, Throwable exception) {
        try {
            Intrinsics.checkNotNullParameter(cause, "cause");
            Intrinsics.checkNotNullParameter(exception, "exception");
            Method addSuppressed = ReflectionCache.addSuppressedMethod;
            if (addSuppressed != null) {
                addSuppressed.invoke(cause, new Object[] {exception});
            }
        } catch (Throwable th) {
            // rethrow never returns; the throw only tells the compiler this path ends.
            throw rethrow(th);
        }
    }

    /**
     * The lookup runs once, on first use of this holder, and the JVM's class initialisation makes
     * it thread-safe.
     */
    private static final class ReflectionCache {
        public static final ReflectionCache INSTANCE = new ReflectionCache();
        public static final Method addSuppressedMethod;
        public static final Method getSuppressedMethod;

        static {
            // Either field stays null when the runtime's Throwable has no public method of that
            // name.
            Method[] methodArr = Throwable.class.getMethods();
            Intrinsics.checkNotNullExpressionValue(methodArr, "throwableMethods");
            Method method = null;
            for (Method candidate : methodArr) {
                if (Intrinsics.areEqual(candidate.getName(), "addSuppressed")) {
                    Class<?>[] clsArr = candidate.getParameterTypes();
                    Intrinsics.checkNotNullExpressionValue(clsArr, "it.parameterTypes");
                    // only the variant taking a single Throwable
                    if (Intrinsics.areEqual(ArraysKt.singleOrNull(clsArr), Throwable.class)) {
                        method = candidate;
                        break;
                    }
                }
            }
            addSuppressedMethod = method;
            Method method2 = null;
            for (Method candidate : methodArr) {
                if (Intrinsics.areEqual(candidate.getName(), "getSuppressed")) {
                    method2 = candidate;
                    break;
                }
            }
            getSuppressedMethod = method2;
        }

        private ReflectionCache() {
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        // T is inferred as RuntimeException at the call site, and the erased cast lets any
        // throwable pass without a throws clause.
        throw (T) th;
    }
}
