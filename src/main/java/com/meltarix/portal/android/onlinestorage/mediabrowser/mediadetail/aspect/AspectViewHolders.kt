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

/** A row of the photo details, added to [parent]: a label and a value; hidden until it has a value. */
abstract class AspectViewHolder(inflater: LayoutInflater, parent: LinearLayout, @StringRes label: Int, onClickListener: View.OnClickListener? = null) {
    protected val view: View = inflater.inflate(R.layout.cloud_media_detail_aspect, parent, false).also { parent.addView(it) }
    private val text: TextView = view.findViewById(R.id.aspect_text)

    init {
        view.findViewById<TextView>(R.id.aspect_title).setText(label)
        view.visibility = View.GONE
        onClickListener?.let { view.setOnClickListener(it) }
    }

    protected fun show(value: CharSequence) {
        text.text = value
        view.visibility = View.VISIBLE
    }
}

class DateAspectViewHolder(inflater: LayoutInflater, parent: LinearLayout) : AspectViewHolder(inflater, parent, R.string.cloud_media_detail_date) {
    fun update(timestamp: Long?) = show(
        timestamp?.let { "${DateFormat.getMediumDateFormat(view.context).format(Date(it))} ${DateFormat.getTimeFormat(view.context).format(Date(it))}" }
            ?: view.context.getString(R.string.cloud_media_detail_unknown),
    )
}

class DeviceInfoAspectViewHolder(inflater: LayoutInflater, parent: LinearLayout) : AspectViewHolder(inflater, parent, R.string.cloud_media_detail_device) {
    fun update(deviceInfo: DeviceInfo) = show(deviceInfo.name)
}

/** The file's name and size; a tap renames it. */
class FileInfoAspectViewHolder(inflater: LayoutInflater, parent: LinearLayout, onClickListener: View.OnClickListener) :
    AspectViewHolder(inflater, parent, R.string.cloud_media_detail_file, onClickListener) {
    fun update(resource: Resource) = show("${resource.name} · ${FileSizeFormatter.formatSize(resource.size)}")
}

/** The folder that holds the file; a tap moves it. */
class FolderAspectViewHolder(inflater: LayoutInflater, parent: LinearLayout, onClickListener: View.OnClickListener) :
    AspectViewHolder(inflater, parent, R.string.cloud_media_detail_folder, onClickListener) {
    fun update(folder: Resource) =
        show(if (folder.systemFolder == Contract.SystemFolder.ROOT) view.context.getString(R.string.cloud_drawer_all_data) else folder.name ?: "")
}

/** Whether the file is shared by link and until when; a tap opens the link's settings. */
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

/** Where the photo was taken; a tap shows the place in a maps app, when one is there. */
class LocationAspectViewHolder(inflater: LayoutInflater, parent: LinearLayout) : AspectViewHolder(inflater, parent, R.string.cloud_media_detail_location) {
    fun update(locationData: LocationData) = show(String.format(Locale.US, "%.5f, %.5f", locationData.latitude, locationData.longitude))

    fun setOnClickListener(onClickListener: View.OnClickListener, clickable: Boolean) {
        view.setOnClickListener(onClickListener)
        view.isClickable = clickable
    }
}
