// Stand-in for the EvsaVio rewards SDK resource resolver: looks a resource up by name in the app's package.
package com.evsavio.android.content;

import android.content.Context;

public class ResourceIdentifierResolver {
    private final Context context;

    ResourceIdentifierResolver(Context context) {
        this.context = context;
    }

    /** @return the app's string resource id of that name, or fallback when it has none. */
    public int resolveString(String name, int fallback) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id != 0 ? id : fallback;
    }
}
