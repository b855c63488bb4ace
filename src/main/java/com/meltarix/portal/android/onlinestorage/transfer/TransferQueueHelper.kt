package com.meltarix.portal.android.onlinestorage.transfer

/** The queue of pending transfers; transfers run at once here, so it holds none yet. */
class TransferQueueHelper
