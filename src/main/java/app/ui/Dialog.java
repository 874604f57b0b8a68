/*
 * A group widget that opens by sliding in from the left and closes either by sliding out to the
 * right or at once by being marked finished. The slide-out passes the dialog itself as its tween
 * callback, and onEvent marks it finished on COMPLETE or END. propagateState sets the origin
 * either from an anchor's preferred size or to the centre of the world area above the banner.
 * Release listeners installed by addCloseListener or closeOnTapOutside decide what a release on
 * the dialog does.
 */
package app.ui;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;
import app.game.GameContext;
import game.board.EffectPainter;

public class Dialog extends GroupWidget {
    private boolean cancelable;
    private Sized anchor;

    public Dialog() {
        this.setCancelable(true);
    }

    @Override
    public void onEvent(int type, BaseTween<?> source) {
        super.onEvent(type, source);
        // A tween that completes or ends marks the dialog finished, after the base class has
        // handled the event.
        if (type == TweenCallback.COMPLETE || type == TweenCallback.END) {
            this.setFinished(true);
        }

    }

    @Override
    public void propagateState(GameContext game) {
        if (this.getAnchor() != null) {
            // The anchor's preferred width and height are used as a point, not the anchor's
            // position.
            this.setOrigin(this.getAnchor().getPreferredWidth(), this.getAnchor().getPreferredHeight());
        } else {
            float bannerHeight = game.getBannerHeight();
            // A 1080 x 1920 world with a 150 banner gives an origin of (540, 885).
            this.setOrigin(game.getWorldWidth() / 2.0F, (game.getWorldHeight() - bannerHeight) / 2.0F);
        }

    }

    public void close(GameContext game, boolean animated) {
        if (animated) {
            slideOutToRight(game);
        } else {
            // No tween runs here, so finished is set directly.
            this.setFinished(true);
        }
    }

    public Sized getAnchor() {
        return this.anchor;
    }

    public void slideInFromLeft(GameContext game) {
        // Starts x + width to the left, fully past the left edge.
        float distance = computeX() + getScaledWidth();
        EffectPainter.slideIn(game.getTweenManager(), this, -distance, null);
    }

    public boolean isCancelable() {
        return this.cancelable;
    }

    public void slideOutToRight(GameContext game) {
        // Moving by worldWidth minus x takes the dialog's x to the right edge of the world. Unlike
        // slideInFromLeft, which passes null, this passes the dialog as the callback argument.
        float distance = game.getWorldWidth() - computeX();
        EffectPainter.slideOut(game.getTweenManager(), this, distance, this);
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void addCloseListener(final Widget.ClickListener clickListener) {
        // A null listener leaves the release listener as it was.
        if (clickListener != null) {
            this.setReleaseListener(new Widget.ReleaseListener() {
                @Override
                public void onRelease(Widget owner) {
                    clickListener.onClick(owner);
                }
            });
        }
    }

    public void closeOnTapOutside(final GameContext game, final boolean animated) {
        // Replaces the release listener, so a release on the dialog closes it with or without
        // animation as given.
        this.setReleaseListener(new Widget.ReleaseListener() {
            @Override
            public void onRelease(Widget owner) {
                Dialog.this.close(game, animated);
            }
        });
    }

    public void setAnchor(Sized anchor) {
        this.anchor = anchor;
    }

    /**
     * Without animation nothing happens, and the dialog shows at its current origin.
     */
    public void open(GameContext game, boolean animated) {
        if (animated) {
            slideInFromLeft(game);
        }
    }
}
