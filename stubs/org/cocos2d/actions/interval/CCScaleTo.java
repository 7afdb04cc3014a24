// Stand-in for cocos2d-android (org.cocos2d): scale to a factor, which sets the node's scale at once.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public class CCScaleTo extends CCFiniteTimeAction {
	private final float scale;

	private CCScaleTo(float scale) {
		this.scale = scale;
	}

	public static CCScaleTo action(float duration, float scale) {
		return new CCScaleTo(scale);
	}

	public void startWithTarget(CCNode target) {
		target.setScale(scale);
	}
}
