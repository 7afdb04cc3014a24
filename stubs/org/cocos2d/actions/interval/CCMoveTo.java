// Stand-in for cocos2d-android (org.cocos2d): move to a point, which sets the node's position at once.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCMoveTo extends CCFiniteTimeAction {
	private final CGPoint end;

	private CCMoveTo(CGPoint end) {
		this.end = CGPoint.ccp(end.x, end.y);
	}

	public static CCMoveTo action(float duration, CGPoint end) {
		return new CCMoveTo(end);
	}

	public void startWithTarget(CCNode target) {
		target.setPosition(end);
	}
}
