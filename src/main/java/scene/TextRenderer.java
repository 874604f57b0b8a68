package scene;

import com.badlogic.gdx.graphics.Color;

/**
 * Draws text.
 */
public interface TextRenderer {

    /**
     * Draws the text in the given colour.
     */
    void drawText(int offsetX, int offsetY, int animationTime, Color fontColor, String text);

    /**
     * Draws the text.
     */
    void drawLabel(int offsetX, int offsetY, int animationTime, String text);

}
