// Stand-in for the EvsaVio rewards SDK resolver factory: gives a resolver over the app's own resources.
package com.evsavio.android.content;

import android.content.Context;

public final class ResourceIdentifierResolverFactory {
    private ResourceIdentifierResolverFactory() {
    }

    public static ResourceIdentifierResolver getResolver(Context context) {
        return new ResourceIdentifierResolver(context);
    }
}
