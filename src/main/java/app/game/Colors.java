/*
 * Shared palette of libGDX colors parsed from RRGGBBAA hex strings, plus role names such as
 * DEFAULT, WARNING, HIGHLIGHT and TEXT. A role name points to the same Color object as the entry
 * it names, not to a copy, so changing one changes the other.
 */
package app.game;

import com.badlogic.gdx.graphics.Color;

public abstract class Colors {
    /**
     * Color.WHITE is libGDX's own shared instance, so mutating this field would alter white
     * everywhere that uses it.
     */
    public static final Color WHITE = Color.WHITE;
    public static final Color SKY_BLUE = Color.valueOf("00BFFAFF");
    public static final Color GREEN = Color.valueOf("22FF22FF");
    public static final Color OLIVE = Color.valueOf("a2e14aFF");
    /**
     * The last two hex digits are alpha, so this green is at about 0.67 opacity (aa = 170/255),
     * the next at 0.53 (88) and the one after at 0.27 (44).
     */
    public static final Color GREEN_TRANSLUCENT = Color.valueOf("22FF22aa");
    public static final Color GREEN_HALF = Color.valueOf("22FF2288");
    public static final Color GREEN_FAINT = Color.valueOf("22FF2244");
    public static final Color PURPLE = Color.valueOf("822DE2FF");
    public static final Color RASPBERRY = Color.valueOf("E34B72FF");
    public static final Color SALMON = Color.valueOf("E97767FF");
    public static final Color KHAKI = Color.valueOf("BFAB73FF");
    public static final Color GREY = Color.valueOf("888888FF");
    public static final Color DEFAULT = WHITE;
    public static final Color CREAM = Color.valueOf("FFFFDDFF");

    public static final Color WHITE_TRANSLUCENT = Color.valueOf("FFFFFFaa");
    public static final Color WHITE_SOFT = Color.valueOf("FFFFFFee");
    public static final Color WHITE_FAINT = Color.valueOf("FFFFFF88");
    public static final Color YELLOW = Color.valueOf("F4D227FF");

    public static final Color WARNING = RASPBERRY;
    public static final Color HIGHLIGHT = GREEN_TRANSLUCENT;
    public static final Color TEXT = CREAM;
}
