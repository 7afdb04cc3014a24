/*
 * Shows a reward page in a WebView, covering it with a progress dialog while each page loads and
 * swapping in an alert with retry and cancel when loading fails. The WebView client reports page
 * start, finish and error through runIfAlive, which moves each call onto the UI thread and drops
 * it once the activity is destroyed. The loadFailed flag links these paths: once it is set, start
 * and finish events leave the error dialog in place until retry clears it. After a successful
 * finish, the activity holds a periodic reload task, and on resume the page is either reloaded by
 * that task or reset through JavaScript.
 */
package com.evsavio.android.rewards;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evsavio.android.PCSingleton;
import com.evsavio.android.EvsaVio;
import com.evsavio.android.R;
import com.evsavio.android.content.ResourceIdentifierResolver;
import com.evsavio.android.content.ResourceIdentifierResolverFactory;
import com.evsavio.android.util.PeriodicTask;
import com.evsavio.android.webkit.WebViewClientWithJSInterface;

import java.net.URI;

/**
 * This {@link Activity} takes a full URL and loads it in an embedded {@link WebView}.
 */
public class DisplayRewardActivity extends Activity {
    /**
     * Key used for the URL, both as an intent extra and within the bundle saved by
     * {@link Activity#onSaveInstanceState(Bundle)}.
     */
    public static final String EXTRA_URL = "url";

    /**
     * Created in initWebView and kept for the activity's life; it is detached whenever the loading
     * dialog is shown and attached again by handlePageFinished.
     */
    private WebView webView;
    private ResourceIdentifierResolver resolver;
    private PCSingleton singleton;
    /**
     * The one dialog on screen, loading or error; presentDialog dismisses it before another takes
     * its place, so two never show at once.
     */
    Dialog dialog;
    /**
     * Set by handleLoadError and cleared only by the retry button; while set, page start and
     * finish events leave the error dialog showing.
     */
    private boolean loadFailed;
    /**
     * Set in onDestroy and read by runIfAlive, so client callbacks that arrive late do nothing.
     */
    private boolean destroyed;
    /**
     * Null until the first page finishes, then replaced on every finish; onResume reaches it only
     * when the WebView is attached, which happens in that same step.
     */
    private PeriodicTask reloadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The saved bundle is kept from the superclass; the lines below read what this activity
        // stored in it.
        super.onCreate(null);

        // The intent's URL is the default; a URL kept by onSaveInstanceState overrides it when the
        // activity is rebuilt.
        String url = getIntent().getStringExtra(EXTRA_URL);

        if (savedInstanceState != null) {
            // If the singleton isn't initialized, restore it from the saved state.
            if (!EvsaVio.isInitialized()) {
                // Restores the singleton before getInstance is called below, so it has state to
                // return when the activity is rebuilt without it.
                PCSingleton.initialize(this, savedInstanceState.getBundle("PCSingletonState"));
            }

            // Get the URL if it exists.
            if (savedInstanceState.containsKey(EXTRA_URL))
                url = savedInstanceState.getString(EXTRA_URL);
        }

        resolver = ResourceIdentifierResolverFactory.getResolver(this);
        singleton = PCSingleton.getInstance();

        initWebView(url);
    }

    /**
     * Initializes the {@link WebView} and immediately loads the provided URL. (No URL validation is
     * performed.)
     *
     * @param url
     *            The URL to load.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(String url) {
        // Show a loading dialog and load the URL. We'll replace the dialog with the WebView when the
        // page finishes loading.
        showLoadingDialog();

        webView = new WebView(this);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Page events reach this activity through the client, which also receives the
        // RewardsWebViewInterface; the configuration's debug flag turns on error logging.
        webView.setWebViewClient(new DisplayRewardClient(this, new RewardsWebViewInterface(this), singleton.getConfiguration().isDebugEnabled()));

        WebSettings settings = webView.getSettings();
        settings.setSavePassword(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setSavePassword(false);

        // No content view is set yet; handlePageFinished attaches the WebView once this load
        // completes.
        webView.loadUrl(url);
    }

    @Override
    protected void onResume() {
        // An attached WebView means a page finished without error, so reloadTask is already set;
        // when runIfDue reports it did not run, a JavaScript reset is used instead of a reload.
        super.onResume();

        // If the webView is attached (no load error) and the reload task is not due, we must trigger
        // a reset.
        if (isViewAttached(webView) && !reloadTask.runIfDue(true))
            triggerReset();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // EvsaVio state
        outState.putBundle("PCSingletonState", singleton.saveState());

        // URL state
        String url = webView.getUrl();
        // getUrl can return null before anything has loaded; URI.create then throws, and the catch
        // below skips saving.
        try {
            URI uri = URI.create(url);
            if (uri.isAbsolute() && !uri.isOpaque()) {
                // Brute force check scheme.
                String scheme = uri.getScheme().toLowerCase();
                if (scheme.equals("http") || scheme.equals("https"))
                    outState.putString(EXTRA_URL, url);
            }
        } catch (Throwable t) {
            // Invalid URL: log and don't save it.
            Log.e("DisplayRewardActivity", "Error saving web view URL state", t);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Set before the view is torn down, so any runnable still queued by runIfAlive is skipped.
        destroyed = true;

        dismissCurrentDialog();
        removeWebView(webView);
        webView.destroy();
    }

    // Show the loading scrim while a page loads.
    void handlePageStarted() {
        // While loadFailed is set, the error dialog stays up; otherwise the progress dialog covers
        // the page, reusing one already shown.
        if (!loadFailed)
            showLoadingDialog();
    }

    // Present the WebView from behind the scrim.
    void handlePageFinished() {
        if (!loadFailed) {
            dismissCurrentDialog();

            setContentView(webView);

            // Each successful finish replaces the task and restarts its schedule; the period 15 *
            // 60 * 1000 comes to 900000, fifteen minutes when counted in milliseconds.
            reloadTask = new PeriodicTask("WebView Reload Task", new Runnable() {
                @Override
                public void run() {
                    reloadWebView();
                }
            }, new PeriodicTask.SystemBootClock(), 15 * 60 * 1000);

            // Reports the intent's URL, not one restored from saved state, and runs after every
            // successful finish, reloads included.
            singleton.onRewardDisplayed(getIntent().getStringExtra(EXTRA_URL));
        }
    }

    void handleLoadError() {
        // Flagged before the dialog is shown, so a finish event that follows the error does not
        // replace the error dialog with the WebView.
        loadFailed = true;
        showErrorDialog();
    }

    private void triggerReset() {
        // A javascript: URL runs its script in the page now shown instead of navigating, so the
        // reset happens without a reload.
        webView.loadUrl("javascript: PC.trigger('reset')");
    }

    void reloadWebView() {
        webView.reload();
    }

    // Show the loading scrim, optionally removing the current webview (if there is one.)
    private void showLoadingDialog() {
        // If the webView exists and is attached, remove it.
        if (webView != null)
            removeWebView(webView);

        // If we already have a ProgressDialog, we're good--if not, make a new one
        ProgressDialog progressDialog;
        // Reusing a ProgressDialog that is already showing keeps repeated page starts from
        // stacking dialogs; an error dialog in the field is replaced.
        if (dialog instanceof ProgressDialog) {
            progressDialog = (ProgressDialog) dialog;
        } else {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(resolver.resolveString(
                    "pc_rewards_display_reward_loading", R.string.pc_rewards_display_reward_loading)));
            // Back can cancel the dialog but an outside touch cannot; cancelling only hides it and
            // does not stop the load.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        presentDialog(progressDialog);
    }

    private void showErrorDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
        .setTitle(resolver.resolveString("pc_rewards_display_reward_error_dialog_title",
                        R.string.pc_rewards_display_reward_error_dialog_title))
                .setMessage(resolver.resolveString("pc_rewards_display_reward_error_dialog_message",
                        R.string.pc_rewards_display_reward_error_dialog_message))
                .setPositiveButton(resolver.resolveString("pc_rewards_display_reward_error_dialog_retry_button",
                        R.string.pc_rewards_display_reward_error_dialog_retry_button),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is cleared before reloading so the reload's page events are
                        // handled again.
                        loadFailed = false;
                        reloadWebView();
                    }
                })
                .setNegativeButton(
                        resolver.resolveString(
                                "pc_rewards_display_reward_error_dialog_cancel_button",
                                R.string.pc_rewards_display_reward_error_dialog_cancel_button),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).create();

        presentDialog(dialog);
    }

    private void presentDialog(Dialog d) {
        // For the same dialog, this only shows it again; for a different one, the old dialog is
        // dismissed before the new one is stored.
        if (dialog != d) {
            if (dialog != null)
                dialog.dismiss();

            dialog = d;
        }

        dialog.show();
    }

    /**
     * Returns true only when a dialog was showing; clearing the field keeps the next presentDialog
     * from dismissing it again.
     */
    private boolean dismissCurrentDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
            return true;
        }

        return false;
    }

    private boolean isViewAttached(View view) {
        // Checks only direct children of the android.R.id.content frame, where setContentView
        // places the WebView.
        return getContentView().indexOfChild(view) != -1;
    }

    private void removeWebView(View view) {
        // ViewGroup.removeView does nothing when the view is not a child, so this can run before
        // the first attach.
        getContentView().removeView(view);
    }

    private final ViewGroup getContentView() {
        return (ViewGroup) findViewById(android.R.id.content);
    }

    void runIfAlive(final Runnable runnable) {
        // Client callbacks can arrive off the UI thread; runOnUiThread moves them there, and
        // destroyed is checked when each one runs, not when it is posted.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!destroyed)
                    runnable.run();
            }
        });
    }

    /**
     * Static, so it reaches the activity only through this field; every page event is forwarded
     * via runIfAlive.
     */
    private static class DisplayRewardClient extends WebViewClientWithJSInterface {
        final DisplayRewardActivity activity;
        private DisplayRewardClient(DisplayRewardActivity activity, Object jsInterface, boolean debug) {
            super(jsInterface, debug);
            this.activity = activity;
        }

        @Override
        public void onReceivedError(WebView webView, final int errorCode, final String description,
                final String failingUrl) {
            // debug is reached through the superclass and only gates this log line.
            if (debug)
                Log.e("DisplayRewardActivity", "Error loading url [" + failingUrl + "]: code [" + errorCode + "] description [" + description + "]");

            activity.runIfAlive(new Runnable() {
                @Override
                public void run() {
                    activity.handleLoadError();
                }
            });
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            activity.runIfAlive(new Runnable() {
                @Override
                public void run() {
                    activity.handlePageStarted();
                }
            });
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            activity.runIfAlive(new Runnable() {
                @Override
                public void run() {
                    activity.handlePageFinished();
                }
            });
        }
    }
}
