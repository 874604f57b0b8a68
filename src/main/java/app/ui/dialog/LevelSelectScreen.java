/*
 * Builds and runs a horizontally paged level-selection screen. runStep loads atlases and regions,
 * and at step PAGE_LEVEL it calls buildScreen. buildScreen assembles a root widget tree holding a
 * back button, a PagedScroller with one card per block of 20 levels, a coin counter, and a gift
 * button with its lock icon and label. Each card lays out level cells in rows of five with stars,
 * covers, locks, bonus badges and a selector on the last-played level. Clicking an unlocked cell
 * goes through playLevel to startLevel. Each frame, onUpdate refreshes the HUD from Economy,
 * routes touch to the overlay and then the root, and draws both.
 */
package app.ui.dialog;

import app.ui.Dialog;
import app.ui.GroupWidget;
import app.ui.IconWidget;
import app.ui.Label;
import app.ui.NumberWidget;
import app.ui.PagedScroller;
import app.ui.ScoreRow;
import app.ui.Widget;
import app.ui.Widget.ClickListener;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import app.assets.AssetProvider;
import app.game.Colors;
import app.game.GameContext;

import app.graphics.IconRef;

import game.board.CampaignProgress;
import game.board.LevelId;

import app.data.Economy;
import app.data.GameData;
import app.data.GameEvent;

public class LevelSelectScreen extends BaseScreen {

	private static final int GPIC_BG_SIDE_L = 92;
	private static final int GPIC_BG_SIDE_R = 93;
	private static final int GPIC_BG_TOP = 91;
	private static final int GPIC_BG_BOTTOM = 86;
	private static final int GPIC_BG_FILL = 90;
	private static final int GPIC_CELL_COVER = 94;
	private static final int GPIC_CELL = 95;
	private static final int GPIC_STAR = 96;
	private static final int GPIC_SELECTED = 97;
	private static final int GPIC_LOCK = 98;
	private static final int GPIC_BONUS = 141;
	private static final int GPIC_BACK = 0x83;
	private static final int GPIC_ALLCOINS = 140;
	private static final int STRING_2X = 101;
	private static final int STRING_FREE = 102;
	private static final int PAGE_LEVEL = 6;
	
	/**
	 * Page of the card holding the last-played level, set to offset / 20 while cards are built.
	 * buildScreen reads it afterwards to scroll. If no cell matches, it keeps its previous value,
	 * which starts at 0.
	 */
	private int currentPage;

	private GroupWidget root;

	private IconWidget giftButton;
	private IconWidget giftLockIcon;

	/**
	 * Highlight for the cell whose level file equals the last level; replaced whenever a matching
	 * cell is built.
	 */
	private IconWidget selector;

	private ScoreRow coinCounter;

	private Label giftLabel;

	public LevelSelectScreen(GameContext ctx, String name) {
		super(ctx, name);
	}

	// draws up to three stars, centered around x
	private void addStars(GameEvent result, AssetProvider res, Dialog dlg, float x, float y, float size, float gap)
	{
		if (result != null) {
			int stars = result.getStars();
			if (stars >= 0) {
				// The row is always three slots wide, so fewer stars sit left of center. With size
				// 40 and gap 2, step is 42 and rowWidth is 124, so star k sits at x - 62 + 42k. A
				// negative count draws nothing, and counts above three are capped.
				float step = size + gap;
				float rowWidth = 3.0f * step - gap;
				for (int k = 0; k < 3 && k < stars; k++) {
					Widget star = IconWidget.ofRegion(res.getRegion(GPIC_STAR), k * step + x - rowWidth / 2.0f, y, 9, 0);
					star.setPrefSize(size, size);
					dlg.addChild(star);
				}
			}
		}
	}

	/**
	 * Builds one page as a Dialog centered on (x + w/2, y + h/2). It adds the top and side frame,
	 * then one cell per level from offset until pageCount or the end of unlocked, then the bottom
	 * piece and a page counter. i is the first level's index used for ids, file names and numbers,
	 * while offset indexes unlocked.
	 */
	private Dialog buildLevelCard(AssetProvider res, boolean[] unlocked, String selectedFile, float x, float y, float w, float h, int i, float pw, float ph, float pad, String currentLevel, int offset, int pageCount, int total) {
		ClickListener cl = new ClickListener() {
			@Override
			public void onClick(Widget w)
			{
				// The cell id was set to its level index, so the click maps straight back to the
				// level.
				int id = w.getId();
				playLevel(new LevelId(id));
			}
		};

		// With total 35 and pageCount 20, offset 0 shows "20/35" and offset 20 shows "35/35",
		// because min caps it at total.
		String pageInfo = Integer.toString(Math.min(offset + pageCount, total)) + "/" + Integer.toString(total);

		Dialog dlg = new Dialog();

		// total number of available levels
		int totalLevels = unlocked.length;
		int colCount = 5; // levels per row
		float cellH = ph;
		float fullW = 5.0f * pw;
		// One row of height ph per five levels; a pageCount of 20 gives four rows.
		float fullH = ((float) pageCount) * ph / ((float) colCount);
		// Frame sizes scale with pw against a 127-unit reference. With pw 170, gw ≈ 52.2, xd ≈
		// 34.8, gh ≈ 48.2, bh ≈ 116.5 and ax ≈ 104.4.
		float gw = 39.0f * pw / 127.0f;
		float xd = gw * 2.0f / 3.0f;
		float gh = 36.0f * pw / 127.0f;
		// With pw 170 this is 850 + 4 × 34.8 ≈ 989.2, the width also used for the bottom piece and
		// the dialog.
		float totalW = fullW + 4.0f * xd;
		float bh = pw * 87.0f / 127.0f;
		float ax = 78.0f * bh / 87.0f;
		float skip = xd * 2.0f;

		Widget left = IconWidget.ofRegion(res.getRegion(GPIC_BG_SIDE_L), skip - xd, ax, 9, 0);
		left.setPrefSize(gw, fullH);

		float rightEdge = skip + fullW;
		Widget right = IconWidget.ofRegion(res.getRegion(GPIC_BG_SIDE_R), xd + rightEdge, ax, 12, 0);
		right.setPrefSize(gw, fullH);

		float topGap = gh / 3.0f;
		float centerX = skip + fullW / 2.0f;
		float topY = fullH + ax + topGap;
		Widget top = IconWidget.ofRegion(res.getRegion(GPIC_BG_TOP), centerX, topY, 34, 0);
		top.setPrefSize(rightEdge, gh);

		Widget bottom = IconWidget.ofRegion(res.getRegion(GPIC_BG_BOTTOM), centerX, 0, 10, 0);
		bottom.setPrefSize(totalW, bh);

		dlg.addChild(top);
	
		dlg.addChild(left);
		dlg.addChild(right);
	
		// One LevelId is mutated for every cell. Each cell copies its index with setId at once, so
		// the listener never sees a later value.
		LevelId lvl = new LevelId(0);
		float margin = pw - pad;
		// Stops at the last existing level, so a final page may hold fewer than pageCount cells.
		for (int j = 0; j < pageCount && j < (totalLevels - offset); j++) {
			
			// Cells fill row by row: j = 7 gives col 2 and row 1, so px = skip + 340 and py = ax +
			// cellH when pw is 170.
			int col = j % (colCount);		
			float px = skip + (float) col * pw;
			float py = (float) (j / (colCount)) * cellH + ax;
			
			float cx = px + pw / 2.0f;
			// With pw 170 and pad 20, margin is 150, the cell's side length.
			float cy = py + cellH - margin / 2.0f - topGap;

			// A fill strip spanning all five columns is added once per row, at its first cell.
			if (col == 0) {
				
				Widget fillbg = IconWidget.ofRegion(res.getRegion(GPIC_BG_FILL), px, py + cellH, 33, 0);
				fillbg.setPrefSize(fullW, gh);
				
				dlg.addChild(fillbg);
			}			
			
			int levelIndex = offset + j;
			// unlocked is read at offset + j here but at lvl.index (i + j) below; buildLevelList
			// passes the same value for i and offset, which keeps them on the same entry.
			boolean unlock = unlocked[levelIndex];
			String fileName;
			lvl.index = i + j;

			fileName = CampaignProgress.levelFileName(lvl);

			GameEvent pl = GameData.getInstance().getLevelStats(fileName);

			Widget lvb = IconWidget.ofRegion(res.getRegion(GPIC_CELL), cx, cy, 18, 0);
			lvb.setPrefSize(margin, margin);
			lvb.setId(lvl.getIndex());
			lvb.setClickListener(unlock ? cl : null);
			
			dlg.addChild(lvb);	

			NumberWidget nw = new NumberWidget();
			nw.setOrigin(cx, cy);
			nw.setAlignment(18);

			// The shown number is one-based: index 0 displays 1.
			nw.initNumber(res, lvl.index + 1, 48.0f, 103);

			dlg.addChild(nw);

			addStars(pl, res, dlg, cx, cy + 20.0f, 40.0f, 2.0f);

			boolean bonusLevel = BaseScreen.isBonusLevel(levelIndex);
			// on a bonus level the selector is added after the bonus badge
			boolean selected = false;

			if (fileName != null && fileName.equals(currentLevel)) {
				// Assumes 20 levels per page, as buildLevelList builds them.
				currentPage = offset / 20;
				selector = IconWidget.ofRegion(getResources().getRegion(GPIC_SELECTED), cx - margin / 5.0f, cy - margin / 3.0f, 18, 0);
				selector.setPrefSize(80.0f, 80.0f);
				// On a bonus level, the selector is added by whichever branch below runs, after
				// any badge.
				if (bonusLevel)
					selected = true;
				else
					dlg.addChild(selector);
			}							

			// A level counts as played only with recorded stats and a score above zero.
			boolean play = pl != null && pl.getScore() > 0;

			// Locked or unplayed cells get a cover. Locked ones also get a lock anchored at the
			// cell's base py.
			if (!unlocked[lvl.index] || !play) {
				
				if (bonusLevel) {
					TextureRegion bonus = res.getRegion(GPIC_BONUS);
					// The width keeps the texture's aspect at height ph, while the height is set
					// to 0.8 × ph.
					float bw = (bonus.getRegionWidth() * ph) / bonus.getRegionHeight();
					Widget bonls = IconWidget.ofRegion(bonus, cx, py + cellH / 2.0f, 18, 0);
					bonls.setPrefSize( bw, ph * 0.8f);
					dlg.addChild(bonls);	
				}
				
				if (selected)
					dlg.addChild(selector);

				Widget ls =IconWidget.ofRegion(res.getRegion(GPIC_CELL_COVER), cx, py + cellH / 2.0f, 18, 0);
				ls.setPrefSize( pw, ph);		
				dlg.addChild(ls);			

				if (!unlocked[lvl.index]) {
					TextureRegion lock = res.getRegion(GPIC_LOCK);		
					// The lock width scales with pw against 127, and the height follows the
					// region's aspect ratio.
					float lw = (lock.getRegionWidth() * pw) / 127.0f;
					float lh = (lock.getRegionHeight() * lw) / lock.getRegionWidth();
					Widget lck = IconWidget.ofRegion(lock, cx, py, 10, 0);
					lck.setPrefSize(lw, lh);
					dlg.addChild(lck);			
					
				}
				

			} else {
				if (selected)
					dlg.addChild(selector);
			}	
					
		}
	
		dlg.addChild(bottom);
	
		Widget text = Label.createScaledFramedLabel(res, pageInfo, 0, Colors.DEFAULT, totalW / 2.0f, topY, 10, 0.0f, null);
		dlg.addChild(text);
	
		dlg.setPrefWidth(totalW);
		// The preferred height is topY, where the top strip is anchored.
		dlg.setPrefHeight(topY);
		dlg.setOrigin(x + w / 2, y + h / 2);
		dlg.setAlignment(18);
		dlg.updatePosition();
		return dlg;
	}

	/**
	 * Replaces the whole widget tree, so each call discards the previous root, counter and gift
	 * widgets. It runs at the load step and again on orientation change.
	 */
	private void buildScreen()
	{
		root = new GroupWidget();
		
		float sw = getScreenWidth();
		float sh = getScreenHeight();

		int mpnt = (int)GameState.getMenuButtonSize();

		Widget menuButton = IconWidget.ofAnimation(
			new IconRef(getResources(), GPIC_BACK),
			10, sh - 10, 33, 0, new ClickListener() {
				@Override
				public void onClick(Widget w) {
					game.showScreen("menu");
					LevelSelectScreen.this.onStep(0);
				}
			});

		menuButton.setPrefSize(mpnt - 0, mpnt - 0);

		PagedScroller scroller = new PagedScroller(this.game);
		// Because sh equals getScreenHeight() here, the y origin works out to 0.
		scroller.setOrigin(0, getScreenHeight() / 2 - sh / 2);
		scroller.setMinWidth(sw);
		scroller.setMinHeight(sh);
		scroller.setVertical(false);
		// Building the list also sets currentPage, which the scroll below depends on.
		GroupWidget levelsList = buildLevelList(getResources(), sw, sh);
		scroller.addChild(levelsList);

		root.addChild(scroller);		
		root.addChild(menuButton);		

		coinCounter = new ScoreRow(getResources(), 130, 120.0f, 10.0f);
		coinCounter.setOrigin(sw - 10, 10);
		coinCounter.setAlignment(12);
		coinCounter.setClickListener(new ClickListener() {

			@Override
			public void onClick(Widget w)
			{
				onCoinsPressed();
			}
		});

		root.addChild(coinCounter);

		giftButton = IconWidget.ofRegion(getResources().getRegion(114), 110, 210, 34, 0);
		giftButton.setClickListener(new ClickListener()
		{

			@Override
			public void onClick(Widget w)
			{
				onGiftPressed();
			}

		});
		root.addChild(giftButton);

		giftLockIcon = IconWidget.ofRegion(getResources().getRegion(115), 110, 210, 34, 0);
		root.addChild(giftLockIcon);

		giftLabel = Label.createFramedLabel(getResources(), "", 0, Color.WHITE, 110, 210, 10, 1, 1, 0, null);

		root.addChild(giftLabel);
		
		// Scrolls one screen width per page, so page 2 starts 2 × sw along.
		scroller.scrollBy(currentPage * sw, 0);
		
		// A won result is shown once, and clearing last stops it from showing again. Otherwise, a
		// completed campaign flag is reset and the current level starts immediately.
		if (getGame().getCampaign().getLast() != null && GameData.getInstance().isLastWon()) {
			showLevelResult(getGame().getCampaign().getLast());
			getGame().getCampaign().setLast(null);
		}
		else if (getGame().getCampaign().isCompleted()) {
			getGame().getCampaign().setCompleted(false);
			playLevel(getGame().getCampaign().getCurrent());
		}
		// The rate prompt is only tried when no pending bonus was shown.
		if (!consumeBonus(STRING_2X, GPIC_ALLCOINS)) {
			tryShowRatePrompt();
		}
	}

	/**
	 * True only while the balance is at most 1000. It gates the shop and the counter's flag.
	 */
	private boolean canSpendCoins()
	{
		return Economy.getInstance().getCoins() <= 1000;
	}

	/**
	 * Acts only when the gift countdown is at or below 0. It restocks and queues a 50-coin bonus,
	 * then grants it at once with the free-coins text.
	 */
	private void onGiftPressed()
	{
		int giftSeconds = Economy.getInstance().getGiftSeconds();

		if (giftSeconds <= 0) {
			Economy.getInstance().restock();
			Economy.getInstance().setPendingBonus(50, true);
			consumeBonus(STRING_FREE, 114);
			sendGift();
		}
	}

	/**
	 * Clears the pending amount before adding it, then shows the formatted text with that amount.
	 * Zero or negative pending values do nothing and return false.
	 */
	private boolean consumeBonus(int textId, int iconId) {
		int promoCoin = Economy.getInstance().getPendingBonus();
		if (promoCoin > 0) {
			Economy.getInstance().setPendingBonus(0, true);
			Economy.getInstance().addCoins(promoCoin);
			showTextDialog(this.formatString(textId, Integer.toString(promoCoin)), iconId);
			return true;
		}
		return false;
	}
	
	private void onCoinsPressed()
	{
		if (canSpendCoins())
			showShop(getGame(), getListener());
	}

	/**
	 * The current level is stored even when null, but the last-level file name is recorded only
	 * for a non-null level.
	 */
	private void startLevel(LevelId lvl)
	{
		game.getCampaign().setCurrent(lvl);
		if (lvl != null)
			GameData.getInstance().setLastLevel(CampaignProgress.levelFileName(lvl));
		game.showScreen("game");
		game.setPromptPending(false);
		reportLevelUp();
	}

	/**
	 * Runs every frame from onUpdate. The null checks cover frames before buildScreen has created
	 * the widgets.
	 */
	private void refreshHud()
	{
		if (coinCounter != null) {
			coinCounter.setTexts(Integer.toString(Economy.getInstance().getCoins()), null, canSpendCoins());
		}
		if (giftLabel != null) {
			String str = Economy.getInstance().getRewardLabel();
			if (str == null)
				giftLabel.setText("+50");
			else
				giftLabel.setText(str);
		}

		// Exactly one of the lock icon and the gift button is disabled. The gift button is
		// enabled only when the countdown has run out.
		boolean refilling = Economy.getInstance().getGiftSeconds() > 0;

		if (giftLockIcon != null)
			giftLockIcon.disabled = (!refilling);

		if (giftButton != null)
			giftButton.disabled = (refilling);
	}

	private void playLevel(LevelId lvl)
	{
		startLevel(lvl);
	}

	@Override
	public void disposeOverlay()
	{
		super.disposeOverlay();
	}
	
	
	/**
	 * Lays out one card per 20 levels, each sw wide and shifted by sw. With 45 levels, cards start
	 * at 0, 20 and 40, and the last holds 5 cells. Every card reads unlocked[0], and the width
	 * comes from pageCount(0). The values 170, 196.77 and 20 are passed as pw, ph and pad.
	 */
	public GroupWidget buildLevelList(AssetProvider res, float sw, float sh) {
		int page = 0;
		float pages = CampaignProgress.pageCount(page);
		float fw = pages * sw;
		
		GroupWidget gw = new GroupWidget();
		gw.setPrefSize(fw, sh);
		
		int levelCount = getLevelCount();
		
		float off = 0;
		
		for (int i = 0; i < levelCount; i += 20) {
			Widget card = buildLevelCard(res, CampaignProgress.unlocked[page], null, off, 0, sw, sh, i, 170.0f, 196.77165f, 20.0f, GameData.getInstance().getLastLevel(), i, 20, levelCount);
			gw.addChild(card);
	
			off += sw;
		}
		return gw;
	}

	@Override
	protected void onBack()
	{
		// A non-cancelable overlay swallows the back press.
		Dialog sd = getOverlayScreen();
		if (sd == null) {
			game.showScreen("menu");
		} else {
			if (sd.isCancelable())
				sd.close(getGame(), true);
		}
	}

	public void onShow()
	{
	}

	@Override
	protected void onOrientationChange()
	{
		// Before the first build, runStep does the building instead.
		if (isLoaded())
			buildScreen();
	}

	@Override
	public void write(DataOutputStream out)
	{
	}

	@Override
	public void read(DataInputStream in)
	{
		// The stream is ignored; only onShow runs, which is empty.
		onShow();
	}

	@Override
	public void runStep(int step)
	{
		// The base step runs first. Steps other than 0, 2 and PAGE_LEVEL do nothing here.
		super.runStep(step);
		// Step 0 starts the transition to PAGE_LEVEL. Step PAGE_LEVEL builds the screen and marks
		// it loaded.
		switch (step) {
		case 0:
			loadAtlas(PAGE_LEVEL);
			loadRegions(114, 118, PAGE_LEVEL);
		break;

		case 2:
			loadAtlas(0);
			loadRegions(0, 78, 0);			
			break;
			
		case PAGE_LEVEL:
			buildScreen();
			setLoaded(true);
		break;
		
		}
	}

	@Override
	public void onUpdate(float dt)
	{
		SpriteBatch batch = game.getBatch();
		if (batch == null)
			return;	
		refreshHud();
		
		// The flag is negated again below, so handlers receive the live pointer-0 touched state.
		boolean notTouched = !Gdx.input.isTouched(0);
		boolean justTouched = Gdx.input.justTouched();
		
		// The root gets the touch only when forwardTouch returns false.
		if (!forwardTouch((int) touchPoint.x, (int) touchPoint.y, justTouched, !notTouched)) {
			if (root != null)
				root.handleTouch(touchPoint.x, touchPoint.y, justTouched, !notTouched);
		}
		
		// The overlay is drawn after the root.
		if (root != null)
			root.drawWidget(game.getCamera(), batch, dt, null, 0, 0);

		drawOverlay(batch, dt, 0, 0);
	}
}
