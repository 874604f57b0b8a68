package app.game;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;

import app.consent.ConsentInfo;

/**
 * Platform services the game calls into: ads, the billing plugin, consent, mail, images, language
 * and activity state.
 */
public interface GameHost {

  GameBridge getBridge();

  void setLanguage(String abbreviation);

  void hide();

  String getString(int playerId);

  ConsentInfo getConsentInfo();

  EventSink getEventSink();

  boolean isAvailable();

  boolean isUnlocked(int playerId);

  String getName();

  void requestAd(int playerId);

  void showInterstitial();

  PluginHost getPluginHost();

  void rateApp();

  boolean isSupported();

  BannerPlacementRule getBannerRule();

  float getScale();

  void saveImage(FileHandle fileHandle, Pixmap pixmap);

  void sendEmail(String emailAddress, String subject, String body, String attachment);

  /**
   * CandyGame passes true on every touch and false after two minutes without one.
   */
  void setActive(boolean flag);
}
