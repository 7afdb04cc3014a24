/*
 * Shows the rewards shop in a WebView, first asking the singleton for the shop URL with the
 * intent's optional source ID, then loading that URL with this app's package name added to its
 * query. A progress dialog covers loading, a failure at either stage shows an error dialog, and
 * WebView client events reach the activity through runIfAlive on the UI thread and are dropped
 * after destroy. The WebView is created on the first valid URL and reused when a new intent
 * reloads the shop; while it is still null, retry restarts the whole URL lookup. A periodic reload
 * task and a JavaScript reset on resume act on the page already shown.
 */
package com.evsavio.android.rewards;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.evsavio.android.Util;
import com.evsavio.android.content.ResourceIdentifierResolver;
import com.evsavio.android.content.ResourceIdentifierResolverFactory;
import com.evsavio.android.util.PeriodicTask;
import com.evsavio.android.webkit.WebViewClientWithJSInterface;

import java.net.URI;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ShopActivity extends Activity {
    // If you start this activity with a source ID, pass this as an extra.
    public static final String EXTRA_SOURCE_ID = "sourceId";

    /**
     * Stays null until initWebView gets a valid shop URL, so onResume, onDestroy and the retry
     * button check it first.
     */
    private WebView webView;
    private ResourceIdentifierResolver resolver;
    private PCSingleton singleton;
    Dialog dialog;
    private boolean loadFailed;
    private boolean destroyed;
    /**
     * Set only by handlePageFinished, which also attaches the WebView; onResume reaches it only
     * after that attach.
     */
    private PeriodicTask reloadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);

        // If the singleton isn't initialized, restore it from the saved state.
        if (!EvsaVio.isInitialized() && savedInstanceState != null)
            PCSingleton.initialize(this, savedInstanceState.getBundle("PCSingletonState"));

        resolver = ResourceIdentifierResolverFactory.getResolver(this);
        singleton = PCSingleton.getInstance();

        // Starts the asynchronous URL lookup; the content view stays empty behind the progress
        // dialog until the first page finishes.
        loadShop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The intent is replaced first so loadShop reads the new source ID; an existing WebView is
        // reused for the new URL.
        setIntent(intent);
        loadShop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If the webView is attached (no load error) and the reload task is not due, we must trigger
        // a reset.
        if (webView != null && isViewAttached(webView) && !reloadTask.runIfDue(true))
            triggerReset();
    }

    /**
     * Only the singleton state is kept; onCreate fetches the shop URL again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // EvsaVio state
        outState.putBundle("PCSingletonState", singleton.saveState());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        destroyed = true;

        dismissCurrentDialog();
        // The WebView may never have been created, for example when the URL lookup failed or the
        // activity closed first.
        if (webView != null) {
            removeWebView(webView);
            webView.destroy();
        }
    }

    void loadShop() {
        // Cleared so that after an earlier failure, a new load shows its pages again.
        loadFailed = false;
        showLoadingDialog();

        // Get the current intent and check for a source ID.
        String sourceId = getIntent().getStringExtra(EXTRA_SOURCE_ID);

        // Load the shop.
        singleton.initializeShop(sourceId, new PCSingleton.ShopInitializationHandler() {
            @Override
            public void onShopInitialized(final String shopUrl, final Throwable t) {
                // The handler may run off the UI thread; runIfAlive moves it there and drops it
                // once the activity is destroyed.
                runIfAlive(new Runnable() {
                    @Override
                    public void run() {
                        // A null URL marks failure and t carries the cause for the log; webView
                        // can stay null here, in which case retry calls loadShop again.
                        if (shopUrl == null) {
                            Log.e("ShopActivity", "Error retrieving shop URL", t);
                            showErrorDialog();
                        } else {
                            initWebView(shopUrl);
                        }
                    }
                });
            }
        });
    }

    /**
     * Appends the application package to the shop URL, creates the {@link WebView} if needed and
     * loads the resulting URL. Shows the error dialog if the URL is not absolute or is opaque.
     *
     * @param shopUrl
     *            The shop URL to load.
     */
    @SuppressLint("SetJavaScriptEnabled")
    void initWebView(String shopUrl) {
        try {
            // Append the application package.
            URI uri = URI.create(shopUrl);
            // Relative URLs such as shop/index and opaque ones such as mailto:someone fail here,
            // and a malformed string makes URI.create throw; each case lands in the catch below
            // and shows the error dialog.
            if (!uri.isAbsolute() || uri.isOpaque())
                throw new IllegalArgumentException("Shop URL must be absolute and non-opaque");

            // Builds one package pair holding this app's package name, which the Util helpers turn
            // into a query appended to the URI.
            List queryParams = new LinkedList();
            queryParams.add(new BasicNameValuePair("package", getPackageName()));
            uri = Util.appendQuery(uri, Util.buildQuery(queryParams, true));

            // The view is created and configured once; a later onNewIntent reuses it and only
            // loads the new URL.
            if (webView == null) {
                // Creating the web view anew.
                webView = new WebView(this);
                webView.setVerticalScrollBarEnabled(false);
                webView.setHorizontalScrollBarEnabled(false);
                webView.setWebViewClient(new ShopClient(this, new RewardsWebViewInterface(this), singleton.getConfiguration().isDebugEnabled()));

                WebSettings settings = webView.getSettings();
                settings.setSavePassword(false);
                settings.setLoadsImagesAutomatically(true);
                settings.setJavaScriptEnabled(true);
                settings.setSupportZoom(false);
                settings.setSavePassword(false);
            }

            // Load the shop.
            webView.loadUrl(uri.toString());
        } catch (Throwable t) {
            Log.e("ShopActivity", "Error initializing web view", t);
            showErrorDialog();
        }
    }

    // Show the loading scrim while a page loads.
    void handlePageStarted() {
        // The loading dialog is skipped while the error dialog must stay up.
        if (!loadFailed)
            showLoadingDialog();
    }

    // Present the WebView from behind the scrim.
    void handlePageFinished() {
        if (!loadFailed) {
            dismissCurrentDialog();

            setContentView(webView);

            // Replaced on each successful finish; the period 15 * 60 * 1000 comes to 900000,
            // fifteen minutes when counted in milliseconds.
            reloadTask = new PeriodicTask("WebView Reload Task", new Runnable() {
                @Override
                public void run() {
                    reloadWebView();
                }
            }, new PeriodicTask.SystemBootClock(), 15 * 60 * 1000);
        }
    }

    void handleLoadError() {
        // Flagged before the dialog is shown, so a finish event that follows the error leaves the
        // error dialog in place.
        loadFailed = true;
        showErrorDialog();
    }

    void reloadWebView() {
        webView.reload();
    }

    private void triggerReset() {
        webView.loadUrl("javascript: PC.trigger('reset')");
    }

    private void showLoadingDialog() {
        // If the webView exists and is attached, remove it.
        if (webView != null)
            removeWebView(webView);

        // If we already have a ProgressDialog, we're good--if not, make a new one
        ProgressDialog progressDialog;
        // Reusing a ProgressDialog that is already showing keeps repeated page starts from
        // stacking dialogs.
        if (dialog instanceof ProgressDialog) {
            progressDialog = (ProgressDialog) dialog;
        } else {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(resolver.resolveString("pc_rewards_shop_loading", R.string.pc_rewards_shop_loading)));
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        presentDialog(progressDialog);
    }

    void showErrorDialog() {
        Dialog errorDialog = new AlertDialog.Builder(this)
                .setTitle(resolver.resolveString("pc_rewards_shop_error_dialog_title", R.string.pc_rewards_shop_error_dialog_title))
                .setMessage(resolver.resolveString("pc_rewards_shop_error_dialog_message", R.string.pc_rewards_shop_error_dialog_message))
                .setPositiveButton(
                        resolver.resolveString("pc_rewards_shop_error_dialog_retry_button", R.string.pc_rewards_shop_error_dialog_retry_button),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // If the webview is null, start over with the shop load. If not, retry the webview.
                                if (webView == null)
                                    loadShop();
                                else {
                                    // The flag is cleared before reloading so the reload's page
                                    // events are handled again.
                                    loadFailed = false;
                                    reloadWebView();
                                }
                            }
                        }
                ).setNegativeButton(
                        resolver.resolveString("pc_rewards_shop_error_dialog_cancel_button", R.string.pc_rewards_shop_error_dialog_cancel_button),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }
                ).create();

        presentDialog(errorDialog);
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

    private boolean dismissCurrentDialog() {
        // Returns whether a dialog was showing, and clears the field so the next presentDialog has
        // nothing to dismiss.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
            return true;
        }

        return false;
    }

    private boolean isViewAttached(View view) {
        // True only once handlePageFinished has made the WebView a child of the content frame.
        return getContentView().indexOfChild(view) != -1;
    }

    private void removeWebView(View view) {
        // ViewGroup.removeView has no effect when the view is not a child, so the loading dialog
        // can call this before the first attach.
        getContentView().removeView(view);
    }

    private final ViewGroup getContentView() {
        return (ViewGroup) findViewById(android.R.id.content);
    }

    void runIfAlive(final Runnable runnable) {
        // runOnUiThread runs the runnable at once on the UI thread and posts it otherwise;
        // destroyed is checked when it actually runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!destroyed)
                    runnable.run();
            }
        });
    }

    /**
     * Forwards page error, start and finish events to the activity through runIfAlive; debug,
     * reached through the superclass, only gates the error log.
     */
    private static class ShopClient extends WebViewClientWithJSInterface {
        final ShopActivity activity;

        private ShopClient(ShopActivity activity, Object jsInterface, boolean debug) {
            super(jsInterface, debug);
            this.activity = activity;
        }

        @Override
        public void onReceivedError(WebView webView, final int errorCode, final String description,
                final String failingUrl) {
            if (debug)
                Log.e("ShopActivity", "Error loading url [" + failingUrl + "]: code [" + errorCode + "] description [" + description + "]");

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
