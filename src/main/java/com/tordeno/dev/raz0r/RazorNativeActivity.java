/*
 * Starts the game. When the class is first used it loads the native library. onCreate then builds
 * the sign-in, billing and advert objects and keeps them in static fields, so other classes and
 * native code can reach them through this class. Each lifecycle callback passes the activity to
 * those objects in a fixed order. The GL view sits under a black cover view in one FrameLayout.
 * The native methods declared here are the engine's entry points and the callbacks through which
 * billing and turn-based multiplayer report their results.
 */
package com.tordeno.dev.raz0r;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.amazon.device.iap.PurchasingService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The program's start: creates the game's parts, joins them to Android and hands the engine's
 * entry points and callbacks to the native library.
 */
public class RazorNativeActivity extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	/**
	 * Debug and DebugID write every log line under this tag.
	 */
	private static final String DebugLogTag = "Raz0r";

	/**
	 * Set at the start of onCreate. GetThePackageName reads it, so calling that before the first
	 * onCreate throws a NullPointerException.
	 */
	public static RazorNativeActivity CurrentActivity;
	/**
	 * These are static so code outside the activity can reach the layout and its black cover view,
	 * and each onCreate replaces both.
	 */
	public static FrameLayout framelayout;
	public static View titleview;
	/**
	 * Each onCreate makes these service objects anew, and the lifecycle methods below forward to
	 * them, so they stay null until the activity is first created.
	 */
	public static GooglePlus googlePlus;
	public static IAP_Purchases iapPurchases;
	public static IAP_Amazon iapAmazon;
	public static AdvertController advertController;

	/**
	 * Renders through itself, since onCreate passes it to its own setRenderer, and is paused and
	 * resumed together with the activity.
	 */
	private Raz0rView view;

	static
	{
		// Runs once, when the class is initialised, so the library is loaded before any native
		// method here can be called; if it fails to load, class initialisation fails with an
		// UnsatisfiedLinkError.
		System.loadLibrary("raz0r");
	}

	// Engine entry points
	public static native void NativeInit(int width, int height, Context context);
	public static native boolean NativeTick(Context context);
	public static native void NativeSurfaceChanged(int width, int height);
	public static native void NativeReloadGL(int width, int height);
	public static native void NativeTouchEvent(int pointerID, float x, float y, int action, boolean isLastPointer);

	// Billing callbacks
	public static native void onIAP_BuyError(int error);
	public static native void onIAP_ConsumeResult(String sku, String purchaseToken, int result);
	public static native void onIAP_FinishedFetchingPrices();
	public static native void onIAP_NewPrice(String sku, String price);
	// true asks for the purchase to be consumed
	public static native boolean onIAP_PurchaseComplete(String sku, String data, String signature);

	// Turn-based multiplayer callbacks
	public static native void GooglePlus_Multiplayer_StartGameNow(Object[] matchInfo, byte[] data, int turnStatus);
	public static native void GooglePlus_Multiplayer_StartMatchResult(Object[] matchInfo, byte[] data, int turnStatus);
	public static native void GooglePlus_Multiplayer_EndMoveResult(Object[] matchInfo, byte[] data, int turnStatus);
	public static native void GooglePlus_Multiplayer_MatchReceived(Object[] matchInfo, byte[] data, int turnStatus);
	public static native void GooglePlus_Multiplayer_MatchLoaded(Object[] matchInfo, byte[] data, int turnStatus);
	public static native void GooglePlus_Multiplayer_MatchLoadedStart();
	public static native void GooglePlus_Multiplayer_InvitationLoaded(String id, String inviter);
	public static native void GooglePlus_Multiplayer_InviteReceived(String id, String inviter);
	public static native void GooglePlus_Multiplayer_InviteRemoved(String id);
	public static native void GooglePlus_Multiplayer_CancelMatchResult(String matchId, boolean ok);
	public static native void GooglePlus_Multiplayer_EndMoveFailed(String matchId);
	public static native void GooglePlus_Multiplayer_MatchRemoved(String matchId);

	/**
	 * With no arguments the format is logged unchanged, so a message holding a stray % is not
	 * passed to String.format, which would throw; Debug("%d adverts", 3) logs "3 adverts".
	 */
	public static void Debug(String format, Object... args)
	{
		Log.d(DebugLogTag, args.length == 0 ? format : String.format(format, args));
	}

	/**
	 * DebugID("adverts", "cached") logs "adverts: cached".
	 */
	public static void DebugID(String id, String message)
	{
		Log.d(DebugLogTag, id + ": " + message);
	}

	public static String GetThePackageName()
	{
		return CurrentActivity.getPackageName();
	}

	/**
	 * Only builds the dialog; the caller adds any buttons and shows it.
	 */
	public AlertDialog.Builder GetDialogBuilder(String title, String message)
	{
		return new AlertDialog.Builder(this).setTitle(title).setMessage(message);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set before any service object is made, so anything they reach through the static field
		// already sees this activity.
		CurrentActivity = this;

		GooglePlus.UpdateServiceState(this);
		googlePlus = new GooglePlus(this);

		iapPurchases = new IAP_Purchases(this);
		iapPurchases.BindService(this);
		iapAmazon = new IAP_Amazon();
		// The Amazon listener is registered with the application context rather than this
		// activity.
		PurchasingService.registerListener(getApplicationContext(), iapAmazon);

		advertController = new AdvertController(this);

		view = new Raz0rView(this);
		// GLSurfaceView needs the client version set before setRenderer, which starts the render
		// thread; calling it afterwards throws.
		view.setEGLContextClientVersion(2);
		view.setRenderer(view);
		// covers the game until its first frame is drawn
		titleview = new View(this);
		titleview.setBackgroundColor(Color.BLACK);
		framelayout = new FrameLayout(this);
		// Views added later are drawn on top, so adding the GL view first leaves the black view
		// covering it.
		framelayout.addView(view);
		framelayout.addView(titleview);
		setContentView(framelayout);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Connects only while sign-in is in progress; in any other state a start leaves the client
		// unconnected.
		if (GooglePlus.ServiceState == GooglePlus.STATE_SIGNING_IN)
			googlePlus.Connect(this);
		advertController.onStart(this);
	}

	@Override
	protected void onStop()
	{
		// Disconnects and stops the adverts before the superclass call, mirroring onStart, which
		// calls the superclass first.
		googlePlus.Disconnect();
		advertController.onStop(this);
		super.onStop();
	}

	@Override
	protected void onPause()
	{
		// GLSurfaceView must be paused and resumed along with its activity so that its render
		// thread and GL context are released and rebuilt.
		view.onPause();
		advertController.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		view.onResume();
		advertController.onResume(this);
	}

	@Override
	protected void onDestroy()
	{
		// The adverts and billing are released before the superclass destroy. The advert tests
		// show CanShowInterstitial turning false after this.
		advertController.onDestroy(this);
		iapPurchases.onDestroy(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		// The default handling, which finishes the activity, runs only when no advert took the
		// press. An open Chartboost interstitial is closed by the first press, and the second
		// press finishes.
		if (!advertController.onBackPressed())
			super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Both objects receive every result, whatever its request code, so each must tell its own
		// request codes apart.
		googlePlus.onActivityResult(this, requestCode, resultCode, data);
		iapPurchases.onActivityResult(this, requestCode, resultCode, data);
	}

	/**
	 * The activity serves as the Google API client's connection listener, and these three
	 * callbacks only pass the events on to googlePlus.
	 */
	@Override
	public void onConnected(Bundle connectionHint)
	{
		googlePlus.Connected(this, connectionHint);
	}

	@Override
	public void onConnectionSuspended(int cause)
	{
		googlePlus.ConnectionSuspended(this, cause);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		googlePlus.ConnectionFailed(this, result);
	}
}
