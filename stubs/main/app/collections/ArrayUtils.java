// Stand-in for kotlin.collections.ArraysKt.singleOrNull (Kotlin stdlib), renamed.
package app.collections;

public final class ArrayUtils {
    public static Object singleOrNull(Object[] array) {
        return array.length == 1 ? array[0] : null;
    }
}
