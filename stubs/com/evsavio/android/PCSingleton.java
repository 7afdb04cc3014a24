// Stand-in for the EvsaVio rewards SDK state (PCSingleton): keeps the server setting and the pending reward.
package com.evsavio.android;

import android.content.Context;
import android.os.Bundle;

import java.net.URI;
import java.util.Collections;

import org.apache.http.message.BasicNameValuePair;

/**
 * The rewards server is read once at {@link #initialize} from the system property "evsavio.server"
 * (default http://localhost:8080) and kept in the saved state; rewards are at {server}/rewards?rewardId=...,
 * the shop at {server}/shop[?sourceId=...]. Debug logging follows the system property "evsavio.debug".
 */
public class PCSingleton {
    public interface ShopInitializationHandler {
        void onShopInitialized(String shopUrl, Throwable t);
    }

    public static class Configuration {
        private final boolean debugEnabled;

        Configuration(boolean debugEnabled) {
            this.debugEnabled = debugEnabled;
        }

        public boolean isDebugEnabled() {
            return debugEnabled;
        }
    }

    private static final String STATE_SERVER = "server";
    private static final String STATE_PENDING_REWARD_URL = "pendingRewardUrl";

    private static final PCSingleton instance = new PCSingleton();

    /** Null until {@link #initialize}. */
    volatile Context context;
    volatile String pendingRewardUrl;
    private volatile String server;
    private volatile Configuration configuration = new Configuration(false);

    private PCSingleton() {
    }

    /**
     * @param savedState
     *            a bundle from {@link #saveState()}, or null to start afresh.
     */
    public static void initialize(Context context, Bundle savedState) {
        String defaultServer = System.getProperty("evsavio.server", "http://localhost:8080");
        instance.configuration = new Configuration(Boolean.getBoolean("evsavio.debug"));
        if (savedState == null) {
            instance.server = defaultServer;
            instance.pendingRewardUrl = null;
        } else {
            instance.server = savedState.getString(STATE_SERVER, defaultServer);
            instance.pendingRewardUrl = savedState.getString(STATE_PENDING_REWARD_URL);
        }
        instance.context = context;
    }

    /** The one instance; not initialized until {@link #initialize} was called. */
    public static PCSingleton getInstance() {
        return instance;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public Bundle saveState() {
        Bundle state = new Bundle();
        state.putString(STATE_SERVER, server);
        state.putString(STATE_PENDING_REWARD_URL, pendingRewardUrl);
        return state;
    }

    /** Grants a reward: it is pending until it has been displayed. */
    public void rewardEarned(String rewardId) {
        if (context == null)
            throw new IllegalStateException("EvsaVio is not initialized");
        pendingRewardUrl = Util.appendQuery(URI.create(serverUrl("/rewards")), Util.buildQuery(
                Collections.singletonList(new BasicNameValuePair("rewardId", rewardId)), true)).toString();
    }

    /** Clears the pending reward once its page has been shown. */
    public void onRewardDisplayed(String url) {
        if (url != null && url.equals(pendingRewardUrl))
            pendingRewardUrl = null;
    }

    /** Answers with the shop URL, or with null and the reason it could not be had. */
    public void initializeShop(String sourceId, ShopInitializationHandler handler) {
        String shopUrl = null;
        Throwable error = null;
        try {
            if (context == null)
                throw new IllegalStateException("EvsaVio is not initialized");
            URI uri = URI.create(serverUrl("/shop"));
            if (sourceId != null)
                uri = Util.appendQuery(uri, Util.buildQuery(
                        Collections.singletonList(new BasicNameValuePair("sourceId", sourceId)), true));
            shopUrl = uri.toString();
        } catch (Throwable t) {
            error = t;
        }
        handler.onShopInitialized(shopUrl, error);
    }

    private String serverUrl(String path) {
        return (server.endsWith("/") ? server.substring(0, server.length() - 1) : server) + path;
    }
}
