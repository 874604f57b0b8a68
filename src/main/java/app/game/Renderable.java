/*
 * Anything drawn with shared assets and a batch at a z index, only when it is visible.
 */
package app.game;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import app.assets.AssetProvider;

public interface Renderable {
  void drawIfVisible(AssetProvider assets,
              SpriteBatch batch, float elapsedTime, int zIndex);

  boolean isVisible();
}
