package com.meltarix.portal.android.onlinestorage.account.events

class GenericAccountEvent
