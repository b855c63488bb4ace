// Stand-in for the maker's remote-configuration client library (not served by any registry):
// the app brand sent in the request context.
package com.meltarix.portal.android.cocos.model.context.types;

public enum AppBrand {
    UNKNOWN, GMX, WEBDE, MAILCOM, EUE
}
