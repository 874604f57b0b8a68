/*
 * Static builders that assemble dialogs from widgets. createBaseDialog makes the Dialog with a
 * plain border or a decorated frame and an optional close button. The text, simple, panel and shop
 * builders then add their content to it, and most set the preferred height from the measured
 * content before calling updatePosition. Layout runs downward in dialog coordinates with a running
 * y that grows by label heights and margins. addButtonRow and addCardRow add rows to any group and
 * return the height they used. Card click handlers find their sibling cards by id and swap their
 * images through updateCardImages.
 */
package app.ui;

import app.assets.AssetProvider;
import app.game.BillingResultListener;
import app.game.Colors;
import app.game.GameContext;
import app.graphics.FrameDrawable;
import app.graphics.IconRef;
import app.graphics.RegionDrawable;
import app.ui.dialog.BaseScreen;
import app.ui.dialog.GameState;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public abstract class DialogFactory {

    /**
     * Adds a square icon button. On click the optional listener runs first, then close(game, true)
     * runs on the owning dialog.
     */
    public static void addCloseButton(AssetProvider resources, final Dialog dialog, final GameContext game, float x, float y, int icon, final Widget.ClickListener listener) {
        // The button is 40 smaller than the menu button size each way, so a size of 120 gives an
        // 80 x 80 button.
        float size = GameState.getMenuButtonSize();
        Widget button = IconWidget.ofAnimation(new IconRef(resources, icon), x, y, 18, 0, new Widget.ClickListener() {
            @Override
            public void onClick(Widget sender) {
                // The caller's listener runs before the dialog starts closing.
                if (listener != null)
                    listener.onClick(sender);
                dialog.close(game, true);
            }
        });
        button.setUniformOffset(20);
        button.setPrefSize(size - 40, size - 40);
        dialog.addChild(button);
    }

    /**
     * The text sits beside an optional image. The outer margin is 50 with an OK listener,
     * otherwise 40. A negative icon, iconTextId or okTextId leaves that element out.
     */
    public static Dialog createTextDialog(BaseScreen screen, String text, int icon, int iconTextId, Widget.ClickListener iconListener, int iconIcon,
                                          int okTextId, Widget.ClickListener okListener, int okIcon, boolean closable) {
        // This margin pads the sides, the top, the gap above the buttons and the bottom.
        float margin = (okListener != null) ? 50 : 40;
        AssetProvider rs = screen.getResources();
        // The height passed here is only the margin; the real height is set once the content and
        // buttons are measured.
        Dialog dialog = createBaseDialog(screen.getResources(), screen.getGame(), screen.getScreenWidth() / 2.0F, screen.getScreenHeight() / 2.0F,
                850, margin, closable, 7, null, closable, false, -1);

        Widget iconWidget;
        float imageWidth;
        if (icon >= 0) {
            TextureRegion region = rs.getRegion(icon);
            // integer division on the margin, as the layout expects
            iconWidget = IconWidget.ofRegion(region, (int) margin * 2 / 3 + 106.25F, margin, 18, 0);
            // The image column is a quarter of 850, 212.5. The icon x adds half of it, 106.25, to
            // (int) margin * 2 / 3, so margin 50 gives 33 + 106.25 = 139.25.
            imageWidth = 0.25F * 850;
            // The longer side is scaled to imageWidth and the aspect ratio is kept, so a 400 x 200
            // region becomes 212.5 x 106.25.
            if (region.getRegionHeight() <= region.getRegionWidth()) {
                iconWidget.setPrefSize(imageWidth, imageWidth * region.getRegionHeight() / region.getRegionWidth());
            } else {
                iconWidget.setPrefSize(imageWidth * region.getRegionWidth() / region.getRegionHeight(), imageWidth);
            }
        } else {
            iconWidget = null;
            imageWidth = 0;
        }
        // The text is centred to the right of the image column: x is 531.25 with an image and 425
        // without one.
        Label content = Widgets.createTextWidget("", rs.getFont(0), Colors.WHITE, (850 + imageWidth) / 2, margin, 10, 0, 1, null, null, null);
        // The wrap width is what is left after the margins and the image: 850 - 100 - 212.5 =
        // 537.5 for margin 50.
        content.setWrappedText(text, (850 - margin * 2 - imageWidth) / 1, false);
        // The row is as tall as the taller of the text and the image, and both are centred
        // vertically within it below the top margin.
        float rowHeight = Math.max(content.getScaledHeight(), imageWidth);
        content.setOrigin(content.getLayoutOriginX(), (rowHeight - content.getScaledHeight()) / 2 + margin);
        if (iconWidget != null) {
            iconWidget.setOrigin(iconWidget.getLayoutOriginX(), rowHeight / 2 + margin);
            dialog.addChild(iconWidget);
        }
        dialog.addChild(content);
        // The buttons start one margin below the row, truncated to an int, so margin 50 and row
        // 212.5 give 312.
        float rowTop = (int) (margin + (rowHeight + margin));
        // A negative text id passes null, and addButtonRow adds nothing for that text; the final
        // height is the button top, plus the rows' height, plus a bottom margin.
        dialog.setPrefHeight((int) (rowTop + (addButtonRow(rs, dialog, iconIcon, okIcon, 850 * 0.5F, rowTop, (iconTextId >= 0) ? screen.getString(iconTextId) : null,
                iconListener, (okTextId >= 0) ? screen.getString(okTextId) : null, okListener, true, -1, null, null) + margin)));
        dialog.updatePosition();
        return dialog;
    }

    public static float addButtonRow(AssetProvider resources, GroupWidget group, int icon1, int icon2, float x, float y, String text1, Widget.ClickListener listener1,
                                     String text2, Widget.ClickListener listener2, boolean spacing, int icon3, String text3, Widget.ClickListener listener3) {
        float lineHeight;
        float totalHeight;
        // Spacing and the upward shift only matter when both the first and second texts are
        // present.
        boolean twoRows = text1 != null && text2 != null;
        if (text1 != null) {
            Widget row1 = Label.createLabelWithDrawable(resources, text1, x, y, 10, 1, icon1, listener1);
            // Each row takes its height plus a 5 gap.
            float row1Height = row1.getHeight() + 5;
            totalHeight = row1Height;
            if (twoRows) {
                // With spacing, the second row goes directly below the first.
                if (spacing) {
                    y += row1Height;
                } else {
                    // Without spacing, rows stack upward from y. With y 760, 100-high rows and no
                    // listener3, row1 ends at 555 and row2 at 660. With listener3, row1 is at 450,
                    // row2 at 555 and row3 at 660.
                    float shift = row1.getHeight() + row1Height;
                    if (listener3 != null)
                        shift += row1Height;
                    row1.setOrigin(row1.getLayoutOriginX(), row1.getLayoutOriginY() - shift);
                    y -= row1.getHeight();
                    if (listener3 != null)
                        y -= row1Height;
                }
            }
            group.addChild(row1);
            lineHeight = row1Height;
        } else {
            totalHeight = 0;
            lineHeight = 0;
        }
        // A third row is added only together with a second row, and it goes lineHeight below it.
        if (text2 != null) {
            Widget row2 = Label.createLabelWithDrawable(resources, text2, x, y, 10, 1, icon2, listener2);
            totalHeight += row2.getHeight() + 5;
            group.addChild(row2);
            if (text3 != null) {
                Widget row3 = Label.createLabelWithDrawable(resources, text3, x, y + lineHeight, 10, 1, icon3, listener3);
                totalHeight += row3.getHeight();
                group.addChild(row3);
            }
        }
        // Two 100-high rows return 210; a third row adds its height with no gap.
        return totalHeight;
    }

    public static Dialog createBaseDialog(AssetProvider resources, GameContext game, float x, float y, float width, float height, boolean closable, int borderStyle, Widget.ClickListener closeListener, boolean cancelable, boolean complex, int renderIcon) {
        Dialog result = new Dialog();
        result.setCancelable(cancelable);
        result.setOrigin(x, y);
        result.setAlignment(18);

        // The decorated frame replaces the plain bordered background.
        if (complex)
            borderStyle = -1;

        if (borderStyle >= 0) {
            result.setBackground(Widgets.pairDrawable(new FrameDrawable(resources.getNinePatch(borderStyle)), null));
        }
        result.setPrefWidth(width);
        result.setPrefHeight(height);
        // The position is updated before the frame pieces are added; the pieces are placed from
        // width and height, not from the updated position.
        result.updatePosition();

        // Decorated frame built from the width. thickness is the height of region 89 scaled to
        // span the full width, and it is also the width of both side strips. A 595 x 40 region
        // at width 850 gives 57.14.
        if (complex) {
            FrameDrawable frameDrawable = new FrameDrawable(resources.getNinePatch(6));
            x = width / 2;
            Widget base = IconWidget.ofDrawable(frameDrawable, x, height / 2, 18, 0.0F);
            Widget bottomStrip = IconWidget.ofRegion(resources.getRegion(89), x, height, 34, 0.0F);
            float regionWidth = bottomStrip.getPrefWidth();
            float thickness = bottomStrip.getPrefHeight() * width / regionWidth;
            // The centre piece is inset by the strip thickness in each dimension, so for width 850
            // it loses about 57 in width.
            base.setPrefSize(width - thickness, height - thickness);
            result.addChild(base);
            bottomStrip.setPrefSize(width, thickness);
            result.addChild(bottomStrip);
            // The left strip sits at x 0 and the right strip at x width; both are thickness wide
            // and as tall as the dialog.
            Widget leftStrip = IconWidget.ofRegion(resources.getRegion(87), 0, height, 33, 0.0F);
            leftStrip.setPrefSize(thickness, height);
            result.addChild(leftStrip);

            Widget rightStrip = IconWidget.ofRegion(resources.getRegion(88), width, height, 36, 0.0F);
            rightStrip.setPrefSize(thickness, height);
            result.addChild(rightStrip);
            TextureRegion headerRegion = resources.getRegion(86);
            Widget header = IconWidget.ofRegion(headerRegion, x, -20, 18, 0.0F);
            float headerWidth = header.getPrefWidth();
            float headerHeight = header.getPrefHeight();
            // The header keeps its aspect ratio and is scaled against a 595 reference width, so a
            // 595-wide header spans the full dialog width. It is centred at y -20, above the top
            // edge.
            float scaledWidth = width * headerWidth / 595;
            float scaledHeight = headerHeight * scaledWidth / headerWidth;
            header.setPrefSize(scaledWidth, scaledHeight);

            FrameDrawable tintFrame = new FrameDrawable(resources.getNinePatch(5));
            // The tint sits 5 above the header's lower edge: a 200-high scaled header gives 100 -
            // 20 - 5 = 75. The tint is two thirds of the width, 566.67 for 850, and 100 high, and
            // it is added before the header.
            float headerEdge = scaledHeight / 2.0F + -20;
            float tintY = headerEdge - 5.0F;
            float tintWidth = 2 * width / 3.0F;
            float tintHeight = 100;
            Widget greyTint = IconWidget.ofDrawable(tintFrame, x, tintY, 10, 0.0F);
            greyTint.setPrefSize(tintWidth, tintHeight);
            result.addChild(greyTint);
            result.addChild(header);

            if (renderIcon >= 0) {
                TextureRegion iconRegion = resources.getRegion(renderIcon);
                // The optional icon is placed at x 40 on the bottom edge.
                Widget icon = IconWidget.ofRegion(iconRegion, 40, height, 34, 0.0F);
                result.addChild(icon);
            }
        }

        if (closable) {
            // The same listener handles a release on the dialog and a click on the close button,
            // which sits 20 in from the top-right corner.
            result.addCloseListener(closeListener);
            addCloseButton(resources, result, game, width - 20, 20, 119, closeListener);
        }
        return result;
    }

    /**
     * Fixed 850 x 810 panel centred in the area above the banner. Content flows down from the
     * title, and the buttons stack upward from 760.
     */
    public static Dialog createPanelDialog(AssetProvider resources, BaseScreen parentScreen, boolean closable, String title, boolean showIcons, int iconId, String sectionLabelText, String message, String okButtonText, Widget.ClickListener okClickListener, int okButtonImage, String declineButtonText, Widget.ClickListener declineClickListener, int declineButtonImage, int message1, int starCount, int message3, BurstTrigger burstTrigger, boolean cancelable, Widget.ClickListener feedbackListener, Widget.ClickListener skipListener, boolean complex, Widget.ClickListener removeAdsListener) {
        GameContext game = parentScreen.getGame();
        // The dialog is centred in the screen area above the banner, so y / 2 is the vertical
        // centre.
        float y = (parentScreen.getScreenHeight() - game.getBannerHeight());
        float width = 850;
        float height = 810;
        Dialog result = createBaseDialog(resources, game, parentScreen.getScreenWidth() / 2, y / 2, width, height, closable, 6, null, cancelable, complex, iconId);
        float textInset = 0;
        // The complex frame narrows the text wrap width from 850 to 750.
        if (complex)
            textInset = 100;

        Label titleLabel = Widgets.createTextWidget(title, resources.getFont(0), Colors.DEFAULT, width / 2, 37.5F, 10, 0, 1.5F, null, null, null);
        titleLabel.setUniformOffset(10);
        result.addChild(titleLabel);
        final float margin = 37.5F;
        // Content starts below the scaled title: a 60-high title gives 37.5 + 90 + 10 = 137.5.
        y = margin + (titleLabel.getScaledHeight() * 1.5F + 10);
        if (showIcons) {
            if (sectionLabelText == null && message == null) {
                // The extra 60 drops the cards lower when no text follows them.
                y += 60;
            }
            // addCardRow returns 140, so y moves past the card row. No listener is passed, so
            // these cards only show starCount and do not react to clicks.
            y = addCardRow(resources, result, y, width / 2, starCount, null, 0) + y;
        } else if (sectionLabelText != null && message != null) {
            // Without cards, the two text blocks move up 50.
            y -= 50;
        }

        String extraButtonText;
        Widget.ClickListener extraButtonListener;
        int extraButtonIcon;
        // Only one third button is shown. The priority is skipListener, then
        // removeAdsListener, then feedbackListener.
        if (skipListener != null) {
            extraButtonText = parentScreen.getString(98);
            extraButtonListener = skipListener;
            extraButtonIcon = 4;
        } else if (removeAdsListener != null) {
            extraButtonText = parentScreen.getString(60);
            extraButtonListener = removeAdsListener;
            extraButtonIcon = 0;
        } else if (feedbackListener == null) {
            extraButtonText = null;
            extraButtonListener = null;
            extraButtonIcon = -1;
        } else {
            extraButtonText = parentScreen.getString(24);
            extraButtonListener = feedbackListener;
            extraButtonIcon = 0;
        }

        // The buttons stack upward from 760 in a fixed 810-high panel, so the returned height is
        // not needed.
        addButtonRow(resources, result, okButtonImage, declineButtonImage, width / 2, 760, okButtonText, okClickListener, declineButtonText, declineClickListener, false, extraButtonIcon, extraButtonText, extraButtonListener);

        if (sectionLabelText != null) {
            Label label = Widgets.createTextWidget("", resources.getFont(0), Colors.DEFAULT, width / 2, y, 10, 30, 1, null, null, null);
            label.setWrappedText(sectionLabelText, (width - textInset), false);
            result.addChild(label);
            y += label.getScaledHeight();
        }
        if (message != null) {
            Label label = Widgets.createTextWidget("", parentScreen.getFont(0), Colors.CREAM, width / 2, y, 10, 0, 1.0f, null, null, null);
            label.setWrappedText(message, (width - textInset), false);
            result.addChild(label);
            y += label.getScaledHeight();
        }
        if (burstTrigger != null) {
            // The trigger covers the dialog inset by 40 at the sides, 100 at the top and 100 at
            // the bottom, at least 770 x 610 when the dialog is 850 x 810 wide and high.
            burstTrigger.setOrigin(40, 100);
            burstTrigger.setMinWidth(result.getWidth() - 80);
            burstTrigger.setMinHeight(result.getHeight() - 200);
            result.addChild(burstTrigger);
        }
        return result;
    }

    public static Dialog createPanelDialogWithDefaults(AssetProvider resources, BaseScreen parentScreen, boolean closable, String title, boolean showIcons, int iconId, String sectionLabelText, String message, String okButtonText, Widget.ClickListener okClickListener, int okButtonImage, String declineButtonText, Widget.ClickListener declineClickListener, int declineButtonImage, final int message1, final int starCount, final BurstTrigger burstTrigger, boolean cancelable, Widget.ClickListener feedbackListener, Widget.ClickListener skipListener, Widget.ClickListener removeAdsListener) {
        // message3 is fixed at 0, and the decorated frame is always used.
        return createPanelDialog(resources, parentScreen, closable, title, showIcons, iconId, sectionLabelText, message, okButtonText, okClickListener, okButtonImage,
                declineButtonText, declineClickListener, declineButtonImage, message1, starCount, 0, burstTrigger, cancelable, feedbackListener, skipListener, true, removeAdsListener);
    }

    public static Dialog createDialogFromResource(BaseScreen screen, int descriptionKey, int iconId, boolean cancelable, boolean closable) {
        // No action button is added, and the resource's text sits beside the given image.
        return createSimpleDialog(screen, screen.getString(descriptionKey), iconId, cancelable, null, null, -1, closable);
    }

    public static Dialog createSimpleDialog(BaseScreen screen, String message, int imageId, boolean cancelable, String actionText, Widget.ClickListener clickListener, int imageIcon, boolean closable) {
        float width = 850;
        int margin = 40;
        float height = margin;
        // A dialog without an action button always gets a close button.
        boolean closeOnClick = closable || actionText == null;
        AssetProvider assetProvider = screen.getResources();
        Dialog dialog = createBaseDialog(screen.getResources(), screen.getGame(), screen.getScreenWidth() / 2, screen.getScreenHeight() / 2, width, height, closeOnClick, 7, null, cancelable, false, -1);
        // createBaseDialog passes a null close listener and sets no release listener, so a release
        // on this dialog closes it with animation.
        dialog.closeOnTapOutside(screen.getGame(), true);
        float bodyHeight = margin;

        if (imageId < 0) {
            Label label = Widgets.createTextWidget("", assetProvider.getFont(0), Colors.WHITE, width / 2, bodyHeight, 10, 0, 1.2F, null, null, null);
            float wrapWidth = width - margin * 2;
            // The wrap width is divided by the 1.2 text scale so the scaled text fits in 770,
            // which wraps at about 641.67.
            label.setWrappedText(message, wrapWidth / 1.2F, false);
            dialog.addChild(label);
            bodyHeight += label.getScaledHeight() + margin;
        } else {
            TextureRegion region = assetProvider.getRegion(imageId);
            // The icon is centred in a 212.5-wide image column starting 26 from the left.
            Widget icon = IconWidget.ofRegion(region, 26 + 106.25F, margin, 18, 0);
            if (region.getRegionHeight() <= region.getRegionWidth()) {
                icon.setPrefSize(0.25F * 850, 0.25F * 850 * region.getRegionHeight() / region.getRegionWidth());
            } else {
                icon.setPrefSize(0.25F * 850 * region.getRegionWidth() / region.getRegionHeight(), 0.25F * 850);
            }

            // The text is centred at 0.625 * 850 = 531.25, midway between the image column and the
            // right edge. It wraps at 850 - 80 - 212.5 = 557.5.
            Label label = Widgets.createTextWidget("", assetProvider.getFont(0), Colors.WHITE, 0.625F * 850, margin, 10, 0, 1, null, null, null);
            label.setWrappedText(message, (width - margin * 2 - 0.25F * 850) / 1, false);
            float textHeight = label.getScaledHeight();
            bodyHeight = Math.max(label.getScaledHeight(), 0.25F * 850);
            // Both the text and the image are centred vertically in a body that is as tall as the
            // taller of the two.
            float textY = margin + (bodyHeight - textHeight) / 2;
            label.setOrigin(label.getLayoutOriginX(), textY);
            icon.setOrigin(icon.getLayoutOriginX(), margin + bodyHeight / 2);
            dialog.addChild(icon);
            dialog.addChild(label);
            bodyHeight = margin + (bodyHeight + margin);
        }

        int dialogHeight = (int) bodyHeight;
        if (actionText != null) {
            // The button is pulled 20 up into the bottom margin. A 300 body and a 100-high button
            // give buttonY 280 and a height of 420.
            dialogHeight -= 20;
            float buttonY = dialogHeight;
            Widget button = Label.createLabelWithDrawable(assetProvider, actionText, 850 * 0.5F, buttonY, 10, 1, imageIcon, clickListener);
            dialogHeight = (int) (buttonY + (button.getHeight() + margin));
            dialog.addChild(button);
        }

        dialog.setPrefHeight(dialogHeight);
        dialog.updatePosition();
        return dialog;
    }

    public static Dialog createInfoDialog(BaseScreen parentScreen, String text, int icon, boolean cancelable, boolean closable) {
        return DialogFactory.createSimpleDialog(parentScreen, text, icon, cancelable, null, null, -1, closable);
    }

    public static Dialog createShopDialog(AssetProvider resources, BaseScreen parentScreen, float x, float y, float width, float height, boolean closable, String text, int borderStyle, boolean cancelable, BillingResultListener billingResultListener) {
        final GameContext game = parentScreen.getGame();
        Dialog result = createBaseDialog(resources, game, x, y, width, height, closable, borderStyle, null, cancelable, false, -1);
        result.closeOnTapOutside(game, true);

        // The panel is 60 narrower than the dialog and centred in it.
        Widget panel = new OptionsPanel(game, text, parentScreen.getString(60), width - 20 * 3, billingResultListener);
        panel.setOrigin(width / 2.0F, height / 2.0F);
        panel.setAlignment(18);
        result.addChild(panel);
        return result;
    }

    /**
     * Three 140 x 140 cards: the centre card at x, and the side cards at half a card width plus
     * 100 from it. Card i from the left is face up when faceUpCount > i. The cards get the values id,
     * id+1 and id+2 in left-to-right order. The row height returned is always 140.
     */
    public static float addCardRow(final AssetProvider resources, final GroupWidget group, float y, float x, int faceUpCount, CardListener listener, final int id) {
        TextureRegion region = resources.getRegion(cardImageId(faceUpCount > 1));
        Widget card = IconWidget.ofRegion(region, x, y - 0.0F, 10, 0);
        card.setPrefSize(140, 140);
        card.setId(id + 1);
        if (listener != null) {
            card.setClickListener(new Widget.ClickListener() {
                @Override
                public void onClick(Widget sender) {
                    // Clicking card n (1 left, 2 centre, 3 right) turns up cards 1 to n before
                    // reporting n, so clicking the right card turns up all three.
                    updateCardImages(resources, group, id, 2);
                    listener.onCardSelected(2);
                }
            });
        }
        group.addChild(card);
        region = resources.getRegion(cardImageId(faceUpCount > 0));
        // With a 140-wide centre card at x 425, the left card goes to 255 and the right card to
        // 595.
        Widget leftCard = IconWidget.ofRegion(region, x - card.getWidth() / 2 - 100, y, 12, 0);
        leftCard.setPrefSize(140, 140);
        leftCard.setId(id);
        if (listener != null) {
            leftCard.setClickListener(new Widget.ClickListener() {
                @Override
                public void onClick(Widget sender) {
                    updateCardImages(resources, group, id, 1);
                    listener.onCardSelected(1);
                }
            });
        }
        group.addChild(leftCard);
        region = resources.getRegion(cardImageId(faceUpCount > 2));
        Widget rightCard = IconWidget.ofRegion(region, x + card.getWidth() / 2 + 100, y, 9, 0);
        rightCard.setPrefSize(140, 140);
        rightCard.setId(id + 2);
        if (listener != null) {
            rightCard.setClickListener(new Widget.ClickListener() {
                @Override
                public void onClick(Widget sender) {
                    updateCardImages(resources, group, id, 3);
                    listener.onCardSelected(3);
                }
            });
        }
        group.addChild(rightCard);
        return 140;
    }

    private static int cardImageId(boolean faceUp) {
        return faceUp ? 120 : 121;
    }

    /**
     * Cards with ids id to id + 2 are looked up in the group; card i is face up when activeCard >
     * i, and any id that does not resolve to an IconWidget is skipped.
     */
    private static void updateCardImages(AssetProvider resources, GroupWidget group, int id, int activeCard) {
        for (int i = 0; i < 3; i++) {
            Widget card = group.findById(id + i);
            if (card instanceof IconWidget) {
                ((IconWidget) card).setIcon(new RegionDrawable(resources.getRegion(cardImageId(activeCard > i))));
            }
        }
    }
}
