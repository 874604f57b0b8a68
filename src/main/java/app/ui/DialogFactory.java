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

/**
 * Static builders that lay out dialogs in dialog-local coordinates around an 850-unit width. Each
 * returns the dialog or the height it used.
 */
public abstract class DialogFactory {

    /**
     * Adds a square icon button. On click the optional listener runs first, then close(game, true)
     * runs on the owning dialog.
     */
    public static void addCloseButton(AssetProvider resources, final Dialog dialog, final GameContext game, float x, float y, int icon, final Widget.ClickListener listener) {
        float size = GameState.getMenuButtonSize();
        Widget button = IconWidget.ofAnimation(new IconRef(resources, icon), x, y, 18, 0, new Widget.ClickListener() {
            @Override
            public void onClick(Widget sender) {
                if (listener != null)
                    listener.onClick(sender);
                dialog.close(game, true);
            }
        });
        // The 20 offset on each side is matched by the 40 taken off the size. With a menu button
        // size of 120 the icon is 80 x 80.
        button.setUniformOffset(20);
        button.setPrefSize(size - 40, size - 40);
        dialog.addChild(button);
    }

    /**
     * The text sits beside an optional image. textCenterRow is the outer margin: 50 with an OK
     * listener, otherwise 40. A negative icon, iconTextId or okTextId leaves that element out.
     */
    public static Dialog createTextDialog(BaseScreen screen, String text, int icon, int iconTextId, Widget.ClickListener iconListener, int iconIcon,
                                          int okTextId, Widget.ClickListener okListener, int okIcon, boolean closable) {
        float textCenterRow = (okListener != null) ? 50 : 40;
        AssetProvider rs = screen.getResources();
        Dialog dialog = createBaseDialog(screen.getResources(), screen.getGame(), (float) screen.getScreenWidth() / 2.0F, (float) screen.getScreenHeight() / 2.0F,
                850, textCenterRow, closable, 7, null, closable, false, -1);

        Widget iconWidget;
        float imageWidth;
        if (icon >= 0) {
            TextureRegion region = rs.getRegion(icon);
            // integer division on the margin, as the layout expects
            iconWidget = IconWidget.ofRegion(region, (int) textCenterRow * 2 / 3 + 106.25F, textCenterRow, 18, 0);
            imageWidth = 0.25F * 850;
            // Fits the longer side into the 212.5 box and keeps the aspect ratio. A 400 x 200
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
        // Centres the text in the space right of the image: x = 531.25 with an image, 425 without.
        Label content = Widgets.createTextWidget("", rs.getFont(0), Colors.WHITE, (850 + imageWidth) / 2, textCenterRow, 10, 0, 1, null, null, null);
        // Wrap width with a 50 margin and an image: 850 - 100 - 212.5 = 537.5.
        content.setWrappedText(text, (850 - textCenterRow * 2 - imageWidth) / 1, false);
        // The row is as tall as the taller of text and image, and the shorter one is centred in it
        // vertically.
        float H = Math.max(content.getScaledHeight(), imageWidth);
        content.setOrigin(content.getLayoutOriginX(), (H - content.getScaledHeight()) / 2 + textCenterRow);
        if (iconWidget != null) {
            iconWidget.setOrigin(iconWidget.getLayoutOriginX(), H / 2 + textCenterRow);
            dialog.addChild(iconWidget);
        }
        dialog.addChild(content);
        // Top margin, row and bottom margin, truncated to whole units.
        float rowTop = (int) (textCenterRow + (H + textCenterRow));
        // Total height = rowTop + button rows + margin. addButtonRow returns 0 when neither text
        // id is set.
        dialog.setPrefHeight((int) (rowTop + (addButtonRow(rs, dialog, iconIcon, okIcon, 850 * 0.5F, rowTop, (iconTextId >= 0) ? screen.getString(iconTextId) : null,
                iconListener, (okTextId >= 0) ? screen.getString(okTextId) : null, okListener, true, -1, null, null) + textCenterRow)));
        dialog.updatePosition();
        return dialog;
    }

    /**
     * Adds up to three labelled buttons and returns their combined height. Each of the first two
     * adds 5 for the gap. A third row is only placed when text2 is non-null, and it sits one row
     * below the second.
     */
    public static float addButtonRow(AssetProvider resources, GroupWidget group, int icon1, int icon2, float x, float y, String text1, Widget.ClickListener treeListener,
                                     String text2, Widget.ClickListener listener2, boolean spacing, int icon3, String text3, Widget.ClickListener listener3) {
        float lineHeight;
        float totalHeight;
        boolean twoRows = text1 != null && text2 != null;
        if (text1 != null) {
            Widget row1 = Label.createLabelWithDrawable(resources, text1, x, y, 10, 1, icon1, treeListener);
            float row1Height = row1.getHeight() + 5;
            totalHeight = row1Height;
            if (twoRows) {
                // With spacing, the second row goes directly below the first.
                if (spacing) {
                    y += row1Height;
                } else {
                    // Without spacing, rows stack upward so y stays the lowest row. With row
                    // height 60 and listener3 set, row1 ends at y-190, row2 at y-125 and row3 at
                    // y-60.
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
        return totalHeight;
    }

    /**
     * Base frame for all dialogs. A true complex replaces the nine-patch border with a decorated
     * frame, and a true closable adds a top-right close button.
     */
    public static Dialog createBaseDialog(AssetProvider resources, GameContext gameState, float x, float y, float width, float height, boolean closable, int borderStyle, Widget.ClickListener latestClickListener, boolean centered, boolean complex, int renderIcon) {
        Dialog result = new Dialog();
        result.setCentered(centered);
        result.setOrigin(x, y);
        result.setAlignment(18);

        if (complex)
            borderStyle = -1;

        if (borderStyle >= 0) {
            result.setBackground(Widgets.pairDrawable(new FrameDrawable(resources.getNinePatch(borderStyle)), null));
        }
        result.setPrefWidth(width);
        result.setPrefHeight(height);
        result.updatePosition();

        // Decorated frame built from the width. ratio is region 89 scaled to span the full width,
        // and it is also the thickness of both side strips. A 595 x 40 region at width 850 gives
        // ratio 57.14.
        if (complex) {
            FrameDrawable frameDrawable = new FrameDrawable(resources.getNinePatch(6));
            x = width / 2;
            Widget base = IconWidget.ofDrawable(frameDrawable, x, height / 2, 18, 0.0F);
            Widget left = IconWidget.ofRegion(resources.getRegion(89), x, height, 34, 0.0F);
            float width8 = left.getPrefWidth();
            float ratio = left.getPrefHeight() * width / width8;
            base.setPrefSize(width - ratio, height - ratio);
            result.addChild(base);
            left.setPrefSize(width, ratio);
            result.addChild(left);
            Widget right = IconWidget.ofRegion(resources.getRegion(87), 0, height, 33, 0.0F);
            right.getPrefWidth();
            right.getPrefHeight();
            float arrowThickness = ratio;
            right.setPrefSize(arrowThickness, height);
            result.addChild(right);

            Widget left2 = IconWidget.ofRegion(resources.getRegion(88), width, height, 36, 0.0F);
            left2.getPrefWidth();
            left2.getPrefHeight();

            float dw1 = ratio;
            left2.setPrefSize(dw1, height);
            result.addChild(left2);
            TextureRegion dw = resources.getRegion(86);
            Widget drawable = IconWidget.ofRegion(dw, x, -20, 18, 0.0F);
            float width0 = drawable.getPrefWidth();
            float height0 = drawable.getPrefHeight();
            // The header image keeps the proportion it has against a 595-wide reference. A
            // 300-wide region in an 850 dialog becomes 428.57 wide, with its height scaled the
            // same.
            float width02 = width * width0 / 595;
            float height02 = height0 * width02 / width0;
            float dw12 = width02;
            float dh1 = height02;
            drawable.setPrefSize(dw12, dh1);

            FrameDrawable frameDrawable12 = new FrameDrawable(resources.getNinePatch(5));
            // The grey tint sits 5 above the header's centre, at two thirds of the dialog width
            // and 100 high. It is added before the header.
            float i = height02 / 2.0F + -20;
            float v = x;
            float y2 = i - 5.0F;
            float width11 = 2 * width / 3.0F;
            float height22 = 100;
            Widget greyTint = IconWidget.ofDrawable(frameDrawable12, v, y2, 10, 0.0F);
            greyTint.setPrefSize(width11, height22);
            result.addChild(greyTint);
            result.addChild(drawable);

            // An optional icon goes at the bottom-left corner, 40 in from the edge.
            if (renderIcon >= 0) {
                TextureRegion bg = resources.getRegion(renderIcon);
                Widget icon = IconWidget.ofRegion(bg, 40, height, 34, 0.0F);
                result.addChild(icon);
            }
        }

        // The same listener goes to the dialog's release handler and to the close button at (width
        // - 20, 20).
        if (closable) {
            result.addCloseListener(latestClickListener);
            addCloseButton(resources, result, gameState, width - 20, 20, 119, latestClickListener);
        }
        return result;
    }

    /**
     * Fixed 850 x 810 panel centred in the area above the banner, with okButton doubling as
     * closable. Content flows down from the title, and the buttons stack upward from 760.
     */
    public static Dialog createPanelDialog(AssetProvider resources, BaseScreen parentScreen, boolean okButton, String title, boolean showIcons, int iconId, String sectionLabelText, String message, String okButtonText, Widget.ClickListener okClickListener, int okButtonImage, String declineButtonText, Widget.ClickListener declineClickListener, int declineButtonImage, int message1, int message2, int message3, BurstTrigger burstTrigger, boolean centered, Widget.ClickListener listener, Widget.ClickListener getClickListener, boolean complex, Widget.ClickListener otherClickListener) {
        GameContext gameState = parentScreen.getGame();
        float y = (parentScreen.getScreenHeight() - gameState.getBannerHeight());
        float width = 850;
        float height = 810;
        Dialog result = createBaseDialog(resources, gameState, (float) parentScreen.getScreenWidth() / 2, y / 2, width, height, okButton, 6, null, centered, complex, iconId);
        float width2 = 0;
        if (complex)
            width2 = 100;

        Label titleLabel = Widgets.createTextWidget(title, resources.getFont(0), Colors.DEFAULT, width / 2, 37.5F, 10, 0, 1.5F, null, null, null);
        titleLabel.setUniformOffset(10);
        result.addChild(titleLabel);
        final float margin = 37.5F;
        // Content starts below the title, which is 1.5 times its scaled height plus 10.
        y = margin + (titleLabel.getScaledHeight() * 1.5F + 10);
        if (showIcons) {
            // With no text at all, the card row moves down 60 so it isn't cramped under the title.
            if (sectionLabelText == null && message == null) {
                y += 60;
            }
            y = addCardRow(resources, result, y, width / 2, message2, null, 0) + y;
        } else if (sectionLabelText != null && message != null) {
            // Without cards but with both texts, the text moves up 50 to close the gap.
            y -= 50;
        }

        String extraButtonText;
        Widget.ClickListener extraButtonListener;
        int extraButtonIcon;
        // Only one third button is shown. The priority is getClickListener, then
        // otherClickListener, then listener.
        if (getClickListener != null) {
            extraButtonText = parentScreen.getString(98);
            extraButtonListener = getClickListener;
            extraButtonIcon = 4;
        } else if (otherClickListener != null) {
            extraButtonText = parentScreen.getString(60);
            extraButtonListener = otherClickListener;
            extraButtonIcon = 0;
        } else if (listener == null) {
            extraButtonText = null;
            extraButtonListener = null;
            extraButtonIcon = -1;
        } else {
            extraButtonText = parentScreen.getString(24);
            extraButtonListener = listener;
            extraButtonIcon = 0;
        }

        // Anchored at 760, 50 above the bottom edge. The spacing is off so that extra rows grow
        // upward.
        addButtonRow(resources, result, okButtonImage, declineButtonImage, width / 2, 760, okButtonText, okClickListener, declineButtonText, declineClickListener, false, extraButtonIcon, extraButtonText, extraButtonListener);

        if (sectionLabelText != null) {
            Label label = Widgets.createTextWidget("", resources.getFont(0), Colors.DEFAULT, width / 2, y, 10, 30, 1, null, null, null);
            label.setWrappedText(sectionLabelText, (width - width2), false);
            result.addChild(label);
            y += label.getScaledHeight();
        }
        if (message != null) {
            Label label = Widgets.createTextWidget("", parentScreen.getFont(0), Colors.CREAM, width / 2, y, 10, 0, 1.0f, null, null, null);
            label.setWrappedText(message, (width - width2), false);
            result.addChild(label);
            y += label.getScaledHeight();
        }
        if (burstTrigger != null) {
            // The burst area is inset 40 from the left and 100 from the top, and is 80 narrower
            // and 200 shorter than the dialog.
            burstTrigger.setOrigin(40, 100);
            burstTrigger.setMinWidth(result.getWidth() - 80);
            burstTrigger.setMinHeight(result.getHeight() - 200);
            result.addChild(burstTrigger);
        }
        return result;
    }

    /**
     * Same as createPanelDialog, with the decorated frame always on and message3 set to 0.
     */
    public static Dialog createPanelDialogWithDefaults(AssetProvider resources, BaseScreen parentScreen, boolean okButton, String title, boolean showIcons, int iconId, String sectionLabelText, String message, String okButtonText, Widget.ClickListener okClickListener, int okButtonImage, String declineButtonText, Widget.ClickListener declineClickListener, int declineButtonImage, final int message1, final int message2, final BurstTrigger burstTrigger, boolean centered, Widget.ClickListener listener, Widget.ClickListener getClickListener, Widget.ClickListener otherClickListener) {
        return createPanelDialog(resources, parentScreen, okButton, title, showIcons, iconId, sectionLabelText, message, okButtonText, okClickListener, okButtonImage,
                declineButtonText, declineClickListener, declineButtonImage, message1, message2, 0, burstTrigger, centered, listener, getClickListener, true, otherClickListener);
    }

    public static Dialog createDialogFromResource(BaseScreen screen, int descriptionKey, int iconId, boolean centered, boolean closable) {
        return createSimpleDialog(screen, screen.getString(descriptionKey), iconId, centered, null, null, -1, closable);
    }

    /**
     * Message dialog with an optional image and one optional action button.
     */
    public static Dialog createSimpleDialog(BaseScreen screen, String message, int imageId, boolean centered, String actionText, Widget.ClickListener clickListener, int imageIcon, boolean closable) {
        float width = 850;
        int margin = 40;
        float height = margin;
        // A dialog without an action button always stays closable, so it can still be dismissed.
        boolean closeOnClick = closable || actionText == null;
        AssetProvider assetProvider = screen.getResources();
        Dialog dialog = createBaseDialog(screen.getResources(), screen.getGame(), (float) screen.getScreenWidth() / 2, (float) screen.getScreenHeight() / 2, width, height, closeOnClick, 7, null, centered, false, -1);
        dialog.closeOnTapOutside(screen.getGame(), true);
        float textCenterRow = margin;

        if (imageId < 0) {
            Label label = Widgets.createTextWidget("", assetProvider.getFont(0), Colors.WHITE, width / 2, textCenterRow, 10, 0, 1.2F, null, null, null);
            float dw = width - margin * 2;
            // Divides by the 1.2 text scale so the scaled text fits 770: the wrap width is 641.67.
            label.setWrappedText(message, dw / 1.2F, false);
            dialog.addChild(label);
            textCenterRow += label.getScaledHeight() + margin;
        } else {
            TextureRegion region = assetProvider.getRegion(imageId);
            // 26 equals the integer margin term of createTextDialog for a 40 margin (40 * 2 / 3
            // truncated).
            Widget icon = IconWidget.ofRegion(region, 26 + 106.25F, margin, 18, 0);
            if (region.getRegionHeight() <= region.getRegionWidth()) {
                icon.setPrefSize(0.25F * 850, 0.25F * 850 * region.getRegionHeight() / region.getRegionWidth());
            } else {
                icon.setPrefSize(0.25F * 850 * region.getRegionWidth() / region.getRegionHeight(), 0.25F * 850);
            }

            // 0.625 * 850 = 531.25, the centre of the space right of the 212.5 image. The wrap
            // width there is 557.5.
            Label label = Widgets.createTextWidget("", assetProvider.getFont(0), Colors.WHITE, 0.625F * 850, margin, 10, 0, 1, null, null, null);
            label.setWrappedText(message, (width - margin * 2 - 0.25F * 850) / 1, false);
            float H = label.getScaledHeight();
            textCenterRow = Math.max(label.getScaledHeight(), 0.25F * 850);
            float margin2 = margin + (textCenterRow - H) / 2;
            label.setOrigin(label.getLayoutOriginX(), margin2);
            icon.setOrigin(icon.getLayoutOriginX(), margin + textCenterRow / 2);
            dialog.addChild(icon);
            dialog.addChild(label);
            // Height = margin + taller of text and image + margin.
            textCenterRow = margin + (textCenterRow + margin);
        }

        int dialogHeight = (int) textCenterRow;
        if (actionText != null) {
            // The button starts 20 into the bottom margin. With a 300 body and a 60 button the
            // dialog height is 280 + 60 + 40 = 380.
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

    public static Dialog createInfoDialog(BaseScreen parentScreen, String text, int icon, boolean centered, boolean closable) {
        return DialogFactory.createSimpleDialog(parentScreen, text, icon, centered, null, null, -1, closable);
    }

    public static Dialog createScrollDialog(AssetProvider resources, BaseScreen parentScreen, float x, float y, float width, float height, boolean closable, String text, int bgIcon, boolean centered, BillingResultListener billingResultListener) {
        final GameContext state = parentScreen.getGame();
        Dialog result = createBaseDialog(resources, state, x, y, width, height, closable, bgIcon, null, centered, false, -1);
        result.closeOnTapOutside(state, true);

        // The options panel is 60 narrower than the dialog and centred in it.
        Widget panel = new OptionsPanel(state, text, parentScreen.getString(60), width - 20 * 3, billingResultListener);
        panel.setOrigin(width / 2.0F, height / 2.0F);
        panel.setAlignment(18);
        result.addChild(panel);
        return result;
    }

    /**
     * Three 140 x 140 cards: the centre card at x, and the side cards at half a card width plus
     * 100 from it. Card i from the left is face up when variant > i. The cards get the values id,
     * id+1 and id+2 in left-to-right order. The row height returned is always 140.
     */
    public static float addCardRow(final AssetProvider resources, final GroupWidget group, float y, float x, int variant, CardListener listener, final int id) {
        TextureRegion drawable1 = resources.getRegion(cardImageId(variant > 1));
        Widget card = IconWidget.ofRegion(drawable1, x, y - 0.0F, 10, 0);
        card.setPrefSize(140, 140);
        card.setId(id + 1);
        if (listener != null) {
            card.setClickListener(new Widget.ClickListener() {
                @Override
                public void onClick(Widget sender) {
                    updateCardImages(resources, group, id, 2);
                    listener.onCardSelected(2);
                }
            });
        }
        group.addChild(card);
        drawable1 = resources.getRegion(cardImageId(variant > 0));
        Widget leftCard = IconWidget.ofRegion(drawable1, x - card.getWidth() / 2 - 100, y, 12, 0);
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
        drawable1 = resources.getRegion(cardImageId(variant > 2));
        Widget rightCard = IconWidget.ofRegion(drawable1, x + card.getWidth() / 2 + 100, y, 9, 0);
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
        rightCard.getHeight();
        float h = 140;
        return h;
    }

    private static int cardImageId(boolean faceUp) {
        return faceUp ? 120 : 121;
    }

    /**
     * Looks up the three cards as id..id+2 and shows card i face up when activeCard > i. Widgets
     * that are missing or are not IconWidget are skipped.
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
