/*
 * Builds the game's dialogs and the widgets inside them as static helpers. The layout helpers
 * place widgets into a parent at absolute positions and return the vertical space they used, so
 * callers stack sections by adding each returned extent to a running y. showDetailDialog stacks a
 * title, an optional subtitle, drawInfoPanel and drawSkillRow, and drawSkillRow calls
 * buildIconCard once per card. The purchase and detail windows show themselves through the screen,
 * while createWinDialog returns a dialog built by DialogFactory with next, replay and menu
 * listeners. mapIconIds and flagToIconId turn goal indexes and flag bits into atlas region ids, or
 * -1 when there is none.
 */
package app.ui.dialog;

import app.ui.BurstTrigger;
import app.ui.Dialog;
import app.ui.DialogFactory;
import app.ui.GroupWidget;
import app.ui.IconWidget;
import app.ui.Label;
import app.ui.NumberWidget;
import app.ui.Widget;
import app.ui.Widgets;

import app.graphics.FrameDrawable;
import app.graphics.IconRef;
import app.graphics.ResourceBackdrop;

import app.assets.AssetProvider;

import app.data.Economy;
import app.data.Platform;

import app.game.Colors;
import app.game.EventSink;
import app.game.GameContext;

import game.board.CollectGoals;
import game.board.GameBoard;
import game.board.GameTarget;
import game.board.Level;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Holds only static methods and keeps no state of its own.
 */
public abstract class DialogBuilder
{
    /**
     * Draws one card sized to fit the width by height box while keeping the card region's aspect
     * ratio, and returns its count widget for the caller to fill with setNumber. When bDisabled,
     * only the card is shown and it takes the click listener. Otherwise the animated icon takes
     * the listener, and a badge and the count are drawn near the box corner. The count widget is
     * created and returned in both cases, but it is only added to the parent when enabled.
     */
    static public NumberWidget buildIconCard(GroupWidget parent, AssetProvider assets, int iconId,
                                             Widget.ClickListener listener, float x, float y, float width, float height, boolean bDisabled) {
        NumberWidget cnt = null;

        TextureRegion cardRegion = assets.getRegion(217);
        float iw = width;
        // The card is fitted to the width first, then clamped to the height. Example: a 200x300
        // region in a 100x120 box gives ih = 150, which exceeds 120, so ih = 120 and iw =
        // 200*120/300 = 80.
        float ih = cardRegion.getRegionHeight() * iw / (float)(cardRegion.getRegionWidth());
        if(ih > height) {
            ih = height;
            iw = (float)(cardRegion.getRegionWidth()) * ih / (cardRegion.getRegionHeight());
        }

        // The card is centered on the box horizontally, with its far vertical edge at y + height.
        Widget bg = IconWidget.ofRegion(cardRegion, x+width/2, y + height - ih/2, 18, 0);
        bg.setPrefSize(iw,ih);
        if(bDisabled)
            bg.setClickListener(listener);
        parent.addChild(bg);

        Widget icon;
        if(!bDisabled) {
            // The icon leaves 10 on each side of the card's shorter side, giving 60 for the 80x120
            // card above.
            float iconSize = Math.min(iw,ih) - 20;
            icon = IconWidget.ofAnimation(new IconRef(assets, iconId), x+width/2, y + height - ih/2, 18, 10, listener);
            icon.setPrefSize(iconSize, iconSize);
            parent.addChild(icon);
        }

        if(!bDisabled) {
            // The badge and the count share one origin, 40 in from x + width and 20 in from y +
            // height.
            bg = IconWidget.ofRegion(assets.getRegion(147), 0, 0, 18, 0.0f);
            bg.setPrefSize(80.0f,80.0f);
            bg.setOrigin(x + width - 40,y + height - 20);
            parent.addChild(bg);
        }

        cnt = new NumberWidget();
        cnt.setOrigin(x + width - 40,  y+ height - 20);
        cnt.setAlignment(18);
        // The count starts at 0, and drawSkillRow overwrites it with the real count.
        cnt.initNumber(assets, 0, 40,178);
        if(!bDisabled)
            parent.addChild(cnt);
        return cnt;
    }

    /**
     * Draws a titled row of up to four skill cards and returns the height it used, or 0 when
     * titleId is negative. The first card is always drawn. The others are drawn only with a non-null
     * listener and an icon id of at least 0. Height used is offsetY + label height + offsetY +
     * tsize + offsetY.
     */
    static public float drawSkillRow(Dialog dlg, BaseScreen screen,float x,float y,float offsetY, int titleId, float width, int iconid0, Widget.ClickListener listener0, int count0, int iconid1, Widget.ClickListener listener1, int count1, int iconid2, Widget.ClickListener listener2, int count2, int iconid3, Widget.ClickListener listener3, int count3, boolean bDisabled) {
        // pos walks down the row, and its distance from y is the height returned.
        float pos = y;
        AssetProvider assets = screen.getResources();
        if (titleId >= 0) {
            pos += offsetY;
            Label lb = Label.createFramedLabel(assets, "",0, Colors.SALMON,x, pos,9,1.0f,1.0f,0, null);
            lb.setWrappedText(screen.getString(titleId), width / 1.0f,false);
            dlg.addChild(lb);
            pos += lb.getScaledHeight() + offsetY;

            // Each card is a square of the menu button size, placed side by side at x + k * tsize
            // with no gap.
            float tsize = GameState.getMenuButtonSize();

            NumberWidget w = DialogBuilder.buildIconCard(dlg, assets, iconid0,listener0,x, pos, tsize, tsize, bDisabled);
            w.setNumber(assets, count0);

            if(listener1 != null && iconid1 >= 0) {
                w = DialogBuilder.buildIconCard(dlg, assets, iconid1,listener1, x + tsize, pos, tsize, tsize, bDisabled);
                w.setNumber(assets, count1);
            }
            if(listener2 != null && iconid2 >= 0) {
                w = DialogBuilder.buildIconCard(dlg, assets, iconid2,listener2, x + tsize * 2, pos, tsize, tsize, bDisabled);
                w.setNumber(assets, count2);
            }
            if(listener3 != null && iconid3 >= 0) {
                w = DialogBuilder.buildIconCard(dlg, assets, iconid3,listener3, x + tsize * 3, pos, tsize, tsize, bDisabled);
                w.setNumber(assets, count3);
            }
            // With offsetY 40, a 60-high label and tsize 150, the row uses 40 + 60 + 40 + 150 + 40
            // = 330.
            pos += tsize + offsetY;
        }

        return pos - y;
    }

    /** Build the UI for the goals of the board */
    static public float drawInfoPanel(AssetProvider assets, BaseScreen screen, Dialog root, GameBoard board, float xorig,float yorig,float width,float offsetY) {
        // y advances past each section that is drawn; the timed and challenge sections are
        // independent, and either may be absent.
        float y = yorig;
        GameTarget gameTarget = board.getTarget();

        // Returns the vertical extent of the timed and challenge sections, or 0 when the board has
        // no target.
        if(gameTarget != null) {

            if(gameTarget.isTimed()) {
                Label lb = Label.createFramedLabel(assets,"",0,Colors.WHITE,xorig, y,9,0.9f,0.9f,0, null);
                lb.setWrappedText(screen.getString(47), width / 2.0f - xorig,false);

                root.addChild(lb);

                int num_columns = 0;

                // The board's own mask decides which flag icons appear, while the level's mask
                // decides each switch's on or off image.
                int board_flags = board.getSpecialMask();
                int mask = board.getLevel().getSpecialMask();
                final boolean game_is_timed = (board_flags & 8192) != 0;
                final boolean board_is_timed = (mask & 8192) != 0;
                // num_columns is still 0 here, so mh starts at 0 and only grows as icon pairs fill
                // rows.
                float mh = 88.f * (num_columns/2);

                for(int i = 0 ; i < Level.specialFlags.length; ++i) {
                    int flg = Level.specialFlags[i];
                    boolean bBoardFlag = (mask&flg) != 0;

                    Widget t;
                    int icon_id = -1;

                    // Bit 8192 gets no entry of its own; when it is set on the board, it is drawn
                    // as an overlay on the entry for flag 8.
                    if(flg == 8192)
                        continue;

                    int icon_id_btn = -1;

                    if(game_is_timed && flg == 8) {
                        icon_id = flagToIconId(8);
                        icon_id_btn = flagToIconId(8192);
                        bBoardFlag |= board_is_timed;
                    }
                    else if((board_flags & flg) != 0) {
                        icon_id = flagToIconId(flg);
                    }
                    // flag icon with its on/off switch, two per row
                    if(icon_id >= 0) {
                        final float column = num_columns % 2;
                        float skw = width - xorig;
                        TextureAtlas.AtlasRegion reg = assets.getRegion(icon_id);
                        // Column 0 sits at skw and column 1 a quarter of skw to its left, and the
                        // flag icon is drawn 56 left of its switch.
                        float posx = skw - column * (skw/4.0f);
                        float btnposx = posx - 56;
                        float posy = y + mh;
                        t = IconWidget.ofRegion(reg, btnposx , posy, 12,0);
                        t.setPrefSize(80.0f,80.0f);
                        root.addChild(t);
                        if(icon_id_btn >= 0) {
                            TextureAtlas.AtlasRegion btnReg = assets.getRegion(icon_id_btn);
                            t = IconWidget.ofRegion(btnReg, btnposx, posy, 12,0.0f);
                            root.addChild(t);
                        }
                        // Region 219 is used when the level's mask has the flag, or for flag 8
                        // when bit 8192 is on both board and level; 218 is used otherwise.
                        int fti = bBoardFlag ? 219 : 218;
                        t = IconWidget.ofRegion(assets.getRegion(fti), posx, posy, 12, 0);
                        t.setPrefSize(48.0f,48.0f);
                        root.addChild(t);

                        num_columns++;
                        if(num_columns % 2 ==  0)
                            mh += 88.f;
                    }
                }
                // An unfinished last row is rounded up to a full 88. Example: three icons place
                // rows at y and y + 88, and mh is 88 after the second icon and 176 here.
                if(num_columns % 2 !=  0)
                    mh += 88.f;

                // The section is as tall as the taller of the label and the icon grid, plus
                // offsetY.
                y += Math.max(lb.getScaledHeight(), mh) + offsetY;
            }

            if(gameTarget.isChallenge()) {

                Label lb = Label.createFramedLabel(assets,"",0,Colors.WHITE,xorig,y,9,0.9f,0.9f,0,null);
                lb.setWrappedText(screen.getString(46), width / 2.0f - xorig,false);
                root.addChild(lb);

                // Targets and progress are both read by goal index i, so cur must be at least as
                // long as target.
                int[] target = gameTarget.getGoals().getTargets();
                int[] cur = gameTarget.getGoals().getProgress();

                // The builder and ids are reused for every row: setLength(0) clears the text, and
                // mapIconIds overwrites both entries each time.
                StringBuffer sbCounts = new StringBuffer();
                int[] ids = new int[2];
                float advance = 0.0f;
                for(int i = 0; i < target.length;++i) {
                    // Only goals with a positive target that are not piece count goals get a row,
                    // each 72 high.
                    if(target[i] <= 0)
                        continue;
                    if (CollectGoals.isPieceCountGoal(i)) {
                        continue;
                    }
                    final float offsetWIconY = 32.0f;
                    final float iconY = y + advance + offsetWIconY;

                    // n is a quarter of the usable width, and the count label starts n + 8 left of
                    // the right edge.
                    final float n = (width - xorig) / 4.0f;

                    final float baseposx = width - xorig - 128.0f - 48;

                    // mapIconIds always writes -1 into ids[1], so every drawn goal icon is shifted
                    // 64 into the second slot.
                    mapIconIds(i,ids);

                    Widget w;
                    if (ids[0] >= 0) {

                        final TextureRegion drawicon = assets.getRegion(ids[0]);
                        // shift the icon into the second slot if there is no modifier icon
                        float iconstretch = 0.f;
                        if (ids[1] < 0) {
                            iconstretch = 64.0f;
                        }

                        w = IconWidget.ofRegion(drawicon, baseposx + iconstretch, iconY, 17, 0);
                        w.setPrefSize(64.0f, 64.0f);
                        root.addChild(w);
                        if (ids[1] >= 0) {
                            final TextureRegion drawmod = assets.getRegion(ids[1]);
                            w = IconWidget.ofRegion(drawmod, baseposx + 64.f, iconY, 17, 0);
                            w.setPrefSize(64.0f, 64.0f);
                            root.addChild(w);
                        }
                    }

                    final float basep = width - xorig - n - 8.f;

                    sbCounts.setLength(0);
                    // Progress is capped at the target, so 12 collected of 10 shows 10/10.
                    sbCounts.append(Math.min(cur[i], target[i])).append("/").append(target[i]);

                    w = Label.createScaledFramedLabel(assets,sbCounts.toString(),0, Colors.WHITE, basep, iconY,20,0, null);
                    root.addChild(w);

                    // A row with no icon (ids[0] < 0) still gets its count label and its 72 of
                    // height.
                    advance += 72.0f;
                }
                // Unlike the timed section, no offsetY is added after this one.
                y += Math.max(lb.getScaledHeight(),advance);
            }
        }

        return y - yorig;
    }

    /**
     * Builds and shows a 1000-wide purchase dialog centered in the screen area without the banner.
     * It stacks the title, an optional image, the given coin and booster labels, and a price
     * button, all at x = 500, the dialog's middle. The labels passed in are repositioned and added
     * as children of the dialog. The initial 810 height is replaced by one fitted to the content.
     */
    static public Dialog createPurchaseWindow(BaseScreen screen, int imageId, Widget.ClickListener buyListener, String titleKey, String priceText, Label coinsLabel,Label boosterLabel) {

        AssetProvider assets = screen.getResources();
        final float hw = screen.getScreenWidth() / 2.f;
        final float hh = (screen.getScreenHeight() - screen.getGame().getBannerHeight()) / 2.f;
        final float sw = 1000.f;
        final float sh = 810.f;
        float offx = 40.0f;
        float y = 30.f;

        Dialog dialog = DialogFactory.createBaseDialog(assets, screen.getGame(), hw, hh, sw,sh, true, 7, null, true, false, -1);

        // This is the title backdrop, 666.6667 by 120, at x 500 behind the title label.
        Widget w = IconWidget.ofDrawable(new FrameDrawable(assets.getNinePatch(5)), 500, 10, 10, 0);
        w.setPrefSize(666.6667f,120);
        dialog.addChild(w);

        w = Label.createFramedLabel(assets, screen.getString(titleKey), 0, Colors.DEFAULT, 500, 30.0f, 10, 1.4f,1.4f, 0, null);
        dialog.addChild(w);

        y += w.getScaledHeight() + offx;

        if(imageId >= 0) {
            y += offx;
            TextureAtlas.AtlasRegion r = assets.getRegion(imageId);
            // The image is drawn 10% larger, over a 750-wide framed backdrop 80 taller than it,
            // with y moved offx into the backdrop before the image goes in.
            float txw = r.getRegionWidth() * 1.1f;
            float txh = r.getRotatedPackedHeight() * 1.1f;
            Widget bgw = new Widget();
            bgw.setPrefSize(750,txh + 80.0f);
            bgw.setOrigin(500,y);
            bgw.setAlignment(10);
            bgw.setBackground(Widgets.pairDrawable(new FrameDrawable(assets.getNinePatch(11)),null));
            dialog.addChild(bgw);
            y += offx;
            w = IconWidget.ofRegion(r, 500, y, 10, 5.0f);
            w.setPrefSize(txw,txh);
            dialog.addChild(w);
            y += offx + w.getScaledHeight();
        }

        if(coinsLabel != null) {
            coinsLabel.setOrigin(500,y);
            dialog.addChild(coinsLabel);
            y += offx + coinsLabel.getScaledHeight();
        }

        if(boosterLabel != null) {
            boosterLabel.setOrigin(500,y);
            dialog.addChild(boosterLabel);
            y += offx + boosterLabel.getScaledHeight();
        }

        // The price button uses region 130 as its icon and calls buyListener on click.
        w = createLabeledIcon(assets, 130,500,y, priceText,buyListener);
        dialog.addChild(w);

        // The final height is the stacked content plus the button and a 30 margin.
        dialog.setPrefHeight(y + w.getHeight() + 30);
        dialog.updatePosition();

        screen.showDialog(dialog,true);
        return dialog;
    }

    /**
     * Returns a framed button that holds text followed by a 72x72 icon, centered together inside a
     * width of at least 500. The height bgh is measured at scale 1 before the text is scaled to
     * 1.6, so the button keeps the unscaled label's height. Example: a scaled text width of 300
     * gives netWidth 377, so the button stays 500 wide, the pair starts at centerx = 61.5 and the
     * icon at tolf = 366.5.
     */
    static public Widget createLabeledIcon(AssetProvider assets, int iconId,float x,float y,String text,Widget.ClickListener listener) {
        final float offx = 40.0f;
        final float pad = 5.0f;
        final float hpad = 6.0f;
        GroupWidget bgw = null;
        Label tlabel = Label.createFramedLabel(assets,text,0,Colors.DEFAULT,0.0f,0.0f,17,1,1,offx,null);
        tlabel.setTextOffsetY(-hpad);
        float bgh = tlabel.getScaledHeight();
        tlabel.setScale(1.6f,1.6f);
        tlabel.setUniformOffset(0.0f);
        float netWidth = 72 + pad + tlabel.getScaledWidth();
        float buttonWidth = 500.0f;

        if(buttonWidth < netWidth)
            buttonWidth = netWidth;

        float centerx = (buttonWidth - netWidth) / 2;
        float texty = bgh / 2;
        float tolf = tlabel.getScaledWidth() + centerx + pad;
        tlabel.setOrigin(centerx,texty);

        bgw = new GroupWidget();
        bgw.setOrigin(x, y);
        bgw.setAlignment(10);
        bgw.setPrefSize(buttonWidth,bgh);
        bgw.setClickListener(listener);
        bgw.setBackground(new ResourceBackdrop(new FrameDrawable(assets.getNinePatch(0))));
        bgw.addChild(tlabel);

        Widget t = IconWidget.ofRegion(assets.getRegion(iconId), tolf, texty, 17, 0);
        t.setPrefSize(72.0f,72.0f);
        bgw.addChild(t);
        return bgw;
    }

    /** The function used to draw levels goals, skills in any kind of dialogs
     *
     * @param screen game screen which is used for resource loading or accessing game objects
     * @param board The board with goals
     * @param x x position of the dialog
     * @param y y position of the dialog
     * @param title Text for the window title
     * @param titleSuffix Optional text appended to the title
     * @param subtitle Optional subtitle text
     */
    static public void showDetailDialog(AssetProvider assets, BaseScreen screen, GameBoard board,
                                 float x, float y,
                                 String title, String titleSuffix, String subtitle, int skillsLabelID, Widget.ClickListener listener0, Widget.ClickListener listener1,
                                 Widget.ClickListener listener2, Widget.ClickListener listener3,
                                 int buttonLabelID, Widget.ClickListener actionListener, boolean bDisabled,
                                 boolean wideLayout)
    {
        // Without an action listener, the dialog can be closed (close button, back or a tap
        // outside) and draws no action button.
        final boolean closable = actionListener == null;
        // The wide layout gets a wider panel and tighter spacing.
        float deltaX = wideLayout ? 150 : 50;
        // The panel is 1000 wide in the wide layout and 900 otherwise; the 810 starting height is
        // replaced at the end.
        float panel_width = 850.f + deltaX;
        float offsetY = wideLayout ? 10.0f : 30.0f;
        final float dialogHeight = 810;

        Dialog dialog = DialogFactory.createBaseDialog(assets,screen.getGame(), x, y,panel_width, dialogHeight, closable,
                7,null, closable, false, -1);
        if(closable)
            dialog.closeOnTapOutside(screen.getGame(),true);

        // title is rebuilt locally, and a null suffix appends nothing.
        title = title + (titleSuffix == null?"":titleSuffix);
        float ofx = 50;
        float ofy = 50;

        Label lb = Label.createFramedLabel(assets,title,0,Colors.WHITE, panel_width / 2,ofy, 10,1.2f,1.2f,0, null);
        lb.setTextOffsetY(-10.f);
        dialog.addChild(lb);

        Label subt = null;
        if(subtitle != null) {
            ofy += lb.getScaledHeight() + offsetY;
            subt = Label.createFramedLabel(assets,"",0,Colors.WHITE, ofx, ofy,9,1.2f, 1.2f, 0, null);
            subt.setWrappedText(subtitle, 708.3333f, false);
            dialog.addChild(subt);
            ofy += subt.getScaledHeight() + offsetY;
        }

        // The info panel starts one title height plus offsetY below ofy, which lies below the
        // title when there is no subtitle and below the subtitle when there is one.
        final float  skillY = ofy + (lb.getScaledHeight() + offsetY); // y where the info panel starts
        // height tracks the running bottom, and drawInfoPanel and drawSkillRow each return how
        // much they add to it.
        float height = skillY + drawInfoPanel(assets, screen, dialog,board,50, skillY,panel_width, offsetY);

        // The row shows four fixed skill icons, 209, 211, 213 and 215, with counts from Economy;
        // as drawSkillRow requires, cards after the first appear only when their listener is
        // non-null.
        height += drawSkillRow(dialog, screen, ofx, height, offsetY + 10.0f, skillsLabelID, panel_width - ofx * 2.0f, 209, listener0, Economy.getInstance().getExtraMoves(), 211, listener1, Economy.getInstance().getSpoons(), 213, listener2, Economy.getInstance().getKnives(), 215, listener3, Economy.getInstance().getSpatulas(), bDisabled);
        // the action button is shown only when its own listener is given
        if(!closable) {
            // The button is 300 wide when a fourth skill listener is given and 400 otherwise. It
            // sits 30 in from the panel's width, at height minus half the menu button size.
            final float btnsize = listener3 == null?400.f:300.0f;
            Label btnlb = Label.createSizedLabelWithDrawable(assets, screen.getString(buttonLabelID), panel_width - 30, height - GameState.getMenuButtonSize() / 2, 20, 1, 0, actionListener, 40.0f, btnsize);
            dialog.addChild(btnlb);
        }

        // A 50 margin is added below the last section.
        dialog.setPrefHeight(height + 50.0f);
        dialog.updatePosition();

        screen.showDialog(dialog,true);
    }

    /** Builds the level end dialog with next and replay buttons */
    static public Dialog createWinDialog(GameContext context, GameState screen, GameBoard board, String title, boolean logResult, BurstTrigger burst, int coins, boolean hasMenu)
    {
        GameTarget target = board.getTarget();

        // Logging happens only when logResult is set and the host has an analytics object.
        if(logResult) {
            if (context.getHost().getAnalytics() != null)
                context.getHost().getAnalytics().logLevelEnd(false, true, title, board.getBonus(), board.getPoints(), board.getTarget().getStarCount(), board);
        }

        AssetProvider assets = screen.getResources();

        Widget.ClickListener menuListener = null;

        // With a menu, the menu listener hands the press to the screen.
        if(hasMenu)
            menuListener = new Widget.ClickListener() {
                @Override
                public void onClick(Widget w) {
                    if (screen != null)
                        screen.onMenuPress();
                }
            };

        final EventSink events = context.getHost().getEventSink();
        final String subject = screen.getString(79);
        final String levelName = screen.formatLevel(context, -1);
        final String message = screen.formatString(80, levelName == null ? "" : levelName) + ". " + screen.getString(81);
        final String actionText = screen.getString(25) + "...";

        // Without a menu, and only if the host has an event sink, the same slot instead logs an
        // event built from strings 79, 80, 81 and 25 and the level name; otherwise it stays null.
        if (menuListener == null && events != null)
            menuListener = new Widget.ClickListener() {
                @Override
                public void onClick(Widget w) {
                    if (events != null) {
                        events.logEvent(subject, message, actionText);
                    }
                }
            };


        // Replay closes the dialog holding the pressed widget, then restarts the level, and music
        // plays only when restartLevel returns true.
        Widget.ClickListener replayListener = new Widget.ClickListener() {
            @Override
            public void onClick(Widget w) {
                screen.closeDialogOf(w);
                if (screen.restartLevel(false, false)) {
                    screen.getGame().getSoundManager().playMusic(false);
                }
            }
        };

        // Next marks a prompt as pending on the context before switching to the screen after the
        // campaign's current entry.
        Widget.ClickListener nextListener = new Widget.ClickListener() {
            @Override
            public void onClick(Widget w) {
                context.setPromptPending(true);
                context.showScreen(GameState.getNextScreenName(context.getCampaign().getCurrent()));
            }
        };

        String completeText = null;
        String collectedText = null;
        int starCount = target.getStarCount();
        // Positive coins show the collected text, using string 100 for three stars and 99
        // otherwise. Coins of 0 or below show the plain completion text.
        if (coins > 0) {
            // Example: 50 coins with 3 stars formats string 100 with "50". Exactly one of
            // completeText and collectedText is non-null.
            collectedText = starCount == 3 ? screen.formatString(100, Integer.toString(coins)) : screen.formatString(99, Integer.toString(coins));
        } else {
            completeText = screen.getString(66);
        }

        // menuListener is passed in one slot in every case, and again in the last slot only when
        // hasMenu is true; the next and replay buttons are labelled with strings 28 and 27.
        Dialog dialog = DialogFactory.createPanelDialogWithDefaults(assets, screen, false, screen.formatLevelNumber(context),true,
                Platform.getInstance().isRaccoonEnabled() ? 99 : -1,
                completeText, collectedText, screen.getString(28), nextListener, 1, screen.getString(27), replayListener, 2,7, starCount, burst, false, menuListener, null, hasMenu?menuListener:null);

        return dialog;
    }

    /**
     * Writes the atlas region id for goal index i into ids[0] and -1 into ids[1], so ids needs at
     * least two entries. Indexes 0 to 5 map to 194 to 199, 6 to 200, 7 to 9 to 204 to 206, 12 to
     * 208, 17 to 19 to 201 to 203, and 27 to 30 to 207; every other index from 0 up gives -1.
     * Example: i = 12 falls in the third band as case 5 and gives 208.
     */
    public static void mapIconIds(int i, int[] ids) {
        int icon;
        if(i < 6) {
            icon = i + 194;
        }
        else if(i < 7) {
            icon = 200;
        }
        else if(i < 17) {
            switch(i - 7) {
                case 0: icon = 204; break;
                case 1: icon = 205; break;
                case 2: icon = 206; break;
                case 5: icon = 208; break;
                default: icon = -1; break;
            }
        }
        else if(i < 27) {
            switch(i - 17) {
                case 0: icon = 201; break;
                case 1: icon = 202; break;
                case 2: icon = 203; break;
                default: icon = -1; break;
            }
        }
        else if(i < 37) {
            switch(i - 27) {
                case 0:
                case 1:
                case 2:
                case 3: icon = 207; break;
                default: icon = -1; break;
            }
        }
        else {
            icon = -1;
        }
        ids[0] = icon;
        ids[1] = -1;
    }


    /**
     * Maps the single flag bits 2, 4, 8, 16, 8192 and 1048576 to regions 188 to 193. Any other
     * value, including combined bits, returns -1, which callers treat as no icon.
     */
    static public int flagToIconId(int flag) {
        int r = -1;
        switch(flag) {
            case 2:r = 188;break;
            case 4:r = 189;break;
            case 8:r = 192;break;
            case 16:r = 190;break;
            case 8192:r = 193;break;
            case 1048576:r = 191;break;
        }
        return r;
    }
}
