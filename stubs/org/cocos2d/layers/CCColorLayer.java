// Stand-in for cocos2d-android (org.cocos2d): a layer of one colour, kept as the node's colour and opacity.
package org.cocos2d.layers;

import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;

public class CCColorLayer extends CCLayer {
	protected CCColorLayer(ccColor4B color) {
		setColor(new ccColor3B(color.r, color.g, color.b));
		setOpacity(color.a);
	}
}
