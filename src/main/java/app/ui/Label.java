/*
 * Builds and draws single-line or wrapped text widgets on top of Widget: static factories create a
 * Label through initLabel, attach an optional backdrop from a resource id, nine-patch or drawable,
 * and some of them then size and centre it with applyLayout. Setting text lays the glyphs out once
 * in the BitmapFontCache and turns the resulting bounds into the preferred size, which
 * updatePosition adds to the offsets to get the node size. Drawing places the cached glyphs at the
 * left and top offsets plus textOffsetY, tinted with textColor, after drawWidget has painted the
 * background. Scale setters ignore their arguments, so only highlighting can change the reported
 * scale.
 */
package app.ui;

import app.game.FontHolder;
import app.assets.AssetProvider;
import app.graphics.AnimationDrawable;
import app.graphics.Drawable;
import app.graphics.FrameDrawable;
import app.graphics.ResourceBackdrop;
import app.ui.dialog.GameState;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.StringBuilder;

/**
 * Text widget backed by a glyph cache. Base scale is always 1, and highlighting adds
 * highlightScaleX/Y.
 */
public class Label extends Widget {
    /**
     * Font source given to the constructor; the glyph cache is built from its font.
     */
    private FontHolder skin;
    /**
     * Holds the laid-out glyphs for the current text; it is null after dispose, which makes
     * drawContent skip the text.
     */
    private BitmapFontCache fontCache;
    /**
     * Current text, compared with incoming text so that an unchanged string skips relayout;
     * emptied by dispose.
     */
    private final StringBuilder text = new StringBuilder();
    private Color textColor;
    /**
     * Added to the y position only at draw time, so it moves the glyphs without changing the
     * preferred or node size; the nine-patch factories set it to -6.
     */
    private float textOffsetY;
    private boolean highlighted;

    public Label(FontHolder skin) {
        this.skin = skin;
        textOffsetY = 0;
        textColor = new Color(Color.WHITE);
        // The cache must exist before any text is set, because setText and setWrappedText lay out
        // through it.
        fontCache = new BitmapFontCache(skin.getFont());
        setHighlighted(false);
    }

    /**
     * Uses font type 0 and 30 units of padding on every side; the scale argument goes through
     * setScale, which this class pins to 1.
     */
    public static Label createLabel(AssetProvider assets, String text, float originX, float originY,
                                    int alignment, float scale, int resourceId, Widget.ClickListener listener) {
        Label label = initLabel(assets, text, 0, originX, originY, alignment,
                30, 30, scale, scale, listener);
        // The nine-patch factories pass -1 here, so no resource backdrop is made before they set
        // their own frame.
        if (resourceId >= 0) {
            label.setBackground(new ResourceBackdrop(assets, resourceId));
        }
        // Min width and layout flags must be in place before applyLayout, which reads both to
        // share out spare space.
        label.setMinWidth(500);
        label.setLayoutAlign(18);
        // Example: text 200 wide gives a padded width of 260; against the min width of 500 there
        // are 240 spare, and bit 2 of 18 replaces both horizontal offsets with (500 - 200) / 2 =
        // 150, centring the text.
        label.applyLayout();
        return label;
    }

    /**
     * Reuses createLabel with no resource backdrop, then sets a nine-patch frame for patchType;
     * the -6 text offset moves the glyphs inside that frame without touching the layout.
     */
    public static Label createLabelWithDrawable(AssetProvider assets, String text, float originX, float originY,
                                                int alignment, float scale, int patchType, Widget.ClickListener listener) {
        Label label = createLabel(assets, text, originX, originY, alignment, scale, -1, listener);
        label.setBackground(new ResourceBackdrop(new FrameDrawable(assets.getNinePatch(patchType))));
        label.setTextOffsetY(-6);
        return label;
    }

    /**
     * Like createLabel but with caller-chosen padding; a minWidth of 0 or less leaves the minimum
     * at 0, so the width comes from the padded text alone.
     */
    public static Label createSizedLabel(AssetProvider assets, String text, float originX, float originY,
                                         int alignment, float scale, int resourceId, Widget.ClickListener listener,
                                         float padding, float minWidth) {
        Label label = initLabel(assets, text, 0, originX, originY, alignment,
                padding, padding, scale, scale, listener);
        if (resourceId >= 0) {
            label.setBackground(new ResourceBackdrop(assets, resourceId));
        }
        if (minWidth > 0) {
            label.setMinWidth(minWidth);
        }
        label.setLayoutAlign(18);
        label.applyLayout();
        return label;
    }

    /**
     * Here resourceId selects a nine-patch type, not a backdrop resource: the base label is built
     * with -1 and the frame becomes its background.
     */
    public static Label createSizedLabelWithDrawable(AssetProvider assets, String text, float originX, float originY,
                                                     int alignment, float scale, int resourceId, Widget.ClickListener listener,
                                                     float padding, float minWidth) {
        Label label = createSizedLabel(assets, text, originX, originY, alignment, scale, -1, listener, padding, minWidth);
        label.setBackground(new ResourceBackdrop(new FrameDrawable(assets.getNinePatch(resourceId))));
        label.setTextOffsetY(-6);
        return label;
    }

    /**
     * A null frameDrawable leaves the label without a background; otherwise the frame becomes the
     * primary drawable of a new AnimationDrawable. No click listener is attached.
     */
    public static Label createFramedLabel(AssetProvider assets, String text, int fontType, Color textColor,
                                          float originX, float originY, int alignment, float scaleX, float scaleY, float padding,
                                          Drawable frameDrawable) {
        AnimationDrawable background = null;
        if (frameDrawable != null) {
            background = new AnimationDrawable();
            background.setPrimary(frameDrawable);
        }
        return createStyledLabel(assets, text, fontType, textColor, originX, originY, alignment, padding,
                scaleX, scaleY, background, null);
    }

    /**
     * Passes scale 1 on both axes, which is also what the scale overrides would force.
     */
    public static Label createScaledFramedLabel(AssetProvider assets, String text, int fontType,
                                                Color textColor, float originX, float originY, int alignment, float padding,
                                                Drawable frameDrawable) {
        return createFramedLabel(assets, text, fontType, textColor, originX, originY, alignment, 1, 1, padding, frameDrawable);
    }

    /**
     * Unlike the resource-based factories it never calls applyLayout, so the offsets stay at the
     * given padding on all four sides.
     */
    public static Label createStyledLabel(AssetProvider assets, String text, int fontType, Color textColor,
                                          float originX, float originY, int alignment, float padding, float scaleX, float scaleY,
                                          AnimationDrawable background, Widget.ClickListener listener) {
        Label label = initLabel(assets, text, fontType, originX, originY, alignment, padding, padding, scaleX, scaleY, listener);
        label.setBackground(background);
        label.setTextColor(textColor);
        return label;
    }

    /**
     * Text is set before the offsets so that each offset setter's updatePosition sees the final
     * preferred size; a non-null listener also makes the label interactive.
     */
    private static Label initLabel(AssetProvider assets, String text, int fontType, float originX,
                                   float originY, int alignment, float paddingHorizontal, float paddingVertical,
                                   float scaleX, float scaleY, Widget.ClickListener listener) {
        Label label = new Label(assets.getFont(fontType));
        label.setText(text);
        label.setAlignment(alignment);
        label.setOrigin(originX, originY);
        label.setScale(scaleX, scaleY);
        label.setOffsets(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        label.setClickListener(listener);
        return label;
    }

    /**
     * Ignores the requested value and keeps the base scale at 1.
     */
    @Override
    public void setScaleX(float scaleX) {
        super.setScaleX(1);
    }

    @Override
    public void setScaleY(float scaleY) {
        super.setScaleY(1);
    }

    @Override
    protected float getDragThreshold() {
        return GameState.getMenuButtonSize() / 2;
    }

    /**
     * With the cache gone, drawContent draws no text and hasFontCache reports false; super.dispose
     * drops the background.
     */
    @Override
    public void dispose() {
        super.dispose();
        if (fontCache != null) {
            fontCache = null;
        }
        text.setLength(0);
    }

    @Override
    public float getScaleX() {
        // highlightScaleX counts only while highlighted.
        return super.getScaleX() + (isHighlighted() ? highlightScaleX : 0);
    }

    @Override
    public float getScaleY() {
        return super.getScaleY() + (isHighlighted() ? highlightScaleY : 0);
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public boolean hasFontCache() {
        return fontCache != null;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * Unchanged text returns early, so repeated calls do no glyph layout. A libGDX StringBuilder
     * is compared with equals; any other sequence is compared character by character after null
     * becomes empty. On change, the cache lays the text out at 0,0 and its bounds become the
     * preferred size; updatePosition then adds the offsets, so bounds of 120 by 20 with 30 on
     * every side give a node of 180 by 80.
     */
    public void setText(CharSequence newText) {
        if (newText instanceof StringBuilder) {
            if (text.equals(newText))
                return;
            text.setLength(0);
            text.append((StringBuilder) newText);
        } else {
            if (newText == null)
                newText = "";
            if (isTextEqual(newText))
                return;
            text.setLength(0);
            text.append(newText);
        }

        GlyphLayout bounds = fontCache.setText(text, 0, 0);
        setPrefWidth(bounds.width);
        setPrefHeight(bounds.height);
        updatePosition();
    }

    public void setTextColor(Color color) {
        // Keeps the given Color object itself, so later changes to it show on the next draw.
        this.textColor = color;
    }

    public void setTextOffsetY(float offsetY) {
        this.textOffsetY = offsetY;
    }

    /**
     * Uses the same change check as setText, but the layout wraps at targetWidth, so the preferred
     * width is that of the wrapped block.
     */
    public void setWrappedText(CharSequence newText, float targetWidth, boolean adaptive) {
        if (newText instanceof StringBuilder) {
            if (text.equals(newText))
                return;
            text.setLength(0);
            text.append((StringBuilder) newText);
        } else {
            if (newText == null)
                newText = "";
            if (isTextEqual(newText))
                return;
            text.setLength(0);
            text.append(newText);
        }

        // setText replaces the cached glyphs and wraps at targetWidth. Adaptive text is centred,
        // other text is left-aligned.
        GlyphLayout bounds = fontCache.setText(text, 0, 0, targetWidth, adaptive ? Align.center : Align.left, true);
        setPrefWidth(bounds.width);
        setPrefHeight(bounds.height);
        updatePosition();
    }

    /**
     * Reads the builder's backing array directly for its first length characters; a length
     * mismatch returns false before any character is compared. otherText must not be null.
     */
    public boolean isTextEqual(CharSequence otherText) {
        int length = text.length;
        char[] currentChars = text.chars;
        if (length != otherText.length())
            return false;
        for (int i = 0; i < length; i++) {
            if (currentChars[i] != otherText.charAt(i))
                return false;
        }
        return true;
    }

    /**
     * Pins the base scale to 1 on both axes, so the factories' scale arguments have no effect;
     * getScaleX and getScaleY then add the highlight amounts.
     */
    @Override
    public void setScale(float scaleX, float scaleY) {
        super.setScale(1, 1);
    }

    /**
     * x and y already include the inner position from drawWidget, and the background is drawn
     * there before this runs; the text is placed at offsetLeft, and at offsetTop plus textOffsetY,
     * inside that box.
     */
    @Override
    protected void drawContent(Camera camera, SpriteBatch batch, float deltaTime, Rectangle clip, float x, float y) {
        super.drawContent(camera, batch, deltaTime, clip, x, y);
        if (fontCache == null) return;
        Color oldColor = fontCache.getColor();
        // setColors tints the glyphs already in the cache with textColor; the cache's earlier
        // colour is put back after drawing.
        fontCache.setColors(textColor);
        fontCache.setPosition(getOffsetLeft() + x, getOffsetTop() + textOffsetY + y);
        fontCache.draw(batch);
        fontCache.setColor(oldColor);
    }
}
