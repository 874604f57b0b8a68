package app.ui;

import aurelienribon.tweenengine.BaseTween;
import app.game.GameContext;
import game.board.EffectPainter;

/**
 * Group widget that recentres itself from an anchor or from the view, and slides in or out
 * horizontally.
 */
public class Dialog extends GroupWidget {
    private boolean cancelable;
    private Sized anchor;

    public Dialog() {
        this.setCancelable(true);
    }

    @Override
    public void onEvent(int messageId, BaseTween<?> message) {
        super.onEvent(messageId, message);
        // Messages 8 and 4 mark the dialog finished, after the base class has handled them.
        if (messageId == 8 || messageId == 4) {
            this.setFinished(true);
        }

    }

    @Override
    public void propagateState(GameContext gameState) {
        // The anchor's preferred width and height are used as the origin coordinates. Without an
        // anchor the dialog centres above the banner.
        if (this.getAnchor() != null) {
            this.setOrigin(this.getAnchor().getPreferredWidth(), this.getAnchor().getPreferredHeight());
        } else {
            float bannerHeight = gameState.getBannerHeight();
            this.setOrigin(gameState.getWorldWidth() / 2.0F, (gameState.getWorldHeight() - bannerHeight) / 2.0F);
        }

    }

    public void close(GameContext gameState, boolean animated) {
        if (animated) {
            slideOutToRight(gameState);
        } else {
            this.setFinished(true);
        }
    }

    public Sized getAnchor() {
        return this.anchor;
    }

    public void slideInFromLeft(GameContext gameState) {
        // Starts x + width to the left, fully past the left edge.
        float distance = computeX() + getScaledWidth();
        EffectPainter.drawArrowLeft(gameState.getTweenManager(), this, -distance, null);
    }

    public boolean isCancelable() {
        return this.cancelable;
    }

    public void slideOutToRight(GameContext gameState) {
        // Moves right by the distance from the dialog's left edge to the view's right edge.
        float distance = gameState.getWorldWidth() - computeX();
        EffectPainter.drawArrowRight(gameState.getTweenManager(), this, distance, this);
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void addCloseListener(final Widget.ClickListener clickListener) {
        // A null listener leaves the current release listener in place.
        if (clickListener != null) {
            this.setReleaseListener(new Widget.ReleaseListener() {
                @Override
                public void onRelease(Widget owner) {
                    clickListener.onClick(owner);
                }
            });
        }
    }

    public void closeOnTapOutside(final GameContext gameState, final boolean animated) {
        this.setReleaseListener(new Widget.ReleaseListener() {
            @Override
            public void onRelease(Widget owner) {
                Dialog.this.close(gameState, animated);
            }
        });
    }

    public void setAnchor(Sized anchor) {
        this.anchor = anchor;
    }

    public void open(GameContext gameState, boolean animated) {
        if (animated) {
            slideInFromLeft(gameState);
        }
    }
}
