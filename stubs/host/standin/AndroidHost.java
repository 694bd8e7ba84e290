// Stand-in for the Android device that runs the game, played by Robolectric: it does the host's
// part and no more. It holds Google Play services, serves the Play Store's billing service to
// the app's bind, launches RazorNativeActivity, plays the GL thread on its view and sends a touch.
// main() is the program's start: it prints what the engine stand-in received.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.tordeno.dev.raz0r.Raz0rView;
import com.tordeno.dev.raz0r.RazorNativeActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public final class AndroidHost {
    /** Puts Google Play services of this version on the device. */
    public static void installPlayServices(int versionCode) {
        PackageInfo services = new PackageInfo();
        services.packageName = "com.google.android.gms";
        services.versionCode = versionCode;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(services);
    }

    /** Launches the game (create, start, resume) on a device with Play services and this store. */
    public static ActivityController<RazorNativeActivity> launch(PlayStoreBilling store) {
        Engine.calls.clear();
        installPlayServices(GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf((Application) RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
        return Robolectric.buildActivity(RazorNativeActivity.class).setup();
    }

    /** Plays the GL thread: the surface is made and sized to the view, then frames are drawn. */
    public static Raz0rView drawFrames(int frames) {
        Raz0rView view = (Raz0rView) RazorNativeActivity.framelayout.getChildAt(0);
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, view.getWidth(), view.getHeight());
        for (int i = 0; i < frames; i++) {
            view.onDrawFrame(null);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    public static void touch(Raz0rView view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(down);
        down.recycle();
    }

    /** Two fingers down, at (10, 20) and (30, 40); the second lifts. */
    public static void liftSecondFinger(Raz0rView view) {
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            fingers[i].id = i;
            at[i].x = 10 + 20 * i;
            at[i].y = 20 + 20 * i;
        }
        int liftSecond = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        MotionEvent up = MotionEvent.obtain(now, now, liftSecond, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(up);
        up.recycle();
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() {
            launch(new PlayStoreBilling());
            touch(drawFrames(3), 100f, 200f);
            for (Engine.Call call : Engine.calls) {
                System.out.println("engine <- " + call);
            }
        }
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
