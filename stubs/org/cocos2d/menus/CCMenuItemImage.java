// Stand-in for cocos2d-android (org.cocos2d): a menu item shown by image assets, loaded as sprites (a missing image fails).
package org.cocos2d.menus;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;

public class CCMenuItemImage extends CCMenuItemSprite {
	public CCMenuItemImage(CCSprite normal, CCSprite selected, CCSprite disabled, CCNode target, String method) {
		super(normal, selected, disabled, target, method);
	}

	public static CCMenuItemImage item(String normalImage, String selectedImage, CCNode target, String method) {
		return new CCMenuItemImage(CCSprite.sprite(normalImage), CCSprite.sprite(selectedImage), null, target, method);
	}
}
