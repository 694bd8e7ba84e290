/*
 * Drives the helpers native code uses for preferences, HTTP, downloads, web images and Twitter
 * sign-in. They run against a plain Robolectric activity and a local HTTP server. The server
 * stores the last request's method, URI, X-Game and Content-type headers, user agent and body, and
 * answers by path and method. Native graphics mode lets real PNG bytes be decoded and their pixels
 * read.
 */
package com.tordeno.dev.raz0r;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.Engine;

/** Preferences, HTTP, downloads, images and Twitter, as the engine calls them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BridgeTest {
    private HttpServer server;
    private String url;
    /**
     * Written on the server's handler thread and read on the test thread, hence volatile.
     */
    private volatile String seen;
    private volatile String agent;
    private Activity activity;
    /**
     * Served for /image.png, so each test sets it before requesting that path.
     */
    private byte[] image;

    @Before
    public void setUp() throws Exception {
        // Engine.calls is shared, so clearing it here keeps earlier tests' calls out of await and
        // toString.
        Engine.calls.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = readAll(exchange.getRequestBody());
            agent = exchange.getRequestHeaders().getFirst("User-Agent");
            seen = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " x=" + exchange.getRequestHeaders().getFirst("X-Game") + " type=" + exchange.getRequestHeaders().getFirst("Content-type")
                    + " body=" + new String(body, StandardCharsets.UTF_8);
            // /image.png gets the image bytes. Every other path gets "answer to" plus the method,
            // which is 13 bytes for GET and 14 for POST.
            byte[] answer = exchange.getRequestURI().getPath().equals("/image.png") ? image : ("answer to " + exchange.getRequestMethod()).getBytes(StandardCharsets.UTF_8);
            boolean noBody = exchange.getRequestMethod().equals("DELETE");
            // DELETE gets 204 with a length of -1, which HttpServer sends as no body. /missing
            // gets 404, and everything else 200.
            exchange.sendResponseHeaders(noBody ? 204 : exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, noBody ? -1 : answer.length);
            if (!noBody) exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads the stream to its end, so the request body is consumed before the response is
        // sent.
        in.transferTo(out);
        return out.toByteArray();
    }

    /**
     * Waits for the HttpRequestResult callback, checks its handle, and checks that it arrived on
     * the main thread. It formats status, body and fourth argument, for example "200 answer to GET
     * 13". A null body prints as "null".
     */
    private String result(long handle) throws InterruptedException {
        Engine.Call call = Engine.await("HttpRequestResult");
        assertEquals(handle, call.args[0]);
        assertTrue(call.onMainThread);
        return call.args[1] + " " + (call.args[2] == null ? null : new String((byte[]) call.args[2], StandardCharsets.UTF_8)) + " " + call.args[3];
    }

    @Test
    public void prefsKeepEachTypeAndGiveTheDefaultForAnother() {
        // A value read as another type gives the default rather than throwing, and a removed key
        // gives the default as well.
        GamePrefs prefs = new GamePrefs(activity);
        prefs.Write("i", 7);
        prefs.Write("f", 1.5f);
        prefs.Write("b", true);
        prefs.Write("s", "text");
        assertEquals(7, prefs.ReadInt("i", 0));
        assertEquals(1.5f, prefs.ReadFloat("f", 0f), 0f);
        assertTrue(prefs.ReadBool("b", false));
        assertEquals("text", prefs.ReadString("s", null));
        assertEquals(-1, prefs.ReadInt("s", -1));
        assertEquals("none", prefs.ReadString("i", "none"));
        prefs.Remove("i");
        assertEquals(3, prefs.ReadInt("i", 3));
    }

    @Test
    public void getSendsHeadersAndReportsStatusAndBody() throws Exception {
        // In these tests type 1 sends GET, 2 sends POST and 3 sends DELETE, as the recorded
        // methods show.
        Object get = RZHttpRequest.allocate(1, url + "/scores?top=1&name=Ann%20Lee");
        assertTrue(RZHttpRequest.addHeader(get, "X-Game", "1"));
        assertTrue(RZHttpRequest.setUserAgent(get, "agent/1"));
        assertTrue(RZHttpRequest.execute(activity, get, 11L, true));
        assertEquals("200 answer to GET 13", result(11L));
        // The encoded query reaches the server unchanged, and a GET carries no Content-type.
        assertEquals("GET /scores?top=1&name=Ann%20Lee x=1 type=null body=", seen);
        assertEquals("agent/1", agent);
    }

    @Test
    public void postSendsItsBody() throws Exception {
        Object post = RZHttpRequest.allocate(2, url + "/post");
        assertTrue(RZHttpRequest.setBody(post, "a=1&b=2"));
        assertTrue(RZHttpRequest.addHeader(post, "X-Game", "2"));
        RZHttpRequest.execute(activity, post, 12L, true);
        assertEquals("200 answer to POST 14", result(12L));
        // A text body is sent as form-urlencoded, while a byte body below is sent with no
        // Content-type.
        assertEquals("POST /post x=2 type=application/x-www-form-urlencoded body=a=1&b=2", seen);

        Engine.calls.clear();
        Object bytes = RZHttpRequest.allocate(2, url + "/bytes");
        assertTrue(RZHttpRequest.setBodyBytes(bytes, new byte[] {'o', 'k'}));
        RZHttpRequest.execute(activity, bytes, 13L, false);
        assertEquals("200 answer to POST 14", result(13L));
        assertEquals("POST /bytes x=null type=null body=ok", seen);
    }

    @Test
    public void deleteIsSent() throws Exception {
        RZHttpRequest.execute(activity, RZHttpRequest.allocate(3, url + "/item/4"), 14L, false);
        // The two spaces come from an empty, not null, body, and the count of 0 matches it.
        assertEquals("204  0", result(14L));
        assertEquals("DELETE /item/4 x=null type=null body=", seen);
    }

    @Test
    public void aFailedRequestGivesStatusZeroAndNoBody() throws Exception {
        server.stop(0);
        RZHttpRequest.execute(activity, RZHttpRequest.allocate(1, url + "/gone"), 15L, false);
        // With the server stopped, the request reports status 0, a null body and 0.
        assertEquals("0 null 0", result(15L));
    }

    @Test
    public void requestsRefuseWhatTheyCannotCarry() {
        // Headers and user agents are refused on DELETE, as are empty names, a body on GET, empty
        // bodies and forms on GET.
        Object get = RZHttpRequest.allocate(1, url);
        Object delete = RZHttpRequest.allocate(3, url);
        assertNull(RZHttpRequest.allocate(0, url));
        assertFalse(RZHttpRequest.addHeader(delete, "X-Game", "1"));
        assertFalse(RZHttpRequest.addHeader(get, "", "1"));
        assertFalse(RZHttpRequest.setUserAgent(delete, "agent"));
        assertFalse(RZHttpRequest.setUserAgent(get, ""));
        assertFalse(RZHttpRequest.setBody(get, "a=1"));
        assertFalse(RZHttpRequest.setBody(RZHttpRequest.allocate(2, url), ""));
        assertFalse(RZHttpRequest.setBodyBytes(RZHttpRequest.allocate(2, url), new byte[0]));
        assertNull(RZHttpRequest.startForm(get));
        assertFalse(RZHttpRequest.addForm(get, null, "file", new byte[] {1}, "f.bin"));
        assertFalse(RZHttpRequest.endForm(get, null));
    }

    @Test
    public void userAgentPartsDescribeTheDevice() {
        assertEquals(Build.MODEL + " Build/" + Build.DISPLAY, RZHttpUserAgent.getHardwareId());
        assertEquals(Locale.getDefault().toString(), RZHttpUserAgent.getLanguageCode());
        assertEquals("Android " + Build.VERSION.RELEASE, RZHttpUserAgent.getOS());
    }

    /**
     * Polls isBusy every 10 ms for up to 10 s. It then packs the result as state times 100 plus
     * bytes, so state 2 with 13 bytes gives 213. This works only while the size stays under 100.
     */
    private int download(String from, File to) throws InterruptedException {
        URLDownloader downloader = new URLDownloader();
        downloader.downloadFileFromURL(from, to.getPath());
        long end = SystemClock.elapsedRealtime() + 10000;
        while (downloader.isBusy() && SystemClock.elapsedRealtime() < end) {
            Thread.sleep(10);
        }
        assertFalse(downloader.isBusy());
        return downloader.getState() * 100 + downloader.getDownloadedSize();
    }

    @Test
    public void downloadSavesTheFileOrGivesItsError() throws Exception {
        File file = new File(activity.getCacheDir(), "level.dat");
        assertEquals(2 * 100 + 13, download(url + "/level", file));
        assertEquals("answer to GET", new String(readAll(new java.io.FileInputStream(file)), StandardCharsets.UTF_8));
        // A URL with no scheme and a 404 end in different error states, and only the state is
        // compared.
        assertEquals(4, download("no such scheme", file) / 100);
        assertEquals(3, download(url + "/missing", file) / 100);
    }

    /** Green in the middle square, red and blue at the ends of the longer side. */
    static byte[] png(int width, int height) throws java.io.IOException {
        // Here edge is half the difference of the sides, so a 300x200 picture gives edge 50.
        // Columns 0 to 49 are red, 250 and above are blue, and the middle 200 are green.
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int edge = Math.abs(width - height) / 2;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int along = width > height ? x : y;
                picture.setRGB(x, y, along < edge ? 0xff0000 : along >= edge + Math.min(width, height) ? 0x0000ff : 0x00ff00);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", out);
        return out.toByteArray();
    }

    /** width x height and the colours of the saved image's left and right edges. */
    static String saved(String path) {
        // The colours are taken at mid-height in the first and last columns as ARGB hex, so pure
        // green reads ff00ff00.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        return w + "x" + h + " " + Integer.toHexString(bitmap.getPixel(0, h / 2)) + " " + Integer.toHexString(bitmap.getPixel(w - 1, h / 2));
    }

    @Test
    public void aWebImageIsCachedAsACentredSquare() throws Exception {
        image = png(300, 200);
        String cache = activity.getCacheDir().getPath();
        // The cached file is named after the key's hashCode, in the given directory.
        String path = cache + "/" + "avatar".hashCode() + ".png";
        RZCachedUrlImage.requestImage(21L, activity, url + "/image.png", cache, "avatar", "Ann");
        assertEquals("[21, avatar, true, " + path + ", Ann]", Arrays.toString(Engine.await("RZ_CachedUrlImage_PhotoRequestResult").args));
        // A 300x200 picture becomes 128x128 with green at both edges, so only the centre square
        // was kept.
        assertEquals("128x128 ff00ff00 ff00ff00", saved(path));
        assertEquals(path, RZCachedUrlImage.getImagePath(activity, "avatar"));
        assertEquals("Ann", RZCachedUrlImage.getUserData(activity, "avatar"));
        // An unknown key gives "0" rather than null.
        assertEquals("0", RZCachedUrlImage.getImagePath(activity, "nobody"));

        Engine.calls.clear();
        RZCachedUrlImage.requestImage(22L, activity, url + "/missing", cache, "gone", "Bob");
        Engine.Call failed = Engine.await("RZ_CachedUrlImage_PhotoRequestResult");
        // A failed fetch reports false with an empty path, still passes the user data through, and
        // arrives on the main thread.
        assertEquals("[22, gone, false, , Bob]", Arrays.toString(failed.args));
        assertTrue(failed.onMainThread);
    }

    @Test
    public void imagesAreScaledByTheLongerSideOrCroppedSquare() throws Exception {
        String dir = activity.getCacheDir().getPath();
        assertTrue(RZUrlImageCache.resizeAndStoreImage(activity, png(400, 200), 100, 100, false, "wide", "http://a/wide", dir, "wide"));
        // Without cropping, 400x200 is scaled by its longer side to 100x50 and keeps its red and
        // blue ends.
        assertEquals("100x50 ffff0000 ff0000ff", saved(dir + "/wide.png"));
        assertTrue(RZUrlImageCache.resizeAndStoreImage(activity, png(200, 400), 64, 64, true, "tall", "http://a/tall", dir, "tall"));
        // With cropping, 200x400 becomes 64x64. The square size is what shows the crop, because
        // mid-height is green either way.
        assertEquals("64x64 ff00ff00 ff00ff00", saved(dir + "/tall.png"));
        assertEquals("wide.png", RZUrlImageCache.lookupFilename(activity, "wide"));
        assertEquals("http://a/tall", RZUrlImageCache.lookupUrl(activity, "tall"));

        RZUrlImageCache.removeEntryForKey(activity, "wide");
        assertEquals("0", RZUrlImageCache.lookupFilename(activity, "wide"));
        // Empty bytes and bytes that cannot be decoded are both refused with false.
        assertFalse(RZUrlImageCache.resizeAndStoreImage(activity, new byte[0], 64, 64, true, "none", "u", dir, "none"));
        assertFalse(RZUrlImageCache.resizeAndStoreImage(activity, new byte[] {1, 2, 3}, 64, 64, true, "bad", "u", dir, "bad"));
    }

    private void answerTwitter(String text, int button) {
        // Types into the latest dialog's EditText and clicks the given button, then drains the
        // looper so work posted by the click runs.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void twitterAsksForTheUsernameThenThePassword() {
        assertTrue(TwitterController.getUsernamePassword(activity, 31L));
        answerTwitter("ann", AlertDialog.BUTTON_POSITIVE);
        // Accepting the username only opens the password dialog, so nothing is reported yet.
        assertTrue(Engine.calls.isEmpty());
        answerTwitter("secret", AlertDialog.BUTTON_POSITIVE);
        assertEquals("[RZ_Twitter_OnUsernamePasswordRecieved(31, ann, secret)]", Engine.calls.toString());
    }

    @Test
    public void cancellingEitherTwitterStepReportsNothingEntered() {
        TwitterController.getUsernamePassword(activity, 32L);
        answerTwitter("ann", AlertDialog.BUTTON_NEGATIVE);
        TwitterController.getUsernamePassword(activity, 33L);
        answerTwitter("ann", AlertDialog.BUTTON_POSITIVE);
        answerTwitter("secret", AlertDialog.BUTTON_NEGATIVE);
        // Cancelling either dialog reports the request's handle with an empty username and
        // password.
        assertEquals("[RZ_Twitter_OnUsernamePasswordRecieved(32, , ), RZ_Twitter_OnUsernamePasswordRecieved(33, , )]", Engine.calls.toString());
    }

    @Test
    public void twitterTokensAreKept() {
        // Both tokens read as empty strings before anything is stored.
        assertEquals("", TwitterController.getOAuthTokenKey(activity));
        assertEquals("", TwitterController.getOAuthTokenSecret(activity));
        assertTrue(TwitterController.setOAuthTokenKey(activity, "key"));
        assertTrue(TwitterController.setOAuthTokenSecret(activity, "secret"));
        assertEquals("key", TwitterController.getOAuthTokenKey(activity));
        assertEquals("secret", TwitterController.getOAuthTokenSecret(activity));
    }
}
