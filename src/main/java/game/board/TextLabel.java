/*
 * Draws one line of text centered on a point. The font's glyphs are cached in a BitmapFontCache,
 * and a GlyphLayout measures the text. setText copies the text and re-lays it out only when it
 * changed, so repeated calls with the same text cost no layout. draw then tints the cached glyphs
 * and positions them by half the measured size plus a fixed offset.
 */
package game.board;

import app.assets.AssetProvider;
import app.game.FontHolder;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class TextLabel {

    private final com.badlogic.gdx.utils.StringBuilder text = new com.badlogic.gdx.utils.StringBuilder();

    private float offsetX;
    private float offsetY;

    private BitmapFontCache font;
    private GlyphLayout layout;

    public TextLabel(final FontHolder fontHolder) {
        BitmapFont font = fontHolder.getFont();

        this.font = new BitmapFontCache( font );
        this.layout = new GlyphLayout();
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffset(float x, float y) {
        this.offsetX = x;
        this.offsetY = y;
    }

    public void setText(CharSequence text) {

        // A libgdx StringBuilder is compared with equals, and any other CharSequence is compared
        // char by char through textEquals. Null becomes empty text.
        if (text instanceof com.badlogic.gdx.utils.StringBuilder) {
            if (this.text.equals( (com.badlogic.gdx.utils.StringBuilder) text )) {
                return;
            }

            this.text.setLength( 0 );
            this.text.append( (com.badlogic.gdx.utils.StringBuilder) text );
        } else {
            if (text == null)
                text = "";

            if (textEquals( text )) {
                return;
            }

            this.text.setLength( 0 );
            this.text.append( text );
        }

        updateLayout();
    }

    private void updateLayout() {
        // The text is measured and cached at the origin, and draw moves the cached glyphs later.
        layout.setText( font.getFont(), text );
        font.setText( layout, 0, 0 );
    }

    public void draw(final AssetProvider assets, final SpriteBatch batch, float x, float y, Color color) {
        // Empty text draws nothing, which also covers a label that was never given text.
        if (text.length == 0)
            return;

        BitmapFontCache font = this.font;
        font.setColors( color );

        float halfWidth = layout.width / 2;
        float halfHeight = layout.height / 2;

        // Subtracting half the measured width and height centers the text on x and y before the
        // offset is added.
        font.setPosition( x - halfWidth + getOffsetX(), y - halfHeight + getOffsetY() );
        font.draw( batch );
    }

    /**
     * Compares against the builder's backing array up to its length, and any length difference
     * gives false at once.
     */
    public boolean textEquals (CharSequence other) {
        final com.badlogic.gdx.utils.StringBuilder text = this.text;
        int n = text.length;
        char[] chars = text.chars;
        if (n != other.length()) return false;
        for (int i = 0; i < n; i++)
            if (chars[i] != other.charAt( i )) return false;
        return true;
    }

}
