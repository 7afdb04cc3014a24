// Stand-in for cocos2d-android (org.cocos2d): a frame of a sprite sheet, known here by its name in the plist.
package org.cocos2d.nodes;

public class CCSpriteFrame {
	private final String name;

	CCSpriteFrame(String name) {
		this.name = name;
	}
}
