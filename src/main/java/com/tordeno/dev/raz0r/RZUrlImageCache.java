/*
 * Keeps a cache of resized PNG images on disk, indexed in the activity's private preferences.
 * resizeAndStoreImage decodes image bytes, scales or square-crops them, writes
 * CacheDir/Filename.png and then records "Filename.png|Url" under the cache key. lookupFilename
 * and lookupUrl split that record and return one half, and removeEntryForKey deletes the record
 * without touching the file. Every method reads getPreferences of the activity it is passed, so
 * lookups must use the same activity class that stored the entry.
 */
package com.tordeno.dev.raz0r;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class RZUrlImageCache {
	
	private static boolean UseDebugLog = false;
	private static String DebugLogTag = "RZUrlImageCache";
	
	private static void DebugLog(String Buffer, Object... ArgList) {
		if (UseDebugLog) {
			Log.d(DebugLogTag, String.format(Buffer, ArgList));
	    }
	}
	
	/**
	 * Returns the part before "|" when the record has exactly two parts; otherwise it returns the
	 * raw value, which is "0" for a missing key. A URL containing "|" splits into more parts, so
	 * the whole record comes back.
	 */
	public static String lookupFilename(Activity activity, String UrlString) {
	    DebugLog("lookupFilename "+UrlString);
	    SharedPreferences UrlPreferences = activity.getPreferences(Context.MODE_PRIVATE);
	    String Result = UrlPreferences.getString(UrlString, "0");
	    String Entries[] = Result.split("\\|");
	    if (Entries.length == 2)
	    {
	    	Result = Entries[0];
	    }
	    DebugLog("lookupFilename result="+Result);
	    return Result;
	}
	
	/**
	 * Uses the same split as lookupFilename but returns the URL half: for "a.png|img" it gives
	 * "img".
	 */
	public static String lookupUrl(Activity activity, String UrlString) {
	    DebugLog("lookupUrl "+UrlString);
	    SharedPreferences UrlPreferences = activity.getPreferences(Context.MODE_PRIVATE);
	    String Result = UrlPreferences.getString(UrlString, "0");
	    String Entries[] = Result.split("\\|");
	    if (Entries.length == 2)
	    {
	    	Result = Entries[1];
	    }
	    DebugLog("lookupUrl result="+Result);
	    return Result;
	}
	
	public static void removeEntryForKey(Activity activity, String UrlString) {
	    DebugLog("removeEntryForKey "+UrlString);
	    SharedPreferences UrlPreferences = activity.getPreferences(Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = UrlPreferences.edit();
	    editor.remove(UrlString);
	    // commit writes synchronously, but its boolean is only logged, so the caller is never told
	    // whether the removal was stored.
	    DebugLog("removeEntryForKey result="+editor.commit());
	}
	
	// Resize an image and store it in the given cache directory
	public static boolean resizeAndStoreImage(Activity activity, byte Data[], int MaxWidth, int MaxHeight, boolean Clamp, String CacheKey, String Url, String CacheDir, String Filename)
	{
		boolean Result = false;
		if (Data.length != 0)
		{
			// load the image
			Bitmap Submission = BitmapFactory.decodeByteArray(Data, 0, Data.length);
			if (Submission != null)
			{
				// scale by the larger dimension to fit MaxWidth / MaxHeight
				int Width = Submission.getWidth();
				int Height = Submission.getHeight();
				float Scale = 0;
				// The scale fits the longer side: an 800x600 image with MaxWidth 200 gets 0.25 and
				// becomes 200x150. A square image uses MaxHeight. Scale may exceed 1, so small
				// images are enlarged.
				if (Width > Height)
				{
					Scale = MaxWidth / (float)Width;
				}
				else
				{
					Scale = MaxHeight / (float)Height;
				}
				if (Clamp)
				{
					float MinDimension = Math.min(Width, Height);
					float WidthDiff = Width - MinDimension;
					float HeightDiff = Height - MinDimension;
					
					// crop the image to a square
					Submission = Bitmap.createBitmap(Submission, (int)(WidthDiff / 2.0),(int)(HeightDiff / 2.0), (int)MinDimension, (int)MinDimension);
					Width = (int)MinDimension;
					Height = (int)MinDimension;
					
					// recalculate the scaling ratio
					Scale = MaxHeight / (float)Height;
				}
				Submission = Bitmap.createScaledBitmap(Submission, (int)(Width * Scale), (int)(Height * Scale), false); 
				
				String PngFilename = Filename+".png";
				String iconFile = CacheDir+"/"+PngFilename;
				BufferedOutputStream out = null;
				boolean Compressed = false;
				try {
					DebugLog("("+CacheKey+") Creating Stream");
					FileOutputStream file = new FileOutputStream(iconFile);
					DebugLog("("+CacheKey+") Creating buffer");
					out = new BufferedOutputStream(file, 8192);
					DebugLog("("+CacheKey+") Compressing image into buffer");
					Compressed = Submission.compress(Bitmap.CompressFormat.PNG, 100 /* quality*/, out);
				} catch (FileNotFoundException err) {
					DebugLog("Couldn't create cache file "+iconFile);
					err.printStackTrace();
				} catch (IOException err) {
					DebugLog("Couldn't write cache file "+iconFile);
					err.printStackTrace();
				} finally {
					if(out != null) {
						try {
							// The file is closed even when the flush fails.
							try {
								out.flush();
							} finally {
								out.close();
							}
							// Success is set only after close, so a failed open, compress or
							// flush leaves Result false.
							Result = Compressed;
						} catch (IOException err) {
			        		DebugLog("Couldn't flush cache file "+iconFile);
			        		err.printStackTrace();
			        	}
					}
				}
				// The preference record is written only after the file write succeeds, and the
				// method then returns the commit outcome, so true means both the file and its
				// index entry were stored.
				if(Result) {
					// Store some data in the preferences for the image
				    SharedPreferences UrlPreferences = activity.getPreferences(Context.MODE_PRIVATE);
				    SharedPreferences.Editor editor = UrlPreferences.edit();
				    editor.putString(CacheKey, PngFilename+"|"+Url);
				    Result = editor.commit();
				}
			}
		}
		return Result;
	}
}
