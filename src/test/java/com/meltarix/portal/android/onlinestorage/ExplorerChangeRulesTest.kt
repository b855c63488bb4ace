/*
 * Tests three links between data sources and the folder screens. FolderListDbChangeFilter drops
 * resource changes of other folders. ContentObserverToRxJavaConverter turns content resolver
 * notifications into an Observable until it is disposed. PreferencesToRxJavaConverter emits a
 * preference's value and then its later changes.
 */
package com.meltarix.portal.android.onlinestorage

import android.content.Context
import android.os.Bundle
import com.meltarix.portal.android.onlinestorage.StorageTestSetup.Companion.waitFor
import com.meltarix.portal.android.onlinestorage.config.PreferencesToRxJavaConverter
import com.meltarix.portal.android.onlinestorage.explorer.ContentObserverToRxJavaConverter
import com.meltarix.portal.android.onlinestorage.explorer.ExplorerViewModel
import com.meltarix.portal.android.onlinestorage.explorer.FolderContentStateMachine
import com.meltarix.portal.android.onlinestorage.explorer.FolderListDbChangeFilter
import com.meltarix.portal.android.onlinestorage.explorer.navigation.NavigationManagerFactory
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.Contract
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules that carry database and preference changes to the folder screens. */
@RunWith(RobolectricTestRunner::class)
class ExplorerChangeRulesTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun folderListFilterPassesOnlyChangesOfTheCurrentFolder() {
        // All collaborators are null, because only the navigation manager matters here, fixed on
        // folder-1. startObservation is overridden to do nothing.
        val viewModel = object : ExplorerViewModel(null, null, null, null, FolderContentStateMachine(), null, null, null, null, null, null, CoroutineScope(Job())) {
            override fun getNavigationManager(savedInstanceState: Bundle?) =
                NavigationManagerFactory.restoreOrCreate(null, NavigationManagerFactory.createSegment("folder-1", "One"))

            override fun startObservation() = Unit
        }
        viewModel.initialize(null)
        val passed = mutableListOf<String>()
        val filter = FolderListDbChangeFilter(FlowCollector<String> { passed += it }, viewModel)
        val current = Contract.resourcesUri("account", "folder-1").toString()
        val quota = Contract.quotaUri("account").toString()
        runBlocking {
            // folder-2's resources URI is dropped. The quota URI and the plain string GRID pass,
            // so only resource URIs of other folders are filtered.
            listOf(current, Contract.resourcesUri("account", "folder-2").toString(), quota, "GRID").forEach { filter.emit(it) }
        }
        assertEquals(listOf(current, quota, "GRID"), passed)
    }

    @Test
    fun contentObserverConverterEmitsChangesBelowTheUriUntilDisposed() {
        // Observes the base URI. A change to a resources URI below it must be delivered as that
        // URI's string.
        val observer = ContentObserverToRxJavaConverter(context).observeUri(Contract.BASE_URI).test()
        val changed = Contract.resourcesUri("account", "folder-1")
        context.contentResolver.notifyChange(changed, null)
        waitFor { observer.values().isNotEmpty() }
        assertEquals(listOf(changed.toString()), observer.values())

        // After dispose, a further change must not add a value. The 100 ms sleep gives a late
        // delivery time to show up.
        observer.dispose()
        context.contentResolver.notifyChange(changed, null)
        Thread.sleep(100)
        assertEquals(1, observer.values().size)
    }

    @Test
    fun preferencesConverterEmitsTheStoredValueAndChangesOfItsKeyOnly() {
        val preferences = context.getSharedPreferences("test", Context.MODE_PRIVATE)
        val observer = PreferencesToRxJavaConverter().observeString(preferences, "view_mode", "LIST").test()
        // A change to another key must not emit anything.
        preferences.edit().putString("other", "x").commit()
        preferences.edit().putString("view_mode", "GRID").commit()
        // The first value is the default LIST because the key is still unset. The second is GRID
        // after the commit, giving exactly two values.
        waitFor { observer.values().size == 2 }
        assertEquals(listOf("LIST", "GRID"), observer.values())
    }
}
