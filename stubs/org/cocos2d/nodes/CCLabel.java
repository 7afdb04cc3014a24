// Stand-in for cocos2d-android (org.cocos2d): a text label, which keeps its text (no font is loaded).
package org.cocos2d.nodes;

import org.cocos2d.types.CGSize;

public class CCLabel extends CCNode {
	public enum TextAlignment { LEFT, CENTER }

	private String text;

	private CCLabel(String text) {
		this.text = text;
	}

	public static CCLabel makeLabel(String text, CGSize dimensions, TextAlignment alignment, String fontName, float size) {
		return new CCLabel(text);
	}

	public void setString(String text) {
		this.text = text;
	}
}
