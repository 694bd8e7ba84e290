/*
 * Asks the user for a Twitter username and password through two chained dialogs, and stores OAuth
 * token values in the activity's private preferences. getUsernamePassword posts the first dialog
 * to the UI thread. Its OK saves the username in a static field and opens the password dialog,
 * whose OK passes both strings to the native callback. Cancel on either dialog sends empty strings
 * instead. The token getters and setters use two fixed preference keys and return "" when nothing
 * is stored.
 */
package com.tordeno.dev.raz0r;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;

public class TwitterController
{
	// Native callbacks
	protected static final native void RZ_Twitter_OnUsernamePasswordRecieved(long theRZTwitterObject, String username, String password);
	
	private static boolean UseDebugLog = false;
	private static String DebugLogTag = "RZTwitterController";
	
	private static void DebugLog(String Buffer, Object... ArgList) {
		if (UseDebugLog) {
			Log.d(DebugLogTag, String.format(Buffer, ArgList));
	    }
	}
	
	/**
	 * Hold the entered values between the two dialogs and keep them after the callback; the
	 * password dialog reads the m_Username set by the first.
	 */
	private static String m_Username = "";
	private static String m_Password = "";
	
	// Calling this function results in a POP up that asks for username and password
	public static boolean getUsernamePassword(final Activity activity,final long theRZTwitterObject)
	{	
		// get username first
		activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
            	DebugLog("Requesting Username/Password...");
            	buildDialog(activity, theRZTwitterObject, "Please enter your username", true).show();
            }
        });
		
		// Returns true at once; the answer arrives only through the native callback.
		return true;
	}

	private static AlertDialog.Builder buildDialog(final Activity activity,final long theRZTwitterObject,String message,final boolean forUsername)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		builder.setTitle("Login to Twitter");
		builder.setMessage(message);

		final EditText input = new EditText(activity);
		if(forUsername) input.setInputType(InputType.TYPE_CLASS_TEXT);
		else            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		builder.setView(input);
		
		// Back presses and outside taps cannot dismiss the dialog, so the flow ends only through a
		// button, and each finished flow makes one native callback.
		builder.setCancelable(false);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	
		    	if(forUsername)
		    	{
		    		DebugLog("Username entered...");
		    		m_Username = input.getText().toString();
		    		
		    		// The OK handler runs on the UI thread, so the next dialog can be shown
		    		// directly.
		    		buildDialog(activity, theRZTwitterObject,"Please enter your password", false).show();
		    	}
		    	else
		    	{
		    		DebugLog("Password entered...");
		    		m_Password = input.getText().toString();
			
					RZ_Twitter_OnUsernamePasswordRecieved(theRZTwitterObject, m_Username, m_Password);
		    	}
		    }
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id)
            {
            	DebugLog("Dismissed...");
                dialog.cancel();
                
                // Cancel reports empty strings even when a username was already entered in the
                // first dialog.
                RZ_Twitter_OnUsernamePasswordRecieved(theRZTwitterObject, "", "");
            }
        });
		
		return builder;
	}
	
	public static String getOAuthTokenKey(Activity activity)
	{
		DebugLog("getOAuthTokenKey...");
        SharedPreferences oauthPreferences = activity.getPreferences(Context.MODE_PRIVATE);
        String Result = oauthPreferences.getString("Twitter_OAuthTokenKey", "");
        DebugLog("getOAuthTokenKey done");
        return Result;
	}
	
	public static boolean setOAuthTokenKey(Activity activity, String oauthTokenString)
	{
		DebugLog("setOAuthTokenKey...");
		SharedPreferences oauthPreferences = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = oauthPreferences.edit();
        editor.putString("Twitter_OAuthTokenKey", oauthTokenString);
        return editor.commit();
	}
	
	public static String getOAuthTokenSecret(Activity activity)
	{
		DebugLog("getOAuthTokenSecret...");
        SharedPreferences oauthPreferences = activity.getPreferences(Context.MODE_PRIVATE);
        // The secret is stored under the key "Twitter_OAuthTokenString", which setOAuthTokenSecret
        // also uses, so both methods must change together.
        String Result = oauthPreferences.getString("Twitter_OAuthTokenString", "");
        DebugLog("getOAuthTokenSecret done");
        return Result;
	}
	
	public static boolean setOAuthTokenSecret(Activity activity, String oauthTokenString)
	{
		DebugLog("setOAuthTokenSecret...");
		SharedPreferences oauthPreferences = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = oauthPreferences.edit();
        editor.putString("Twitter_OAuthTokenString", oauthTokenString);
        return editor.commit();
	}
}
