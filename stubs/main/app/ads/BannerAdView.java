// Stand-in for the ad SDK's banner view (AdMob's AdView; initialize stands for MobileAds.initialize): a placeholder
// that shows a solid bar with the word "Ad" once the SDK is initialised and start() loads it. No ad is fetched.
package app.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class BannerAdView extends TextView {
    private static boolean initialized;

    public BannerAdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public static void initialize(Context context) {
        initialized = true;
    }

    public void start() {
        if (initialized) {
            setBackgroundColor(Color.DKGRAY);
            setTextColor(Color.WHITE);
            setText("Ad");
        }
    }

    // The placeholder has no refresh to stop or restart.
    public void pause() {
    }

    public void resume() {
    }
}
