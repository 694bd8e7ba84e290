package com.tordeno.dev.raz0r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AndroidHost;
import standin.Engine;
import standin.PlayStoreBilling;

@RunWith(RobolectricTestRunner.class)
public class RazorNativeActivityTest {
    @Test
    public void framesSurfacesAndTouchesReachTheEngine() {
        RazorNativeActivity activity = AndroidHost.launch(new PlayStoreBilling()).get();
        assertSame(activity, RazorNativeActivity.CurrentActivity);
        Raz0rView view = AndroidHost.drawFrames(3);
        AndroidHost.touch(view, 10f, 20f);

        // The size 320x470 comes from the view after setup. A single touch yields one call,
        // flagged as the last pointer.
        assertEquals("[NativeInit(320, 470), NativeTick(), NativeTick(), NativeTick(), NativeTouchEvent(0, 10.0, 20.0, 0, true)]", Engine.calls.toString());
        assertNull(RazorNativeActivity.titleview);
        assertEquals(1, RazorNativeActivity.framelayout.getChildCount());

        Engine.calls.clear();
        AndroidHost.liftSecondFinger(view);
        // A two-finger event gives one call per pointer, and only the final pointer is flagged
        // true.
        assertEquals("[NativeTouchEvent(0, 10.0, 20.0, 2, false), NativeTouchEvent(1, 30.0, 40.0, 6, true)]", Engine.calls.toString());

        Engine.calls.clear();
        view.onSurfaceChanged(null, 470, 320);
        view.onSurfaceCreated(null, null);
        // The surface change passes the new 470x320 size, but the reload after re-creation still
        // passes 320, 470.
        assertEquals("[NativeSurfaceChanged(470, 320), NativeReloadGL(320, 470)]", Engine.calls.toString());
    }
}
