// Stand-in for cocos2d-android (org.cocos2d): an action, which here is applied to its node at once, without time.
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CCNode;

public abstract class CCAction {
	public abstract void startWithTarget(CCNode target);
}
