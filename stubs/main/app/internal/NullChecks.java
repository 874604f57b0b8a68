// Stand-in for kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue (Kotlin stdlib), renamed.
package app.internal;

public final class NullChecks {
    public static void checkExpressionNotNull(Object value, String expression) {
        if (value == null) throw new NullPointerException(expression + " must not be null");
    }
}
