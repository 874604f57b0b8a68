/*
 * Runs the game as a libGDX Android activity. onCreate builds the billing controller, then the ad
 * manager that takes it, then places the game view in a FrameLayout that the ad manager also
 * receives as its container. Lifecycle callbacks forward pause, resume and destroy to banner ads
 * and billing, and each resume turns on the keep-screen-on window flag. The GameBridge logging
 * callbacks do nothing except logLevelEnd, which tells AdStateNotifier that state changed.
 */
package com.alvaza.puzzle.android;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.billingnew.BillingDataSource;

import app.ads.StoreLinks;
import game.AdStateNotifier;
import app.game.CandyGame;
import app.game.GameBridge;
import app.game.PluginHost;

import game.board.GameBoard;

import app.data.GameEvent;

public class AndroidLauncher extends AndroidApplication implements GameBridge {
	private ads.AdManager adManager;
	/**
	 * Set true in onPause and false in onResume, each after the superclass call.
	 */
	public boolean paused;
    private PluginHost billingController;
	private FrameLayout layout;
	/**
	 * Last keep-screen-on state applied to the window; shouldChangeScreenOn compares requests
	 * against it.
	 */
	private boolean screenOn;

	private void finishSetup() {

	}

	@Override
	public void logMilestone(String msg)
	{
	}

	@Override
	public void logEvent(String levelName, int event, GameEvent record) {

	}

	@Override
	public void logCode(int errorCode)
	{

	}

	@Override
	public void logLevelEnd(boolean restarted,boolean won,String levelName,
			int place,int style,int scene,GameBoard board)
	{
		AdStateNotifier.notifyChanged();
	}

	@Override
	public void logEvent(String event)
	{

	}

	/**
	 * Reports false both when there is no active network and when the active one is not connected.
	 */
	public boolean isNetworkConnected()
	{
		ConnectivityManager cm =
				(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null &&  activeNetwork.isConnected();
	}

	/**
	 * When onlyIfChanged is false this always answers true. When it is true it answers true
	 * only if the request differs from the stored state. Example: screenOn=true,
	 * onlyIfChanged=true, this.screenOn=true gives false.
	 */
	public boolean shouldChangeScreenOn(boolean screenOn, boolean onlyIfChanged)
	{
		if (screenOn)
		{
			if (!onlyIfChanged || onlyIfChanged && !this.screenOn)
			{
				return true;
			}
		} else {
			if (!onlyIfChanged || onlyIfChanged && this.screenOn)
			{
				return true;
			}
		}
		return false;
	}

	public ads.AdManager getAdManager()
	{
		return adManager;
	}

	public void openStorePage()
	{
		StoreLinks.rateApp(this);
	}

	public void setKeepScreenOn(boolean screenOn, boolean onlyIfChanged)
	{
		// layout is assigned only in onCreate, so calls before that do nothing.
		if (layout == null)
			return;

		if (!shouldChangeScreenOn(screenOn, onlyIfChanged))
			return;

		// The cached flag is written only after the window call succeeds; on failure the method
		// returns with the old value, so a later request with onlyIfChanged still sees a
		// difference and tries again.
		try {
			if (screenOn) {
				try {
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				} catch (Throwable e)
				{
					return;
				}
				this.screenOn = true;
			} else {
				try {
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				} catch (Throwable e)
				{
					return;
				}
				this.screenOn = false;
			}
		} catch (Throwable e) {
			// Continue running
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        // A failed class lookup only logs a warning; startup carries on either way.
        try {
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException ignored) {
            Log.w("myprogramname", "Can't load AsyncTask");
        }

		super.onCreate(savedInstanceState);
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		// The libGDX wakelock and these sensors are turned off; screen wakefulness goes through
		// the window flag in setKeepScreenOn instead.
		config.useWakelock = false;
		config.useCompass = false;
		config.useAccelerometer = false;
        // Built before adManager, which takes it as a constructor argument.
        billingController = new BillingController(this, BillingDataSource.getInstance(
            getApplication(), BillingController.allSkus, null, BillingController.coinSkus));
        adManager = new ads.AdManager(
				this, billingController, null, this, null);
		layout = new FrameLayout(this);
		// initializeForView builds the libGDX view for the game, which is then added to the layout
		// handed to the ad manager.
		View gameView = initializeForView(new CandyGame(adManager), config);
		adManager.setContainer(layout);

		layout.addView(gameView);

		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(layout);
		finishSetup();
		adManager.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The null checks cover fields that onCreate may not have assigned.
		if (adManager != null)
			adManager.destroyBanners();
		if (billingController != null) {
			billingController.onDestroy();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		if (adManager != null)
			adManager.pauseBanner();
		paused = true;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (adManager != null) {
			adManager.resumeBanner();
		}
		// Passing false for onlyIfChanged makes every resume re-apply the keep-screen-on flag.
		setKeepScreenOn(true, false);
		paused = false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}
}
