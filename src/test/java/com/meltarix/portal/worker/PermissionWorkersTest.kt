/*
 * Robolectric tests of the two workers that reload an account's smart inbox permissions and update
 * its consent flags. Each test enqueues both through their Enqueuer classes. run then marks the
 * unique work's constraints met and polls until the work finishes, or is back in ENQUEUED after at
 * least one attempt, which is how a retry shows. With the server up, both succeed and the results
 * reach the preferences, the permission store and the consent provider. With the server closed,
 * the permission reload fails outright and the consent update is queued to retry.
 */
package com.meltarix.portal.worker

import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.meltarix.portal.account.Account
import com.meltarix.portal.consents.ConsentStatusProvider
import com.meltarix.portal.consents.TracoFlag
import com.meltarix.portal.testutil.MailServerFixture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PermissionWorkersTest {
    @get:Rule
    val fixture = MailServerFixture()
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var account: Account

    @Before
    fun signIn() {
        // Initialised before anything calls WorkManager.getInstance for this context.
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        account = fixture.signIn()
    }

    /** Runs the account's unique work of [name] (its network constraint met) until it has run once. */
    private fun run(name: String): WorkInfo {
        val workManager = WorkManager.getInstance(context)
        // single fails unless exactly one work exists under the name plus account id.
        val id = workManager.getWorkInfosForUniqueWork("$name.${account.id}").get().single().id
        // Without this, the work stays enqueued behind its constraints and waitFor would time out.
        WorkManagerTestInitHelper.getTestDriver(context)!!.setAllConstraintsMet(id)
        // A retried work returns to ENQUEUED with runAttemptCount above 0, so that state also
        // counts as done; a fresh ENQUEUED with no attempts does not.
        fixture.waitFor { workManager.getWorkInfoById(id).get()!!.let { it.state.isFinished || it.state == WorkInfo.State.ENQUEUED && it.runAttemptCount > 0 } }
        // Read again so the returned info carries the final state and attempt count.
        return workManager.getWorkInfoById(id).get()!!
    }

    @Test
    fun theWorkersFetchThePermissionsAndConsentsAndStoreThem() {
        fixture.server.account(fixture.address).apply {
            permissions["SI_SMART_INBOX"] = mapOf("status" to "VALID", "version" to "1.2")
            consents["BRAIN"] = true
            consents["TGP"] = false
        }
        SmartInboxPermissionsReloadWorker.Enqueuer(context).enqueue(account.id)
        TracoUpdateWorker.Enqueuer(context).enqueue(account.id)

        assertEquals(WorkInfo.State.SUCCEEDED, run("SmartInboxPermissionsUpdateWorker").state)
        assertEquals(WorkInfo.State.SUCCEEDED, run("TracoUpdateWorker").state)
        // The valid smart inbox permission turned the account's one-inbox flag on and the
        // onboarding wizard off.
        assertTrue(fixture.component.preferences.getAccount(account.id)!!.isOneInboxActive)
        assertFalse(fixture.component.smartInboxPermissionStore.shouldShowSmartInboxOnBoardingWizard(account.uuid))
        val consents = ConsentStatusProvider(context)
        // BRAIN was sent as true and is opted in; TGP was false and is not.
        assertTrue(consents.areAllFlagsOptedIn(account.uuid, TracoFlag.BRAIN))
        assertFalse(consents.areAllFlagsOptedIn(account.uuid, TracoFlag.TGP))
    }

    @Test
    fun aFailedConsentUpdateIsRetriedAndAFailedPermissionReloadIsNot() {
        // Closed before enqueuing, so both workers' requests fail.
        fixture.server.close()
        SmartInboxPermissionsReloadWorker.Enqueuer(context).enqueue(account.id)
        TracoUpdateWorker.Enqueuer(context).enqueue(account.id)

        assertEquals(WorkInfo.State.FAILED, run("SmartInboxPermissionsUpdateWorker").state)
        val traco = run("TracoUpdateWorker")
        assertEquals(WorkInfo.State.ENQUEUED, traco.state)
        // One attempt so far: the retry is scheduled but has not run.
        assertEquals(1, traco.runAttemptCount)
    }
}
