/*
 * Caches resources and quotas per account, and a sort order per folder, in SQLite. Resource writes
 * notify the folder URI from Contract and quota writes notify the quota URI, so observers of those
 * URIs can reload; setSortOrder sends no notification. Every method runs its queries on the
 * calling thread.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.SortOrder
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.QuotaDefinition
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource

class StorageDatabase(private val context: Context) : SQLiteOpenHelper(context, "onlinestorage.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // The key pairs the account id with the resource id, so the same id can be cached for two
        // accounts, and a replacing insert overwrites only that account's row.
        db.execSQL(
            "CREATE TABLE ${Contract.TABLE_RESOURCES} (account_id TEXT NOT NULL, resource_id TEXT NOT NULL, " +
                "parent_id TEXT, name TEXT, type TEXT, size INTEGER, created INTEGER, modified INTEGER, " +
                "mime_type TEXT, thumbnail TEXT, description TEXT, shared INTEGER, share_expiration INTEGER, " +
                "share_writable INTEGER, PRIMARY KEY (account_id, resource_id))",
        )
        db.execSQL("CREATE TABLE ${Contract.TABLE_QUOTAS} (account_id TEXT PRIMARY KEY, max INTEGER, used INTEGER)")
        // Sort orders are keyed by resource id alone, so one folder id shares its order across
        // accounts.
        db.execSQL("CREATE TABLE ${Contract.TABLE_SORT_ORDERS} (resource_id TEXT PRIMARY KEY, sort_order TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    fun children(accountId: String, parentId: String): List<Resource> {
        // Missing or unknown stored orders fall back to NAME_ASC through getSortOrder.
        val order = when (getSortOrder(parentId)) {
            SortOrder.NAME_ASC -> "name COLLATE NOCASE ASC"
            SortOrder.NAME_DESC -> "name COLLATE NOCASE DESC"
            SortOrder.MODIFICATION_DATE_DESC -> "modified DESC"
            SortOrder.MODIFICATION_DATE_ASC -> "modified ASC"
        }
        // The first sort term, type = 'file', is 0 for every other type and 1 for files, so other
        // types come first: a folder "b" precedes a file "a", and NOCASE puts "apple" before
        // "Banana". Rows are read until moveToNext fails, and use closes the cursor.
        return readableDatabase.query(
            Contract.TABLE_RESOURCES, null, "account_id = ? AND parent_id = ?", arrayOf(accountId, parentId),
            null, null, "type = 'file', $order",
        ).use { cursor -> generateSequence { if (cursor.moveToNext()) toResource(cursor) else null }.toList() }
    }

    /**
     * Null when the resource is not cached for that account.
     */
    fun resource(accountId: String, resourceId: String): Resource? = readableDatabase.query(
        Contract.TABLE_RESOURCES, null, "account_id = ? AND resource_id = ?", arrayOf(accountId, resourceId),
        null, null, null,
    ).use { if (it.moveToFirst()) toResource(it) else null }

    fun replaceChildren(accountId: String, parentId: String, children: List<Resource>) {
        writableDatabase.run {
            // The delete and the inserts commit together, so children gone from the server
            // disappear from the cache; a failure rolls back and sends no notification.
            beginTransaction()
            try {
                delete(Contract.TABLE_RESOURCES, "account_id = ? AND parent_id = ?", arrayOf(accountId, parentId))
                children.forEach { insertWithOnConflict(Contract.TABLE_RESOURCES, null, toValues(accountId, it), SQLiteDatabase.CONFLICT_REPLACE) }
                setTransactionSuccessful()
            } finally {
                endTransaction()
            }
        }
        notifyFolder(accountId, parentId)
    }

    fun putResource(accountId: String, resource: Resource) {
        // The old row is read first to detect a move: moving from folder A to folder B notifies
        // both A and B, and a resource without a parent notifies its own URI.
        val old = resource(accountId, resource.resourceId)
        writableDatabase.insertWithOnConflict(Contract.TABLE_RESOURCES, null, toValues(accountId, resource), SQLiteDatabase.CONFLICT_REPLACE)
        old?.parentResourceId?.let { if (it != resource.parentResourceId) notifyFolder(accountId, it) }
        notifyFolder(accountId, resource.parentResourceId ?: resource.resourceId)
    }

    fun quota(accountId: String): QuotaDefinition? = readableDatabase.query(
        Contract.TABLE_QUOTAS, arrayOf("max", "used"), "account_id = ?", arrayOf(accountId), null, null, null,
    ).use { if (it.moveToFirst()) QuotaDefinition(it.getLong(0), it.getLong(1)) else null }

    fun putQuota(accountId: String, max: Long, used: Long) {
        writableDatabase.insertWithOnConflict(
            Contract.TABLE_QUOTAS, null,
            ContentValues().apply { put("account_id", accountId); put("max", max); put("used", used) },
            SQLiteDatabase.CONFLICT_REPLACE,
        )
        // Notifies even when the values did not change.
        context.contentResolver.notifyChange(Contract.quotaUri(accountId), null)
    }

    /**
     * Falls back to DEFAULT when no row exists or the stored text matches no SortOrder.
     */
    fun getSortOrder(resourceId: String): SortOrder = readableDatabase.query(
        Contract.TABLE_SORT_ORDERS, arrayOf("sort_order"), "resource_id = ?", arrayOf(resourceId), null, null, null,
    ).use { if (it.moveToFirst()) SortOrder.fromString(it.getString(0)) else null } ?: SortOrder.DEFAULT

    fun setSortOrder(resourceId: String, sortOrder: SortOrder) {
        writableDatabase.insertWithOnConflict(
            Contract.TABLE_SORT_ORDERS, null,
            ContentValues().apply { put("resource_id", resourceId); put("sort_order", sortOrder.value) },
            SQLiteDatabase.CONFLICT_REPLACE,
        )
    }

    private fun notifyFolder(accountId: String, parentId: String) =
        context.contentResolver.notifyChange(Contract.resourcesUri(accountId, parentId), null)

    /**
     * Booleans are stored as 1 and 0 and null values as NULL, which matches the == 1 checks in
     * toResource.
     */
    private fun toValues(accountId: String, r: Resource) = ContentValues().apply {
        put("account_id", accountId)
        put("resource_id", r.resourceId)
        put("parent_id", r.parentResourceId)
        put("name", r.name)
        put("type", r.resourceType)
        put("size", r.size)
        put("created", r.creationMillis)
        put("modified", r.modificationMillis)
        put("mime_type", r.mimeType)
        put("thumbnail", r.thumbnailUri)
        put("description", r.description)
        put("shared", r.isShared)
        put("share_expiration", r.shareExpirationMillis)
        put("share_writable", r.isShareWritable)
    }

    /**
     * getLong returns 0 for NULL, so the explicit null check keeps a missing expiration null
     * instead of zero.
     */
    private fun toResource(c: Cursor) = Resource(
        c.getString(c.getColumnIndexOrThrow("resource_id")),
        c.getString(c.getColumnIndexOrThrow("parent_id")),
        c.getString(c.getColumnIndexOrThrow("name")),
        c.getString(c.getColumnIndexOrThrow("type")),
        c.getLong(c.getColumnIndexOrThrow("size")),
        c.getLong(c.getColumnIndexOrThrow("created")),
        c.getLong(c.getColumnIndexOrThrow("modified")),
        c.getString(c.getColumnIndexOrThrow("mime_type")),
        c.getString(c.getColumnIndexOrThrow("thumbnail")),
        c.getString(c.getColumnIndexOrThrow("description")),
        c.getInt(c.getColumnIndexOrThrow("shared")) == 1,
        c.getColumnIndexOrThrow("share_expiration").let { if (c.isNull(it)) null else c.getLong(it) },
        c.getInt(c.getColumnIndexOrThrow("share_writable")) == 1,
    )
}
