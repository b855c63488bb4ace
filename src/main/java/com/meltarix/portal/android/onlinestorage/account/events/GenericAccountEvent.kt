package com.meltarix.portal.android.onlinestorage.account.events

/** Posted on the EventBus when the storage accounts or the selected one changed. */
class GenericAccountEvent
