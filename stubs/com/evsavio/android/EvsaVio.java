// Stand-in for the EvsaVio rewards SDK entry point: tells whether it is initialized and hands out the pending reward.
package com.evsavio.android;

import android.content.Intent;

import com.evsavio.android.rewards.DisplayRewardActivity;

public final class EvsaVio {
    private EvsaVio() {
    }

    public static boolean isInitialized() {
        return PCSingleton.getInstance().context != null;
    }

    /**
     * @return an intent showing the pending reward in {@link DisplayRewardActivity}, or null when no
     *         reward is pending (or the SDK is not initialized).
     */
    public static Intent getDisplayRewardIntent() {
        PCSingleton singleton = PCSingleton.getInstance();
        if (singleton.context == null || singleton.pendingRewardUrl == null)
            return null;

        Intent intent = new Intent(singleton.context, DisplayRewardActivity.class);
        intent.putExtra(DisplayRewardActivity.EXTRA_URL, singleton.pendingRewardUrl);
        return intent;
    }
}
