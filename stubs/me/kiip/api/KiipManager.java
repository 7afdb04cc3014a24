// Stand-in for the Kiip rewards SDK manager: keeps the last leaderboard score saved and calls back at once.
package me.kiip.api;

import android.content.Context;

public class KiipManager {
	/** Told when a save has finished; offline there is never a reward, so the response is null. */
	public interface Callback {
		void onFinished(KiipManager manager, Object response);
	}

	private final Context context;
	/** The last leaderboard id and score handed to {@link #saveLeaderboard}. */
	public String lastLeaderboardId;
	public int lastScore;

	public KiipManager(Context context) {
		this.context = context;
	}

	public void saveLeaderboard(String leaderboardId, int score, Callback callback) {
		lastLeaderboardId = leaderboardId;
		lastScore = score;
		if (callback != null)
			callback.onFinished(this, null);
	}
}
