/*
 * Methods handed to the WebView clients as their JavaScript interface object, acting on the
 * hosting activity: hiding the soft keyboard, broadcasting that a package's purchases changed,
 * opening another app and finishing the activity. The broadcast is limited to the named package
 * and carries it as a package: data URI.
 */
package com.evsavio.android.rewards;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.evsavio.android.content.ContextUtils;

/**
 * Interface used to communicate with an embedded web view.
 */
public class RewardsWebViewInterface {
    private final Activity activity;
    public RewardsWebViewInterface(Activity activity) {
        this.activity = activity;
    }

    public void dismissKeyboard() {
        ContextUtils.getInputMethodManager(activity).hideSoftInputFromWindow(
                activity.findViewById(android.R.id.content).getWindowToken(), 0);
    }

    public void purchaseComplete(String packageName) {
        Intent intent = new Intent("com.evsavio.android.rewards.UPDATE_PRODUCT_TRANSACTIONS");
        intent.setPackage(packageName);
        intent.setData(Uri.fromParts("package", packageName, null));
        activity.sendBroadcast(intent);
    }

    public void launchApplication(String packageName) {
        try {
            Intent intent;
            // Installed apps open through their launch intent; otherwise, the market details page
            // for the package opens. Any failure, such as a null launch intent or no handler for
            // the market URI, is caught and logged.
            if (ContextUtils.appIsInstalled(activity, packageName)) {
                intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + packageName));
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Throwable t) {
            Log.e("RewardsWebViewInterface", "Error launching application", t);
        }
    }

    public void close() {
        activity.finish();
    }
}
