// Stand-in for cocos2d-android (org.cocos2d): sound effects from raw resources, played through one SoundPool.
package org.cocos2d.sound;

import android.content.Context;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

public class SoundEngine {
	private static final SoundEngine engine = new SoundEngine();

	private SoundPool soundPool;
	private final Map<Integer, Integer> soundIds = new HashMap<Integer, Integer>();

	private SoundEngine() {
	}

	public static SoundEngine sharedEngine() {
		return engine;
	}

	public synchronized void preloadEffect(Context context, int rawId) {
		soundId(context, rawId);
	}

	public synchronized void playEffect(Context context, int rawId) {
		soundPool.play(soundId(context, rawId), 1, 1, 0, 0, 1);
	}

	private int soundId(Context context, int rawId) {
		if (soundPool == null)
			soundPool = new SoundPool.Builder().setMaxStreams(4).build();
		Integer id = soundIds.get(rawId);
		if (id == null) {
			id = soundPool.load(context, rawId, 1);
			soundIds.put(rawId, id);
		}
		return id;
	}
}
