package app.game;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import app.assets.AssetProvider;
import game.board.CampaignProgress;
import tween.TweenManager;

/**
 * Services the game shell gives to screens: camera, batch, world size, assets, sound, tweens and
 * access to the host.
 */
public interface GameContext {

  float getUnitSize();

  void switchScreen(String screenName);

  SoundManager getSoundManager();

  float getWorldWidth();

  TweenManager getTweenManager();

  OrthographicCamera getCamera();

  void setFlag(boolean simpleSkinEditor);

  GameHost getPlatform();

  boolean isWide();

  CampaignProgress getCampaign();

  StringResources getStrings();

  boolean isFlag();

  int getAverageFps();

  AssetProvider getAssets();

  void drawOverlay(Camera camera,
                   SpriteBatch batch, float elapsedTime);

  SpriteBatch getBatch();

  float getWorldHeight();
}
