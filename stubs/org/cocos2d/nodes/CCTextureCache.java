// Stand-in for cocos2d-android (org.cocos2d): the texture cache; an image asset must exist to be added.
package org.cocos2d.nodes;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CCTextureCache {
	private static final CCTextureCache cache = new CCTextureCache();

	private final Map<String, CCTexture2D> textures = new HashMap<String, CCTexture2D>();

	private CCTextureCache() {
	}

	public static CCTextureCache sharedTextureCache() {
		return cache;
	}

	public static void purgeSharedTextureCache() {
		synchronized (cache) {
			cache.textures.clear();
		}
	}

	public synchronized CCTexture2D addImage(String name) {
		CCTexture2D texture = textures.get(name);
		if (texture == null) {
			try {
				// Only checks that the asset opens; cocos2d would also decode the image into a
				// texture.
				CCDirector.theApp.getAssets().open(name).close();
			} catch (IOException e) {
				throw new RuntimeException("cannot load image asset " + name, e);
			}
			texture = new CCTexture2D(name);
			textures.put(name, texture);
		}
		return texture;
	}
}
