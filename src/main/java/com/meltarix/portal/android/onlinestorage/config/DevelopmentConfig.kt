package com.meltarix.portal.android.onlinestorage.config

/** Settings for development builds; the developer actions hold it but change none yet. */
class DevelopmentConfig
