// Stand-in for cocos2d-android (org.cocos2d): fade in, which sets the node's opacity to 255 at once.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public class CCFadeIn extends CCFiniteTimeAction {
	public static CCFadeIn action(float duration) {
		return new CCFadeIn();
	}

	public void startWithTarget(CCNode target) {
		// The duration is ignored, unlike the timed fade in cocos2d.
		target.setOpacity(255);
	}
}
