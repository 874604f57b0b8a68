package app.game;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;

import ads.AdConsentGate;

/**
 * Platform services the game calls into: ads, the billing plugin, consent, mail, images, language
 * and activity state.
 */
public interface GameHost {

  GameBridge getAnalytics();

  void setLanguage(String abbreviation);

  void hide();

  String getText(int id);

  AdConsentGate getConsentInfo();

  EventSink getEventSink();

  boolean isOnline();

  boolean hasFeature(int feature);

  String getLocaleName();

  void show(int placement);

  void showInterstitial();

  PluginHost getBilling();

  void openStorePage();

  boolean isSupported();

  BannerPlacementRule getBannerRule();

  /**
   * Banner height in screen pixels; CandyGame turns it into world units.
   */
  float getBannerPixelHeight();

  void saveImage(FileHandle fileHandle, Pixmap pixmap);

  void sendEmail(String emailAddress, String subject, String body, String attachment);

  void openUrl(String url);

  /**
   * True when the consent SDK asks for a privacy options entry point.
   */
  boolean isPrivacyOptionsRequired();

  /**
   * Shows the consent privacy options form.
   */
  void openPrivacyOptions();

  /**
   * CandyGame passes true on every touch and false after two minutes without one.
   */
  void setActive(boolean active);
}
