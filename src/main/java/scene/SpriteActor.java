package scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import app.assets.AssetProvider;
import app.game.GameContext;
import app.game.SaveUtils;
import app.ui.dialog.BaseScreen;
import app.ui.dialog.GameState;
import game.board.AnimationHolder;

/**
 * A reusable sprite that draws either a fixed atlas region or the current frame of an animation.
 */
public class SpriteActor extends BaseActor {

    /**
     * The region index
     **/
    private int regionIndex;

    /**
     * Effect bits, set and tested bitwise.
     **/
    private int effectBits;

    private int delay;

    private GameContext gameContext;
    /**
     * The cell the removed tile flies to, reset to -1. It is separate from the float origin that
     * drawSprite receives.
     */
    private int targetX;
    private int targetY;

    private int alpha;

    private boolean cellSized;

    private AnimationHolder animation;

    // The draw slot this sprite renders in.
    private int zIndex;

    // Marks of what hit the cell, set and tested bitwise.
    private int mark;

    public SpriteActor(GameContext ctx) {
        gameContext = ctx;
        reset();
    }

    /**
     * Adds the given flags to the effect bits.
     *
     * @param f the flags to add
     */
    public void addEffectBits(int f) {
        // Flags accumulate. Only setEffectBits, through reset or copyFrom, clears them.
        effectBits |= f;
    }

    /**
     * The label is not stored; only the effect bits change.
     */
    private void setEffectBits(int bits, String label) {
        effectBits = bits;
    }

    @Override
    protected int getDrawSlot() {
        // reset and copyFrom set zIndex to 1, so the sprite draws in slot 1 unless setZ changes
        // it.
        return getZIndex();
    }

    /**
     * @see #setCellSized(boolean)
     */
    public boolean isCellSized() {
        return cellSized;
    }

    /**
     * Selects the cell-icon drawing path instead of the scaled region draw.
     *
     * @param newValue true for the cell-icon path
     */
    public void setCellSized(boolean newValue) {
        cellSized = newValue;
    }

    /**
     * Returns the effect bits.
     **/
    public int getEffectBits() {
        return effectBits;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getAlpha() {
        return alpha;
    }

    public int getRegionIndex() {
        return regionIndex;
    }

    public int getTargetX() {
        return targetX;
    }

    public int getTargetY() {
        return targetY;
    }

    /**
     * @return null or the AnimationHolder that selects the frame drawn
     */
    public AnimationHolder getAnimation() {
        return animation;
    }

    /**
     * The draw slot this sprite renders in.
     */
    public int getZIndex() {
        return zIndex;
    }

    /**
     * The mark flags.
     */
    public int getMark() {
        return mark;
    }

    public int getDelay() {
        return delay;
    }

    @Override
    protected void drawSprite(AssetProvider assets, SpriteBatch batch, float x, float y, float layer, float scaleX, float scaleY, Color color, float angle, float originX, float originY, float anim) {
        // An animation takes precedence over regionIndex. A negative animation frame, or the
        // regionIndex of -1 set by reset, draws nothing.
        TextureAtlas.AtlasRegion region = null;
        if (getAnimation() != null) {
            int frame = getAnimation().getCycle().frameAt(anim);
            if (frame >= 0) region = assets.getRegion(frame);
        } else if (getRegionIndex() >= 0) {
            region = assets.getRegion(getRegionIndex());
        }

        if (region != null) {
            // The cell-icon path is not given originX and originY.
            if (isCellSized()) {
                GameState.drawTileRegion(batch, region, x, y, scaleX, scaleY, color, angle, gameContext);
            } else {
                BaseScreen.drawRegionScaled(batch, region, x, y, originX, originY, scaleX, scaleY, color, angle);
            }
        }
    }

    /**
     * Tests the effect bits.
     *
     * @param bits the flags to test
     * @return true if any of them is set
     */
    public boolean hasEffectBit(int bits) {
        // Flags 0b0101 tested with 0b0100 give true; testing 0 always gives false.
        return (bits & effectBits) != 0;
    }

    /**
     * Returns true if any of the given mark flags is set.
     *
     * @param mark the flags to test
     */
    public boolean hasMark(int mark) {
        return (mark & this.mark) != 0;
    }

    /**
     * The animation holder is not copied, and the copy is always hidden at slot 1. desc only
     * reaches setEffectBits, which ignores it.
     */
    public void copyFrom(SpriteActor rhs, String desc) {
        setTarget(rhs.getTargetX(), rhs.getTargetY());
        setRegionIndex(rhs.getRegionIndex());
        setEffectBits(rhs.getEffectBits(), "copy " + desc);
        setDelay(rhs.getDelay());
        setMark(rhs.getMark());
        setVisible(false);
        setCellSized(rhs.isCellSized());
        setAlpha(rhs.getAlpha());
        setZ(1);
    }

    /**
     * Restores the default state.
     **/
    public void reset() {
        // The constructor calls this, so every new sprite starts hidden with no region and no
        // animation.
        setVisible(false);
        setTarget(-1, -1);
        setCellSized(false);
        setRegionIndex(-1);
        setEffectBits(0, null);
        setMark(0);
        setDelay(0);
        setAnimation(null, 0);
        setZ(1);
        setAlpha(0);
    }

    public void setZ(int zIndex) {
        this.zIndex = zIndex;

    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public void addMark(int mark) {
        this.mark |= mark;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    @Override
    protected void onReset() {
        // Logs only when the flags equal exactly 64; with any other flag also set, it does not
        // log.
        if (getEffectBits() == 64) {
            SaveUtils.log("start line");
        }
    }

    public void setRegionIndex(int regionIndex) {
        this.regionIndex = regionIndex;
    }


    public void setTarget(int targetX, int targetY) {
        this.targetX = targetX;
        this.targetY = targetY;
    }

    public void setAnimation(AnimationHolder animation, float initialTime) {
        this.animation = animation;
        if (animation != null) {
            // The cycle time goes back to 0 before the initial time is set, so a reused holder
            // restarts.
            animation.getCycle().setElapsed(0);
            this.animation.getCycle().setStartTime(initialTime);
        }
    }
}
