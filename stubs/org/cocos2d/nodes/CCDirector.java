// Stand-in for cocos2d-android (org.cocos2d): the director, which runs one scene at a time in the attached view.
package org.cocos2d.nodes;

import android.app.Activity;
import android.util.DisplayMetrics;

import org.cocos2d.layers.CCScene;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.transitions.CCMoveInLTransition;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCDirector {
	public static Activity theApp;

	private static final CCDirector director = new CCDirector();

	private CCGLSurfaceView view;
	private volatile CCScene runningScene;
	volatile boolean paused;

	private CCDirector() {
	}

	public static CCDirector sharedDirector() {
		return director;
	}

	public Activity getActivity() {
		return theApp;
	}

	public void attachInView(CCGLSurfaceView view) {
		this.view = view;
	}

	public CCGLSurfaceView getOpenGLView() {
		return view;
	}

	/**
	 * These four setters have empty bodies in this stub and change nothing; in cocos2d they set
	 * the orientation, FPS display, landscape mode and frame interval.
	 */
	public void setDeviceOrientation(int orientation) {
	}

	public void setDisplayFPS(boolean display) {
	}

	public void setLandscape(boolean landscape) {
	}

	public void setAnimationInterval(double interval) {
	}

	// A transition takes no time here: its inner scene is shown at once.
	public synchronized void replaceScene(CCScene scene) {
		if (scene instanceof CCMoveInLTransition)
			scene = ((CCMoveInLTransition) scene).inScene;
		CCScene old = runningScene;
		if (old != null)
			old.onExit();
		runningScene = scene;
		scene.onEnter();
		scene.onEnterTransitionDidFinish();
	}

	public CCScene getRunningScene() {
		return runningScene;
	}

	public CGSize winSize() {
		CCGLSurfaceView v = view;
		if (v != null && v.getWidth() > 0 && v.getHeight() > 0)
			return CGSize.make(v.getWidth(), v.getHeight());
		DisplayMetrics metrics = theApp.getResources().getDisplayMetrics();
		return CGSize.make(metrics.widthPixels, metrics.heightPixels);
	}

	public CGSize displaySize() {
		return winSize();
	}

	public CGPoint convertToGL(CGPoint p) {
		return CGPoint.ccp(p.x, winSize().height - p.y);
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
		CCScene scene = runningScene;
		if (scene != null)
			((CCNode) scene).postTicks(true);
	}

	public synchronized void end() {
		CCScene old = runningScene;
		runningScene = null;
		if (old != null)
			old.onExit();
	}
}
