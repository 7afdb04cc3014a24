// Stand-in for cocos2d-android (org.cocos2d): a scene, the root of a tree that the director runs.
package org.cocos2d.layers;

import org.cocos2d.nodes.CCNode;

public class CCScene extends CCNode {
	protected CCScene() {
	}

	public static CCScene node() {
		return new CCScene();
	}
}
