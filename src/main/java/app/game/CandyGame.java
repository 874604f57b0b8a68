/*
 * Runs the libGDX application loop. create builds the camera, batch, shared data, assets, a
 * loading label and three named screens; render draws the current screen each frame; pause and
 * resume save and restore that screen through a local file. Screen changes are deferred:
 * showScreen only records nextScreen, and applyPendingScreen switches at the end of a drawn frame.
 * The old screen stays as previousScreen until a later drawn frame disposes its overlay. The class
 * also serves as the GameContext that screens use for shared services, keeps a rolling FPS
 * average, and queues a sound for billing statuses 3 to 6.
 */
package app.game;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.HashMap;

import app.assets.AssetProvider;
import app.assets.GameAssets;
import app.data.Economy;
import app.data.GameData;
import app.data.Platform;
import app.ui.Label;
import app.ui.Widget;
import app.ui.dialog.BaseScreen;
import app.ui.dialog.GameState;
import app.ui.dialog.LevelSelectScreen;
import app.ui.dialog.MainMenuScreen;
import ads.AdManager;
import game.board.CampaignProgress;
import game.board.SceneNode;
import game.board.SceneNodeAccessor;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

public class CandyGame implements ApplicationListener, GameContext, CoinCallback {
  /**
   * Set by resize together with worldHeight. The shorter screen side is fixed at 1080 world units
   * and the other side scales with the aspect ratio.
   */
  private static float worldWidth;
  private static float worldHeight;
  private GameAssets assets;
  private SpriteBatch batch;
  private boolean promptPending;
  private TextBundle textBundle;
  private OrthographicCamera camera;
  private TweenManager tweenManager;
  private Label label;
  private HashMap screens;
  private CampaignProgress campaign;
  private BaseScreen currentScreen;
  private BaseScreen previousScreen;
  private BaseScreen nextScreen;
  private SoundManager soundManager;
  /**
   * Time of the last touch or of the last idle report; render reports the host inactive after
   * 120000 ms with no touch.
   */
  private long lastTouchTime;
  private GameHost host;
  /**
   * Countdown in seconds. Once it is set positive, render lowers it by each drawn frame's delta
   * and sends the debug mail when it drops below zero.
   */
  public static float debugTimer;
  /**
   * Ring buffer of per-frame FPS readings, 128 slots from create. frameIndex is the next slot to
   * write; frameCount is the number of valid samples, capped at 127.
   */
  private int[] fpsSamples;
  private int frameIndex;
  private int frameCount;
  /**
   * Average computed at most once per frame, because render resets it to 0 at the start of each
   * frame.
   */
  private int cachedAverageFps;

  /**
   * Registers as the billing listener only when the host has billing, so purchase results reach
   * onResult.
   */
  public CandyGame(GameHost host) {
    this.host = host;
    if (host.getBilling() != null) {
      this.host.getBilling().setListener(this);
    }
  }

  /**
   * Calls the host's consent and banner getters and discards their results, then stores the screen
   * under its name.
   */
  private void addScreen(String name, BaseScreen screen) {
    getHost().getConsentInfo();
    getHost().getBannerRule();
    this.screens.put(name, screen);
  }

  /**
   * Writes the current screen's name with writeUTF, then its own state, to candygamesave.dat,
   * replacing the file; loadSave reads the same layout back. Errors are printed and not rethrown.
   */
  private void saveLocal() {
    if (this.currentScreen != null) {
      try {
        FileHandle file = Gdx.files.local("candygamesave.dat");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeUTF(this.currentScreen.getScreenName());
        SaveUtils.log("save game=" + this.currentScreen.getScreenName());
        this.currentScreen.write(dos);
        file.writeBytes(baos.toByteArray(), false);
        dos.close();
      } catch (Throwable t) {
        t.printStackTrace();
      }
    }
  }

  // Counts down the debug timer and, once it runs out, sends a support mail
  private void sendDebugInfo(float deltaTime) {
    // This fires once, when debugTimer goes from positive to below zero. A value that lands exactly
    // on 0 never fires.
    if (debugTimer > 0) {
      debugTimer -= deltaTime;
      if (debugTimer < 0) {
        // Release builds send a support mail only from the game screen. Other builds first save to
        // external storage and take a screenshot, then attach the state text and the screenshot
        // path.
        if (AdManager.isRelease()) {
          if (this.currentScreen instanceof GameState) {
            this.getHost().sendEmail(null, "Support ", null, null);
          }
        } else {
          this.saveExternal();
          String file = ScreenshotUtil.saveScreenshot(this.getHost());
          SaveUtils.log("sendDebugInfo=" + file);
          if (this.currentScreen instanceof GameState) {
            GameState state = (GameState) this.currentScreen;
            this.getHost().sendEmail(null, null, state.describeState(), file);
          }
        }
      }
    }
  }

  /**
   * Called at the end of each drawn frame, after the batch has ended.
   */
  private void applyPendingScreen() {
    // Disposes the overlay of the screen left by an earlier switch once it is no longer current.
    // This happens on the drawn frame after the switch, not during it.
    if (this.previousScreen != null && this.previousScreen != this.currentScreen) {
      this.previousScreen.disposeOverlay();
      this.previousScreen = null;
    }
    if (this.nextScreen != null) {
      if (this.currentScreen != null) {
        this.currentScreen.pause();
      }
      // Detaches input so that no events reach either screen during the switch.
      Gdx.input.setInputProcessor(null);
      this.previousScreen = this.currentScreen;
      this.currentScreen = this.nextScreen;
      this.currentScreen.reset();
      // The game screen must be registered under "game". Switching to any other screen clears its
      // restored flag and calls playMusic(true); entering it calls playMusic(false).
      GameState gameScreen = (GameState) this.screens.get("game");
      if (this.nextScreen != gameScreen) {
        gameScreen.setRestored(false);
        this.soundManager.playMusic(true);
      } else {
        this.soundManager.playMusic(false);
      }
      // nextScreen is cleared before resume, so a showScreen call made from resume is kept for the
      // next frame.
      this.nextScreen = null;
      this.currentScreen.resume();
    }
  }

  /**
   * A missing file is a no-op; exceptions are printed and not rethrown.
   */
  private void deleteLocalSave() {
    try {
      FileHandle file = Gdx.files.local("candygamesave.dat");
      if (file.exists()) {
        file.delete();
      }
    } catch (Exception exc) {
      exc.printStackTrace();
    }
  }

  /**
   * Debug-only counterpart of saveLocal that writes the same layout to external storage as
   * candygemssave.dat; release builds return at once.
   */
  private void saveExternal() {
    if (AdManager.isRelease()) {
      return;
    }
    if (this.currentScreen != null) {
      try {
        FileHandle file = Gdx.files.external("candygemssave.dat");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeUTF(this.currentScreen.getScreenName());
        SaveUtils.log("save game=" + this.currentScreen.getScreenName());
        this.currentScreen.write(dos);
        file.writeBytes(baos.toByteArray(), false);
        dos.close();
      } catch (Throwable t) {
        t.printStackTrace();
      }
    }
  }

  public static void exitGame() {
    Gdx.app.exit();
  }

  /**
   * Registers the three screens by name with no current screen. A successful restore requests the
   * saved screen, otherwise the menu is requested. Either way the switch happens on the first
   * drawn frame.
   */
  private void initScreens() {
    this.screens = new HashMap();
    this.addScreen("game", new GameState(this, "game"));
    this.addScreen("menu", new MainMenuScreen(this, "menu"));
    this.addScreen("map", new LevelSelectScreen(this, "map"));
    this.currentScreen = null;
    if (!this.loadSave()) {
      this.showScreen("menu");
    }
  }

  /**
   * Shows the screen named in the local save and restores its state, then deletes the file so the
   * save is applied once. Any read failure returns false and leaves the file in place; a screen
   * name that is not in the map returns false.
   */
  private boolean loadSave() {
    boolean restored = false;

    try {
      FileHandle file = Gdx.files.local("candygamesave.dat");
      if (file.exists()) {
        ByteArrayInputStream bais = new ByteArrayInputStream(file.readBytes());
        DataInputStream dis = new DataInputStream(bais);
        String screenName = dis.readUTF();
        BaseScreen screen = (BaseScreen) this.screens.get(screenName);
        // An unknown name skips reading, but showScreen and the delete still run, so the file is
        // removed anyway.
        if (screen != null) {
          screen.read(dis);
        }
        dis.close();
        // Only records the request. If the saved screen is already current, as after pause then
        // resume, showScreen leaves nothing pending, so the screen is not reset and keeps the
        // state just read.
        this.showScreen(screenName);
        restored = screen != null;
        this.deleteLocalSave();
      }
    } catch (Throwable t) {
      t.printStackTrace();
    }

    return restored;
  }

  @Override
  public float getBannerHeight() {
    // Converts the host's banner height, truncated to int, from screen pixels to world units.
    return toWorldUnits((int) this.host.getBannerPixelHeight());
  }

  @Override
  public SoundManager getSoundManager() {
    return this.soundManager;
  }

  @Override
  public void create() {
    // 128 FPS slots; with counts at zero, getAverageFps returns -1 until a frame is drawn.
    this.fpsSamples = new int[128];
    this.frameCount = 0;
    this.frameIndex = 0;
    this.camera = new OrthographicCamera();
    this.batch = new SpriteBatch();
    GameData.init();
    Platform.init();
    Economy.init();
    this.campaign = new CampaignProgress();
    this.textBundle = TextBundle.getInstance(this);
    this.assets = new GameAssets();
    // Lets the tween engine animate SceneNode values through SceneNodeAccessor; this is needed
    // before any tween targets a scene node.
    Tween.registerAccessor(SceneNode.class, new SceneNodeAccessor());
    this.tweenManager = new TweenManager();
    this.soundManager = new SoundManager(this);
    // Font 0 and string 20 make up the loading label that drawOverlay draws. Texture region 0 is
    // the background that render draws behind every screen.
    this.assets.loadFont(0);
    this.label = new Label(this.assets.getFont(0));
    this.label.setText(this.textBundle.getString(20));
    this.assets.loadTexture(0, BaseScreen.getBackgroundPath(BaseScreen.getBackgroundIndex()));
    this.assets.loadTextureRegion(0, 0);
    this.label.setScale(1.6f, 1.6f);
    this.label.setAlignment(18);
    this.label.setTextColor(Color.WHITE);
    this.initScreens();
    // Starts the idle clock at launch.
    this.lastTouchTime = System.currentTimeMillis();
  }

  @Override
  public float getWorldWidth() {
    return worldWidth;
  }

  @Override
  public void dispose() {
    this.batch.dispose();
    this.assets.dispose();
  }

  @Override
  public TweenManager getTweenManager() {
    return this.tweenManager;
  }

  @Override
  public OrthographicCamera getCamera() {
    return this.camera;
  }

  @Override
  public void setPromptPending(boolean pending) {
    this.promptPending = pending;
  }

  @Override
  public GameHost getHost() {
    return this.host;
  }

  @Override
  public boolean isLandscape() {
    return this.getWorldWidth() > this.getWorldHeight();
  }

  @Override
  public CampaignProgress getCampaign() {
    return this.campaign;
  }

  @Override
  public StringResources getStrings() {
    return this.textBundle;
  }

  @Override
  public boolean isPromptPending() {
    return this.promptPending;
  }

  /**
   * Returns the integer mean of the valid samples, or -1 when there are none. Example: samples 60,
   * 58 and 59 give 177 / 3 = 59, which is then cached until render clears it.
   */
  @Override
  public int getAverageFps() {
    if (this.fpsSamples != null && this.frameCount > 0 && this.frameCount < this.fpsSamples.length) {
      if (this.cachedAverageFps > 0) {
        return this.cachedAverageFps;
      }

      int sum = 0;

      for (int i = 0; i < this.frameCount; ++i) {
        sum += this.fpsSamples[i];
      }

      return this.cachedAverageFps = sum / this.frameCount;
    } else {
      return -1;
    }
  }

  @Override
  public AssetProvider getAssets() {
    return this.assets;
  }

  /**
   * Centres the label horizontally. On the main menu it sits at three quarters of the world
   * height, elsewhere at half. With height 1920 that is y 1440 on the menu and 960 elsewhere; with
   * the y-down camera, three quarters is toward the bottom.
   */
  @Override
  public void drawOverlay(Camera camera, SpriteBatch batch, float deltaTime) {
    SceneNode loadingLabel = this.label;
    if (loadingLabel != null) {
      boolean onMenu = this.currentScreen instanceof MainMenuScreen;
      loadingLabel.setPosition(this.getWorldWidth() / 2.0F,
              (onMenu
                      ? this.getWorldHeight() * 3.0F
                      : this.getWorldHeight()) / (onMenu ? 4.0F : 2.0F));
      if (this.getBatch() != null) {
        this.label.drawWidget(camera, batch, deltaTime, null, 0, 0);
      }
    }
  }

  @Override
  public SpriteBatch getBatch() {
    return this.batch;
  }

  @Override
  public float getWorldHeight() {
    return worldHeight;
  }

  @Override
  public void render() {
    // Clears the cached FPS average so the first call this frame recomputes it.
    this.cachedAverageFps = 0;
    boolean touched;
    if (Gdx.input.justTouched()) {
      touched = true;
      this.getHost().setActive(true);
      this.lastTouchTime = System.currentTimeMillis();
    } else {
      touched = false;
    }
    // After 120000 ms without a touch the host is told it is inactive and the clock restarts, so
    // the report repeats every two idle minutes. Math.abs also covers a clock set backwards.
    if (Math.abs(System.currentTimeMillis() - this.lastTouchTime) > 120000) {
      this.getHost().setActive(false);
      this.lastTouchTime = System.currentTimeMillis();
    }

    float deltaTime = Gdx.graphics.getDeltaTime();
    this.tweenManager.update(deltaTime);
    // A skippable current screen is not drawn or advanced on frames without a fresh touch. Pending
    // switches and the debug timer also wait on those frames, but tweens still update.
    if (touched || this.currentScreen == null || !this.currentScreen.isSkippable()) {
      Gdx.gl.glClearColor(1.0F, 1.0F, 1.0F, 1.0F);
      Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

      this.batch.setProjectionMatrix(this.camera.combined);
      Widget.drawCount = 0;
      this.batch.begin();
      int renderCallsBefore = this.batch.renderCalls;

      // The background is drawn first, fitted to the world size, so the screen draws over it.
      GameState.drawFittedRegion(this.batch, this.assets.getTextureRegion(0), this.getWorldWidth(), this.getWorldHeight());
      if (this.currentScreen != null) {
        // Sound counts are reset before the screen renders, and sounds queued during its render
        // are played after it.
        this.soundManager.resetCounts();
        this.currentScreen.render(deltaTime);
        this.soundManager.playQueued();
      }
      this.batch.end();

      // Stores this frame's FPS in the ring buffer. frameIndex wraps from 128 to 0 and frameCount
      // stops at 127; an out-of-range index resets both counters.
      if (this.fpsSamples != null && this.frameIndex >= 0 && this.frameIndex < this.fpsSamples.length) {
        this.fpsSamples[this.frameIndex] = Gdx.graphics.getFramesPerSecond();
        ++this.frameIndex;
        if (this.frameCount < this.fpsSamples.length - 1) {
          ++this.frameCount;
        }
        if (this.frameIndex == this.fpsSamples.length) {
          this.frameIndex = 0;
        }
      } else {
        this.frameIndex = 0;
        this.frameCount = 0;
      }

      // The screen switch runs only after batch.end, so it never happens in the middle of a draw.
      this.applyPendingScreen();
      this.sendDebugInfo(deltaTime);
    }
  }

  /**
   * The shorter side is fixed at 1080 world units. A 1920x1080 window gives 1080 high and
   * 1080*1920/1080 = 1920 wide; a 720x1280 one gives 1080 wide and 1920 high. The camera is y-down
   * because of the true argument.
   */
  @Override
  public void resize(int width, int height) {
    if (width > height) {
      worldHeight = 1080;
      worldWidth = worldHeight * (float) width / (float) height;
    } else {
      worldWidth = 1080;
      worldHeight = worldWidth * (float) height / (float) width;
    }
    this.camera.setToOrtho(true, worldWidth, worldHeight);
  }

  /**
   * Reapplies the save written by pause. A screen that is already current is not reset (see
   * loadSave).
   */
  @Override
  public void resume() {
    SaveUtils.log(".resume");
    this.loadSave();
  }

  /**
   * Saves the current screen so that resume, or the next launch through initScreens, can restore
   * it.
   */
  @Override
  public void pause() {
    SaveUtils.log(".pause");
    this.saveLocal();
  }

  /**
   * Records the named screen for applyPendingScreen. An unknown name, or the screen that is
   * already current, leaves nothing pending. A second call before the frame ends replaces the
   * first.
   */
  @Override
  public void showScreen(String screenName) {
    if (this.screens != null && this.screens.containsKey(screenName)) {
      this.nextScreen = (BaseScreen) this.screens.get(screenName);
      if (this.currentScreen != this.nextScreen) {
        return;
      }
    }

    this.nextScreen = null;
  }

  /**
   * Scales pixels by world height over display height. For example, 150 px on a 960-pixel display
   * with world height 1920 gives 300. A zero display height returns the pixels unchanged.
   */
  public float toWorldUnits(int nPixels) {
    int displayHeight = Gdx.graphics.getHeight();
    if (displayHeight > 0) {
      return (float) nPixels * this.getWorldHeight() / (float) displayHeight;
    } else {
      return (float) nPixels;
    }
  }

  /**
   * Queues sound 20 for statuses 3 to 6, the same codes BillingResultListener treats as a
   * purchase. A result that arrives before create, with no sound manager yet, is dropped.
   */
  @Override
  public void onResult(int status, Object result) {
    if (status == 3 || status == 4 || status == 5 || status == 6) {
      if (this.soundManager != null) {
        this.soundManager.queueSound(20);
      }
    }
  }
}
