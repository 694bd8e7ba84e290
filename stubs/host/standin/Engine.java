// Stand-in for the game's native C++ engine, which is not here: Robolectric shadows take every
// native method of the Java side, record each call with its arguments in order, and answer
// plainly (NativeTick: keep running; onIAP_PurchaseComplete: consume it).
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.tordeno.dev.raz0r.AdvertController;
import com.tordeno.dev.raz0r.RZCachedUrlImage;
import com.tordeno.dev.raz0r.RZHttpRequest;
import com.tordeno.dev.raz0r.RazorNativeActivity;
import com.tordeno.dev.raz0r.TwitterController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

public final class Engine {
    public static final class Call {
        public final String name;
        public final Object[] args;
        /** The engine takes its calls on the UI thread. */
        public final boolean onMainThread = Looper.getMainLooper().isCurrentThread();

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args;
        }

        @Override
        public String toString() {
            String list = Arrays.deepToString(args);
            return name + "(" + list.substring(1, list.length() - 1) + ")";
        }
    }

    public static final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());

    static void record(String name, Object... args) {
        calls.add(new Call(name, args));
    }

    public static List<Call> named(String name) {
        List<Call> found = new ArrayList<Call>();
        synchronized (calls) {
            for (Call call : calls) {
                if (call.name.equals(name)) {
                    found.add(call);
                }
            }
        }
        return found;
    }

    /** Runs the main thread's queue until the engine has received name, from any thread; the last such call. */
    public static Call await(String name) throws InterruptedException {
        for (int waited = 0; waited < 10000; waited += 10) {
            shadowOf(Looper.getMainLooper()).idle();
            List<Call> found = named(name);
            if (!found.isEmpty()) {
                return found.get(found.size() - 1);
            }
            Thread.sleep(10);
        }
        throw new AssertionError("The engine never received " + name + "; it had " + calls);
    }

    @Implements(RazorNativeActivity.class)
    public static class GameActivity extends ShadowActivity {
        @Implementation protected static void NativeInit(int width, int height, Context context) { record("NativeInit", width, height); }
        @Implementation protected static boolean NativeTick(Context context) { record("NativeTick"); return false; }
        @Implementation protected static void NativeSurfaceChanged(int width, int height) { record("NativeSurfaceChanged", width, height); }
        @Implementation protected static void NativeReloadGL(int width, int height) { record("NativeReloadGL", width, height); }
        @Implementation protected static void NativeTouchEvent(int pointerID, float x, float y, int action, boolean isLastPointer) { record("NativeTouchEvent", pointerID, x, y, action, isLastPointer); }
        @Implementation protected static void onIAP_BuyError(int error) { record("onIAP_BuyError", error); }
        @Implementation protected static void onIAP_ConsumeResult(String sku, String token, int result) { record("onIAP_ConsumeResult", sku, token, result); }
        @Implementation protected static void onIAP_FinishedFetchingPrices() { record("onIAP_FinishedFetchingPrices"); }
        @Implementation protected static void onIAP_NewPrice(String sku, String price) { record("onIAP_NewPrice", sku, price); }
        @Implementation protected static boolean onIAP_PurchaseComplete(String sku, String data, String signature) { record("onIAP_PurchaseComplete", sku, data, signature); return true; }
        @Implementation protected static void GooglePlus_Multiplayer_StartGameNow(Object[] info, byte[] data, int turnStatus) { record("GooglePlus_Multiplayer_StartGameNow", info, data, turnStatus); }
        @Implementation protected static void GooglePlus_Multiplayer_StartMatchResult(Object[] info, byte[] data, int turnStatus) { record("GooglePlus_Multiplayer_StartMatchResult", info, data, turnStatus); }
        @Implementation protected static void GooglePlus_Multiplayer_EndMoveResult(Object[] info, byte[] data, int turnStatus) { record("GooglePlus_Multiplayer_EndMoveResult", info, data, turnStatus); }
        @Implementation protected static void GooglePlus_Multiplayer_MatchReceived(Object[] info, byte[] data, int turnStatus) { record("GooglePlus_Multiplayer_MatchReceived", info, data, turnStatus); }
        @Implementation protected static void GooglePlus_Multiplayer_MatchLoaded(Object[] info, byte[] data, int turnStatus) { record("GooglePlus_Multiplayer_MatchLoaded", info, data, turnStatus); }
        @Implementation protected static void GooglePlus_Multiplayer_MatchLoadedStart() { record("GooglePlus_Multiplayer_MatchLoadedStart"); }
        @Implementation protected static void GooglePlus_Multiplayer_InvitationLoaded(String id, String inviter) { record("GooglePlus_Multiplayer_InvitationLoaded", id, inviter); }
        @Implementation protected static void GooglePlus_Multiplayer_InviteReceived(String id, String inviter) { record("GooglePlus_Multiplayer_InviteReceived", id, inviter); }
        @Implementation protected static void GooglePlus_Multiplayer_InviteRemoved(String id) { record("GooglePlus_Multiplayer_InviteRemoved", id); }
        @Implementation protected static void GooglePlus_Multiplayer_CancelMatchResult(String matchId, boolean ok) { record("GooglePlus_Multiplayer_CancelMatchResult", matchId, ok); }
        @Implementation protected static void GooglePlus_Multiplayer_EndMoveFailed(String matchId) { record("GooglePlus_Multiplayer_EndMoveFailed", matchId); }
        @Implementation protected static void GooglePlus_Multiplayer_MatchRemoved(String matchId) { record("GooglePlus_Multiplayer_MatchRemoved", matchId); }
    }

    @Implements(AdvertController.class)
    public static class Adverts {
        @Implementation protected void VideoStarted(int result) { record("VideoStarted", result); }
        @Implementation protected void VideoFinished(int result) { record("VideoFinished", result); }
        @Implementation protected void InterstitialStarted(int result) { record("InterstitialStarted", result); }
        @Implementation protected void InterstitialFinished(int result) { record("InterstitialFinished", result); }
    }

    @Implements(RZHttpRequest.class)
    public static class Http {
        @Implementation protected static void HttpRequestResult(long request, int result, byte[] data, int size) { record("HttpRequestResult", request, result, data, size); }
    }

    @Implements(RZCachedUrlImage.class)
    public static class CachedImage {
        @Implementation protected static void RZ_CachedUrlImage_PhotoRequestResult(long cache, String key, boolean result, String imagePath, String name) { record("RZ_CachedUrlImage_PhotoRequestResult", cache, key, result, imagePath, name); }
    }

    @Implements(TwitterController.class)
    public static class Twitter {
        @Implementation protected static void RZ_Twitter_OnUsernamePasswordRecieved(long twitter, String username, String password) { record("RZ_Twitter_OnUsernamePasswordRecieved", twitter, username, password); }
    }
}
