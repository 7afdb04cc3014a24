// Stand-in for cocos2d-android (org.cocos2d): calls target.method(node) through reflection when run.
package org.cocos2d.actions.instant;

import org.cocos2d.actions.interval.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

public class CCCallFuncN extends CCFiniteTimeAction {
	private final Object target;
	private final String method;

	private CCCallFuncN(Object target, String method) {
		this.target = target;
		this.method = method;
	}

	public static CCCallFuncN action(Object target, String method) {
		return new CCCallFuncN(target, method);
	}

	public void startWithTarget(CCNode node) {
		try {
			CCNode.invoke(target.getClass().getMethod(method, Object.class), target, node);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
	}
}
