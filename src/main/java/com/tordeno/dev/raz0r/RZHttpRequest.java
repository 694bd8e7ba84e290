/*
 * Builds Apache HttpClient request objects for native code and runs them off the UI thread.
 * allocate turns a method code into an HttpGet, HttpPost or HttpDelete. That object goes back to
 * native code as a plain Object and is passed to addHeader, setUserAgent, setBody or setBodyBytes,
 * and finally to execute. execute starts a new thread, sends the request, reads the whole response
 * into a byte array and posts HttpRequestResult with the status and bytes to the activity's UI
 * thread. The form methods always report failure.
 */
package com.tordeno.dev.raz0r;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class RZHttpRequest {
	private static boolean UseDebugLog = false;
	private static String DebugLogTag = "RZHttpRequest";
	private static String MultiPartFormHeaderMarker = "raz0r-MultiPartForm-raz0r";
	
	private static void DebugRequestLog(boolean AlwaysShow, String Buffer, Object... ArgList) {
		// AlwaysShow forces logging even while UseDebugLog is off; execute passes IsDebugLogRequest
		// here.
		if (AlwaysShow || UseDebugLog) {
			// With no arguments the buffer is logged as is, so a URL or header containing '%' is
			// not parsed as a format string; the callers that build messages by concatenation rely
			// on this.
			Log.d(DebugLogTag, ArgList.length == 0 ? Buffer : String.format(Buffer, ArgList));
	    }
	}
	
	// Native callback
	public static final native void HttpRequestResult(long theRZHttpRequestObject, int Result, byte[] HttpRequestResultData, int HttpRequestResultSize);

	/**
	 * Logs the full stack trace under the debug tag when forced or when debug logging is on;
	 * otherwise the trace still goes to standard error.
	 */
	private static void ReportException(Exception e, boolean AlwaysShow) {
    	if (AlwaysShow || UseDebugLog) {
			StringWriter Errors = new StringWriter();
			e.printStackTrace(new PrintWriter(Errors));
			Log.e(DebugLogTag, "Exception");
			Log.e(DebugLogTag, Errors.toString());
    	} else {
    		e.printStackTrace(); // still better than nothing.
    	}
    }

    /**
     * Method codes shared with native callers of allocate. Zero is also the status execute reports
     * when a request fails, so a result of 0 never means an HTTP status.
     */
    private static final int HTTP_INVALID_METHOD = 0;
    private static final int HTTP_GET = 1;
    private static final int HTTP_POST = 2;
    private static final int HTTP_DELETE = 3;
    
	public static boolean addForm(Object httpObject, Object partObject, String variableName, byte[] data, String filename) {
		// multipart forms are not implemented
		return false;
    }
	
    /**
     * Adds the header only to a GET or POST, and only when both name and value are non-empty. A
     * DELETE, any other object or an empty string returns false and changes nothing. A repeated
     * name is added again, not replaced.
     */
    public static boolean addHeader(Object httpObject, String name, String value) {
    	boolean Result = false;
    	if (name.length() != 0 &&  value.length() != 0) {
    		if (httpObject instanceof HttpPost) {
    			((HttpPost)httpObject).addHeader(name, value);
    			Result = true;
    		} else if (httpObject instanceof HttpGet) {
    			((HttpGet)httpObject).addHeader(name, value);
    			Result = true;
    		}
    	}
    	return Result;
    }
    
    /**
     * Maps a method code to a new request: 2 gives an HttpPost for Url, while 0 or any unknown
     * code returns null. The request constructor parses Url and throws for a malformed string.
     */
    public static Object allocate(int method, String Url) {
    	// return an object that will be intepreted as a HTTP request
    	Object Result = null;
		switch (method) {
		case HTTP_GET:
			Result = new HttpGet(Url);
			break;
		case HTTP_POST:
			Result = new HttpPost(Url);
			break;
		case HTTP_DELETE:
			Result = new HttpDelete(Url);
			break;
		default:
			break;
		}
    	return Result;
    }
    
    public static boolean endForm(Object httpObject, Object partObject) {
    	// multipart forms are not implemented
    	return false;
    }
    
    /**
     * Returns true at once. The outcome reaches native code later through one HttpRequestResult
     * call posted to the UI thread, carrying either the status and body or 0 with null data.
     * theRZHttpRequestObject is passed through untouched, so native code can match the reply to
     * its request.
     */
    public static boolean execute(final Activity activity,final Object httpObject,final long theRZHttpRequestObject, final boolean IsDebugLogRequest) {
    	// perform a HTTP request.
    	// NOT performed on the main thread, NOR the activity thread.
    	new Thread(new Runnable() {
            @Override
            public void run() {
            	// A fresh client is made for each request and shut down in the finally block, so
            	// requests share no connections.
            	DefaultHttpClient httpClient = new DefaultHttpClient();
            	try {        		
            		HttpResponse Response = null;
            		URI Url = null;
            		if (httpObject instanceof HttpGet) {
                    	HttpGet HttpGetObject = (HttpGet)httpObject;
                    	Url = HttpGetObject.getURI();
                    	DebugRequestLog(IsDebugLogRequest, "RZHttpRequestObject:%x", theRZHttpRequestObject);
                        DebugRequestLog(IsDebugLogRequest, "Sent HTTP_GET => " + Url);
                        DebugRequestLog(IsDebugLogRequest, "Headers:");
                        for (Header CurHeader : HttpGetObject.getAllHeaders()) {
                        	DebugRequestLog(IsDebugLogRequest, "  " + CurHeader.toString());
                        }
                        Response = httpClient.execute (HttpGetObject);
                    } else if (httpObject instanceof HttpPost) {
                	    HttpPost HttpPostObject = (HttpPost)httpObject;
                	    Url = HttpPostObject.getURI();
                	    DebugRequestLog(IsDebugLogRequest, "Sent HTTP_POST => " + Url);
                    	// The body is read only for logging, and only when IsDebugLogRequest is set.
                    	if (IsDebugLogRequest && HttpPostObject.getEntity() != null) {
                    		String PostDataString = "";
                    	    // The entities set by setBody and setBodyBytes are repeatable and hand
                    	    // out a new stream on each call, so reading the body for the log here
                    	    // still lets the request send it afterwards. Line breaks are dropped
                    	    // from the logged text.
                    	    BufferedReader PostDataBuilder = new BufferedReader(
                    	    	new InputStreamReader(HttpPostObject.getEntity().getContent()));
                    	    String PostDataLine = null;
               	            while ((PostDataLine = PostDataBuilder.readLine()) != null) {
               	            	PostDataString += PostDataLine;
               	            }
               	            PostDataBuilder.close();
               	            DebugRequestLog(IsDebugLogRequest, "Data: " + PostDataString);
                    	}
                    	DebugRequestLog(IsDebugLogRequest, "Headers:");
                        for (Header CurHeader : HttpPostObject.getAllHeaders()) {
                        	DebugRequestLog(IsDebugLogRequest, "  " + CurHeader.toString());
                        }
                        Response = httpClient.execute (HttpPostObject);
                    } else if (httpObject instanceof HttpDelete) {
                    	HttpDelete HttpDeleteObject = (HttpDelete)httpObject;
                    	Url = HttpDeleteObject.getURI();
                    	DebugRequestLog(IsDebugLogRequest, "Sent HTTP_DELETE => " + Url);
                        // DELETE requests log only the URL, without headers.
                        Response = httpClient.execute (HttpDeleteObject);
                    }
            		
            		// If httpObject was none of the three request types, Response is still null
            		// here and this line throws, so the request is reported through the catch as
            		// status 0.
            		int          StatusCode  = Response.getStatusLine().getStatusCode();
            		
            		// Buffering pulls the whole response body into memory, so the content length
            		// is known and fixes the array size. An answer with no body (204) reads as empty.
            		BufferedHttpEntity BufferedResponse = new BufferedHttpEntity(Response.getEntity() != null ? Response.getEntity() : new ByteArrayEntity(new byte[0]));
            		// The buffered length is the body size in bytes, cast to int. An empty or
            		// missing body gives 0 and an empty array, so a successful result always
            		// carries a non-null array.
            		int DataSize = (int)BufferedResponse.getContentLength();
                    InputStream Stream = BufferedResponse.getContent();
            		byte[] Data = new byte[DataSize];
            		Stream.read(Data, 0, DataSize);
            		
            		// Response details are logged only under UseDebugLog, even when
            		// IsDebugLogRequest is set.
            		if (UseDebugLog) {
            			DebugRequestLog(IsDebugLogRequest, "Received => " + Url);
                        DebugRequestLog(IsDebugLogRequest, "   Http Status: " + StatusCode);
                        DebugRequestLog(IsDebugLogRequest, "   Byte Count: " + Data.length);
                        DebugRequestLog(IsDebugLogRequest, "   Type: " + BufferedResponse.getContentType());
                        DebugRequestLog(IsDebugLogRequest, "   Encoding: " + BufferedResponse.getContentEncoding());
                        if (Data.length > 0) {
                        	boolean IsText = false;
                        	String RequestContentType = BufferedResponse.getContentType().getValue();
                        	// A body counts as text when its type contains "text/" or starts with
                        	// one of the listed JSON or XML types, for example "application/json;
                        	// charset=utf-8". Other types, such as images, are logged only by
                        	// size.
                        	if (RequestContentType.contains("text/") ||
                        		RequestContentType.startsWith("application/json") ||
                        		RequestContentType.startsWith("application/xml") ||
                        		RequestContentType.startsWith("application/xhtml+xml")) {
                        		IsText = true;
                        	}
                        	if (IsText) {
                        		DebugRequestLog(IsDebugLogRequest, "   Data: ");
                        		String TextData = new String(Data);
                        		DebugRequestLog(IsDebugLogRequest, TextData);
                        	}
                        }
            		}
                    // The anonymous Runnable can capture only final locals, so the status and
                    // bytes are copied into final variables before posting.
                    final int _statusCode = StatusCode;
                    final byte[] _data = Data;
            		activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Runs on the UI thread, so native code receives results there and
                            // never on this worker thread.
                            HttpRequestResult(theRZHttpRequestObject, _statusCode, _data, _data.length);
                        }
                    });
                } catch (Exception e)
                {
                	ReportException (e, IsDebugLogRequest);
                	// Any exception is reported on the UI thread as status 0 (HTTP_INVALID_METHOD)
                	// with null data and size 0.
            		activity.runOnUiThread(new Runnable() {
                        public void run() {
                        	HttpRequestResult(theRZHttpRequestObject, HTTP_INVALID_METHOD, null, 0);
                        }
                    });
                } // end catch
                finally {
                	// When HttpClient instance is no longer needed,
                	// shut down the connection manager to ensure
                	// immediate deallocation of all system resources
                	httpClient.getConnectionManager().shutdown();
                } // end finally
            }
        }).start();
    	
    	// everything is successful because this will be done asynchronously
    	return true;
    }
    
    /**
     * Sets a UTF-8 string body on a POST and adds a form-urlencoded Content-type header. An empty
     * string or a non-POST returns false. A second call replaces the body but adds a second
     * Content-type header.
     */
    public static boolean setBody(Object httpObject, String data) {
    	boolean Result = false;
    	if (httpObject instanceof HttpPost) {
    		if (data.length() != 0) {
    			HttpPost httpPost = (HttpPost)httpObject;
    			try {
    				// The charset-taking StringEntity constructor can throw for an unknown charset
    				// name, so the call is wrapped and any failure is logged and returned as
    				// false.
    				httpPost.setEntity(new StringEntity(data, "UTF8"));
    				httpPost.addHeader("Content-type", "application/x-www-form-urlencoded");
    				Result = true;
    			} catch (Exception e) {
    				ReportException(e, true);
    			}
    		}
    	}
    	return Result;
    }
    
    /**
     * Raw-byte form of setBody with the same POST-only and non-empty rules, but no Content-type
     * header is added; the caller sets one through addHeader if needed.
     */
    public static boolean setBodyBytes(Object httpObject, byte[] data) {
    	boolean Result = false;
    	if (httpObject instanceof HttpPost) {
    		if (data.length != 0) {
    			HttpPost httpPost = (HttpPost)httpObject;
    			try {
    				httpPost.setEntity(new ByteArrayEntity(data));
    				Result = true;
    			} catch (Exception e) {
    				ReportException(e, true);
    			}
    		}
    	}
    	return Result;
    }
    
    /**
     * Adds rather than sets the header, so a second call leaves two User-Agent headers. Returns
     * false for an empty string or for a request that is neither GET nor POST.
     */
    public static boolean setUserAgent(Object httpObject, String userAgent) {
    	boolean Result = false;
    	if (userAgent.length() != 0) {
    		if (httpObject instanceof HttpPost) {
    			((HttpPost)httpObject).addHeader("User-Agent", userAgent);
    			Result = true;
    		} else if (httpObject instanceof HttpGet) {
    			((HttpGet)httpObject).addHeader("User-Agent", userAgent);
    			Result = true;
    		}
    	}
    	return Result;
    }
    
    public static Object startForm(Object httpObject) {
    	// multipart forms are not implemented
    	return null;
    }
}
