/*
 * Dagger module that builds the draft-sync dependencies from the Context and
 * DraftSyncModuleAdapter passed to its constructor. The Room database opened here supplies both
 * DAOs. The "drafts" app directory is the parent of the body and attachment paths. The operation
 * queue handle gets its own store name, and the queue it holds only runs while the device is
 * connected. Bindings marked DraftSyncScope are created once per component. The unscoped bindings
 * are built again for each injection.
 */
package com.meltarix.portal.android.mail.draftsync.di

import android.content.Context
import android.content.SharedPreferences
import androidx.room.Room
import com.meltarix.portal.android.mail.draftsync.DraftDatabase
import com.meltarix.portal.android.mail.draftsync.DraftSyncModuleAdapter
import com.meltarix.portal.android.mail.draftsync.MIGRATION_1_2
import com.meltarix.portal.android.mail.draftsync.dao.DraftAttachmentDao
import com.meltarix.portal.android.mail.draftsync.dao.DraftDao
import com.meltarix.portal.android.mail.draftsync.helper.CurrentTimeProvider
import com.meltarix.portal.android.mail.draftsync.helper.TimeProvider
import com.meltarix.portal.android.mail.draftsync.operationqueue.DraftOperationFactory
import com.meltarix.portal.android.mail.draftsync.operationqueue.DraftOperationQueueDependencyHandler
import com.meltarix.portal.android.mail.draftsync.operationqueue.DraftOperationQueueModuleAdapter
import com.meltarix.portal.android.mail.draftsync.operationqueue.RetryCommandsScheduler
import com.meltarix.portal.android.mail.operationqueue.OperationQueue
import com.meltarix.portal.android.mail.operationqueue.OperationQueueConfiguration
import com.meltarix.portal.android.mail.operationqueue.OperationQueueHandle
import com.meltarix.portal.android.mail.operationqueue.OperationQueueModule
import com.meltarix.portal.android.mail.operationqueue.helper.ConnectivityManagerWrapper
import dagger.Module
import dagger.Provides
import dagger.Reusable
import java.io.File
import javax.inject.Named

@Module
class DraftSyncInjectionModule(
    private val context: Context,
    private val moduleAdapter: DraftSyncModuleAdapter
) {
    /**
     * Reusable lets Dagger cache the value, but it is the same constructor object in every case.
     */
    @Reusable
    @Provides
    fun provideDraftSyncModulesAdapter(): DraftSyncModuleAdapter {
        return moduleAdapter
    }

    @Reusable
    @Provides
    fun provideContext(): Context {
        return context
    }

    /**
     * Scoped so that all DAOs share one database. MIGRATION_1_2 lets Room open a version-1
     * "drafts" file; without a matching migration, opening it would fail.
     */
    @DraftSyncScope
    @Provides
    fun provideDraftsDatabase(context: Context): DraftDatabase {
        return Room.databaseBuilder(context, DraftDatabase::class.java, "drafts")
            .addMigrations(MIGRATION_1_2)
            .build()
    }

    @DraftSyncScope
    @Provides
    fun provideDraftsDao(db: DraftDatabase): DraftDao {
        return db.draftDao()
    }

    @DraftSyncScope
    @Provides
    fun provideDraftAttachmentDao(db: DraftDatabase): DraftAttachmentDao {
        return db.draftAttachmentDao()
    }

    /**
     * getDir creates the directory when it is missing. The Named qualifiers keep apart the three
     * File bindings of this module.
     */
    @Provides
    @Named("drafts")
    fun provideDraftDirectory(context: Context): File {
        return context.getDir("drafts", Context.MODE_PRIVATE)
    }

    /**
     * Only the path is built here. Creating the "bodies" and "attachments" directories on disk is
     * left to whoever uses them.
     */
    @Provides
    @Named("bodies")
    fun provideBodyDirectory(@Named("drafts") draftDirectory: File) = File(draftDirectory, "bodies")

    @Provides
    @Named("attachments")
    fun provideAttachmentDirectory(@Named("drafts") draftDirectory: File) = File(draftDirectory, "attachments")

    @Provides
    fun provideDraftSyncPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences("draft_sync", Context.MODE_PRIVATE)
    }

    /**
     * The store name keeps draft operations in their own persistent store.
     */
    @DraftSyncScope
    @Provides
    fun provideDraftOperationQueueHandle(
        context: Context,
        draftOperationFactory: DraftOperationFactory,
        dependencyHandler: DraftOperationQueueDependencyHandler,
        retryCommandsScheduler: RetryCommandsScheduler,
        draftOperationQueueModuleAdapter: DraftOperationQueueModuleAdapter
    ): OperationQueueHandle {
        return OperationQueueModule.createInstance(
            context,
            draftOperationQueueModuleAdapter,
            draftOperationFactory,
            dependencyHandler,
            retryCommandsScheduler,
            OperationQueueConfiguration("draft_operation_store")
        )
    }

    @DraftSyncScope
    @Provides
    fun provideDraftOperationQueue(
        operationQueueHandle: OperationQueueHandle,
        connectivityManagerWrapper: ConnectivityManagerWrapper
    ): OperationQueue {
        // This changes the queue owned by the scoped handle. The lambda reads connectivity each
        // time the queue calls it, instead of fixing it once at injection time.
        with(operationQueueHandle.operationQueue) {
            executingConstraint = { connectivityManagerWrapper.isConnected() }
            return this
        }
    }

    @DraftSyncScope
    @Provides
    fun provideTimeProvider(): TimeProvider {
        return CurrentTimeProvider()
    }
}
