// Stand-in for cocos2d-android (org.cocos2d): a move-in-from-the-right transition (as in cocos2d, a kind of CCMoveInLTransition).
package org.cocos2d.transitions;

import org.cocos2d.layers.CCScene;

public class CCMoveInRTransition extends CCMoveInLTransition {
	protected CCMoveInRTransition(CCScene inScene) {
		super(inScene);
	}

	public static CCMoveInRTransition transition(float duration, CCScene scene) {
		return new CCMoveInRTransition(scene);
	}
}
