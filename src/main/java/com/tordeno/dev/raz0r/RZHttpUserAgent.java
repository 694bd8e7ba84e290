/*
 * Supplies device details as strings built from Build and Locale: the model with its display build
 * id, the default locale's string form, and "Android" followed by the release version. Each getter
 * reads the system values on every call and keeps no state.
 */
package com.tordeno.dev.raz0r;

import android.os.Build;
import android.util.Log;

import java.util.Locale;

public class RZHttpUserAgent {
	private static boolean UseDebugLog = false;
	private static String DebugLogTag = "RZHttpUserAgent";

	private static void DebugLog(String Buffer, Object... ArgList) {
		if (UseDebugLog) {
			Log.d(DebugLogTag, String.format(Buffer, ArgList));
		}
	}
	// Returns something like "Google Nexus 4 Build/JOP40D"
	public static String getHardwareId() {
    	String Result = "";
    	Result += Build.MODEL;
    	Result += " Build/";
    	Result += Build.DISPLAY;
    	return Result;
    }
    
	// Returns something like "en_US"
    public static String getLanguageCode() {
    	return Locale.getDefault().toString();
    }
    
	// Returns something like "Android 4.0.4"
    public static String getOS() {
    	String Result = "";
    	Result += "Android";
    	Result += " ";
    	Result += Build.VERSION.RELEASE;
    	return Result;
    }
}
