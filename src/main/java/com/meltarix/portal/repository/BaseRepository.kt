/*
 * Lets subclasses run a block in a single transaction of a database that is obtained lazily.
 */
package com.meltarix.portal.repository

import com.meltarix.portal.android.database.room.MailDatabase
import dagger.Lazy

open class BaseRepository(private val database: Lazy<MailDatabase>) {

    fun runInTransaction(block: () -> Unit) = database.get().runInTransaction(block)
}
