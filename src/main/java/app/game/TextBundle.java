/*
 * Singleton that reads a fixed table of 103 strings from a per-language data file, chosen from the
 * host's locale, and serves them by id. Placeholder substitution is supported for "%1". The
 * language is set while the path is resolved and reset to null if loading fails.
 */
package app.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.DataInputStream;

public class TextBundle implements StringResources {
  private String currentLanguage;
  private String[] texts = null;
  private static TextBundle instance = null;

  @Override
  public String getString(int textId) {
    // Ids of 103 or more give null, as does any id when no table was ever allocated.
    if (texts != null && textId < 103) {
      return texts[textId];
    }
    return null;
  }

  @Override
  public String getString(String text) {
    // The text is returned unchanged.
    return text;
  }

  // When set, forces this language instead of the one derived from the host
  private static final String langOverride = null;

  private TextBundle(GameContext ctx) {
    GameHost host = ctx.getHost();
    String name = host != null ? host.getLocaleName() : null;
    // resolveDataPath records the language as a side effect before the file is read.
    loadTexts(resolveDataPath(name, langOverride));
  }

  /**
   * The override wins, then the two-letter prefix of the host's locale name, else "en"; e.g.
   * name "de_AT" gives "data/texts/lang_de.dat".
   */
  private String resolveDataPath(String name, String lang) {
    // The override wins, then the two-letter prefix of the host's locale name, else "en"; for
    // example "de_AT" gives "data/texts/lang_de.dat".
    final String result;
    if (lang != null) {
      result = lang;
    } else if (name != null) {
      if (name.startsWith("ru")) {
        result = "ru";
      } else if (name.startsWith("de")) {
        result = "de";
      } else if (name.startsWith("pt")) {
        result = "pt";
      } else if (name.startsWith("it")) {
        result = "it";
      } else if (name.startsWith("fr")) {
        result = "fr";
      } else if (name.startsWith("es")) {
        result = "es";
      } else {
        result = "en";
      }
    } else {
      result = "en";
    }
    setLanguage(result);
    return "data/texts/lang_" + result + ".dat";
  }


  public static synchronized TextBundle getInstance(GameContext ctx) {
    if (instance == null) {
      // Synchronized, so only one instance is created; the context passed on later calls is
      // ignored.
      instance = new TextBundle(ctx);
    }
    return instance;
  }

  public boolean loadTexts(String fileName) {
    DataInputStream dis = null;
    try {
      FileHandle fh = Gdx.files.internal(fileName);
      dis = new DataInputStream(fh.read());
      // The array is assigned before reading, so a read that fails midway leaves the strings read
      // so far and nulls after them.
      texts = new String[103];
      for (int i = 0; i < 103; ++i) {
        // readUTF reads a two-byte length followed by modified UTF-8; a file with fewer than 103
        // entries ends in an EOFException, and bytes past the 103rd are ignored.
        texts[i] = dis.readUTF();
      }
      dis.close();
    } catch (Exception e) {
      StreamUtils.closeQuietly(dis);
      // There is no fallback to another language file; the method just reports false.
      setLanguage(null);
      return false;
    }
    return true;
  }

  public void setLanguage(String name) {
    currentLanguage = name;
  }

  @Override
  public String formatString(int id, String arg) {
    String text = getString(id);
    if (text != null) {
      // Every "%1" is replaced; for example "Level %1" with "5" gives "Level 5".
      return text.replace("%1", arg);
    }
    return null;
  }
}
