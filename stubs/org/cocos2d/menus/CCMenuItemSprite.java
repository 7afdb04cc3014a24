// Stand-in for cocos2d-android (org.cocos2d): a menu item shown by sprites, which it keeps.
package org.cocos2d.menus;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;

public class CCMenuItemSprite extends CCMenuItem {
	private final CCSprite normalImage, selectedImage, disabledImage;

	public CCMenuItemSprite(CCSprite normal, CCSprite selected, CCSprite disabled, CCNode target, String method) {
		super(target, method);
		normalImage = normal;
		selectedImage = selected;
		disabledImage = disabled;
	}

	public static CCMenuItemSprite item(CCSprite normal, CCSprite selected, CCNode target, String method) {
		return new CCMenuItemSprite(normal, selected, null, target, method);
	}
}
