/*
 * Fills one list row with a Resource and adapts the row to selection mode. The constructor looks
 * up the row's views once, injects its dependencies, and builds one click listener and one
 * ShareStatusIcon that every later bind reuses. Order matters here: injection and view lookup must
 * both finish before ShareStatusIcon is built, because it is handed shareExpirityDecider and the
 * shareStatus view. bind() then sets the row's layout, texts, icon or thumbnail, accessibility
 * text and selection visuals. onRecycle cancels the row's image load so the icon can be reused.
 */
package com.meltarix.portal.android.onlinestorage.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.meltarix.portal.android.lib.string.StringUtils;
import com.meltarix.portal.android.lib.util.DeviceUtils;
import com.meltarix.portal.android.onlinestorage.glide.ListGlideRequestBuilderProvider;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.module.R;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.file.FileSizeFormatter;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.Contract;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.DateFormatUtils;
import com.meltarix.portal.android.onlinestorage.shares.ShareExpirityDecider;
import com.meltarix.portal.android.onlinestorage.utils.ui.IconHelper;

import javax.inject.Inject;

public class ResourceViewHolder extends AbstractResourceViewHolder {

    /**
     * Start offset for the content guideline when the list is not in selection mode.
     */
    static Integer GUIDELINE_MARGIN_IN_NORMAL_MODE = 0;
    /**
     * Worked out once, when the class is loaded, by converting 72 dp with the application context,
     * so the application component must already exist before the first row holder is created.
     */
    static Integer GUIDELINE_MARGIN_IN_SELECTION_MODE = DeviceUtils.dpToPx(
            ComponentProvider.getApplicationComponent().getContext(), 72);

    /**
     * Filled by the inject call in the constructor, and read straight after it when
     * ShareStatusIcon is built.
     */
    @Inject
    public ShareExpirityDecider shareExpirityDecider;
    private ConstraintLayout contentContainer;
    private ImageView icon;
    private TextView name;
    private TextView info;
    private ImageView shareStatus;
    /**
     * One listener per holder, attached to the icon again on each bind; it reads position and item
     * at click time, so it stays correct after the holder is rebound to another resource.
     */
    private final View.OnClickListener onClickListener;
    private final ShareStatusIcon shareStatusIcon;
    private View selectedStateBackground;
    private View divider;
    private ImageView selectionCheckbox;
    private Guideline guidelineStart;

    public ResourceViewHolder(View itemView,
            ListGlideRequestBuilderProvider glideRequestBuilderProvider,
            OnItemClickListener onItemClickListener) {
        super(itemView, glideRequestBuilderProvider, onItemClickListener);
        // Must come before the ShareStatusIcon is built, which takes shareExpirityDecider as an
        // argument.
        ComponentProvider.getApplicationComponent().inject(this);
        // Fills shareStatus and the other view fields that bind() and ShareStatusIcon depend on.
        bindView(itemView);

        onClickListener = view -> {
            int position = getAdapterPosition();
            Resource explorerItem = getExplorerItem();
            // Clicks are dropped while the holder has no adapter position, for example during a
            // pending layout, or when no item is bound.
            if (position != RecyclerView.NO_POSITION && explorerItem != null) {
                onItemClickListener.onItemClicked(getAdapterPosition(), explorerItem, true);
            }
        };

        shareStatusIcon = new ShareStatusIcon(shareExpirityDecider, shareStatus);
    }

    private void bindView(View itemView) {
        contentContainer = itemView.findViewById(R.id.content_container);
        icon = itemView.findViewById(R.id.file_entry_icon);
        selectedStateBackground = itemView.findViewById(R.id.selected_cell_background);
        name = itemView.findViewById(R.id.file_entry_name);
        info = itemView.findViewById(R.id.file_entry_info);
        shareStatus = itemView.findViewById(R.id.file_share_status);
        selectionCheckbox = itemView.findViewById(R.id.selection_checkbox);
        divider = itemView.findViewById(R.id.divider);
        guidelineStart = itemView.findViewById(R.id.guide_normal_content_start);
    }

    @Override
    public void bind(Resource resource, boolean isSelectionCell, boolean isInSelectionMode) {
        super.bind(resource, isSelectionCell, isInSelectionMode);

        // The layout params are changed and then set again, so the new guideBegin takes effect;
        // content starts 0 px from the edge in normal mode and 72 dp in selection mode.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) guidelineStart.getLayoutParams();
        layoutParams.guideBegin = isInSelectionMode ? GUIDELINE_MARGIN_IN_SELECTION_MODE
                : GUIDELINE_MARGIN_IN_NORMAL_MODE;
        guidelineStart.setLayoutParams(layoutParams);

        Contract.SystemFolder systemFolder = resource.getSystemFolder();
        name.setText(resource.getName());
        shareStatusIcon.update(resource);
        // Set on every bind because row views are reused for different resources.
        info.setVisibility(View.VISIBLE);
        if (resource.isContainer()) {
            icon.setImageResource(IconHelper.getFolderIconRes(systemFolder));
            info.setText(getFolderInfo(resource.getCreationMillis()));
            // Passing 0 removes the file icon background, which a reused row may still carry from
            // a file it showed earlier.
            icon.setBackgroundResource(0);
        } else {
            setupThumbnail(resource);
            info.setText(getFileInfo(resource.getCreationMillis(), resource.getSize()));
            icon.setBackgroundResource(R.drawable.cloud_shape_icon_background);
        }
        // Runs after the branch above; for folders the text is built by
        // getContentDescriptionForFolder, for files it is the plain name.
        setContentDescription(resource);

        icon.setOnClickListener(onClickListener);

        // A selected row shows the highlight background and hides its divider; an unselected row
        // does the reverse. The checkbox image is picked by the same flag.
        selectedStateBackground.setVisibility(isSelectionCell ? View.VISIBLE : View.GONE);
        divider.setVisibility(isSelectionCell ? View.GONE : View.VISIBLE);
        selectionCheckbox.setImageResource(
                isSelectionCell ? R.drawable.cloud_ic_check_formular : R.drawable.cloud_ic_radio_button_unchecked);
    }

    /**
     * Puts the formatted size first and the formatted creation date second, joined by a spaced en
     * dash, e.g. "<size> – <date>".
     */
    private String getFileInfo(long creationTimeMillis, long size) {
        CharSequence formattedCreationTime = DateFormatUtils.formatDate(creationTimeMillis);
        return String.format("%s – %s", FileSizeFormatter.formatSize(size), formattedCreationTime);
    }

    /**
     * Folders show only the formatted creation date, with no size.
     */
    private String getFolderInfo(long creationTimeMillis) {
        CharSequence formattedCreationTime = DateFormatUtils.formatDate(creationTimeMillis);
        return String.format("%s", formattedCreationTime);
    }

    /**
     * The icon picked from name and MIME type serves as the Glide placeholder and error image;
     * when StringUtils.isEmpty reports no thumbnail URI, it is set directly and no load starts.
     */
    private void setupThumbnail(Resource resource) {
        int fileIconRes = IconHelper.getFileIconRes(resource.getName(), resource.getMimeType());
        if (!StringUtils.isEmpty(resource.getThumbnailUri())) {
            getGlideRequestBuilderProvider()
                    .provideGlideRequestBuilder(resource)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .placeholder(fileIconRes)
                    .error(fileIconRes)
                    .into(icon);
        } else {
            icon.setImageResource(fileIconRes);
        }
    }

    private void setContentDescription(Resource resource) {
        if (resource.isContainer()) {
            name.setContentDescription(getContentDescriptionForFolder(resource));
        } else {
            name.setContentDescription(resource.getName());
        }
    }

    /**
     * Clearing the icon through the request manager cancels any load still in flight, so a late
     * image from an earlier resource cannot show up in the reused row.
     */
    @Override
    public void onRecycle(ListGlideRequestBuilderProvider glideRequestBuilderProvider) {
        glideRequestBuilderProvider.getRequestManager()
                .clear(icon);
    }

    /**
     * The getters below return the views found in bindView, so code outside the holder can reach
     * them.
     */
    public ConstraintLayout getContentContainer() {
        return contentContainer;
    }

    public ImageView getIcon() {
        return icon;
    }

    public TextView getName() {
        return name;
    }

    public TextView getInfo() {
        return info;
    }
}
