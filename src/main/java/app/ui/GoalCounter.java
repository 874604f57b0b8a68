/*
 * Stacks an optional badge, a number and a done icon on one shared centre, and switches between
 * them by their disabled flags. The constructor sizes every part from baseScale and starts the
 * number at 0. setState then picks either the number with its badge or the done icon.
 */
package app.ui;

import app.assets.AssetProvider;

/**
 * A goal's counter: the remaining count on an optional badge, or the done icon once the goal is
 * met.
 */
public class GoalCounter extends GroupWidget {
    private NumberWidget countWidget;
    private IconWidget badgeImage;
    private IconWidget icon;

    public GoalCounter(AssetProvider assets, String text, int doneIconId, float baseScale, int badgeRegion, int digitOffset) {
        float numberHeight = 0.8f * baseScale;
        icon = IconWidget.ofRegion(assets.getRegion(doneIconId), 0, 0, 18, 0);
        badgeImage = null;
        // A negative badgeRegion means no badge.
        if (badgeRegion >= 0) {
            badgeImage = IconWidget.ofRegion(assets.getRegion(badgeRegion), 0, 0, 18, 0);
        }
        if (baseScale > 0) {
            icon.setPrefSize(baseScale, baseScale);
        }

        // numberHeight is 0.8 of baseScale, so 8 for a baseScale of 10. The box takes whichever of
        // icon and number is larger on each axis, and every child is centred on that box.
        float height = Math.max(icon.getScaledHeight(), numberHeight);
        float width = Math.max(numberHeight, icon.getScaledWidth());
        if (badgeImage != null) {
            // The badge is 1.5 times baseScale, 15 for a baseScale of 10, so it can reach past the
            // box around its shared centre.
            badgeImage.setPrefSize(baseScale * 3 / 2, baseScale * 3 / 2);
            badgeImage.setOrigin(width / 2, height / 2);
        }
        countWidget = new NumberWidget();
        countWidget.setOrigin(width / 2, height / 2);
        countWidget.setAlignment(18);
        // The number shows 0 until the first setState call.
        countWidget.initNumber(assets, 0, numberHeight, digitOffset);

        icon.setOrigin(width / 2, height / 2);

        if (badgeImage != null) {
            addChild(badgeImage);
        }

        addChild(countWidget);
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
        if (countWidget != null) {
            countWidget.dispose();
            countWidget = null;
        }
    }

    /**
     * The number is updated only while the goal is not done. Marking it done leaves the last number
     * in place.
     */
    public void setState(AssetProvider assets, int count, boolean done) {
        // The disabled flags choose what shows. A goal not yet met shows its number and badge and
        // hides the icon, and a met goal shows only the icon.
        if (!done) {
            countWidget.setNumber(assets, count);
            countWidget.disabled = false;
            if (badgeImage != null) {
                badgeImage.disabled = false;
            }
            icon.disabled = true;
        } else {
            countWidget.disabled = true;
            if (badgeImage != null) {
                badgeImage.disabled = true;
            }
            icon.disabled = false;
        }
    }

}
