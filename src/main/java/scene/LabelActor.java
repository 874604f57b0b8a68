package scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import app.assets.AssetProvider;
import app.game.FontHolder;
import game.board.TextLabel;

/**
 * Draws a text label.
 */
public class LabelActor extends BaseActor {

    private TextLabel label;
    private boolean ignoreOffset;

    public LabelActor(FontHolder fontHolder) {
        this.label = new TextLabel(fontHolder);
    }

    @Override
    protected int getDrawSlot() {
        return 1;
    }

    @Override
    public float getOffsetX() {
        // With ignoreOffset set, the group's offset is dropped and the label draws at its own
        // position.
        if (isIgnoringOffset()) {
            return 0;
        }
        return super.getOffsetX();
    }

    @Override
    public float getOffsetY() {
        if (isIgnoringOffset()) {
            return 0;
        }
        return super.getOffsetY();
    }

    @Override
    protected void drawSprite(AssetProvider assets, SpriteBatch batch, float x, float y, float layer, float scaleX, float scaleY, Color color, float rotation, float originX, float originY, float anim) {
        Color childColor = getColor();
        // Keeps the actor's RGB and takes only the alpha from color.
        childColor.a = color.a;
        label.draw(assets, batch, x, y, childColor);
    }

    /**
     * @param string       the text to show
     * @param offsetX      the offset to apply
     * @param offsetY      the offset
     * @param ignoreOffset true to ignore the actor's offset
     */
    public void configure(String string, float offsetX, float offsetY, boolean ignoreOffset) {
        // The offset is stored on the label, not the actor, so it adds to the group offset.
        label.setOffset(offsetX, offsetY);
        label.setText(string);
        setVisible(false);
        setIgnoreOffset(ignoreOffset);
    }

    public boolean isIgnoringOffset() {
        return ignoreOffset;
    }

    public void setIgnoreOffset(boolean ignoreOffset) {
        this.ignoreOffset = ignoreOffset;
    }
}
