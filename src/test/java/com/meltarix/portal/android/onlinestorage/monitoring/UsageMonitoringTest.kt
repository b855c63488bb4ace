/*
 * Checks that usage events are dropped while monitoring is off and, once it is on, sent to a local
 * monitoring endpoint with the expected fields. WorkManager runs on a SynchronousExecutor, and the
 * Rx io scheduler is replaced with trampoline. Because of that, the assertions can read the
 * endpoint right after trackUsage returns. Teardown resets the Rx hooks and stops the endpoint.
 */
package com.meltarix.portal.android.onlinestorage.monitoring

import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.meltarix.portal.android.onlinestorage.config.MonitoringConfig
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.monitoring.categories.usage.UsageMonitoring
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.monitoring.MonitoringEndpoint

@RunWith(RobolectricTestRunner::class)
class UsageMonitoringTest {
    private val context = RuntimeEnvironment.getApplication()
    private val endpoint = MonitoringEndpoint()
    private val config = MonitoringConfig(context)

    @Before
    fun setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        // Rx work scheduled on io runs right away on the calling thread.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        config.serverUrl = endpoint.baseUrl
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        endpoint.stop()
    }

    @Test
    fun usageIsRecordedAndSentOnlyWhileMonitoringIsOn() {
        val monitoring = ComponentProvider.getApplicationComponent().usageMonitoring
        config.enableMonitoring(false)
        monitoring.trackUsage(UsageMonitoring.Location.BACKUP)
        // While monitoring is off, nothing reaches the endpoint.
        assertEquals(0, endpoint.entries.size)

        config.enableMonitoring(true)
        monitoring.trackUsage(UsageMonitoring.Location.APPLICATION_VISIBLE)

        // single() requires exactly one entry, so the BACKUP event from while monitoring was off
        // was not kept and sent later.
        val entry = endpoint.entries.single()
        assertEquals("usage", entry["category"].asText())
        val usage = entry["context"]
        assertEquals("ApplicationVisible", usage["data"]["location"].asText())
        // The entry carries this installation's id and the device type.
        assertEquals(Installation(context).getId(), usage["installationId"].asText())
        assertEquals("smartphone", usage["deviceType"].asText())
        // The local log store is empty after sending, so nothing is left pending.
        assertEquals(0, MonitoringLogStore(context).entries().size)
    }
}
