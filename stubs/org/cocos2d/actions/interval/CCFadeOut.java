// Stand-in for cocos2d-android (org.cocos2d): fade out, which sets the node's opacity to 0 at once.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public class CCFadeOut extends CCFiniteTimeAction {
	public static CCFadeOut action(float duration) {
		return new CCFadeOut();
	}

	public void startWithTarget(CCNode target) {
		// The duration is ignored, unlike the timed fade in cocos2d.
		target.setOpacity(0);
	}
}
