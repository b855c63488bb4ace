package com.meltarix.portal.android.onlinestorage.mediabackup.ui

/** Resumes a paused automatic backup; nothing schedules it yet. */
class AutoUploadResumingWorker {
    class Enqueuer
}
