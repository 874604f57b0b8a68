// Stand-in for Kotlin's kotlin.internal.PlatformImplementationsKt.IMPLEMENTATIONS (Kotlin stdlib), renamed:
// the platform implementations object, which is the project's ThrowableHelper.
package app.impl;

import app.errors.ThrowableHelper;

public final class Implementations {
    public static final ThrowableHelper INSTANCE = new ThrowableHelper();
}
