// Stand-in for the maker's remote-configuration client library (not served by any registry):
// where one configuration document is fetched from.
package com.meltarix.portal.android.cocos;

public class CocosConfiguration {
    private final String configurationName;

    public CocosConfiguration(String configurationName) {
        this.configurationName = configurationName;
    }

    public String getConfigurationName() {
        return configurationName;
    }
}
