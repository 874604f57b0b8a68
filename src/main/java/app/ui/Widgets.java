/*
 * Static helpers that build a Label whose background is a two-state AnimationDrawable.
 */
package app.ui;

import app.game.FontHolder;
import app.graphics.AnimationDrawable;
import app.graphics.Drawable;
import com.badlogic.gdx.graphics.Color;

public abstract class Widgets {

    /**
     * Each call makes a new AnimationDrawable, so widgets built here do not share a background.
     */
    public static AnimationDrawable pairDrawable(Drawable primary, Drawable secondary) {
        AnimationDrawable drawable = new AnimationDrawable();
        drawable.setPrimary(primary);
        drawable.setSecondary(secondary);
        return drawable;
    }

    /**
     * Unlike Label's factories it never calls applyLayout or sets a min width, so the size is the
     * text bounds plus the uniform offset on every side; the scale argument is pinned to 1 by
     * Label.setScale.
     */
    public static Label createTextWidget(String text, FontHolder skin, Color color, float originX, float originY,
                                         int alignment, float offset, float scale, Drawable primary, Drawable secondary, Widget.ClickListener listener) {
        Label label = new Label(skin);
        label.setAlignment(alignment);
        label.setTextColor(color);
        label.setText(text);
        label.setScale(scale, scale);
        label.setOrigin(originX, originY);
        label.setBackground(pairDrawable(primary, secondary));
        // Because this comes after setText, its updatePosition calls fold the offset into the node
        // size.
        label.setUniformOffset(offset);
        label.setClickListener(listener);
        return label;
    }

}
