/*
 * Scroll container that snaps its single content child to whole pages of its own width. During a
 * drag, the horizontal target is clamped with the snap-distance overscroll allowance and then
 * animated toward. On release, the drag keeps the page it started on, or moves one page if it
 * passed the threshold, and the content tweens to that page's offset.
 */
package app.ui;

import app.game.GameContext;

public class PagedScroller extends ScrollWidget {
    private int pageIndex;
    private int dragPages;

    public PagedScroller(GameContext ctx) {
        super(ctx);
        this.setPageIndex(0);
    }

    @Override
    public void scrollBy(float dx, float dy) {
        if (this.getWidth() > 0.0F) {
            // Example: dx 1500 on a 500-wide scroller gives page 3. The absolute value makes a dx
            // of -1500 the same page.
            this.setPageIndex(Math.abs((int) (dx / this.getWidth())));
        }

        super.scrollBy(dx, dy);
    }

    public void setPageIndex(int index) {
        this.pageIndex = index;
    }

    @Override
    public void onDrag(float deltaX, float deltaY, boolean first, boolean last, Widget widget) {
        // Drags are ignored unless there is exactly one child.
        if (this.children.size == 1) {
            Widget content = (Widget) this.children.first();
            float parentWidth = this.getWidth();
            float parentHeight = this.getHeight();
            float contentX = content.computeX();
            float contentY = content.computeY();
            float contentWidth = content.getWidth();
            float contentHeight = content.getHeight();
            float baseX = content.getX();
            float baseY = content.getY();
            float targetX = baseX + deltaX;
            float clampedX = this.clampPosition(targetX, parentWidth, contentWidth, this.getSnapDistance());
            float clampedY = baseY + deltaY;
            this.clearPressed();
            if (first) {
                this.dragStart.x = clampedX;
                this.dragStart.y = clampedY;
                // Example: width 400 and content x -820 give an offset of 20, and |(-820 - 20) /
                // 400| = 2.1 truncates to page 2.
                float offset = content.getX() >= 0.0F ? 0.0F : parentWidth / 20.0F;
                this.dragPages = (int) Math.abs((content.getX() - offset) / parentWidth);
                this.jumpTo(clampedX, clampedY);
            }

            if (last) {
                float totalDelta = clampedX - this.dragStart.x;
                float startY = this.dragStart.y;
                this.cancelAnimation();
                int pages = this.dragPages;
                // A long enough drag flips one page in the drag direction
                if (this.exceedsThreshold(totalDelta)) {
                    // A leftward drag (negative delta) moves forward a page, and a rightward drag
                    // moves back.
                    pages += totalDelta < 0.0F ? 1 : -1;
                }

                if (pages < 0) {
                    pages = 0;
                }

                this.setPageIndex(pages);
                // Example: page 2 at width 400 targets x -800, clamped to the content's range with
                // no overscroll.
                clampedX = this.clampPosition((float) (-pages) * parentWidth, parentWidth, contentWidth, 0.0F);
                this.slideTo(content, clampedX, clampedY);
            } else {
                // Mid-drag y is the base plus delta, with no clamping.
                this.startAnimationTo(clampedX, clampedY);
            }

        }
    }
}
