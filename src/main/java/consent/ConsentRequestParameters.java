package consent;

import android.content.Context;

import com.google.android.gms.internal.consent_sdk.zzcn;

import java.util.ArrayList;
import java.util.List;

/**
 * Parameters created by {@link Builder}.
 */
public class ConsentRequestParameters {
    private final boolean debugEnabled;
    private final int tagCount;

    /**
     * The debug flag is decided by build(); only tagCount is read from the builder.
     */
    private ConsentRequestParameters(boolean debugEnabled, Builder builder) {
        this.debugEnabled = debugEnabled;
        tagCount = builder.tagCount;
    }

    public int getTagCount() {
        return tagCount;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static class Builder {

        private final Context context;
        private boolean forceDebug;
        private final List testDeviceHashes;
        private int tagCount;

        public Builder(Context context) {
            this.testDeviceHashes = new ArrayList<>();
            // Starts at 0 and build() passes it on unchanged.
            this.tagCount = 0;
            // Keeps the application context, so the builder does not hold the Context it was
            // given, such as an Activity.
            this.context = context.getApplicationContext();
        }

        /**
         * Returns a {@link ConsentRequestParameters}.
         *
         * @return a new {@link ConsentRequestParameters}.
         */
        public ConsentRequestParameters build() {
            // Debug is on when the SDK check passes, this device's hash is listed, or it is forced.
            boolean isDebugEnabled = zzcn.zzb() || testDeviceHashes.contains(zzcn.zza(context)) || forceDebug;
            // The builder itself is passed so the constructor can copy its tagCount.
            return new ConsentRequestParameters(isDebugEnabled, this);
        }
    }
}
