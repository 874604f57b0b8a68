/*
 * Loads a bitmap font, optionally with its own mipmapped page texture, and owns both for disposal.
 */
package app.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Disposable;

public class FontHolder implements Disposable {
  private Texture texture;
  private BitmapFont font;

  public FontHolder(String bitmapName, String fontFile) {
    boolean mipmap = true;

    if (bitmapName != null) {
      // With a texture name, that texture is loaded with mipmaps and becomes the font's page;
      // without one, BitmapFont loads its page from the font file.
      this.texture = new Texture(Gdx.files.internal(bitmapName), mipmap);
      this.texture.setFilter(Texture.TextureFilter.MipMapLinearNearest,
              Texture.TextureFilter.Linear);
    }

    // Both branches pass true, which flips the glyphs vertically to suit a y-down camera.
    this.font = (this.texture != null)
            ? new BitmapFont(Gdx.files.internal(fontFile),
            new TextureRegion(this.texture),
            true)
            : new BitmapFont(Gdx.files.internal(fontFile), true);
  }

  public BitmapFont getFont() {
    return this.font;
  }

  /**
   * Nulls both fields after disposing them, so a second dispose call does nothing.
   */
  @Override
  public void dispose() {
    if (this.texture != null) {
      this.texture.dispose();
    }
    this.texture = null;

    if (this.font != null) {
      this.font.dispose();
    }
    this.font = null;
  }

}
