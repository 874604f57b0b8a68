package app.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import app.assets.AssetProvider;
import app.graphics.Drawable;

/**
 * An on/off icon button: shows onRegion or offRegion, flips on each click and tells its state
 * listener the new state.
 */
public class ToggleButton extends IconWidget {
    private boolean on;

    public static Widget create(final AssetProvider assets, boolean on, final int onRegion, final int offRegion,
                                float x, float y, int align, float padding, Widget.StateListener listener) {
        final ToggleButton button = new ToggleButton();
        button.on = on;
        configure(button, x, y, align, padding, new Widget.ClickListener() {
            @Override
            public void onClick(Widget widget) {
                button.on = !button.on;
                if (button.getStateListener() != null) {
                    button.getStateListener().onStateChange(button, button.on);
                }
            }
        });
        button.setStateListener(listener);
        // One drawable that follows the state, so a size set by the caller is kept.
        button.setIcon(new Drawable() {
            @Override
            public void draw(SpriteBatch batch, float x, float y, float width, float height) {
                batch.draw(assets.getRegion(button.on ? onRegion : offRegion), x, y, width, height);
            }

            @Override
            public float getWidth() {
                return assets.getRegion(onRegion).getRegionWidth();
            }

            @Override
            public float getHeight() {
                return assets.getRegion(onRegion).getRegionHeight();
            }
        });
        return button;
    }
}
