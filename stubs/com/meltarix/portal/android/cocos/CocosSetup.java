// Stand-in for the maker's remote-configuration client library (not served by any registry):
// what the app tells the client: the server's address and the context sent with each request.
package com.meltarix.portal.android.cocos;

import com.meltarix.portal.android.cocos.model.context.CocosContextBuilder;

public interface CocosSetup {
    String getCocosBaseUrl();

    default CocosContextBuilder getCocosContext() {
        return new CocosContextBuilder();
    }
}
