/*
 * Base class for the game's libGDX screens. It serves as both the Screen and the input processor,
 * and it passes asset and string lookups through to the GameContext. Each render call converts the
 * pointer to world coordinates and updates the economy. It then either handles an orientation
 * change, runs one asset-loading step, or updates the loaded screen. Dialogs are stacked in an
 * overlay group: the last child is drawn on top and receives all touches. Shop and purchase
 * actions are skipped while nextCycle reports that billing is busy.
 */
package app.ui.dialog;

import app.ui.Dialog;
import app.ui.DialogFactory;
import app.ui.GroupWidget;
import app.ui.Widget;

import app.game.BillingResultListener;
import app.game.CoinCallback;
import app.game.FontHolder;
import app.game.GameContext;
import app.game.GameHost;
import app.game.Saveable;
import app.game.StringResources;

import app.assets.AssetPaths;
import app.assets.AssetProvider;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;

import game.board.CampaignProgress;
import game.board.LevelId;

import app.data.Economy;
import app.data.GameData;
import app.data.GameEvent;
import app.data.Platform;

/**
 * Subclasses provide onOrientationChange, onBack and onUpdate. render calls the first and last of
 * these, and keyDown calls onBack when the back key is pressed.
 */
public abstract class BaseScreen implements Screen, InputProcessor, AssetProvider, StringResources, Saveable {
    protected GameContext game;
    /**
     * After render unprojects it, this holds pointer 0 in world coordinates. It is allocated in
     * the constructor so render never sees null.
     */
    protected Vector3 touchPoint = null;
    /**
     * Stack of open dialogs, with the last child on top. showDialog or reset create it when
     * needed, and disposeOverlay clears it to null.
     */
    private GroupWidget overlay;
    private boolean loaded;
    private String screenName;
    private boolean lastLandscape;
    /**
     * Index of the next loading step that render passes to runStep. reset sets it back to 0.
     */
    private int step;
    /**
     * Each loading frame sets this to false, so onFirstFrame runs once on the first updated frame
     * after every load.
     */
    private boolean initialized;
    private BillingResultListener listener;
    /**
     * Cycles through 0..2 inside nextCycle and keeps its value between calls.
     */
    private int cycleCounter;

    @Override
    public String getString(int id) {
        // Returns null rather than failing when there is no game context. The key-based overload
        // and formatString behave the same way.
        if (game != null) {
            return game.getStrings().getString(id);
        }
        return null;
    }

    @Override
    public String getString(String key) {
        if (game != null) {
            return game.getStrings().getString(key);
        }
        return null;
    }

    public BaseScreen(GameContext game, String name) {
        this.game = game;
        screenName = name;

        touchPoint = new Vector3();

        // Each screen starts with its own BillingResultListener, and setListener can replace it
        // later.
        setListener(new BillingResultListener(this, true));
    }

    /**
     * The origin is half the region's original size, so scaling and rotation happen about the
     * centre. The colour is not applied.
     */
    public static void drawRegionScaled(SpriteBatch sprites,
                                        TextureAtlas.AtlasRegion region, float x, float y, float width, float height, float scaleX,
                                        float scaleY, Color color, float rotation) {
        // originalWidth and originalHeight are ints, so the halving truncates. For example, a
        // 65x32 region gets an origin of (32,16).
        sprites.draw(region, x, y, region.originalWidth / 2, region.originalHeight / 2, width, height, scaleX, scaleY, rotation);
    }

    public static void drawRegion(SpriteBatch sprites, TextureAtlas.AtlasRegion region, float posX, float posY, float size,
                                  Color color) {
        // Draws a square of the given size at scale 1 with no rotation.
        drawRegionScaled(sprites, region, posX, posY, size, size, 1, 1, color, 0);
    }

    public static int getBackgroundIndex() {
        // An index outside the BACKGROUND_NAMES range is stored back as 0 so later calls agree.
        // For example, an index equal to the array length becomes 0.
        int index = Platform.getInstance().getBackgroundIndex();
        if (index < 0 || index >= AssetPaths.BACKGROUND_NAMES.length) {
            Platform.getInstance().setBackgroundIndex(0);
            index = 0;
        }
        return index;
    }

    public static String getBackgroundPath(int index) {
        // Performs no range check, so callers are expected to pass a value from
        // getBackgroundIndex.
        return "data/backgrounds/" + AssetPaths.BACKGROUND_NAMES[index];
    }

    public static boolean isBonusLevel(int index) {
        // Example: 30 gives 10 (true), 39 gives 19 (true), 20 gives 0 (false). A negative index
        // gives a negative remainder, so it is never a bonus level.
        int mod = index % 20;
        return mod == 10 || mod == 19;
    }

    public static void requestStoreItems(final GameContext context, final CoinCallback callback) {
        // Without a billing service the callback is never called, so nothing that waits on it will
        // run.
        if (context.getHost().getBilling() != null) {
            context.getHost().getBilling().queryProducts(callback);
        }
    }

    public static int nextSlot() {
        int b = getBackgroundIndex();
        // Flips between 0 and 1. Background 0 gives 1, background 1 gives 0, and background 2
        // gives 1.
        return (b + 1) % 2;
    }

    public static int slotFor(boolean moving, int pos) {
        // Moving items use slots 0 and 1; still items are shifted to slots 2 and 3. For example,
        // pos 5 when not moving gives 1 + 2 = 3.
        int slot = pos % 2;

        if (moving) {
            return slot;
        } else {
            return slot + 2;
        }
    }

    private void showShopDialog(final GameContext game, final BillingResultListener listener) {
        // The centre is taken from the world size at the moment the dialog is built.
        final float halfWidth = getScreenWidth() / 2;
        final float halfHeight = getScreenHeight() / 2;

        showDialog(DialogFactory.createShopDialog(game.getAssets(), BaseScreen.this, halfWidth, halfHeight,
                850, 810, true, getString(93), 7, true, listener), true);
    }

    private void trackEvent(String event) {
        // Analytics is optional, and the event is simply dropped when it is absent.
        if (game.getHost().getAnalytics() != null) {
            game.getHost().getAnalytics().logEvent(event);
        }
    }

    public boolean isSkippable() {
        return false;
    }

    public void sendBackgroundStatus() {
        if (game.getHost().getAnalytics() != null) {
            // Reports the mascot flag as a milestone name with an on or off suffix.
            final boolean on = Platform.getInstance().isRaccoonEnabled();
            game.getHost().getAnalytics().logMilestone("Raccon_" + (on ? "on" : "off"));
        }
    }

    public void reportLevelIdet() {
        // Every branch below stores a value from 1 to 4. Once getIdet returns that non-zero value,
        // this whole block is skipped.
        if (Platform.getInstance().getIdet() == 0 && getGame().getHost() != null) {
            final boolean f1 = getGame().getHost().hasFeature(0);
            final boolean f2 = getGame().getHost().hasFeature(1);
            int idet = 0;

            // Both features give 4, only feature 0 gives 2, only feature 1 gives 3, and neither
            // gives 1.
            if (f1 && f2) {
                idet = 4;
            } else if (f1) {
                idet = 2;
            } else if (f2) {
                idet = 3;
            } else {
                idet = 1;
            }

            Platform.getInstance().setIdet(idet, true);

            // The event is logged only when the launch count is 0. For example, idet 3 is logged
            // as "idet_3".
            if (GameData.getInstance().getLaunchCount() == 0) {
                try {
                    final StringBuffer buf = new StringBuffer("idet").append("_").append(idet);
                    if (getGame().getHost().getAnalytics() != null) {
                        getGame().getHost().getAnalytics().logEvent(buf.toString());
                    }
                } catch (Exception exc) {
                }

            }
        }
    }

    public void disposeOverlay() {
        // Nulling the field after dispose makes showDialog or reset build a new group instead of
        // reusing the disposed one.
        if (overlay != null) {
            overlay.dispose();
            overlay = null;
        }
    }

    /**
     * Hook that render calls once on the first updated frame after loading finishes.
     */
    protected void onFirstFrame() {
    }

    /**
     * Returns true whenever any dialog is open, so the screen's own handling is skipped even for
     * touches outside the dialog. Only the top child receives the touch; the group itself gets it
     * only if the top child is null.
     */
    protected boolean forwardTouch(int x, int y, boolean touchDown, boolean touched) {
        if (overlay != null && overlay.hasChildren()) {
            final Widget top = overlay.lastChild();

            if (top != null) {
                top.handleTouch(x, y, touchDown, touched);
            } else {
                overlay.handleTouch(x, y, touchDown, touched);
            }

            overlay.removeFinished();

            return true;
        }
        return false;
    }

    protected void showShop(final GameContext game, final BillingResultListener listener) {
        // While billing is busy, the request is dropped rather than queued.
        if (nextCycle() > 0) {
            return;
        }
        // Store items are fetched only when none are stored yet. The dialog opens in the callback
        // even if the result is not a list, in which case no items are stored.
        if (Economy.getInstance().getStoreItems() == null) {
            requestStoreItems(game, new CoinCallback() {
                @Override
                public void onResult(int rc, Object obj) {
                    if (obj instanceof ArrayList) {
                        final ArrayList list = (ArrayList) obj;
                        Economy.getInstance().setStoreItems(list);
                    }
                    showShopDialog(game, listener);
                }
            });
        } else {
            showShopDialog(game, listener);
        }
    }

    public void playClickSound() {
        // A click is sound effect 0.
        onStep(0);
    }

    /**
     * The mascot region, 102, while the mascot is on; otherwise -1.
     */
    protected int getMascotIconId() {
        return Platform.getInstance().isRaccoonEnabled() ? 102 : -1;
    }

    public AssetProvider getResources() {
        return game.getAssets();
    }

    public GameContext getGame() {
        return game;
    }

    public BillingResultListener getListener() {
        return listener;
    }

    public String formatLevelNumber(GameContext game) {
        // The 1-based current level number is inserted into string 42; formatTotal does the same
        // with string 43.
        return formatLevel(game, 42);
    }

    public String formatTotal(GameContext game) {
        return formatLevel(game, 43);
    }

    public String formatLevel(GameContext game, int res) {
        LevelId levelId = game.getCampaign().getCurrent();
        String result;

        if (levelId == null) {
            return null;
        }

        // The level index is 0-based and is shown 1-based, so index 0 displays as "1".
        result = Integer.toString(levelId.index + 1);

        // A negative resource id returns the bare number without formatting.
        if (res >= 0) {
            result = formatString(res, result);
        }

        return result;
    }

    protected int getLevelCount() {
        // Uses only the first entry of levelSizes.
        return CampaignProgress.levelSizes[0];
    }

    public String getScreenName() {
        return screenName;
    }

    public Dialog getOverlayScreen() {
        if (overlay != null) {
            Widget w = overlay.lastChild();

            // Returns null when the top widget is not a Dialog, even if dialogs lie beneath it.
            if (w instanceof Dialog) {
                return (Dialog) w;
            }
        }
        return null;
    }

    public float getScreenHeight() {
        return game.getWorldHeight();
    }

    public float getMinDimension() {
        return Math.min(game.getWorldWidth(), game.getWorldHeight());
    }

    public float getScreenWidth() {
        return game.getWorldWidth();
    }

    protected void closeDialogOf(Widget widget) {
        closeDialogOf(widget, true);
    }

    protected void closeDialogOf(Widget widget, boolean animated) {
        if (overlay != null) {
            // Looks up the group that holds the widget, such as the dialog a button sits in.
            // Nothing happens unless that group is a Dialog.
            GroupWidget parent = overlay.findParentOf(widget);

            if (parent instanceof Dialog) {
                ((Dialog) parent).close(game, animated);
            }
        }
    }

    @Override
    public void loadNinePatches(int start, int end) {
        game.getAssets().loadNinePatches(start, end);
    }

    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void loadRegions(int start, int end, int atlasIndex) {
        game.getAssets().loadRegions(start, end, atlasIndex);
    }

    // Returns 1..3 in rotation while the billing service is busy, 0 otherwise
    protected int nextCycle() {
        // Example: if cycleCounter is 0 and billing is busy, successive calls return 2, 3, 1, 2,
        // and so on. Callers treat any result above 0 as a reason to skip.
        if (game.getHost().getBilling() != null && game.getHost().getBilling().isBusy()) {
            cycleCounter = (cycleCounter + 1) % 3;

            return cycleCounter + 1;
        }
        return 0;
    }

    @Override
    public void unloadAtlas(int index) {
        game.getAssets().unloadAtlas(index);
    }

    public boolean isLastLandscape() {
        return lastLandscape;
    }

    @Override
    public void dispose() {
        // dispose, hide and pause all detach input from this screen; show and resume attach it
        // again.
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void reloadTexture(int index, boolean menu) {
        game.getAssets().reloadTexture(index, menu);
    }

    /**
     * Clearing loaded and step makes render restart loading from step 0.
     */
    public void reset() {
        // The overlay is kept, along with any dialogs already in it. A new overlay is made only if
        // there is none.
        setLoaded(false);

        step = 0;

        if (overlay == null) {
            overlay = new GroupWidget();
        }
    }

    @Override
    public TextureAtlas.AtlasRegion getRegion(int id) {
        return game.getAssets().getRegion(id);
    }

    public void loadBackground() {
        // Passes true for the menu flag only when this screen is the main menu.
        reloadTexture(0, this instanceof MainMenuScreen);
        loadTextureRegion(0, 0);
    }

    @Override
    public void loadFont(int index) {
        game.getAssets().loadFont(index);
    }

    protected abstract void onOrientationChange();

    public void playSoundEffect(int code, boolean purchased) {
        // Sound 20 is queued only for a completed purchase and only when a sound manager exists.
        // The code argument is not used.
        if (purchased && getGame() != null && getGame().getSoundManager() != null) {
            getGame().getSoundManager().queueSound(20);
        }
    }

    /**
     * Called after a completed purchase (codes 3..6). Screens that show purchased goods override it.
     */
    public void onPurchase(int code) {
    }

    @Override
    public void hide() {
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public FontHolder getFont(int index) {
        return game.getAssets().getFont(index);
    }

    protected abstract void onBack();

    @Override
    public void loadSound(int idx, String path) {
        game.getAssets().loadSound(idx, path);
    }

    // Loads assets one step per frame until the screen is ready
    protected void runStep(int n) {
        // Step 4 loads regions from atlases 2, 4 and 1, which steps 1 and 2 load first. Changing
        // the order of the steps could read regions before their atlas is loaded.
        switch (n) {
            case 0:
                loadBackground();
                break;
            case 1:
                loadAtlas(2);
                break;
            case 2:
                loadAtlas(4);
                loadAtlas(1);
                break;
            case 4:
                loadNinePatches(0, 12);
                loadRegions(86, 114, 2);
                loadRegions(119, 142, 4);
                loadRegions(78, 86, 1);
                break;
            case 5:
                // loadAll receives false only when this screen is a GameState.
                getGame().getSoundManager().loadAll(!(this instanceof GameState));
                break;
        }
    }

    @Override
    public String formatString(int id, String arg) {
        if (game != null) {
            return game.getStrings().formatString(id, arg);
        } else {
            return null;
        }
    }

    protected abstract void onUpdate(float delta);

    @Override
    public boolean keyDown(int keycode) {
        // The back key triggers onBack but still returns false, so the event is not marked as
        // handled.
        if (keycode == Input.Keys.BACK) {
            onBack();
        }

        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public Sound getSound(int pos) {
        return game.getAssets().getSound(pos);
    }

    public void onMenuPress() {
        // When offline, dialog 61 is shown with no icon. When online with billing, product 4 is
        // purchased unless billing is busy. When online without billing, nothing happens.
        if (!getGame().getHost().isOnline()) {
            showDialogById(61, -1);
        } else if (game.getHost().getBilling() != null) {
            if (nextCycle() > 0) {
                return;
            }
            game.getHost().getBilling().purchase(4, null);
        }
    }

    @Override
    public void loadNinePatch(int i) {
        game.getAssets().loadNinePatch(i);
    }

    protected void drawOverlay(SpriteBatch sprites, float delta, float x, float y) {
        if (overlay != null) {
            if (overlay.hasChildren()) {
                // Region 83 is stretched over the world plus 100 units in each direction, behind
                // the dialogs, and only while at least one dialog is open.
                final TextureAtlas.AtlasRegion region = getRegion(83);

                sprites.draw(region, 0, 0, getScreenWidth() + 100, getScreenHeight() + 100);
            }

            // The overlay group is drawn even when it has no children.
            overlay.drawWidget(game.getCamera(), sprites, delta, null, x, y);
        }
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    @Override
    public void loadTextureRegion(int index, int textureIndex) {
        game.getAssets().loadTextureRegion(index, textureIndex);
    }

    public void setListener(BillingResultListener listener) {
        this.listener = listener;
    }

    @Override
    public Music getMusic(int pos) {
        return game.getAssets().getMusic(pos);
    }

    public void setLastLandscape(boolean landscape) {
        lastLandscape = landscape;
    }

    @Override
    public void pause() {
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void loadAtlas(int index) {
        game.getAssets().loadAtlas(index);
    }

    protected void showDialog(Dialog dialog, boolean animated) {
        // Creates the overlay on demand. The new dialog is appended, so it becomes the top widget
        // and receives the touches.
        if (overlay == null) {
            overlay = new GroupWidget();
        }
        overlay.addChild(dialog);

        // The dialog is opened only after it has been added to the overlay.
        dialog.open(game, animated);
    }

    @Override
    public NinePatch getNinePatch(int pos) {
        return game.getAssets().getNinePatch(pos);
    }

    public void showDialogById(int textId, int iconId) {
        showDialog(DialogFactory.createDialogFromResource(this, textId, iconId, true, false), true);
    }

    /**
     * Runs one of three branches per frame. A change of orientation always wins that frame.
     * Otherwise, while not loaded, one loading step runs per frame. Once loaded, the screen
     * updates normally.
     */
    @Override
    public void render(float delta) {
        // Reads pointer 0 in screen coordinates; unproject then converts it to world space through
        // the game camera.
        touchPoint.x = Gdx.input.getX(0);
        touchPoint.y = Gdx.input.getY(0);

        game.getCamera().unproject(touchPoint);

        // The economy is updated every frame, whichever branch runs below.
        Economy.getInstance().update();

        // The orientation is stored before onOrientationChange runs, so the hook fires once per change and
        // not every frame.
        if (game.isLandscape() != isLastLandscape()) {
            setLastLandscape(game.isLandscape());

            onOrientationChange();

            // State is propagated only once the screen is loaded and the overlay exists.
            if (isLoaded() && overlay != null) {
                overlay.propagateState(game);
            }
        } else if (!isLoaded()) {
            // While loading, the game-level overlay is drawn instead of this screen's own content.
            game.drawOverlay(game.getCamera(), game.getBatch(), delta);

            runStep(step);

            // The step keeps counting up while not loaded. Steps with no case in runStep (3, and
            // anything past 5) do nothing, so loading only stops when setLoaded(true) is called.
            step++;

            initialized = false;
        } else {
            // On the first loaded frame, onUpdate runs before onFirstFrame.
            onUpdate(delta);

            if (!initialized) {
                initialized = true;
                onFirstFrame();
            }
        }
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void resume() {
        Gdx.input.setInputProcessor(this);
        // Catching the back key makes it arrive at keyDown as BACK instead of being handled by the
        // platform.
        Gdx.input.setCatchBackKey(true);
    }

    public void showTextDialog(String text, int iconId) {
        showDialog(DialogFactory.createInfoDialog(this, text, iconId, true, false), true);
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public void show() {
        Gdx.input.setInputProcessor(this);
        Gdx.input.setCatchBackKey(true);
    }

    public void showLevelResult(LevelId id) {
        // The id argument is ignored; this always shows dialog 87 with the mascot icon, or no icon
        // when the mascot is off.
        showDialogById(87, getMascotIconId());
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public TextureAtlas getAtlas(int index) {
        return game.getAssets().getAtlas(index);
    }

    @Override
    public ParticleEffect getParticleEffect(int index) {
        return game.getAssets().getParticleEffect(index);
    }

    protected boolean tryShowRatePrompt() {
        if (game.isPromptPending()) {
            // The pending flag is cleared before the enabled check, so a disabled prompt still
            // uses up the request.
            game.setPromptPending(false);

            if (Platform.getInstance().isPromptEnabled()) {
                final Widget.ClickListener pos = new Widget.ClickListener() {
                    @Override
                    public void onClick(Widget widget) {
                        closeDialogOf(widget);

                        final GameHost host = getGame().getHost();

                        // When offline, the positive button only closes the dialog. When online,
                        // it opens the store page and saves prompt state 2.
                        if (host != null && host.isOnline()) {
                            host.openStorePage();
                            Platform.getInstance().setPromptState(2, true);
                        }
                    }
                };
                final Widget.ClickListener neg = new Widget.ClickListener() {
                    @Override
                    public void onClick(Widget widget) {
                        closeDialogOf(widget);
                        // The negative button records the current time in milliseconds as the
                        // prompt time.
                        Platform.getInstance().setPromptTime(System.currentTimeMillis(), true);
                    }
                };

                showDialog(DialogFactory.createTextDialog(this, getString(69), getMascotIconId(), 37, pos,
                        0, 36, neg, 2, false), true);

                // Returns true only when the dialog was actually shown.
                return true;
            }
        }
        return false;
    }

    @Override
    public void loadMusic(int idx, String path, boolean loop) {
        game.getAssets().loadMusic(idx, path, loop);
    }

    public void trackCode(int rc) {
        if (game.getHost().getAnalytics() != null) {
            game.getHost().getAnalytics().logCode(rc);
        }
    }

    public void onStep(int effectId) {
        getGame().getSoundManager().requestSound(effectId);
    }

    public void sendGift() {
        trackEvent("gift");
    }

    public void reportLevelUp() {
        if (game.getHost().getAnalytics() != null) {
            LevelId id = game.getCampaign().getCurrent();

            if (id != null) {
                GameEvent event = GameData.getInstance().getLevelStats(CampaignProgress.levelFileName(id));

                // Logs the milestone only for a level with no completed and no failed plays.
                // Nothing is logged when there are no stats for the level.
                if (event != null && event.getCompletedCount() + event.getFailedCount() == 0) {
                    game.getHost().getAnalytics().logMilestone("Lvl_" + CampaignProgress.levelName(id));
                }
            }
        }
    }

    /**
     * Inner class that uses the enclosing screen's game field and methods to switch to the target
     * screen when clicked.
     */
    public class ConfirmListener implements Widget.ClickListener {
        private String target;
        /**
         * Package-private flag that controls whether a click may send the background status.
         */
        boolean sendStatus;

        public ConfirmListener(String target, boolean sendStatus) {
            this.target = target;
            this.sendStatus = sendStatus;
        }

        /**
         * playClickSound runs before the target screen opens. The status is sent at most once
         * because the pending flag is cleared straight after.
         */
        @Override
        public void onClick(Widget widget) {
            if (game != null) {
                playClickSound();

                game.showScreen(target);

                if (sendStatus && GameData.getInstance().isStatusPending()) {
                    sendBackgroundStatus();
                    GameData.getInstance().setStatusPending(false, true);
                }
            }
        }
    }
}
