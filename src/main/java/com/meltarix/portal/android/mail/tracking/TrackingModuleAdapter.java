package com.meltarix.portal.android.mail.tracking;

import com.meltarix.portal.android.mail.tracking.data.TrackingAccountInfo;
import com.meltarix.portal.android.mail.tracking.data.TrackingAppInfo;
import com.meltarix.portal.android.mail.tracking.data.TrackingDeviceInfo;

public interface TrackingModuleAdapter {
    boolean isInstrumentationTest();

    TrackingAccountInfo getDefaultTrackingAccountInfo();

    TrackingAccountInfo getTrackingAccountInfo(long accountId);

    TrackingAccountInfo getLastUsedAccountInfo();

    TrackingAppInfo getAppInfo();

    TrackingDeviceInfo getDeviceInfo();

    String constructIndexPixelParametersLabel(TrackingAccountInfo accountInfo, TrackingDeviceInfo deviceInfo);

    String enrichTrustedMailTrackingParameters(int folderType, long accountId, String parameters);

    boolean isGooglePlayServiceMissing();
}
