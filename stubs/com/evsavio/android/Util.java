// Stand-in for the EvsaVio rewards SDK URL helpers: builds a query string and appends it to a URI.
package com.evsavio.android;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public final class Util {
    private Util() {
    }

    /**
     * @return name=value pairs joined by '&' (a pair with a null value gives just its name), each part
     *         URL-encoded (UTF-8) when encode is true.
     */
    public static String buildQuery(List<? extends NameValuePair> pairs, boolean encode) {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < pairs.size(); i++) {
            NameValuePair pair = pairs.get(i);
            if (i > 0)
                query.append('&');
            query.append(encode ? encode(pair.getName()) : pair.getName());
            if (pair.getValue() != null)
                query.append('=').append(encode ? encode(pair.getValue()) : pair.getValue());
        }
        return query.toString();
    }

    /**
     * @return the URI with the (already encoded) query added, after '&' when it has a query already;
     *         the fragment is kept.
     */
    public static URI appendQuery(URI uri, String query) {
        if (query == null || query.isEmpty())
            return uri;
        if (uri.isOpaque())
            throw new IllegalArgumentException("Can't add a query to an opaque URI: " + uri);

        String oldQuery = uri.getRawQuery();
        StringBuilder result = new StringBuilder();
        if (uri.getScheme() != null)
            result.append(uri.getScheme()).append(':');
        if (uri.getRawAuthority() != null)
            result.append("//").append(uri.getRawAuthority());
        result.append(uri.getRawPath());
        result.append('?');
        if (oldQuery != null && !oldQuery.isEmpty())
            result.append(oldQuery).append('&');
        result.append(query);
        if (uri.getRawFragment() != null)
            result.append('#').append(uri.getRawFragment());
        return URI.create(result.toString());
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
