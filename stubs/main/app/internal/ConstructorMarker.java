// Stand-in for kotlin.jvm.internal.DefaultConstructorMarker (Kotlin stdlib), renamed.
package app.internal;

public final class ConstructorMarker {
    private ConstructorMarker() {
    }
}
