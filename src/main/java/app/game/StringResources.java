/*
 * Looks up text by numeric id or by string key, and formats an id's text with one argument.
 */
package app.game;

public interface StringResources {

  String formatString(int id, String arg);

  String getString(int resIndex);

  String getString(String key);
}
