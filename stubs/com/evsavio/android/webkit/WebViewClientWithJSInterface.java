// Stand-in for the EvsaVio rewards SDK web view client: joins page links of its own scheme to a Java object.
package com.evsavio.android.webkit;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Method;
import java.net.URLDecoder;

/**
 * A link "evsavio://methodName?arg1&arg2" (each argument URL-encoded) calls the interface's public
 * method methodName(String, String) with the decoded arguments instead of loading; other URLs load.
 */
public class WebViewClientWithJSInterface extends WebViewClient {
    private static final String SCHEME = "evsavio://";

    private final Object jsInterface;
    protected final boolean debug;

    public WebViewClientWithJSInterface(Object jsInterface, boolean debug) {
        this.jsInterface = jsInterface;
        this.debug = debug;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null || !url.regionMatches(true, 0, SCHEME, 0, SCHEME.length()))
            return false;

        try {
            String call = url.substring(SCHEME.length());
            int q = call.indexOf('?');
            String methodName = q < 0 ? call : call.substring(0, q);
            if (methodName.endsWith("/"))
                methodName = methodName.substring(0, methodName.length() - 1);
            String[] args = q < 0 || q == call.length() - 1 ? new String[0] : call.substring(q + 1).split("&", -1);
            for (int i = 0; i < args.length; i++)
                args[i] = URLDecoder.decode(args[i], "UTF-8");

            for (Method method : jsInterface.getClass().getMethods()) {
                if (method.getName().equals(methodName) && method.getDeclaringClass() != Object.class
                        && takesStrings(method, args.length)) {
                    method.invoke(jsInterface, (Object[]) args);
                    return true;
                }
            }
            if (debug)
                Log.w("WebViewClientWithJSInterface", "No interface method for [" + url + "]");
        } catch (Throwable t) {
            Log.e("WebViewClientWithJSInterface", "Error calling the interface for [" + url + "]", t);
        }
        return true;
    }

    private static boolean takesStrings(Method method, int count) {
        Class<?>[] types = method.getParameterTypes();
        if (types.length != count)
            return false;
        for (Class<?> type : types)
            if (type != String.class)
                return false;
        return true;
    }
}
