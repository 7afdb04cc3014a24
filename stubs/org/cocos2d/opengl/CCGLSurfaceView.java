// Stand-in for cocos2d-android (org.cocos2d): the game's view; it draws nothing and hands its touches to CCTouchDispatcher.
package org.cocos2d.opengl;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.nodes.CCDirector;

public class CCGLSurfaceView extends View {
	public CCGLSurfaceView(Context context) {
		super(context);
		CCDirector.theApp = (Activity) context;
	}

	// Runs on the render thread, which is the main looper here: the scheduler's and the touches' thread.
	public void queueEvent(Runnable r) {
		// This differs from GLSurfaceView, which queues onto its own GL thread.
		new Handler(Looper.getMainLooper()).post(r);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				CCTouchDispatcher.sharedDispatcher().touchesBegan(event);
				break;
			case MotionEvent.ACTION_MOVE:
				CCTouchDispatcher.sharedDispatcher().touchesMoved(event);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_CANCEL:
				CCTouchDispatcher.sharedDispatcher().touchesEnded(event);
				break;
		}
		return true;
	}
}
