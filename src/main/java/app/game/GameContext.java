package app.game;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import app.assets.AssetProvider;
import game.board.CampaignProgress;
import aurelienribon.tweenengine.TweenManager;

/**
 * Services the game shell gives to screens: camera, batch, world size, assets, sound, tweens and
 * access to the host.
 */
public interface GameContext {

  /**
   * Height of the host's ad banner in world units (0 without one).
   */
  float getBannerHeight();

  void showScreen(String screenName);

  SoundManager getSoundManager();

  float getWorldWidth();

  TweenManager getTweenManager();

  OrthographicCamera getCamera();

  /**
   * Set when Next is pressed after a win; the map then offers the rate prompt once.
   */
  void setPromptPending(boolean pending);

  GameHost getHost();

  boolean isLandscape();

  CampaignProgress getCampaign();

  StringResources getStrings();

  boolean isPromptPending();

  int getAverageFps();

  AssetProvider getAssets();

  void drawOverlay(Camera camera,
                   SpriteBatch batch, float elapsedTime);

  SpriteBatch getBatch();

  float getWorldHeight();
}
