// Stand-in for the maker's remote-configuration client library (not served by any registry):
// runs one configuration request.
package com.meltarix.portal.android.cocos;

public interface CocosRequestExecutor<T> {
    void executeCocosRequest(CocosCallback<T> callback);
}
