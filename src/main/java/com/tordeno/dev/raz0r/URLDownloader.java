/*
 * Downloads a URL to a local file on a background thread and reports progress through fields that
 * callers poll. downloadFileFromURL marks the object as downloading before starting the thread,
 * then the thread fills in totalSize and downloadedSize and ends in a finished or error state.
 */
package com.tordeno.dev.raz0r;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class URLDownloader
{
	enum UrlFileState
	{
		URLFILESTATE_IDLE,
		URLFILESTATE_DOWNLOADING,
		URLFILESTATE_FINISHED,
		URLFILESTATE_ERROR,
		URLFILESTATE_ERROR_MALFORMEDURL,
	}

	private volatile UrlFileState urlFileState=UrlFileState.URLFILESTATE_IDLE;
	public volatile int totalSize,downloadedSize;

	public int getState()
	{
		// Callers get the enum ordinal, so the constant order is the contract: idle 0, downloading
		// 1, finished 2, error 3, malformed URL 4.
		return urlFileState.ordinal();
	}

	public int getDownloadedSize()
	{
		return downloadedSize;
	}
	
	public boolean isBusy()
	{
		return urlFileState==UrlFileState.URLFILESTATE_DOWNLOADING;
	}

	public void downloadFileFromURL(String urlString,String savePath)
	{
		final String fileURL=urlString,cachePath=savePath;
		// Set before the thread starts so that isBusy is already true when this method returns.
		urlFileState=UrlFileState.URLFILESTATE_DOWNLOADING;

		Thread thread = new Thread(new Runnable(){
			@Override
			public void run()
			{
				HttpURLConnection urlConnection = null;
				FileOutputStream outputStream = null;
				try
				{
					int count;
					URL url = new URL(fileURL);
					urlConnection = (HttpURLConnection)url.openConnection();
					urlConnection.setRequestMethod("GET");
					urlConnection.setDoInput(true);
					urlConnection.connect();
					File cacheFile = new File(cachePath);

					// check if exists and delete it
					if (cacheFile.exists())
						cacheFile.delete();

					outputStream = new FileOutputStream(cacheFile);
					InputStream inputStream = urlConnection.getInputStream();
					BufferedInputStream bInputStream=new BufferedInputStream(inputStream);
					// This is -1 when the server sends no content length.
					totalSize=urlConnection.getContentLength();
					downloadedSize = 0;
					byte data[]=new byte[1024];
					count=bInputStream.read(data, 0, 1024);
					// The read returns -1 at the end of the stream, which ends the loop.
					while (count>0)
					{
						outputStream.write(data,0,count);
						downloadedSize+=count;
						count=bInputStream.read(data, 0, 1024);
					}
					outputStream.close();
					urlFileState=UrlFileState.URLFILESTATE_FINISHED;
				}
				catch(MalformedURLException e)
				{
					e.printStackTrace();
					urlFileState=UrlFileState.URLFILESTATE_ERROR_MALFORMEDURL;
				}
				catch(Exception e)
				{
					e.printStackTrace();
					urlFileState=UrlFileState.URLFILESTATE_ERROR;
				}
				finally
				{
					// The file and the connection are let go whether the download ends or fails.
					try { if (outputStream != null) outputStream.close(); } catch (IOException e) {}
					if (urlConnection != null) urlConnection.disconnect();
				}
			}
		});
		thread.start(); 
	}
}
