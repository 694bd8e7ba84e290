/*
 * Caches web images as small square PNG files for the native engine. requestImage downloads,
 * crops, scales and saves an image on a new thread, records the file path and extra data in the
 * activity's private preferences, and reports success or failure to native code on the UI thread.
 * getImagePath and getUserData read those entries back. Both sides hash the string into the
 * preference key, so a lookup finds an entry only when its url equals the theKey given to
 * requestImage.
 */
package com.tordeno.dev.raz0r;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class RZCachedUrlImage {
	
	/**
	 * When false, CacheLog returns without calling String.format or writing to the log.
	 */
	private static boolean UseCacheLog = false;
	private static String CacheLogTag = "RZCachedUrlImage";
	
	private static void CacheLog(String s, Object... args) {
		if (UseCacheLog) Log.d(CacheLogTag, String.format(s, args));
	}

	/**
	 * Implemented in native code; theImageCacheObject and theKey are passed back unchanged with
	 * each result, and every call shown here is made on the UI thread.
	 */
	protected final static native void RZ_CachedUrlImage_PhotoRequestResult(long theImageCacheObject, String theKey, boolean result, String imagePath, String name);

	// Returns the cached image path stored under url.hashCode(), or "0" if none.
	public static String getImagePath(Activity act, String url) {
		String key = ""+url.hashCode();
		CacheLog("getImagePath " + url);
		String result = act.getPreferences(Activity.MODE_PRIVATE).getString(key, "0");
		// A stored value such as /cache/42.png|alice splits into the path and the extra data; a
		// value not in exactly two parts, such as the default 0 or extra data that contains a
		// pipe, is returned whole.
		String[] bits = result.split("\\|");
		if (bits.length == 2)
			result = bits[0];
		CacheLog("getImagePath result="+result);
		return result;
	}
	
	// Returns the extra data stored alongside the cached image path.
	public static String getUserData(Activity act, String url) {
		String key = ""+url.hashCode();
		CacheLog("getUserData " + url);
		// A missing entry gives 0 here too, since bits then has one element and the default is
		// returned as it is.
		String result = act.getPreferences(Activity.MODE_PRIVATE).getString(key, "0");
		String[] bits = result.split("\\|"); 
		if (bits.length == 2)
			result = bits[1];
		CacheLog("getUserData result="+result);
		return result;
	}

	// sourceUrl	is the address of an image on the web
	// cachePath	is where this image is to be saved
	// theKey		is a unique identifier for this image
	// extraData	is stored with the image path and passed back in the callback
	public static void requestImage(final long theImageCacheObject, final Activity activity, final String sourceUrl, final String cachePath, final String theKey, String extraData) {
		
    	final String name = extraData;
    	
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				HttpClient httpClient = new DefaultHttpClient();
		        try {
		        	CacheLog("("+theKey+") requesting " + sourceUrl);
		        	HttpGet getReq = new HttpGet(sourceUrl);
		            CacheLog("("+theKey+") sending...");
		            HttpResponse r = httpClient.execute(getReq);
		            CacheLog("("+theKey+") received ");
		    		// The whole response body is buffered in memory before decoding.
		    		HttpEntity getRes = new BufferedHttpEntity(r.getEntity());
		    		InputStream s = getRes.getContent();
		    		CacheLog("("+theKey+") decoding");
		    		// decodeStream gives null for data it cannot decode; the getWidth call then
		    		// throws, and the outer catch reports failure with an empty path.
		    		Bitmap bm = BitmapFactory.decodeStream(s);
		    		
		    		// crop to a centred square and scale it to 128x128
		    		int w = bm.getWidth();
		    		int h = bm.getHeight();
		    		// sz is the shorter side: for a 200x100 image it is 100, so the crop starts at
		    		// (50, 0) and keeps the middle 100x100 before scaling to 128x128.
		    		int sz = w > h ? h : w;
		    		CacheLog("("+theKey+") scaling");
		    		if (w != h) {
		    			bm = Bitmap.createScaledBitmap(Bitmap.createBitmap(bm, (w-sz)/2, (h-sz)/2, sz, sz), 128, 128, false);
		    		} else {
		    			bm = Bitmap.createScaledBitmap(bm, 128, 128, false);
		    		}
		    		
					// The file name comes from theKey's hash code, so requesting the same key
					// again overwrites the same file.
					final String imagePath = cachePath + "/" + theKey.hashCode() + ".png";
		    		boolean imageSaved = false;
		    		boolean imageCompressed = false;
		    		BufferedOutputStream bos = null;
		    		CacheLog("("+theKey+") saving to " + imagePath);
		    		
		    		try {
		    			CacheLog("("+theKey+") Creating Stream");
		    			FileOutputStream fos = new FileOutputStream(imagePath);
		    			CacheLog("("+theKey+") Creating buffer");
		    			bos = new BufferedOutputStream(fos, 8192);
		    			CacheLog("("+theKey+") Compressing image into buffer");
		    			imageCompressed = bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
		    		} catch (FileNotFoundException e) {
		    			CacheLog("Couldn't create cache file " + imagePath);
		    			e.printStackTrace();
		    		} catch (IOException e) {
		    			CacheLog("Couldn't write cache file " + imagePath);
		    			e.printStackTrace();
		    		} finally {
		    			// the image only counts as saved once it is compressed and the file is flushed
		    			// and closed; the file is closed even when the flush fails
		    			if (bos != null)
		    				try {
		    					try {
		    						bos.flush();
		    					} finally {
		    						bos.close();
		    					}
		    					imageSaved = imageCompressed;
		    				} catch (IOException e) {
		    					CacheLog("Couldn't flush cache file " + imagePath);
		    					e.printStackTrace();
		    				}
		    		}		    		

		    		if (imageSaved) {
		    			// The preference write and the callback run in order on the UI thread, so
		    			// a lookup made from the callback finds the new path.
		    			activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
	                    		CacheLog("("+theKey+") adding to lookup");
								String key = ""+theKey.hashCode();
				        		SharedPreferences prefs = activity.getPreferences(Activity.MODE_PRIVATE);
								SharedPreferences.Editor prefsEditor = prefs.edit();
								// Stored as path|extraData under theKey's hash code, which is the
								// format that getImagePath and getUserData split on the pipe.
								prefsEditor.putString(key, imagePath + "|" + name);
								// apply() is looked up by reflection; commit() runs in any case.
					    		try {
					    			SharedPreferences.Editor.class.getMethod("apply").invoke(prefsEditor);
					    		} catch (Exception e) {
					    			CacheLog("saveAppPreferences: editor doesn't support 'apply()', using 'commit()' instead");
					    		} finally {
					    			prefsEditor.commit();
					    		}

		                    	CacheLog("("+theKey+") callback");
		                    	RZ_CachedUrlImage_PhotoRequestResult(theImageCacheObject, theKey, true, imagePath, name);
		        			}
		                });
		    		} else {
		    			activity.runOnUiThread(new Runnable() {
		    				@Override
		    				public void run() {
		    					// A save failure passes the attempted path, whereas a download or
		    					// decode failure passes an empty path.
		    					RZ_CachedUrlImage_PhotoRequestResult(theImageCacheObject, theKey, false, imagePath, name);
		    				}
		    			});
		    		}
		        } catch(Exception e) {
		            CacheLog("EEEK!!");
		            e.printStackTrace();
		            // failures reach the engine on the UI thread, as results do
		            activity.runOnUiThread(new Runnable() {
		            	@Override
		            	public void run() {
		            		RZ_CachedUrlImage_PhotoRequestResult(theImageCacheObject, theKey, false, "", name);
		            	}
		            });
		        } finally {
		            // Runs on every path, including failures, and releases the client's
		            // connections for this request.
		            httpClient.getConnectionManager().shutdown();
		        }
			}
		});
		// requestImage returns at once, and the result arrives only through the native callback.
		t.start();
	}

    
    
}
