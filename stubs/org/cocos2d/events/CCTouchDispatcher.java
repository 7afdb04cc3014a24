// Stand-in for cocos2d-android (org.cocos2d): hands each touch to the added delegates and to the touch-enabled layers of the running scene.
package org.cocos2d.events;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.protocols.CCTouchDelegateProtocol;

public class CCTouchDispatcher {
	private static final CCTouchDispatcher dispatcher = new CCTouchDispatcher();
	private static final int BEGAN = 0, MOVED = 1, ENDED = 2;

	private final List<CCTouchDelegateProtocol> delegates = new CopyOnWriteArrayList<CCTouchDelegateProtocol>();

	private CCTouchDispatcher() {
	}

	public static CCTouchDispatcher sharedDispatcher() {
		return dispatcher;
	}

	/**
	 * The priority is ignored in this stub, so delegates run in the order they were added; cocos2d
	 * orders them by priority.
	 */
	public void addDelegate(CCTouchDelegateProtocol delegate, int priority) {
		if (!delegates.contains(delegate))
			delegates.add(delegate);
	}

	public void removeDelegate(CCTouchDelegateProtocol delegate) {
		delegates.remove(delegate);
	}

	public void touchesBegan(MotionEvent event) {
		dispatch(event, BEGAN);
	}

	public void touchesMoved(MotionEvent event) {
		dispatch(event, MOVED);
	}

	public void touchesEnded(MotionEvent event) {
		dispatch(event, ENDED);
	}

	private void dispatch(MotionEvent event, int phase) {
		List<CCTouchDelegateProtocol> targets = new ArrayList<CCTouchDelegateProtocol>(delegates);
		CCScene scene = CCDirector.sharedDirector().getRunningScene();
		if (scene != null)
			addTouchLayers(scene, targets);
		for (CCTouchDelegateProtocol target : targets) {
			if (phase == BEGAN)
				target.ccTouchesBegan(event);
			else if (phase == MOVED)
				target.ccTouchesMoved(event);
			else
				target.ccTouchesEnded(event);
		}
	}

	private void addTouchLayers(CCNode node, List<CCTouchDelegateProtocol> targets) {
		if (node instanceof CCLayer && ((CCLayer) node).isTouchEnabled() && !targets.contains(node))
			targets.add((CCLayer) node);
		for (CCNode child : node.getChildren())
			addTouchLayers(child, targets);
	}
}
