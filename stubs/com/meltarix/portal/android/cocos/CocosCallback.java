// Stand-in for the maker's remote-configuration client library (not served by any registry):
// the result of one configuration request.
package com.meltarix.portal.android.cocos;

public interface CocosCallback<T> {
    void onSuccess(T result);

    void onError(CocosException exception);
}
