/*
 * Lets code call Throwable.addSuppressed by reflection, and hands out a default random source. The
 * matching Throwable methods are looked up once, when the nested ReflectionCache holder is first
 * used, and stored in static fields. addSuppressed invokes the stored method only if one was
 * found. Any failure from the argument checks or the invocation is rethrown unchanged through a
 * generic cast, so checked exceptions need no throws clause.
 */
package app.errors;

import java.lang.reflect.Method;

import app.random.FallbackThreadLocalSource;
import app.random.RandomSource;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

public class ThrowableHelper {
    public RandomSource defaultRandom() {
        return new FallbackThreadLocalSource();
    }

    public void addSuppressed(Throwable cause, Throwable exception) {
        try {
            Intrinsics.checkNotNullParameter(cause, "cause");
            Intrinsics.checkNotNullParameter(exception, "exception");
            // Reading this field runs ReflectionCache's static initializer on first use; when no
            // matching method was found the field is null and the call does nothing.
            Method addSuppressed = ReflectionCache.addSuppressedMethod;
            if (addSuppressed != null) {
                addSuppressed.invoke(cause, new Object[] {exception});
            }
        } catch (Throwable th) {
            // rethrow never returns, because it throws inside; its RuntimeException return type
            // only lets this statement compile as a throw.
            throw rethrow(th);
        }
    }

    private static final class ReflectionCache {
        public static final ReflectionCache INSTANCE = new ReflectionCache();
        public static final Method addSuppressedMethod;
        public static final Method getSuppressedMethod;

        static {
            // getMethods returns the public methods, inherited ones included, and both searches
            // below share this one array.
            Method[] throwableMethods = Throwable.class.getMethods();
            Intrinsics.checkNotNullExpressionValue(throwableMethods, "throwableMethods");
            Method addSuppressed = null;
            for (Method candidate : throwableMethods) {
                if (Intrinsics.areEqual(candidate.getName(), "addSuppressed")) {
                    Class<?>[] parameterTypes = candidate.getParameterTypes();
                    Intrinsics.checkNotNullExpressionValue(parameterTypes, "it.parameterTypes");
                    // only the variant taking a single Throwable
                    if (Intrinsics.areEqual(ArraysKt.singleOrNull(parameterTypes), Throwable.class)) {
                        addSuppressed = candidate;
                        break;
                    }
                }
            }
            addSuppressedMethod = addSuppressed;
            Method getSuppressed = null;
            // The first method named getSuppressed is taken with no check of its parameters.
            for (Method candidate : throwableMethods) {
                if (Intrinsics.areEqual(candidate.getName(), "getSuppressed")) {
                    getSuppressed = candidate;
                    break;
                }
            }
            getSuppressedMethod = getSuppressed;
        }

        private ReflectionCache() {
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        // Generic types are erased, so this cast checks nothing at runtime and the original
        // throwable propagates as it is.
        throw (T) th;
    }
}
