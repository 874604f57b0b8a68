// Stand-in for kotlin.jvm.internal.Intrinsics (Kotlin stdlib), renamed: parameter/value null checks and areEqual.
package app.util;

public final class Checks {
    public static void checkParameterNotNull(Object value, String name) {
        if (value == null) throw new NullPointerException("Parameter specified as non-null is null: " + name);
    }

    public static void checkValueNotNull(Object value, String expression) {
        if (value == null) throw new NullPointerException(expression + " must not be null");
    }

    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
