package app.ui;

import app.assets.AssetProvider;

/**
 * Shows either the icon (on) or a number frame with an optional badge (off).
 */
public class ToggleButton2 extends GroupWidget {
    private NumberWidget frameImage;
    private IconWidget badgeImage;
    private IconWidget icon;

    public ToggleButton2(AssetProvider assets, String text, int imageId, float baseScale, int numFrame, int drawState) {
        // The number is drawn at 80% of baseScale.
        float scaleState = 0.8f * baseScale;
        icon = IconWidget.ofRegion(assets.getRegion(imageId), 0, 0, 18, 0);
        badgeImage = null;
        // A negative numFrame means no badge.
        if (numFrame >= 0) {
            badgeImage = IconWidget.ofRegion(assets.getRegion(numFrame), 0, 0, 18, 0);
        }
        if (baseScale > 0) {
            icon.setPrefSize(baseScale, baseScale);
        }

        // The size covers the larger of icon and number, and every child is centred on its
        // midpoint.
        float height = Math.max(icon.getScaledHeight(), scaleState);
        float width = Math.max(scaleState, icon.getScaledWidth());
        if (badgeImage != null) {
            badgeImage.setPrefSize(baseScale * 3 / 2, baseScale * 3 / 2);
            badgeImage.setOrigin(width / 2, height / 2);
        }
        frameImage = new NumberWidget();
        frameImage.setOrigin(width / 2, height / 2);
        frameImage.setAlignment(18);
        frameImage.initNumber(assets, 0, scaleState, drawState);

        icon.setOrigin(width / 2, height / 2);

        if (badgeImage != null) {
            addChild(badgeImage);
        }

        addChild(frameImage);
        addChild(icon);

        setPrefSize(width, height);
    }

    @Override
    public void dispose() {
        super.dispose();
        if (icon != null) {
            icon.dispose();
            icon = null;
        }
        if (badgeImage != null) {
            badgeImage.dispose();
            badgeImage = null;
        }
        if (frameImage != null) {
            frameImage.dispose();
            frameImage = null;
        }
    }

    /**
     * The number is updated only when switching off. Switching on leaves the last number in place.
     */
    public void setState(AssetProvider assets, int frame, boolean on) {
        if (!on) {
            frameImage.setNumber(assets, frame);
            frameImage.disabled = false;
            if (badgeImage != null) {
                badgeImage.disabled = false;
            }
            icon.disabled = true;
        } else {
            frameImage.disabled = true;
            if (badgeImage != null) {
                badgeImage.disabled = true;
            }
            icon.disabled = false;
        }
    }

}
