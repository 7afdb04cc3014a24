// Stand-in for cocos2d-android (org.cocos2d): the sprite frame cache, filled with the frame names of a plist asset.
package org.cocos2d.nodes;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CCSpriteFrameCache {
	private static final CCSpriteFrameCache cache = new CCSpriteFrameCache();

	private final Map<String, CCSpriteFrame> frames = new HashMap<String, CCSpriteFrame>();

	private CCSpriteFrameCache() {
	}

	public static CCSpriteFrameCache sharedSpriteFrameCache() {
		return cache;
	}

	// The frame names are the keys of the dict that follows <key>frames</key>.
	public synchronized void addSpriteFrames(String plist) {
		// Unlike cocos2d, which also reads each frame's rectangle and loads the sheet's texture,
		// this stub keeps only the frame names, so the frames carry no image data.
		try {
			InputStream in = CCDirector.theApp.getAssets().open(plist);
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, null);
				int framesDepth = -1;
				boolean afterFramesKey = false;
				for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					if (event == XmlPullParser.START_TAG && parser.getName().equals("key")) {
						int depth = parser.getDepth();
						String key = parser.nextText().trim();
						if (framesDepth >= 0 && depth == framesDepth + 1)
							frames.put(key, new CCSpriteFrame(key));
						else if (framesDepth < 0)
							afterFramesKey = key.equals("frames");
					} else if (event == XmlPullParser.START_TAG) {
						if (afterFramesKey && parser.getName().equals("dict"))
							framesDepth = parser.getDepth();
						afterFramesKey = false;
					} else if (event == XmlPullParser.END_TAG && framesDepth >= 0 && parser.getDepth() == framesDepth) {
						break;
					}
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new RuntimeException("cannot load sprite frames " + plist, e);
		} catch (XmlPullParserException e) {
			throw new RuntimeException("cannot read sprite frames " + plist, e);
		}
	}

	public synchronized CCSpriteFrame getSpriteFrame(String name) {
		return frames.get(name);
	}
}
