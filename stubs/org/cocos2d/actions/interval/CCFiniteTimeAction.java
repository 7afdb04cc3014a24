// Stand-in for cocos2d-android (org.cocos2d): an action with a duration (the duration is not waited for here).
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;

public abstract class CCFiniteTimeAction extends CCAction {
}
