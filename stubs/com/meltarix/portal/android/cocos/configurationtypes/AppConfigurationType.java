// Stand-in for the maker's remote-configuration client library (not served by any registry):
// the app-settings document.
package com.meltarix.portal.android.cocos.configurationtypes;

import com.meltarix.portal.android.cocos.CocosConfiguration;

public class AppConfigurationType extends CocosConfiguration {
    public static final String NAME = "appSettings";

    public AppConfigurationType() {
        super(NAME);
    }
}
