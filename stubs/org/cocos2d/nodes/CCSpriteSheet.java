// Stand-in for cocos2d-android (org.cocos2d): a sprite sheet, a node over one texture loaded through the cache.
package org.cocos2d.nodes;

public class CCSpriteSheet extends CCNode {
	private final CCTexture2D texture;

	private CCSpriteSheet(CCTexture2D texture) {
		this.texture = texture;
	}

	public static CCSpriteSheet spriteSheet(String name) {
		return new CCSpriteSheet(CCTextureCache.sharedTextureCache().addImage(name));
	}
}
