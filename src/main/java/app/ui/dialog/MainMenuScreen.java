/*
 * Builds and runs the main menu. runStep loads the PAGE_MAIN atlas and regions, then at step
 * PAGE_LEVEL calls buildMenu. buildMenu lays out a logo, a start button whose ConfirmListener
 * targets "map", and icon buttons for rate (optional), settings, sound, music and background.
 * These icons run down a column in landscape or leftward along a row otherwise. Settings opens a
 * dialog of four text buttons handled by one id-dispatching listener. onUpdate gives touch to the
 * overlay before the root and draws the root, then the overlay.
 */
package app.ui.dialog;

import app.ui.DialogFactory;
import app.ui.Dialog;
import app.ui.GroupWidget;
import app.ui.IconWidget;
import app.ui.Label;
import app.ui.Widgets;
import app.ui.ToggleButton;
import app.ui.Widget;
import app.ui.Widget.ClickListener;
import app.ui.Widget.StateListener;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import app.assets.AssetProvider;
import app.game.CandyGame;
import app.game.GameContext;

import app.graphics.FrameDrawable;
import app.graphics.IconRef;

import app.data.GameData;
import app.data.Platform;

public class MainMenuScreen extends BaseScreen {

	private static final int PAGE_MAIN = 7;
	/**
	 * The step at which runStep builds the menu; it has the same value as the level screen's build
	 * step.
	 */
	private static final int PAGE_LEVEL = 6;
	
	private GroupWidget root;

	public MainMenuScreen(GameContext ctx, String name) {
		super(ctx, name);
	}

	private float getButtonHeight()
	{
		return 40;
	}

	/**
	 * Creates a label with a background id at (xp, yp), pads it and applies minWidth only when it
	 * is positive. It then lays the label out and adds it to gw, returning it for further tweaks.
	 */
	private Label addMenuButton(AssetProvider resources, GroupWidget gw, String txt, float xp, float yp, ClickListener cl, int backgroundId, float padding, float minWidth, float textScale)
	{
		Label word = Label.createLabel(resources, txt, xp, yp, 10, textScale, backgroundId, cl);

		word.setUniformOffset(padding);
		if (minWidth > 0)
			word.setMinWidth(minWidth);

		word.setLayoutAlign(18);
		word.applyLayout();
		gw.addChild(word);
		return word;
	}

	/**
	 * Same as addMenuButton, but the background comes from a patch type through
	 * createLabelWithDrawable.
	 */
	private Label addMenuButtonAlt(AssetProvider resources, GroupWidget gw, String txt, float xp, float yp, ClickListener cl, int patchType, float padding, float minWidth, float textScale)
	{
		Label word = Label.createLabelWithDrawable(resources, txt, xp, yp, 10, textScale, patchType, cl);

		word.setUniformOffset(padding);
		if (minWidth > 0)
			word.setMinWidth(minWidth);

		word.setLayoutAlign(18);
		word.applyLayout();
		gw.addChild(word);
		return word;
	}

	private void buildMenu()
	{
		AssetProvider res = game.getAssets();

		root = new GroupWidget();

		float sw = game.getWorldWidth();			
		float sh = game.getWorldHeight();
		
		setLastLandscape(game.isLandscape());
		
		float scx = sw / 2;
		
		GroupWidget iconLayout = new GroupWidget();

		TextureRegion logo = getResources().getRegion(118);
		// Scales the logo to the smaller screen dimension against 720; a minimum of 1080 gives
		// 1.5.
		float mul = getMinDimension() / 720.0f;
		float lw = logo.getRegionWidth() * mul;
		float lh = logo.getRegionHeight() * mul;
		 
		Widget logoIcon = IconWidget.ofRegion(logo, scx, 0, 10, 0);
		// Height is derived from width to keep the region's aspect ratio.
		logoIcon.setPrefSize(lw, (lw / logo.getRegionWidth()) * logo.getRegionHeight());
		
		// Clamped to non-negative; it sizes and centers the icon layout.
		float logoWidth = Math.max(0, logoIcon.getScaledWidth());		
		
		root.addChild(logoIcon);		
		
		String startString = getString(23);
		
		ConfirmListener listener = new ConfirmListener("map", true);

		Label startLabel = addMenuButton(res, iconLayout, startString, scx, 0, listener, 138, 50, 600, 1);
		
		startLabel.setTextOffsetY(-10.0f);
		
		
		boolean landscape = isLastLandscape();		
		
		float buttonTop = startLabel.getScaledHeight() + 40;

		// This gives sh - buttonTop - 30 in landscape, else sh - buttonTop - 230.
		float ly = sh - buttonTop - (landscape ? -50 : 150) - 80;
		
		startLabel.setOrigin(scx, ly);
		
		// ly then becomes the layout's height, and half of it becomes its center y.
		ly += buttonTop;
		
		iconLayout.setAlignment(18);
		iconLayout.setOrigin(logoWidth / 2.0f, ly / 2.0f);
		iconLayout.setPrefWidth(logoWidth);
		iconLayout.setPrefHeight(ly);
		iconLayout.updatePosition();		
		
		GroupWidget globalLayout = new GroupWidget();
		
		// The rate button exists only when the platform reports a positive feature count.
		int mode = Platform.getInstance().getFeatureCount();
		
		float btoffs = 175;
				
	    if (mode > 0) {
			Widget rateButton = IconWidget.ofAnimation(
				new IconRef(res, 134),
				landscape ? 175 : 0, landscape ? 0 : getScreenHeight() - 60 - 40, landscape ? 12 : 33, 0, new ClickListener() {
					@Override
					public void onClick(Widget w)
					{
						onRatePressed();
					}
				});
	
			rateButton.setPrefSize(150, 150);
			globalLayout.addChild(rateButton);
	    }
    
		// buttons are laid out in a row or a column, depending on the layout mode
		if (!landscape) {
			// In portrait, buttons start 100 from the right edge and step leftward. In landscape,
			// they start at x 175 and step down in y.
			btoffs = getScreenWidth() - 60 - 40;
		}
		float offs = getScreenHeight() - 60 - 40;

		Widget optionButton = IconWidget.ofAnimation(
			new IconRef(res, 123),
			btoffs, offs, 36, 0, new ClickListener() {
				@Override
				public void onClick(Widget w)
				{
					openSettings();
				}
			});
		optionButton.setPrefSize(150, 150);

		globalLayout.addChild(optionButton);
		
		// Each following button moves by the previous one's scaled width plus 40; with width 150
		// that is 190.
		float inc = optionButton.getScaledWidth() + 40;
		
		if (landscape) {
			offs -= inc;
		} else {
			btoffs -= inc;
		}
		
		StateListener soundToggler = new StateListener() {
			@Override
			public void onStateChange(Widget w, boolean val)
			{			
				// The setting is stored on every change, on or off.
				Platform.getInstance().setSoundOn(val);
				// Only turning sound on calls playClickSound.
				if (val)
					playClickSound();
			}
		};

		Widget soundToggle = ToggleButton.create(
			res, Platform.getInstance().isSoundOn(),
			125,
			126,
			btoffs, offs, 36, 0, soundToggler);


		soundToggle.setPrefSize(150, 150);
		globalLayout.addChild(soundToggle);
		
		inc = soundToggle.getScaledWidth() + 40;
		if (landscape) {
			offs -= inc;
		} else {
			btoffs -= inc;
		}

		
		StateListener musicToggler = new StateListener() {
			@Override
			public void onStateChange(Widget w, boolean val)
			{
				Platform.getInstance().setMusicOn(val);
				// Music is updated right after the setting is stored, so the toggle takes effect
				// at once.
				getGame().getSoundManager().updateMusic(true);
			}
		};

		Widget musicToggle = ToggleButton.create(
			res, Platform.getInstance().isMusicOn(), 
			127,
			128,				
			btoffs, offs, 36, 0, musicToggler);

		musicToggle.setPrefSize(150, 150);
		globalLayout.addChild(musicToggle);

		inc = musicToggle.getScaledWidth() + 40;
		if (landscape) {
			offs -= inc;
		} else {
			btoffs -= inc;
		}
		
		StateListener visualToggler = new StateListener() {
			@Override
			public void onStateChange(Widget w, boolean val)
			{
				// The new state value is not used. The background moves to nextSlot() each time,
				// and the status is marked pending if it is not yet.
				Platform.getInstance().setBackgroundIndex(nextSlot());
				loadBackground();
				if (!GameData.getInstance().isStatusPending()) {
					GameData.getInstance().setStatusPending(true, true);
				}
			}
		};
		Widget visualToggle = ToggleButton.create(
			res, Platform.getInstance().isRaccoonEnabled(),
			136,			
			137,			
			btoffs, offs,  36, 0, visualToggler);

		visualToggle.setPrefSize(150, 150);

		globalLayout.addChild(visualToggle);

		// Inset 30 from every screen edge.
		globalLayout.setAlignment(33);
		globalLayout.setOrigin(30, getScreenHeight() - 30);
		globalLayout.setPrefWidth(getScreenWidth() - 60);
		globalLayout.setPrefHeight(getScreenHeight() - 60);
		globalLayout.updatePosition();
		
		root.addChild(iconLayout);
		root.addChild(globalLayout);
		
		reportLevelIdet();
	}

	private void onRatePressed()
	{
		// Without a host only playClickSound runs. Online, the store page opens; offline, dialog 61 is
		// shown.
		playClickSound();
		if (getGame().getHost() != null) {
			if (getGame().getHost().isOnline())
				getGame().getHost().openStorePage();
			else
				showDialogById(61, -1);
		}
	}
	
	/**
	 * Builds a fresh dialog on each call. One listener dispatches on the id each button got from
	 * ids, and every handled branch closes the dialog first.
	 */
	private void openSettings()
	{
		ClickListener cl = new ClickListener() {
			@Override
			public void onClick(Widget w)
			{
				int id = w.getId();
				switch (id) {
					case 33:
						closeDialogOf(w, true);
						// Offline shows dialog 61. Online with billing, a positive nextCycle()
						// returns early; otherwise purchases are restored.
						if (!getGame().getHost().isOnline()) {
							showDialogById(61, -1);
						} else {
							if (game.getHost().getBilling() != null) {
								if (nextCycle() > 0) 
									return;
								game.getHost().getBilling().restorePurchases(getListener());
							}
						}
					break;

					case 60:
						closeDialogOf(w, true);
						onMenuPress();
					break;
						
					case 86:
						closeDialogOf(w, true);
						getGame().getHost().openUrl("https://privacy.example/policy");
					break;

					case 62:
						closeDialogOf(w, true);
					break;
						
					case 63:
						closeDialogOf(w, true);
						if (game.getHost() != null && game.getHost().isPrivacyOptionsRequired()) {
							game.getHost().openPrivacyOptions();
						}
					break;
				}
			}
		};
		
		AssetProvider resources = getResources();
	
		Dialog settingsDialog = DialogFactory.createBaseDialog(resources, game, 
			0,
			0,
			0, 
			0, true, PAGE_MAIN, null, true, false, -1);

		// The dialog is 90% of the smaller screen dimension, and each button is at least 75% of
		// that.
		float bw = getMinDimension() * 0.90f;

		String privacyPolicyText = getGame().getHost().getText(86);
		
		String privacyOptionsText = getGame().getHost().getText(63);
			

		int[] ids = new int[] {
			60,
			33,
			86,
			63,
		};

		// Starts at 80 and grows by each button's height plus 10; the final height adds 80 more as
		// a bottom margin.
		float off = 80;
		
		for (int i = 0; i < ids.length; i++) {
			int id = ids[i];

			// Ids 86 and 63 take host-provided text; the others use getString.
			String value = id == 86
				? privacyPolicyText
				: id == 63
				? privacyOptionsText
				: getString(id);

			Widget button = addMenuButtonAlt(resources, settingsDialog, value, bw / 2.0f, off, cl, 0, getButtonHeight(), bw * 0.75f, 1.2f);
			button.setId(id);
			off += button.getScaledHeight() + 10;
		}

		settingsDialog.setAlignment(18);
		settingsDialog.setOrigin(getScreenWidth() / 2f, getScreenHeight() / 2f);
		settingsDialog.setPrefWidth(bw);
		settingsDialog.setPrefHeight(off + 80);
		settingsDialog.updatePosition();

		Widget fw = settingsDialog.firstChild();
		// The dialog's first child, if any, is moved right by the dialog's preferred width from
		// its layout origin.
		if (fw != null)
			fw.setOrigin(fw.getLayoutOriginX() + settingsDialog.getPrefWidth(), fw.getLayoutOriginY());
		settingsDialog.setBackground(Widgets.pairDrawable(new FrameDrawable(getNinePatch(PAGE_MAIN)), null));
		showDialog(settingsDialog, true);
	}
	

	@Override
	public void disposeOverlay()
	{
		super.disposeOverlay();
	}

	public void onShow()
	{
	}

	@Override
	protected void onOrientationChange()
	{
		if (isLoaded()) {
			buildMenu();
		}
	}

	@Override
	public void write(DataOutputStream out)
	{
	}

	@Override
	protected void onBack()
	{
		Dialog sd = getOverlayScreen();
		if (sd == null) {
			// With no overlay, back exits the game. A cancelable overlay is closed instead.
			CandyGame.exitGame();
		} else {
			// A non-cancelable overlay ignores the back press.
			if (sd.isCancelable())
				sd.close(getGame(), true);
		}
	}

	@Override
	public void read(DataInputStream in)
	{
		onShow();
	}

	@Override
	public void runStep(int step)
	{
		super.runStep(step);
		switch (step) {
		case 0:			
			loadAtlas(PAGE_MAIN);
		break;

		case 1:
			// Loads the regions starting at the logo region 118 that buildMenu reads.
			loadRegions(118, 119, PAGE_MAIN);		
		break;
		// This step builds the menu and marks it loaded, so onOrientationChange rebuilds it later.
		case PAGE_LEVEL:
			buildMenu();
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

		// Unlike the level screen, the raw flags are passed through directly.
		boolean _justTouched = Gdx.input.justTouched();
		boolean _touched = Gdx.input.isTouched(0);
		
		
		if (!forwardTouch((int) touchPoint.x, (int) touchPoint.y, _justTouched, _touched)) {
			if (root != null)
				root.handleTouch(touchPoint.x, touchPoint.y, _justTouched, _touched);
		}

		if (root != null)
			root.drawWidget(game.getCamera(), batch, dt, null, 0, 0);

		super.drawOverlay(batch, dt, 0, 0);
	}

}
