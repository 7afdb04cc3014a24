// Stand-in for cocos2d-android (org.cocos2d): a move-in-from-the-left transition; it takes no time, the director shows its inner scene at once.
package org.cocos2d.transitions;

import org.cocos2d.layers.CCScene;

public class CCMoveInLTransition extends CCScene {
	public final CCScene inScene;

	protected CCMoveInLTransition(CCScene inScene) {
		this.inScene = inScene;
	}

	public static CCMoveInLTransition transition(float duration, CCScene scene) {
		return new CCMoveInLTransition(scene);
	}
}
