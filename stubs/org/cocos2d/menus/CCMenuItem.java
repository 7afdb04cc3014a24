// Stand-in for cocos2d-android (org.cocos2d): a menu item; activate() (a player's tap) calls targetCallback.selector(item).
package org.cocos2d.menus;

import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.nodes.CCNode;

public class CCMenuItem extends CCNode {
	protected Object targetCallback;
	protected String selector;
	private volatile boolean isEnabled = true;

	protected CCMenuItem(Object target, String selector) {
		targetCallback = target;
		this.selector = selector;
	}

	public void activate() {
		if (isEnabled)
			CCCallFuncN.action(targetCallback, selector).startWithTarget(this);
	}

	public void setIsEnabled(boolean enabled) {
		isEnabled = enabled;
	}

	public boolean isEnabled() {
		return isEnabled;
	}
}
