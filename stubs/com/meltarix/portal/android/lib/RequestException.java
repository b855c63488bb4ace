// Stand-in for the maker's general Android library (not served by any registry), with the
// members that the app calls.
package com.meltarix.portal.android.lib;

public class RequestException extends Exception {
    public RequestException(String message) {
        super(message);
    }

    public RequestException(String message, Throwable innerException) {
        super(message, innerException);
    }

    public Throwable getInnerException() {
        return getCause();
    }
}
