package com.alvaza.puzzle.android;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.game.CandyGame;
import app.ui.GroupWidget;
import app.ui.IconWidget;
import app.ui.Label;
import app.ui.Widget;
import app.ui.dialog.BaseScreen;
import game.board.CampaignProgress;
import game.board.GameBoard;

/**
 * Runs the game as the device would: AndroidLauncher built by Robolectric, the GL thread's part
 * (surface, frames) done on the test thread, touches sent to the game view as MotionEvents.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class GameRun {
    protected static final int WIDTH = 720, HEIGHT = 1280;
    protected ActivityController<AndroidLauncher> controller;
    protected AndroidLauncher launcher;
    protected CandyGame game;
    private AndroidGraphics graphics;
    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
            (p, m, a) -> m.getName().equals("glGetString") ? "OpenGL ES 2.0"
                    : m.getReturnType() == int.class ? (Object) 0 : m.getReturnType() == boolean.class ? (Object) false : null);
    private long clock;

    @Before
    public void launch() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        launcher = controller.get();
        game = (CandyGame) launcher.getApplicationListener();
        graphics = (AndroidGraphics) launcher.getGraphics();
        graphics.onSurfaceCreated(gl, new EGLConfig() { });
        graphics.onSurfaceChanged(gl, WIDTH, HEIGHT);
    }

    /** Ends the activity; libGDX waits for a frame while it pauses and destroys, so one is drawn meanwhile. */
    @After
    public void close() throws InterruptedException {
        if (launcher == null) return;
        Thread drawer = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    graphics.onDrawFrame(gl);
                    Thread.sleep(2);
                } catch (Throwable e) {
                    return;
                }
            }
        });
        drawer.start();
        try {
            controller.pause().stop().destroy();
        } finally {
            drawer.interrupt();
            drawer.join();
            launcher = null;
        }
    }

    protected void frames(int n) {
        for (int i = 0; i < n; i++) graphics.onDrawFrame(gl);
    }

    /** Draws frames until the condition holds; fails after a time limit. */
    protected void until(String what, BooleanSupplier condition) {
        waitFor(what, condition, () -> frames(1));
    }

    /** Like until, but each frame moves the game clock on by a 30th of a second, so timed states pass quickly. */
    protected void fastUntil(String what, BooleanSupplier condition) {
        waitFor(what, condition, this::fastFrame);
    }

    /** Runs the step until the condition holds; the time limit is generous, for a slow two-core machine. */
    private static void waitFor(String what, BooleanSupplier condition, Runnable step) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            step.run();
        }
    }

    /** Lets this many seconds of game time pass (30 frames a second). */
    protected void elapse(float seconds) {
        for (int i = 0; i < seconds * 30; i++) fastFrame();
    }

    private void fastFrame() {
        try {
            Field last = AndroidGraphics.class.getDeclaredField("lastFrameTime");
            last.setAccessible(true);
            last.setLong(graphics, System.nanoTime() - 33_333_333L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        frames(1);
    }

    /** Waits, drawing no frame, for what libGDX's own thread finishes (the pause that writes the save). */
    protected void waitWithoutFrames(String what, BooleanSupplier done) {
        waitFor(what, done, () -> {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
    }

    protected BaseScreen screen() {
        return (BaseScreen) field(game, "currentScreen");
    }

    protected void showing(String name) {
        until("screen " + name, () -> screen() != null && name.equals(screen().getScreenName()) && screen().isLoaded());
        frames(2);
    }

    private void touch(int action, float worldX, float worldY) {
        long now = clock += 40;
        View view = graphics.getView();
        MotionEvent e = MotionEvent.obtain(now, now, action, worldX * WIDTH / game.getWorldWidth(),
                worldY * HEIGHT / game.getWorldHeight(), 0);
        view.dispatchTouchEvent(e);
        e.recycle();
        frames(1);
    }

    /** A tap at world coordinates (y down, as the game's camera). */
    protected void tap(float worldX, float worldY) {
        touch(MotionEvent.ACTION_DOWN, worldX, worldY);
        touch(MotionEvent.ACTION_UP, worldX, worldY);
        frames(3);
    }

    protected void tap(Widget widget) {
        float[] c = centre(widget);
        tap(c[0], c[1]);
    }

    /** A drag from one point to another in world coordinates, in small steps. */
    protected void drag(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 4; i++) touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4);
        touch(MotionEvent.ACTION_UP, x1, y1);
        frames(3);
    }

    protected void back() {
        View view = graphics.getView();
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frames(3);
    }

    // ---- finding what is on screen ----

    /** Whether a dialog or message is up over the screen. */
    protected boolean dialogUp() {
        GroupWidget overlay = (GroupWidget) field(screen(), "overlay");
        return overlay != null && overlay.hasChildren();
    }

    /** The widget groups of the current screen, dialogs first. */
    protected List<GroupWidget> roots() {
        List<GroupWidget> roots = new ArrayList<>();
        Object overlay = field(screen(), "overlay");
        if (overlay != null) roots.add((GroupWidget) overlay);
        for (Class<?> c = screen().getClass(); c != BaseScreen.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (GroupWidget.class.isAssignableFrom(f.getType())) {
                    Object g = field(screen(), f.getName());
                    if (g != null && !roots.contains(g)) roots.add((GroupWidget) g);
                }
            }
        }
        return roots;
    }

    protected Widget find(Predicate<Widget> test) {
        for (GroupWidget root : roots()) {
            Widget w = find(root, test);
            if (w != null) return w;
        }
        return null;
    }

    private static Widget find(Widget w, Predicate<Widget> test) {
        if (w instanceof GroupWidget) {
            com.badlogic.gdx.utils.Array<?> children = (com.badlogic.gdx.utils.Array<?>) field(w, "children");
            for (int i = children.size - 1; i >= 0; i--) {
                Widget found = find((Widget) children.get(i), test);
                if (found != null) return found;
            }
        }
        return test.test(w) ? w : null;
    }

    /** The label showing this text (exactly). */
    protected Widget label(String text) {
        return find(w -> w instanceof Label && text.equals(field(w, "text").toString()));
    }

    protected String text(Widget label) {
        return field(label, "text").toString();
    }

    /** The icon widget whose icon currently shows the given asset region. */
    protected Widget icon(int regionId) {
        return find(w -> shows(w, regionId));
    }

    /** Whether the widget is an icon widget showing the given asset region. */
    protected boolean shows(Widget w, int regionId) {
        try {
            return w instanceof IconWidget && field(w, "icon") != null
                    && drawnRegion((app.graphics.Drawable) field(w, "icon")) == game.getAssets().getRegion(regionId);
        } catch (IllegalStateException e) {
            return false; // a nine-patch frame, drawn by other calls
        }
    }

    /** How many icon widgets on screen show the given asset region. */
    protected int icons(int regionId) {
        int[] n = {0};
        find(w -> {
            if (shows(w, regionId)) n[0]++;
            return false;
        });
        return n[0];
    }

    private SpriteBatch recorder;
    private TextureRegion lastDrawn;

    private TextureRegion drawnRegion(app.graphics.Drawable drawable) {
        if (recorder == null) {
            recorder = new SpriteBatch(1) {
                @Override
                public void draw(TextureRegion region, float x, float y, float width, float height) {
                    lastDrawn = region;
                }
            };
        }
        lastDrawn = null;
        drawable.draw(recorder, 0, 0, 1, 1);
        return lastDrawn;
    }

    /** The widget's centre on screen in world coordinates, adding up its groups' positions. */
    protected float[] centre(Widget widget) {
        float x = widget.computeX() + widget.getWidth() / 2, y = widget.computeY() + widget.getHeight() / 2;
        for (GroupWidget root : roots()) {
            if (root == widget || find(root, w -> w == widget) != null) {
                for (GroupWidget g = root.findParentOf(widget); g != null; g = root.findParentOf(g)) {
                    x += g.computeX();
                    y += g.computeY();
                    if (g == root) break;
                }
                return new float[] {x, y};
            }
        }
        throw new AssertionError("widget not on screen");
    }

    // ---- reaching a level and its cells ----

    protected String string(int id) {
        return game.getStrings().getString(id);
    }

    /** From the menu, its Start button to the map. */
    protected void openMap() {
        showing("menu");
        tap(label(string(23)));
        showing("map");
    }

    /** The button of level n (1-based) on the map. */
    protected Widget level(int n) {
        return find(w -> w.getId() == n - 1 && shows(w, 95));
    }

    /** From the menu: Start, then the level's button on the map (unlocked first in the save), then the game. */
    protected void openLevel(int number) {
        showing("menu");
        app.data.GameData.getInstance().unlockLevel(String.format("t%03d", number));
        CampaignProgress.loadUnlocks();
        openMap();
        tap(level(number));
        showing("game");
    }

    /** In a level, opens the pause menu with the menu button and lets it settle around the button. */
    protected void pauseMenu() {
        tap(icon(123));
        fastUntil("pause menu", () -> icon(132) != null);
        elapse(1);
    }

    /** Opens the level, taps its goals dialog (and a tutorial message) away and waits until the board takes a swap. */
    protected void playLevel(int number) {
        openLevel(number);
        settle();
    }

    /**
     * Draws frames until the board waits for a move (GameState state 2), closing each message dialog once it stands
     * still: by a tap beside it when it closes on release, else by its close button in the top right corner.
     */
    protected void settle() {
        fastUntil("the board waits for a move", () -> {
            GroupWidget overlay = (GroupWidget) field(screen(), "overlay");
            if (overlay != null && overlay.hasChildren()) {
                Widget top = overlay.lastChild();
                if (game.getTweenManager().containsTarget(top)) return false;
                if (top.getReleaseListener() != null) tap(5, 5);
                else tap(top.computeX() + top.getWidth() - 20, top.computeY() + 20);
                return false;
            }
            return (int) field(screen(), "state") == 2;
        });
    }

    /** The board of the level being played. */
    protected GameBoard board() {
        return (GameBoard) field(screen(), "board");
    }

    /** Centre of a board cell in world coordinates, as GameState lays the board out (column, row from the top). */
    protected float[] cellCentre(int col, int row) {
        int size = (int) (float) call(screen(), "getCellSize", game);
        int left = (int) (float) call(screen(), "getBoardX") - board().getWidth() * size / 2;
        int top = (int) (float) call(screen(), "getBoardY") - board().getDepth() * size / 2;
        return new float[] {left + col * size + size / 2f, top + row * size + size / 2f};
    }

    /** Drags from one cell's centre to another's. */
    protected void swap(int col0, int row0, int col1, int row1) {
        float[] a = cellCentre(col0, row0), b = cellCentre(col1, row1);
        drag(a[0], a[1], b[0], b[1]);
    }

    /** Calls a (private) method by name on the object or its class. */
    protected static Object call(Object target, String name, Object... args) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (java.lang.reflect.Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(target, args);
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + name + " in " + target.getClass());
    }

    protected static Object field(Object target, String name) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name + " in " + target.getClass());
    }
}
