// Stand-in for cocos2d-android (org.cocos2d): calls target.method(node) through reflection when run.
package org.cocos2d.actions.instant;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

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

	public static CCCallFuncN action_2(Object target, String method) {
		return new CCCallFuncN(target, method);
	}

	public void startWithTarget(CCNode node) {
		try {
			Method m = target.getClass().getMethod(method, Object.class);
			m.setAccessible(true);
			m.invoke(target, node);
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
}
