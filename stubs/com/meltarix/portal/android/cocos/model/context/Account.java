// Stand-in for the maker's remote-configuration client library (not served by any registry):
// one account in the request context.
package com.meltarix.portal.android.cocos.model.context;

import java.util.LinkedHashMap;
import java.util.Map;

public class Account {
    final Map<String, String> properties = new LinkedHashMap<>();

    public Account(String accountId) {
        properties.put("accountId", accountId);
    }

    public Account putProperty(String key, String value) {
        properties.put(key, value);
        return this;
    }
}
