package com.meltarix.portal.repository

import com.meltarix.portal.android.database.room.MailDatabase
import dagger.Lazy

/** A repository over the mail database. */
open class BaseRepository(private val database: Lazy<MailDatabase>) {

    /** Runs [block] in one database transaction. */
    fun runInTransaction(block: () -> Unit) = database.get().runInTransaction(block)
}
