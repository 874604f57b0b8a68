/*
 * A group widget that shows an icon between two sky-blue framed labels over a stretched frame
 * background, with every size derived from the given height and shadow thickness. A fixed label
 * spacing of 150 widens the row. setTexts later fills the two labels, and the constructor adds the
 * children in the order background, left label, icon, right label.
 */
package app.ui;

import app.assets.AssetProvider;
import app.game.Colors;
import app.graphics.FrameDrawable;
import com.badlogic.gdx.graphics.Color;

public class ScoreRow extends GroupWidget {
    private Label leftLabel;
    private Label rightLabel;

    public ScoreRow(AssetProvider resources, int iconId, float height, float shadowThickness) {
        super();
        float width = 2.0f * height;
        // For height 100 and shadow 10, the width is 200 - 20 + 150 = 330.
        float totalWidth = width - 2.0f * shadowThickness + this.getLabelSpacing();
        FrameDrawable overlay = new FrameDrawable(resources.getNinePatch(8));
        Widget row = IconWidget.ofDrawable(overlay, height / 3, height / 2, 17, 0.0f);
        // The background is inset by the shadow at the top and bottom and is narrower by half the
        // height: 80 x 280 in that example.
        float rowHeight = height - 2.0f * shadowThickness;
        float rowWidth = totalWidth - height / 2;
        row.setPrefSize(rowWidth, rowHeight);
        Widget icon = IconWidget.ofRegion(resources.getRegion(iconId), 0.0f, height / 2, 17, 0.0f);
        icon.setPrefSize(height, height);
        Color color = Colors.SKY_BLUE;
        // The left label is centred 75 past the icon's right edge, and the right label at half the
        // height. Both are centred vertically and their text is offset by -7 on y.
        this.leftLabel = Label.createFramedLabel(resources, "", 0, color, height + this.getLabelSpacing() / 2, height / 2, 18, 1.0f, 1.0f, 0.0f, null);
        this.leftLabel.setTextOffsetY(-7.0f);
        this.rightLabel = Label.createFramedLabel(resources, "", 0, color, height / 2, height / 2, 18, 1.0f, 1.0f, 0.0f, null);
        this.rightLabel.setTextOffsetY(-7.0f);
        this.addChild(row);
        this.addChild(this.leftLabel);
        this.addChild(icon);
        this.addChild(this.rightLabel);
        // The row's preferred size is the computed total width by the given height.
        this.setPrefSize(totalWidth, height);
    }

    private float getLabelSpacing() {
        return 150.0f;
    }

    /**
     * A true withPlus appends "+" to the left text. The right text is set unchanged.
     */
    public void setTexts(String left, String right, boolean withPlus) {
        if (this.leftLabel != null) {
            this.leftLabel.setText(withPlus ? left + "+" : left);
        }
        if (this.rightLabel != null) {
            this.rightLabel.setText(right);
        }
    }
}
