/*
 * Fetches a URL with an HTTP GET on a thread that the constructor starts, and buffers the whole
 * response body in memory. Callers poll getState until it leaves STATE_BUSY, then read
 * getResponce. theState is volatile and is written after responseBody, so a caller that sees
 * STATE_HAVE_RESPONCE also sees the body.
 */
package com.tordeno.dev.combatmonsters;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HTTPRequest implements Runnable {
	private String urlRequest = null;
	
	static final int STATE_IDLE			= 0;
	static final int STATE_BUSY			= 1;
	static final int STATE_HAVE_RESPONCE= 2;
	static final int STATE_ERROR		= 3;
	
	private volatile int theState = STATE_BUSY;
	
	private byte[] responseBody = null;
	
	public HTTPRequest(String request) {
		theState = STATE_BUSY;
		urlRequest = request;
		
        (new Thread(this)).start();
	}
	
	public void run() {
		HttpClient httpclient = null;
	    
		try {
			
			httpclient = new DefaultHttpClient();

			// Execute HTTP Get Request
			HttpGet httpget = new HttpGet(urlRequest);
			HttpResponse response = httpclient.execute(httpget);
			
			ByteArrayOutputStream outStream = new ByteArrayOutputStream(1024);
			
			// The status code is never checked, so any response that has an entity is stored as a
			// response. A response with no entity throws and ends in STATE_ERROR with responseBody
			// still null.
			InputStream in = response.getEntity().getContent();
			byte[] buff = new byte[1024];

			for(;;) {
			    int nread = in.read(buff);

			    if (nread==-1)
			        break;

			    outStream.write(buff, 0, nread);
			}
			
			responseBody = outStream.toByteArray();
			
			theState = STATE_HAVE_RESPONCE;
			
		} catch(Exception e) {
			theState = STATE_ERROR;
			
		} finally {
			
			if (httpclient!=null) {
				// This runs after success and after failure alike, releasing the client's
				// connections.
				httpclient.getConnectionManager().shutdown();
			}
		}
	}
	
	public int getState() {
		return theState;
	}
	
	public byte[] getResponce() {
		return responseBody;
	} 
	
}
