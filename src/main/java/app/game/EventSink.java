/*
 * Receives an event given as a subject, a message and an action text.
 */
package app.game;

public interface EventSink {
  void logEvent(String subject, String message, String actionText);
}
