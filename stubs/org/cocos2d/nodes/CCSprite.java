// Stand-in for cocos2d-android (org.cocos2d): a sprite, which keeps the texture or the frame it shows.
package org.cocos2d.nodes;

public class CCSprite extends CCNode {
	private CCTexture2D texture;
	private CCSpriteFrame frame;

	private CCSprite() {
	}

	public static CCSprite sprite(String name) {
		return sprite(CCTextureCache.sharedTextureCache().addImage(name));
	}

	public static CCSprite sprite(CCTexture2D texture) {
		if (texture == null)
			throw new NullPointerException("sprite of a null texture");
		// The content size stays zero here; in cocos2d a sprite takes its texture's size.
		CCSprite sprite = new CCSprite();
		sprite.texture = texture;
		return sprite;
	}

	public static CCSprite sprite(CCSpriteFrame frame) {
		if (frame == null)
			throw new NullPointerException("sprite of a null sprite frame");
		CCSprite sprite = new CCSprite();
		sprite.frame = frame;
		return sprite;
	}

	public void setTexture(CCTexture2D texture) {
		this.texture = texture;
		frame = null;
	}
}
