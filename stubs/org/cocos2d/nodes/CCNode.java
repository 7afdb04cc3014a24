// Stand-in for cocos2d-android (org.cocos2d): a node of the scene tree, with its place, scale, opacity, colour and scheduled calls.
package org.cocos2d.nodes;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

/**
 * Keeps node state and the scene tree but draws nothing, and runs scheduled calls through a
 * main-looper Handler rather than cocos2d's frame-driven scheduler.
 */
public class CCNode {
	private static Handler handler;

	private final CopyOnWriteArrayList<CCNode> children = new CopyOnWriteArrayList<CCNode>();
	private final Map<String, Tick> ticks = new HashMap<String, Tick>();
	private volatile CCNode parent;
	private int zOrder;
	private volatile boolean isRunning;
	private CGPoint position = CGPoint.zero();
	private CGPoint anchorPoint = CGPoint.zero();
	private CGSize contentSize = CGSize.make(0, 0);
	private float scaleX = 1, scaleY = 1;
	private boolean visible = true;
	private int opacity = 255;
	private ccColor3B color = new ccColor3B(255, 255, 255);

	public CCNode addChild(CCNode child) {
		return addChild(child, child.zOrder);
	}

	public CCNode addChild(CCNode child, int z) {
		synchronized (children) {
			int i = 0;
			while (i < children.size() && children.get(i).zOrder <= z)
				i++;
			child.zOrder = z;
			child.parent = this;
			children.add(i, child);
		}
		if (isRunning)
			child.onEnter();
		return this;
	}

	public List<CCNode> getChildren() {
		return new ArrayList<CCNode>(children);
	}

	public void removeFromParentAndCleanup(boolean cleanup) {
		CCNode p = parent;
		if (p != null)
			p.removeChild(this, cleanup);
	}

	public void removeAllChildren(boolean cleanup) {
		for (CCNode child : children)
			removeChild(child, cleanup);
	}

	private void removeChild(CCNode child, boolean cleanup) {
		synchronized (children) {
			if (!children.remove(child))
				return;
		}
		if (child.isRunning)
			child.onExit();
		if (cleanup)
			child.cleanup();
		child.parent = null;
	}

	private void cleanup() {
		synchronized (ticks) {
			for (Tick tick : ticks.values())
				handler().removeCallbacks(tick);
			ticks.clear();
		}
		for (CCNode child : children)
			child.cleanup();
	}

	public void onEnter() {
		for (CCNode child : children)
			child.onEnter();
		isRunning = true;
		postTicks(false);
	}

	public void onEnterTransitionDidFinish() {
		for (CCNode child : children)
			child.onEnterTransitionDidFinish();
	}

	public void onExit() {
		isRunning = false;
		synchronized (ticks) {
			for (Tick tick : ticks.values())
				handler().removeCallbacks(tick);
		}
		for (CCNode child : children)
			child.onExit();
	}

	public void setPosition(CGPoint p) {
		position = CGPoint.ccp(p.x, p.y);
	}

	public void setPosition(float x, float y) {
		position = CGPoint.ccp(x, y);
	}

	public CGPoint getPosition() {
		return CGPoint.ccp(position.x, position.y);
	}

	public void setScale(float scale) {
		scaleX = scaleY = scale;
	}

	public float getScale() {
		return scaleX;
	}

	public void setScaleX(float scale) {
		scaleX = scale;
	}

	public void setScaleY(float scale) {
		scaleY = scale;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setAnchorPoint(CGPoint p) {
		anchorPoint = CGPoint.ccp(p.x, p.y);
	}

	public void setAnchorPoint(float x, float y) {
		anchorPoint = CGPoint.ccp(x, y);
	}

	public void setContentSize(float width, float height) {
		contentSize = CGSize.make(width, height);
	}

	public void setOpacity(int opacity) {
		this.opacity = opacity;
	}

	public void setColor(ccColor3B color) {
		this.color = new ccColor3B(color.r, color.g, color.b);
	}

	// Actions take no time here: the action is applied at once.
	public void runAction(CCAction action) {
		action.startWithTarget(this);
	}

	// Calls this node's public method(float) every so many seconds on the main looper, while it is running.
	public void schedule(String method, float seconds) {
		Tick tick;
		try {
			tick = new Tick(getClass().getMethod(method, float.class), seconds);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
		synchronized (ticks) {
			Tick old = ticks.put(method, tick);
			if (old != null)
				handler().removeCallbacks(old);
		}
		tick.post();
	}

	public void unschedule(String method) {
		Tick tick;
		synchronized (ticks) {
			tick = ticks.remove(method);
		}
		if (tick != null)
			handler().removeCallbacks(tick);
	}

	// Restarts the scheduled calls (of the subtree, when deep) that a pause or an exit stopped.
	void postTicks(boolean deep) {
		List<Tick> list;
		synchronized (ticks) {
			list = new ArrayList<Tick>(ticks.values());
		}
		for (Tick tick : list)
			tick.post();
		if (deep)
			for (CCNode child : children)
				child.postTicks(true);
	}

	// Calls a callback found by reflection, rethrowing what it throws.
	public static void invoke(Method method, Object target, Object arg) {
		try {
			method.setAccessible(true);
			method.invoke(target, arg);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException)
				throw (RuntimeException) cause;
			if (cause instanceof Error)
				throw (Error) cause;
			throw new RuntimeException(cause);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private static synchronized Handler handler() {
		if (handler == null || handler.getLooper() != Looper.getMainLooper())
			handler = new Handler(Looper.getMainLooper());
		return handler;
	}

	private class Tick implements Runnable {
		private final Method method;
		private final float seconds;

		Tick(Method method, float seconds) {
			this.method = method;
			this.seconds = seconds;
		}

		void post() {
			if (isRunning && !CCDirector.sharedDirector().paused) {
				handler().removeCallbacks(this);
				handler().postDelayed(this, (long) (seconds * 1000));
			}
		}

		public void run() {
			synchronized (ticks) {
				if (ticks.get(method.getName()) != this)
					return;
			}
			if (!isRunning || CCDirector.sharedDirector().paused)
				return;
			// The callback gets the fixed interval it was scheduled with, whereas cocos2d passes
			// the time elapsed since the last call.
			invoke(method, CCNode.this, seconds);
			post();
		}
	}
}
