package app.assets;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import ads.AdConsentGate;
import app.game.BannerPlacementRule;
import app.game.CandyGame;
import app.game.EventSink;
import app.game.GameBridge;
import app.game.GameHost;
import app.game.PluginHost;

/**
 * GameAssets, driven by the screens' own loading steps (menu, map, game), fills every region slot
 * and nine-patch of the shipped atlases.
 */
@RunWith(RobolectricTestRunner.class)
public class GameAssetsLoadTest {

    public static class Host extends AndroidApplication {
        CandyGame game;

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            game = new CandyGame(new OfflineHost());
            initialize(game, new AndroidApplicationConfiguration());
        }
    }

    /** A host with no billing, ads or network. */
    static class OfflineHost implements GameHost {
        public GameBridge getAnalytics() { return null; }
        public void setLanguage(String abbreviation) { }
        public void hide() { }
        public String getText(int id) { return ""; }
        public AdConsentGate getConsentInfo() { return null; }
        public EventSink getEventSink() { return null; }
        public boolean isOnline() { return false; }
        public boolean hasFeature(int feature) { return false; }
        public String getName() { return "en"; }
        public void show(int placement) { }
        public void showInterstitial() { }
        public PluginHost getBilling() { return null; }
        public void openStorePage() { }
        public boolean isSupported() { return false; }
        public BannerPlacementRule getBannerRule() { return null; }
        public float getScale() { return 0; }
        public void saveImage(FileHandle fileHandle, Pixmap pixmap) { }
        public void sendEmail(String to, String subject, String body, String attachment) { }
        public void openUrl(String url) { }
        public boolean isOptionAvailable() { return false; }
        public void openOption() { }
        public void setActive(boolean flag) { }
    }

    private AndroidGraphics graphics;
    private GL10 gl;

    @Before
    public void audio() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    private void frames(int n) {
        for (int i = 0; i < n; i++) {
            graphics.onDrawFrame(gl);
        }
    }

    private static void assertRegions(AssetProvider assets, int start, int end) {
        for (int i = start; i < end; i++) {
            assertNotNull("region slot " + i, assets.getRegion(i));
        }
    }

    @Test
    public void screensFillEveryRegionAndNinePatch() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        graphics = (AndroidGraphics) host.getGraphics();
        gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class},
                (p, m, a) -> m.getName().equals("glGetString") ? "OpenGL ES 2.0"
                        : m.getReturnType() == int.class ? (Object) 0
                        : m.getReturnType() == boolean.class ? (Object) false : null);
        graphics.onSurfaceCreated(gl, new EGLConfig() { });
        graphics.onSurfaceChanged(gl, 720, 1280);
        AssetProvider assets = host.game.getAssets();

        frames(20);
        for (int i = 0; i < 12; i++) {
            assertNotNull("nine-patch " + i, assets.getNinePatch(i));
        }
        assertRegions(assets, 78, 114);
        assertRegions(assets, 118, 142);

        host.game.showScreen("map");
        frames(20);
        assertRegions(assets, 0, 118);

        host.game.showScreen("game");
        frames(30);
        assertRegions(assets, 0, 118);
        assertRegions(assets, 119, 220);
        // The game screen frees the logo atlas and builds its particles on atlas 3.
        assertNull(assets.getRegion(118));
        assertNotNull(assets.getParticleEffect(3));
    }
}
