// Stand-in for the maker's remote-configuration client library (not served by any registry):
// a failed configuration request.
package com.meltarix.portal.android.cocos;

public class CocosException extends Exception {
    public CocosException(String message, Throwable cause) {
        super(message, cause);
    }
}
