/*
 * Builds the rows of the media detail screen. Each holder inflates one titled row, appends it to
 * the given LinearLayout when constructed and keeps it hidden until its update formats a value and
 * calls show. Rows therefore appear in the order their holders are created, and a row whose data
 * never arrives, such as location, takes no space.
 */
package com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail.aspect

import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail.DeviceInfo
import com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail.LocationData
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.file.FileSizeFormatter
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.Contract
import com.meltarix.portal.android.onlinestorage.shares.ShareExpirityDecider
import com.meltarix.portal.android.onlinestorage.shares.ShareLabelsProvider
import java.util.Date
import java.util.Locale

abstract class AspectViewHolder(inflater: LayoutInflater, parent: LinearLayout, @StringRes label: Int, onClickListener: View.OnClickListener? = null) {
    /**
     * Inflated with attachToRoot false and then added explicitly, so the row gets layout params
     * from the parent and view holds the row itself rather than the parent.
     */
    protected val view: View = inflater.inflate(R.layout.cloud_media_detail_aspect, parent, false).also { parent.addView(it) }
    private val text: TextView = view.findViewById(R.id.aspect_text)

    init {
        view.findViewById<TextView>(R.id.aspect_title).setText(label)
        view.visibility = View.GONE
        onClickListener?.let { view.setOnClickListener(it) }
    }

    /**
     * Every update ends here and nothing hides the row again, so a row stays visible with its last
     * text.
     */
    protected fun show(value: CharSequence) {
        text.text = value
        view.visibility = View.VISIBLE
    }
}

class DateAspectViewHolder(inflater: LayoutInflater, parent: LinearLayout) : AspectViewHolder(inflater, parent, R.string.cloud_media_detail_date) {
    /**
     * Uses the device's medium date format and its time format, which follows the user's 12 or 24
     * hour setting; a null timestamp shows the unknown label.
     */
    fun update(timestamp: Long?) = show(
        timestamp?.let { "${DateFormat.getMediumDateFormat(view.context).format(Date(it))} ${DateFormat.getTimeFormat(view.context).format(Date(it))}" }
            ?: view.context.getString(R.string.cloud_media_detail_unknown),
    )
}

class DeviceInfoAspectViewHolder(inflater: LayoutInflater, parent: LinearLayout) : AspectViewHolder(inflater, parent, R.string.cloud_media_detail_device) {
    fun update(deviceInfo: DeviceInfo) = show(deviceInfo.name)
}

class FileInfoAspectViewHolder(inflater: LayoutInflater, parent: LinearLayout, onClickListener: View.OnClickListener) :
    AspectViewHolder(inflater, parent, R.string.cloud_media_detail_file, onClickListener) {
    /**
     * The size shows one decimal; for example, 1536 bytes gives "name · 1.5 KB".
     */
    fun update(resource: Resource) = show("${resource.name} · ${FileSizeFormatter.formatSize(resource.size)}")
}

class FolderAspectViewHolder(inflater: LayoutInflater, parent: LinearLayout, onClickListener: View.OnClickListener) :
    AspectViewHolder(inflater, parent, R.string.cloud_media_detail_folder, onClickListener) {
    fun update(folder: Resource) =
        show(if (folder.systemFolder == Contract.SystemFolder.ROOT) view.context.getString(R.string.cloud_drawer_all_data) else folder.name ?: "")
}

class ShareInfoAspectViewHolder(
    inflater: LayoutInflater,
    parent: LinearLayout,
    onClickListener: View.OnClickListener,
    private val shareExpirityDecider: ShareExpirityDecider,
    private val shareLabelsProvider: ShareLabelsProvider,
) : AspectViewHolder(inflater, parent, R.string.cloud_media_detail_share, onClickListener) {
    fun update(resource: Resource) {
        val context = view.context
        show(
            when {
                !resource.isShared -> context.getString(R.string.cloud_media_detail_not_shared)
                shareExpirityDecider.isExpired(resource) -> context.getString(R.string.cloud_share_expired)
                else -> listOfNotNull(
                    context.getString(R.string.cloud_shared),
                    resource.shareExpirationMillis?.let { context.getString(R.string.cloud_sharing_share_expiration_text, shareLabelsProvider.getShareExpirationDateText(it)) },
                ).joinToString(" · ")
            },
        )
    }
}

class LocationAspectViewHolder(inflater: LayoutInflater, parent: LinearLayout) : AspectViewHolder(inflater, parent, R.string.cloud_media_detail_location) {
    /**
     * Locale.US keeps a dot as the decimal separator on every device; five decimals round
     * 48.137154 to 48.13715.
     */
    fun update(locationData: LocationData) = show(String.format(Locale.US, "%.5f, %.5f", locationData.latitude, locationData.longitude))

    fun setOnClickListener(onClickListener: View.OnClickListener, clickable: Boolean) {
        // setOnClickListener makes the view clickable, so the flag is applied afterwards; false
        // keeps the listener but stops clicks.
        view.setOnClickListener(onClickListener)
        view.isClickable = clickable
    }
}
