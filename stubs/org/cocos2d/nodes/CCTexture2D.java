// Stand-in for cocos2d-android (org.cocos2d): a texture, known here by the name of its image asset.
package org.cocos2d.nodes;

public class CCTexture2D {
	private final String name;

	CCTexture2D(String name) {
		this.name = name;
	}
}
