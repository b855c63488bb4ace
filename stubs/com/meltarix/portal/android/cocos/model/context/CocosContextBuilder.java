// Stand-in for the maker's remote-configuration client library (not served by any registry):
// collects the app, device and account data sent with a configuration request.
package com.meltarix.portal.android.cocos.model.context;

import com.meltarix.portal.android.cocos.model.context.types.AppBrand;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CocosContextBuilder {
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Map<String, String> generalProperties = new LinkedHashMap<>();
    private final List<Map<String, String>> accounts = new ArrayList<>();

    public void setAppName(String appName) {
        values.put("appName", appName);
    }

    public void setDebug(boolean debug) {
        values.put("debug", debug);
    }

    public void setDeviceType(String deviceType) {
        values.put("deviceType", deviceType);
    }

    public void setAppBrand(AppBrand appBrand) {
        values.put("appBrand", appBrand.name());
    }

    public void setLanguage(String language) {
        values.put("language", language);
    }

    public void setCountry(String country) {
        values.put("country", country);
    }

    public void setManufacturer(String manufacturer) {
        values.put("manufacturer", manufacturer);
    }

    public void setModel(String model) {
        values.put("model", model);
    }

    public void setOsVersion(int osVersion) {
        values.put("osVersion", osVersion);
    }

    public void setVersionName(String versionName) {
        values.put("versionName", versionName);
    }

    public void setVersionCode(int versionCode) {
        values.put("versionCode", versionCode);
    }

    public void putGeneralProperty(String key, String value) {
        generalProperties.put(key, value);
    }

    public void setElapsedTimeSinceInstall(long millis) {
        values.put("elapsedTimeSinceInstall", millis);
    }

    public void setElapsedTimeSinceUpdate(long millis) {
        values.put("elapsedTimeSinceUpdate", millis);
    }

    public void addAccount(Account account) {
        accounts.add(account.properties);
    }

    public Map<String, Object> build() {
        Map<String, Object> context = new LinkedHashMap<>(values);
        context.put("properties", generalProperties);
        context.put("accounts", accounts);
        return context;
    }
}
