/*
 * Debug drawer module that lets a tester flip feature flags, each stored as a boolean under one of
 * the companion keys in the app's preferences. It also keeps a numeric bucket value in its own
 * SharedPreferences file and has a button that copies the app's databases and preferences to the
 * Downloads folder. onCreateView must run first, because it binds every control and attaches the
 * listeners that write each change to storage. onOpened then reloads each control from storage
 * whenever the drawer opens. The Criteo switch can only be enabled while the mail list module
 * switch is on.
 */
package com.meltarix.portal.debug

import android.content.Context
import android.os.Environment
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.injection.ComponentProvider
import de.web.mobile.android.mail.R
import io.palaima.debugdrawer.base.DebugModuleAdapter
import java.io.File
import java.io.IOException
import org.apache.commons.io.FileUtils
import timber.log.Timber

class AppSettingsModule(private val preferences: Preferences) : DebugModuleAdapter() {

    /**
     * These lateinit views are set only in onCreateView, so calling onOpened before it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var trackingToastSwitch: CheckBox
    private lateinit var trackingStageSwitch: SwitchCompat
    private lateinit var iapEnabled: SwitchCompat
    private lateinit var mailListModuleEnabled: SwitchCompat
    private lateinit var criteoEnabled: SwitchCompat
    private lateinit var iapTrackFreeOverride: SwitchCompat
    private lateinit var disableStrictModeSwitch: CheckBox
    private lateinit var cocosBucketEditText: EditText
    private lateinit var smartFolderApiEnabled: SwitchCompat

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View {
        val content = inflater.inflate(R.layout.debug_module_content_aio, parent, false)
        trackingToastSwitch = content.findViewById(R.id.debug_tracking_toast_switch)
        trackingStageSwitch = content.findViewById(R.id.debug_tracking_toast_stage_switch)
        iapEnabled = content.findViewById(R.id.debug_iap_enabled_switch)
        mailListModuleEnabled = content.findViewById(R.id.debug_mail_list_module_switch)
        criteoEnabled = content.findViewById(R.id.debug_criteo_switch)
        disableStrictModeSwitch = content.findViewById(R.id.debug_disable_strict_mode_switch)
        cocosBucketEditText = content.findViewById(R.id.debug_cocos_bucket_setting)
        iapTrackFreeOverride = content.findViewById(R.id.debug_trackfree_override_switch)
        smartFolderApiEnabled = content.findViewById(R.id.debug_smart_folder_api_switch)

        trackingToastSwitch.setOnCheckedChangeListener { _, isChecked ->
            onDebugTrackingToggled(isChecked)
        }
        trackingStageSwitch.setOnCheckedChangeListener { _, isChecked ->
            onDebugTrackingStageToggled(isChecked)
        }
        iapEnabled.setOnCheckedChangeListener { _, isChecked ->
            onDebugIapToggled(isChecked)
        }
        // Unchecking the mail list module also unchecks, disables and stores false for Criteo;
        // checking it again only re-enables the Criteo switch and leaves it unchecked.
        mailListModuleEnabled.setOnCheckedChangeListener { _, isChecked ->
            // Criteo can only be used together with the mail list module
            if (!isChecked) {
                // Changing isChecked here also fires the Criteo listener when the box was checked,
                // which stores the same false value.
                criteoEnabled.isChecked = false
                onDebugCriteoToggled(false)
            }
            criteoEnabled.isEnabled = isChecked
            onDebugMailListModuleToggled(isChecked)
        }
        criteoEnabled.setOnCheckedChangeListener { _, isChecked ->
            onDebugCriteoToggled(isChecked)
        }
        disableStrictModeSwitch.setOnCheckedChangeListener { _, isChecked ->
            onDebugStrictModeSwitchToggled(isChecked)
        }
        iapTrackFreeOverride.setOnCheckedChangeListener { _, isChecked ->
            onIapTrackFreeOverrideSwitchToggled(isChecked)
        }
        smartFolderApiEnabled.setOnCheckedChangeListener { _, isChecked ->
            onDebugSmartFolderApiToggled(isChecked)
        }
        // The watcher is attached before the stored value is put into the field below, so that
        // setText also runs the watcher and saves the shown value back. With nothing stored, -1.0
        // is shown and then saved.
        cocosBucketEditText.addTextChangedListener(CocosBucketTextWatcher())

        val exportPrefsAndDbButton = content.findViewById<View>(R.id.export_all_db_prefs)
        exportPrefsAndDbButton.setOnClickListener { clickExport() }
        // This value lives in a separate private preferences file, not in the injected Preferences
        // used by the switches.
        val cocosBucketSharedPreferences = cocosBucketEditText.context.getSharedPreferences("CocosBucketPreferences", Context.MODE_PRIVATE)
        val cocosBucketFloatPref = cocosBucketSharedPreferences.getFloat("CocosBucket", -1f)
        cocosBucketEditText.setText(cocosBucketFloatPref.toString())

        return content
    }

    /**
     * Saves the bucket on every edit, so each keystroke that leaves a parseable number is written
     * at once.
     */
    private inner class CocosBucketTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable) {
            try {
                // The whole field is re-read on each change: typing "4", "42", "42.5" saves 4.0,
                // then 42.0, then 42.5.
                val cocosBucketFloatPref = cocosBucketEditText.text.toString().toFloat()
                // Only an upper bound is checked, so -3 and 100 are saved while 100.5 shows a
                // toast and nothing is written.
                if (cocosBucketFloatPref <= 100f) {
                    val cocosBucketSharedPreferences = cocosBucketEditText.context.getSharedPreferences("CocosBucketPreferences", Context.MODE_PRIVATE)
                    cocosBucketSharedPreferences.edit().putFloat("CocosBucket", cocosBucketFloatPref).apply()
                } else {
                    Toast.makeText(cocosBucketEditText.context.applicationContext, "Max number is 100.0", Toast.LENGTH_SHORT).show()
                }
            } catch (e: NumberFormatException) {
                Toast.makeText(cocosBucketEditText.context.applicationContext, "Not a valid float", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun clickExport() {
        try {
            // The parent of filesDir is the app's data directory, which holds the databases and
            // shared_prefs folders.
            val destDir = ComponentProvider.getApplicationComponent().application.filesDir.parent
            // Both copies below go into this one Downloads folder, so database files and
            // preference XML files end up side by side in it.
            val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "mail_dump")
            FileUtils.copyDirectory(File("$destDir/databases"), file)
            FileUtils.copyDirectory(File("$destDir/shared_prefs"), file)
        } catch (e: IOException) {
            // Only IOException is caught, and it is only logged at debug level, so the tester gets
            // no on-screen message when the copy fails.
            Timber.d(e, "Failed to copy stuff")
        }

    }

    private fun onDebugTrackingToggled(isOn: Boolean) {
        val preferences = preferences.preferences
        preferences
                .edit()
                .putBoolean(PREF_DEBUG_TRACKING_TOASTS, isOn)
                .apply()
    }

    private fun onDebugTrackingStageToggled(isOn: Boolean) {
        Timber.d("switch is working %s", isOn)
        val preferences = preferences.preferences
        preferences.edit().putBoolean(PREF_DEBUG_TRACKING_PRELIVE, isOn).apply()
    }

    private fun onDebugIapToggled(enabled: Boolean) {
        val preferences = preferences.preferences
        preferences
                .edit()
                .putBoolean(PREF_DEBUG_IAP_UPSELLING, enabled)
                .apply()
    }

    /**
     * Unlike the other handlers this one is public, and turning it off also stores false for
     * Criteo.
     */
    fun onDebugMailListModuleToggled(enabled: Boolean) {
        val preferences = preferences.preferences
        preferences
            .edit()
            .putBoolean(PREF_DEBUG_MAIL_LIST_MODULE, enabled)
            .apply()
        if (!enabled) onDebugCriteoToggled(false)
    }

    private fun onDebugCriteoToggled(enabled: Boolean){
        val preferences = preferences.preferences
        preferences
            .edit()
            .putBoolean(PREF_DEBUG_CRITEO, enabled)
            .apply()
    }

    private fun onDebugStrictModeSwitchToggled(isOn: Boolean) {
        preferences.preferences
                .edit()
                .putBoolean(PREF_DEBUG_STRICT_MODE_NO_DEATH, isOn)
                .apply()
    }

    private fun onIapTrackFreeOverrideSwitchToggled(isOn: Boolean) {
        preferences.preferences
                .edit()
                .putBoolean(PREF_DEBUG_IAP_TRACKFREE_OVERRIDE, isOn)
                .apply()
    }

    private fun onDebugSmartFolderApiToggled(enabled: Boolean) {
        val preferences = preferences.preferences
        preferences
                .edit()
                .putBoolean(PREF_DEBUG_SMART_FOLDER_API, enabled)
                .apply()
    }

    /**
     * Setting isChecked runs a listener only when the state changes, and that listener writes the
     * restored value back under the same key.
     */
    override fun onOpened() {
        trackingToastSwitch.isChecked = preferences.preferences.getBoolean(
                PREF_DEBUG_TRACKING_TOASTS, false)
        trackingStageSwitch.isChecked = preferences.preferences.getBoolean(
                PREF_DEBUG_TRACKING_PRELIVE, true)
        disableStrictModeSwitch.isChecked = preferences.preferences.getBoolean(
                PREF_DEBUG_STRICT_MODE_NO_DEATH, false)
        iapEnabled.isChecked = preferences.preferences.getBoolean(
                PREF_DEBUG_IAP_UPSELLING, false)

        // The mail list module is restored before Criteo, so if its state changes, its listener
        // runs first and updates whether the Criteo switch is enabled.
        mailListModuleEnabled.isChecked = isNewMailListEnabled()

        iapTrackFreeOverride.isChecked = preferences.preferences.getBoolean(
                PREF_DEBUG_IAP_TRACKFREE_OVERRIDE, false)
        criteoEnabled.isChecked = preferences.preferences.getBoolean(
                PREF_DEBUG_CRITEO, false)
        smartFolderApiEnabled.isChecked = preferences.preferences.getBoolean(
                PREF_DEBUG_SMART_FOLDER_API, false)
    }

    /**
     * Reads the stored flag directly from preferences, so it works even before the view exists.
     */
    fun isNewMailListEnabled(): Boolean =
        preferences.preferences.getBoolean(PREF_DEBUG_MAIL_LIST_MODULE, false)

    /**
     * Keys for the boolean flags in the injected preferences.
     */
    companion object {
        const val PREF_DEBUG_TRACKING_TOASTS = "debug_tracking_toasts"
        const val PREF_DEBUG_TRACKING_PRELIVE = "debug_tracking_stage_prelive"
        const val PREF_DEBUG_IAP_UPSELLING = "debug_iap_enabled"
        const val PREF_DEBUG_IAP_TRACKFREE_OVERRIDE = "debug_iap_trackfree_override"
        const val PREF_DEBUG_MAIL_LIST_MODULE = "debug_mail_list_module_enabled"
        const val PREF_DEBUG_CRITEO = "debug_criteo_enabled"
        const val PREF_DEBUG_STRICT_MODE_NO_DEATH = "debug_strict_mode_no_death"

        const val PREF_DEBUG_SMART_FOLDER_API = "debug_smart_folder_api_enabled"
    }
}
