// Stand-in for cocos2d-android (org.cocos2d): tint to a colour, which sets the node's colour at once.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.ccColor3B;

public class CCTintTo extends CCFiniteTimeAction {
	private final ccColor3B color;

	private CCTintTo(ccColor3B color) {
		this.color = new ccColor3B(color.r, color.g, color.b);
	}

	public static CCTintTo action(float duration, ccColor3B color) {
		return new CCTintTo(color);
	}

	public void startWithTarget(CCNode target) {
		target.setColor(color);
	}
}
