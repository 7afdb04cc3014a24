// Stand-in for cocos2d-android (org.cocos2d): a sequence, which applies its steps in order at once.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public class CCSequence extends CCFiniteTimeAction {
	private final CCFiniteTimeAction[] steps;

	private CCSequence(CCFiniteTimeAction[] steps) {
		this.steps = steps;
	}

	public static CCSequence actions(CCFiniteTimeAction first, CCFiniteTimeAction... rest) {
		CCFiniteTimeAction[] steps = new CCFiniteTimeAction[rest.length + 1];
		steps[0] = first;
		System.arraycopy(rest, 0, steps, 1, rest.length);
		return new CCSequence(steps);
	}

	public void startWithTarget(CCNode target) {
		// All steps run at once, while cocos2d waits for each to end.
		for (CCFiniteTimeAction step : steps)
			step.startWithTarget(target);
	}
}
