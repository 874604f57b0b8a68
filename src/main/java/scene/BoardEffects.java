package scene;

import aurelienribon.tweenengine.TweenManager;
import app.game.GameContext;
import app.game.Renderable;
import app.ui.dialog.GameState;
import game.board.AnimationHolder;
import game.board.EffectPainter;
import game.board.GameBoard;

/**
 * The board's effect layer. During a resolve the board records per cell what happened there (add:
 * effect bits, mark: cause of the hit, queue: the removed tile and the cell that struck it, each
 * with its delay in board ticks); animate then plays a cell's record as pooled sprites and
 * consumes it.
 */
public class BoardEffects extends TransformActor {

    /**
     * Seconds per board tick of delay; GameState's clearing time adds the same per tick.
     */
    private static final float TICK = 0.05f;
    private static final int STRIKES = 8 | 16 | 32 | 64 | 128 | 0x10000 | 0x20000;

    private final GameContext game;
    private final SpriteActor[][] items;

    public BoardEffects(GameContext game, int width, int height) {
        this.game = game;
        items = new SpriteActor[width][height];
        for (int x = 0; x < width; ++x) {
            for (int y = 0; y < height; ++y) {
                items[x][y] = new SpriteActor(game);
            }
        }
    }

    @Override
    public Renderable createEffect() {
        return new SpriteActor(game);
    }

    @Override
    public void resetEffect(Renderable effect) {
        ((SpriteActor) effect).reset();
    }

    private SpriteActor at(int x, int y) {
        return x >= 0 && y >= 0 && x < items.length && y < items[x].length ? items[x][y] : null;
    }

    public void add(int x, int y, int type, int delay) {
        SpriteActor item = at(x, y);
        if (item != null) {
            item.addEffectBits(type);
            item.setDelay(Math.max(item.getDelay(), delay));
        }
    }

    public void mark(int x, int y, int mark) {
        SpriteActor item = at(x, y);
        if (item != null) item.addMark(mark);
    }

    public void queue(int x, int y, int type, int variant, int delay, int targetX, int targetY) {
        SpriteActor item = at(x, y);
        if (item == null) return;
        item.setDelay(Math.max(item.getDelay(), delay));
        // A cell queued again once its tile is gone keeps the tile it had.
        if (type > 0) {
            item.setRegionIndex(GameState.getTileIndex(type, variant, true));
            item.setTarget(targetX, targetY);
        }
    }

    /**
     * Forgets every record; effects already playing go on.
     */
    public void clear() {
        for (int x = 0; x < items.length; ++x) {
            for (int y = 0; y < items[x].length; ++y) {
                items[x][y].reset();
            }
        }
    }

    /**
     * The cell's record, or null when nothing waits to be played there.
     */
    public SpriteActor getItem(int x, int y) {
        SpriteActor item = at(x, y);
        return item != null && (item.getEffectBits() != 0 || item.getRegionIndex() >= 0) ? item : null;
    }

    public void reset() {
        removeFinished();
    }

    /**
     * count: the largest delay waiting, in ticks; slow: a strike or bomb is among them.
     */
    public void collectStats(AnimStats stats) {
        for (int x = 0; x < items.length; ++x) {
            for (int y = 0; y < items[x].length; ++y) {
                if (getItem(x, y) == null) continue;
                stats.count = Math.max(stats.count, items[x][y].getDelay());
                stats.slow |= items[x][y].hasEffectBit(STRIKES);
            }
        }
    }

    public void animate(TweenManager actions, GameBoard board, GameState screen, int x, int y,
                        float tileX, float tileY, float size, float timing, int offset) {
        SpriteActor item = getItem(x, y);
        if (item == null) return;
        float delay = item.getDelay() * TICK;
        int region = item.getRegionIndex();
        // Plain, column and row striped tiles of the six colours (GameState.getTileIndex).
        int colour = region >= 0 && region < 6 ? region : region >= 7 && region <= 18 ? (region - 7) % 6 : -1;

        if (region >= 0 && item.getTargetX() >= 0 && item.hasMark(0x20)) {
            // Struck by a colour bomb: the tile flies to the bomb.
            EffectPainter.flyToCell(actions, sprite(region), tileX, tileY, size, size, timing,
                    item.getTargetX(), item.getTargetY(), delay);
        } else if (colour >= 0) {
            // A coloured tile bursts through its colour's five frames.
            SpriteActor burst = sprite(-1);
            burst.setAnimation(new AnimationHolder(null, timing / 5, 5, 33 + 5 * colour), delay);
            EffectPainter.drawBurst(actions, burst, tileX, tileY, size, timing, delay);
            // The tile itself stays in place until its burst starts.
            if (delay > 0) EffectPainter.drawBurst(actions, sprite(region), tileX, tileY, size, delay, 0);
        } else if (region >= 0) {
            EffectPainter.drawFadeOut(actions, sprite(region), tileX, tileY, size, timing, delay);
        }
        if (item.hasEffectBit(8 | 128 | 0x20000)) beam(actions, 64, tileX, tileY, size, x, 0, x, board.getDepth() - 1, delay);
        if (item.hasEffectBit(16 | 64 | 0x10000)) beam(actions, 63, tileX, tileY, size, 0, y, board.getWidth() - 1, y, delay);
        if (item.hasEffectBit(32 | 0x2000)) EffectPainter.drawStarBurst(actions, sprite(25), tileX, tileY, size, timing, delay);
        if (item.hasEffectBit(2)) EffectPainter.drawFadeOut(actions, sprite(19), tileX, tileY, size, timing, delay);
        if (item.hasEffectBit(4)) EffectPainter.drawPulseBlue(actions, sprite(19), tileX, tileY, size, timing, delay);
        if (item.hasEffectBit(0x400)) EffectPainter.drawFadeOut(actions, sprite(20), tileX, tileY, size, timing, delay);
        if (item.hasEffectBit(0x1000)) EffectPainter.drawFadeOut(actions, sprite(21), tileX, tileY, size, timing, delay);
        if (item.hasEffectBit(2048)) EffectPainter.drawStarBurst(actions, sprite(28), tileX, tileY, size, timing, delay);
        item.reset();
    }

    /**
     * Two fireballs from the cell to both ends of its row or column.
     */
    private void beam(TweenManager actions, int region, float tileX, float tileY, float size,
                      int x1, int y1, int x2, int y2, float delay) {
        EffectPainter.flyToCell(actions, sprite(region), tileX, tileY, size, size, 0.5f, x1, y1, delay);
        EffectPainter.flyToCell(actions, sprite(region), tileX, tileY, size, size, 0.5f, x2, y2, delay);
    }

    private SpriteActor sprite(int region) {
        SpriteActor s = (SpriteActor) obtainEffect();
        s.setRegionIndex(region);
        s.setCellSized(true);
        s.setZ(0);
        addEffect(s);
        return s;
    }
}
