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
     * Frame flags, set and tested bitwise.
     **/
    private int frameIndex;

    private int frameCount;

    private GameContext gameContext;
    /**
     * Integer origin, reset to -1. It is separate from the float origin that drawSprite receives.
     */
    private int originX3;
    private int originY3;

    private int alpha;

    private boolean flipped;

    private AnimationHolder regionTexture;

    // The draw slot this sprite renders in.
    private int zIndex;

    // Tint flags, set and tested bitwise.
    private int tint;

    public SpriteActor(GameContext ctx) {
        gameContext = ctx;
        reset();
    }

    /**
     * Adds the given flags to the frame flags.
     *
     * @param f the flags to add
     */
    public void addFrame(int f) {
        // Flags accumulate. Only setFrame, through reset or copyFrom, clears them.
        frameIndex |= f;
    }

    /**
     * The label is not stored; only the frame flags change.
     */
    private void setFrame(int frame, String label) {
        frameIndex = frame;
    }

    @Override
    protected int getDrawSlot() {
        // reset and copyFrom set zIndex to 1, so the sprite draws in slot 1 unless setZ changes
        // it.
        return getZIndex();
    }

    /**
     * @see #setFlipped(boolean)
     */
    public boolean isFlipped() {
        return flipped;
    }

    /**
     * Selects the cell-icon drawing path instead of the scaled region draw.
     *
     * @param newValue true for the cell-icon path
     */
    public void setFlipped(boolean newValue) {
        flipped = newValue;
    }

    /**
     * Returns the frame flags.
     **/
    public int getFrameIndex() {
        return frameIndex;
    }

    public void setAlpha(int alphas) {
        this.alpha = alphas;
    }

    public int getAlpha() {
        return alpha;
    }

    public int getRegionIndex() {
        return regionIndex;
    }

    public int getOriginX3() {
        return originX3;
    }

    public int getOriginY3() {
        return originY3;
    }

    /**
     * @return null or the AnimationHolder that selects the frame drawn
     */
    public AnimationHolder getRegionTexture() {
        return regionTexture;
    }

    /**
     * The draw slot this sprite renders in.
     */
    public int getZIndex() {
        return zIndex;
    }

    /**
     * The tint flags.
     */
    public int getTint() {
        return tint;
    }

    public int getFrameCount() {
        return frameCount;
    }

    @Override
    protected void drawSprite(AssetProvider texture, SpriteBatch batch, float x, float y, float layer, float scaleX, float scaleY, Color color, float angle, float originX, float originY, float anim) {
        // An animation takes precedence over regionIndex. A negative animation frame, or the
        // regionIndex of -1 set by reset, draws nothing.
        TextureAtlas.AtlasRegion region = null;
        int regionIndex;
        if (getRegionTexture() != null) {
            int animation = getRegionTexture().getCycle().frameAt(anim);
            if (animation >= 0) region = texture.getRegion(animation);
        } else if (getRegionIndex() >= 0) {
            regionIndex = getRegionIndex();
            region = texture.getRegion(regionIndex);
        }

        if (region != null) {
            // The cell-icon path is not given originX and originY.
            if (isFlipped()) {
                GameState.drawTileRegion(batch, region, x, y, scaleX, scaleY, color, angle, gameContext);
            } else {
                BaseScreen.drawRegionScaled(batch, region, x, y, originX, originY, scaleX, scaleY, color, angle);
            }
        }
    }

    /**
     * Tests the frame flags.
     *
     * @param index the flags to test
     * @return true if any of them is set
     */
    public boolean hasFrame(int index) {
        // Flags 0b0101 tested with 0b0100 give true; testing 0 always gives false.
        return (index & frameIndex) != 0;
    }

    /**
     * Returns true if any of the given tint flags is set.
     *
     * @param tint the flags to test
     */
    public boolean hasTint(int tint) {
        return (tint & this.tint) != 0;
    }

    /**
     * The animation holder is not copied, and the copy is always hidden at slot 1. desc only
     * reaches setFrame, which ignores it.
     */
    public void copyFrom(SpriteActor rhs, String desc) {
        setOrigin(rhs.getOriginX3(), rhs.getOriginY3());
        setRegionIndex(rhs.getRegionIndex());
        setFrame(rhs.getFrameIndex(), "copy " + desc);
        setFrameCount(rhs.getFrameCount());
        setTint(rhs.getTint());
        setVisible(false);
        setFlipped(rhs.isFlipped());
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
        setOrigin(-1, -1);
        setFlipped(false);
        setRegionIndex(-1);
        setFrame(0, null);
        setTint(0);
        setFrameCount(0);
        setRegion(null, 0);
        setZ(1);
        setAlpha(0);
    }

    public void setZ(int i) {
        this.zIndex = i;

    }

    public void setTint(int tint2) {
        this.tint = tint2;
    }

    public void addTint(int tint) {
        this.tint |= tint;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    @Override
    protected void onReset() {
        // Logs only when the flags equal exactly 64; with any other flag also set, it does not
        // log.
        if (getFrameIndex() == 64 || getFrameIndex() == 64) {
            SaveUtils.log("start line");
        }
    }

    public void setRegionIndex(int regionIndex) {
        this.regionIndex = regionIndex;
    }


    public void setOrigin(int originX3, int originY3) {
        this.originX3 = originX3;
        this.originY3 = originY3;
    }

    public void setRegion(AnimationHolder region, float initialTime) {
        regionTexture = region;
        if (region != null) {
            // The cycle time goes back to 0 before the initial time is set, so a reused holder
            // restarts.
            region.getCycle().setElapsed(0);
            regionTexture.getCycle().setStartTime(initialTime);
        }
    }
}
