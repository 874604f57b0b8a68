/*
 * Builds a purchase panel made of a framed title area, an optional tip image, and one row per
 * store option. Each row shows a coin image, the reward amount and a price button. Rows stack
 * downward from below the title, each 150 high with a 10 gap, and the running total becomes the
 * panel's preferred height. Clicking a price button passes that option's id and the constructor's
 * listener to the host's billing purchase, when one is reachable.
 */
package app.ui;

import app.assets.AssetProvider;
import app.graphics.FrameDrawable;
import app.game.BillingResultListener;
import app.game.Colors;
import app.game.GameContext;
import app.game.Option;
import app.game.Reward;
import app.data.Economy;
import app.data.Platform;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;

public class OptionsPanel extends GroupWidget {
    private BillingResultListener handler;

    public OptionsPanel(final GameContext context, String description, String detail, float width, BillingResultListener sink) {
        // Kept so that every row's click can pass it to the purchase call.
        this.handler = sink;
        // Falls back to the default options when getStoreItems() returns null.
        ArrayList options = Economy.getInstance().getStoreItems();
        if (options == null) {
            options = Economy.getInstance().getDefaultOptions();
        }

        AssetProvider assets = context.getAssets();
        FrameDrawable frame = new FrameDrawable(assets.getNinePatch(5));
        float centerX = width / 2.0F;
        float offset = 10.0F;
        IconWidget titleFrame = IconWidget.ofDrawable(frame, centerX, -20.0F, 10, 0.0F);
        float frameHeight = 100.0F;
        // The title frame spans three quarters of the panel width and is 100 high.
        titleFrame.setPrefSize(3.0F * width / 4.0F, frameHeight);
        IconWidget tip = null;
        if (Platform.getInstance().isRaccoonEnabled()) {
            // The tip keeps its region's aspect ratio: a 200x100 region on an 800-wide panel gives
            // 200 by 100.
            float tipWidth = width / 4.0F;
            TextureRegion tipRegion = assets.getRegion(102);
            tip = IconWidget.ofRegion(tipRegion, 10.0F, 10.0F, 18, 0.0F);
            float tipHeight = (float) tipRegion.getRegionHeight() * tipWidth / (float) tipRegion.getRegionWidth();
            tip.setPrefSize(tipWidth, tipHeight);
        }

        Label title = Label.createFramedLabel(assets, description, 0, Colors.DEFAULT, centerX, 10.0F, 10, 1.5F, 1.5F, 10.0F, null);
        // The first row begins 20 below the title's scaled height.
        float currentY = title.getScaledHeight() + offset + 10.0F;
        title.setTextOffsetY(-20.0F);
        int idx = 0;

        // Null options are skipped and do not advance idx, so the coin image depends on position
        // among non-null options.
        for (Option option : (ArrayList<Option>) options) {
            if (option != null) {
                // Example: a title 80 high puts the first row at 100 and the second at 100 + 150 +
                // 10 = 260.
                currentY += this.addOptionRow(context, description, option, width, currentY, idx) + offset;
                idx++;
            }
        }

        // The last row already added one gap, so the bottom margin is 20. Two rows from 100 end at
        // 420, giving a height of 430.
        float height = currentY + offset;
        // The title pieces are added after the rows, so they draw on top of them.
        this.addChild(titleFrame);
        this.addChild(title);
        if (tip != null) {
            this.addChild(tip);
        }

        this.setPrefSize(width, height);
    }

    /**
     * The row group is only a framed background. The coin, quantity and price widgets are added to
     * the panel itself, positioned in panel coordinates. Always returns 150.
     */
    private float addOptionRow(final GameContext context, String title, Reward reward, float width, float yPos, int idx) {
        AssetProvider assets = context.getAssets();
        Widget row = new GroupWidget();
        row.setOrigin(0.0F, yPos);
        float rowHeight = 150.0F;
        row.setPrefSize(width, rowHeight);
        row.setBackground(Widgets.pairDrawable(new FrameDrawable(assets.getNinePatch(11)), null));
        this.addChild(row);
        // Indices 0, 1 and 2 each pick their own region. Every later index reuses region 141.
        int coinRegion = idx == 0 ? 130 : (idx == 1 ? 139 : (idx == 2 ? 140 : 141));
        TextureRegion boxRegion = assets.getRegion(141);
        TextureRegion coinRegionObj = assets.getRegion(coinRegion);
        // Coins use the factor that fits the box region into 130 units. A box 260 high gives 0.5,
        // so a 100x120 coin becomes 50x60.
        float boxScale = 130.0F / (float) boxRegion.getRegionHeight();
        float coinWidth = (float) coinRegionObj.getRegionWidth() * boxScale;
        float coinHeight = boxScale * (float) coinRegionObj.getRegionHeight();
        float rowCenterY = yPos + rowHeight / 2.0F;
        IconWidget coinImage = IconWidget.ofRegion(coinRegionObj, 115.0F, rowCenterY, 18, 0.0F);
        coinImage.setPrefSize(coinWidth, coinHeight);
        this.addChild(coinImage);
        Label quantityLabel = Label.createFramedLabel(assets, Integer.toString(reward.getValue()), 0, Colors.DEFAULT, 200.0F, rowCenterY, 17, 1.0F, 1.0F, 0.0F, null);
        quantityLabel.setTextOffsetY(-10.0F);
        this.addChild(quantityLabel);
        int optionId = reward.getId();
        // The price button is anchored 40 in from the panel's right edge.
        Label purchaseLabel = Label.createSizedLabelWithDrawable(assets, reward.getPrice(), width - 40.0F, rowCenterY, 20, 1.0F, 1, new Widget.ClickListener() {
            @Override
            public void onClick(Widget source) {
                OptionsPanel.this.selectOption(context, optionId);
            }
        }, 30.0F, 200.0F);
        this.addChild(purchaseLabel);
        return rowHeight;
    }

    private void selectOption(GameContext context, int optionId) {
        // Any missing link in the chain means the click does nothing.
        if (context != null && context.getHost() != null && context.getHost().getBilling() != null) {
            context.getHost().getBilling().purchase(optionId, this.handler);
        }
    }
}
