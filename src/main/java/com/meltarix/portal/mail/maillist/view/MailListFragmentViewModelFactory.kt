/*
 * Builds the mail list screen's view model by hand, pulling its dependencies from the module
 * adapter, the application context and the saved-state handle. The base class supplies the
 * SavedStateHandle that is tied to the fragment's saved state, and create passes it into the view
 * model. Before that, create assembles the ad loading chain: one ad loader is wrapped together
 * with a native ad loader. A single time provider and a single tracker are created per call and
 * shared by the ad loader and the view model.
 */
package com.meltarix.portal.mail.maillist.view

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.mail.maillist.MailListModuleAdapter
import com.meltarix.portal.mail.maillist.ads.CriteoInboxAdLoader_Factory
import com.meltarix.portal.mail.maillist.ads.GoogleInboxAdLoaderNew
import com.meltarix.portal.mail.maillist.ads.ProgrammaticInboxAdLoaderWrapper_Factory
import com.meltarix.portal.mail.maillist.helper.contacts.ContactBadgeHelper
import com.meltarix.portal.mail.maillist.ui.converter.DraftItemConverter
import com.meltarix.portal.mail.maillist.ui.converter.OutboxItemConverter
import com.meltarix.portal.notifications.NotificationCanceler
import com.meltarix.portal.repository.MailListRepository
import com.meltarix.portal.ui.maillist.view.EndlessScrollDecider
import com.meltarix.portal.util.MailListTimeProvider
import kotlinx.coroutines.Dispatchers

class MailListFragmentViewModelFactory(
    owner: Fragment,
    defaultArgs: Bundle?,
    private val moduleAdapter: MailListModuleAdapter,
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {
    /**
     * The application context is captured rather than the fragment's, so objects handed to the
     * view model do not hold on to the activity. requireContext throws if the factory is built
     * before the fragment is attached.
     */
    private val context: Context = owner.requireContext().applicationContext

    /**
     * modelClass and key are never consulted: the factory always builds a
     * MailListFragmentViewModel, and the cast to T is unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        // Created once per view model and passed both to the first ad loader and to the view
        // model, so both read time from the same provider.
        val timeProvider = MailListTimeProvider()
        val tracker = moduleAdapter.provideTracker()
        // This loader does its work on the IO dispatcher and uses the inbox ad database obtained
        // through the adapter's provider with get().
        val criteoLoader = CriteoInboxAdLoader_Factory.newInstance(
            moduleAdapter, timeProvider, tracker, moduleAdapter.provideInboxAdDatabase().get(), context, Dispatchers.IO,
        )
        // The wrapper combines the loader above with a freshly built native ad loader, and only
        // the wrapper reaches the view model.
        val adLoaderWrapper = ProgrammaticInboxAdLoaderWrapper_Factory.newInstance(
            moduleAdapter, criteoLoader, GoogleInboxAdLoaderNew(context, moduleAdapter),
        )
        // Arguments are positional and must follow the view model constructor's parameter order.
        // The literal false fills a boolean parameter whose meaning that constructor defines.
        return MailListFragmentViewModel(
            handle,
            Dispatchers.IO,
            ContactBadgeHelper(context.resources),
            MailListRepository(moduleAdapter.provideMailDatabase(), context),
            moduleAdapter.provideDraftRepo().get(),
            moduleAdapter.provideOutboxRepo().get(),
            DraftItemConverter(),
            OutboxItemConverter(),
            moduleAdapter,
            EndlessScrollDecider(),
            tracker,
            moduleAdapter.provideTrustedDialogRepo().get(),
            moduleAdapter.provideInboxAdsRepository().get(),
            timeProvider,
            adLoaderWrapper,
            false,
            NotificationCanceler(context),
            ComponentProvider.getApplicationComponent().mailListInboxAdItemConverterFactory.getConverter(),
        ) as T
    }
}
