/*
 * A GLSurfaceView that also implements the renderer callbacks and forwards them, plus touch input,
 * to native methods on RazorNativeActivity. Native setup waits for the first drawn frame, which
 * passes the view's size and then removes the activity's title view. Until then, the surface
 * callbacks skip the native reload and resize calls. Each frame calls NativeTick, and a true
 * result sends the task to the background.
 */
package com.tordeno.dev.raz0r;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Raz0rView extends GLSurfaceView implements GLSurfaceView.Renderer
{
	Context AppContext;
	boolean initialised;
	int tick;
	
	public Raz0rView(Context context)
    {
        super(context);
        Init(context);
    }
	
	public Raz0rView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Init(context);
	}
	
	private void Init(Context context)
    {
    	AppContext = context;
    	initialised = false;
    }
    
	public void onDrawFrame(GL10 unused)
	{		
		tick++;
		
		if(!initialised)
		{
			RazorNativeActivity.NativeInit(getWidth(), getHeight(), AppContext);
        	initialised = true;
        	
        	// set the background colour
        	GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f); // R, G, B, A
        	GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT );
        	
        	// remove the native title view
        	RazorNativeActivity.CurrentActivity.runOnUiThread(new Runnable()
    		{
				@Override
				public void run() 
				{
					RazorNativeActivity.framelayout.removeView(RazorNativeActivity.titleview);
					RazorNativeActivity.titleview = null;
				}
    		});
		}
		
		
		if(RazorNativeActivity.NativeTick(AppContext))
		{
			RazorNativeActivity.CurrentActivity.moveTaskToBack(true);
		}
	}

	public void onSurfaceChanged(GL10 unused, int width, int height)
	{
		RazorNativeActivity.Debug("onSurfaceChanged to %d %d", width, height);
		
		if(initialised)
			RazorNativeActivity.NativeSurfaceChanged(width, height);
	}

    public void onSurfaceCreated(GL10 unused, EGLConfig config)
    {
    	RazorNativeActivity.Debug("onSurfaceCreated %d %d", getWidth(), getHeight());
    	
    	if(initialised)
        {
    		RazorNativeActivity.Debug("Rebuilding GL surfaces as app is initialised.");
    		RazorNativeActivity.NativeReloadGL(getWidth(), getHeight());
        }
    	else
    	{
    		RazorNativeActivity.Debug("NOT rebuilding GL surfaces as app is not initialised yet.");
    	}
    }
    
    /* not currently used */
    public void onSurfaceDestroyed(GL10 unused, EGLConfig config)
    {
    	RazorNativeActivity.Debug("Surface destroyed");
    }

    public boolean onTouchEvent(MotionEvent ev)
    {
    	int numPointers = ev.getPointerCount();
    	
    	for(int idx = 0; idx < numPointers; idx++)
    	{
    		int pointerID = ev.getPointerId(idx);
    		int pointerLoc = ev.findPointerIndex(pointerID);
    		float x = ev.getX(pointerLoc);
    		float y = ev.getY(pointerLoc);
    		// The masked action describes the whole event. A pointer going down or up names its
    		// own index, and the other pointers are sent as moving.
    		int action = ev.getActionMasked();
    		if ((action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) && idx != ev.getActionIndex())
    			action = MotionEvent.ACTION_MOVE;
    		
    		boolean isLastPointer = (idx == numPointers-1);
    		
    		// isLastPointer marks the final call for this event. For example, with two pointers
    		// down and the second lifting, the event is ACTION_POINTER_UP with action index 1.
    		// Pointer 0 is sent as ACTION_MOVE, and pointer 1 as ACTION_POINTER_UP with
    		// isLastPointer true.
    		RazorNativeActivity.NativeTouchEvent(pointerID, x, y, action, isLastPointer);
    	}
    	
    	// Consumes every touch event, so no other handler receives them.
    	return true;
    }
}
