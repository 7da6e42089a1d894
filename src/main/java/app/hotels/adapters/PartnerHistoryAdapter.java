/*
 * RecyclerView adapter for a list of PartnerHistoryData entries. View type 1 is a header row, type
 * 2 a static card, and any other type uses the placeholder layout. The constructor takes a few
 * one-time readings: it creates the image cache directory, samples network availability and reads
 * the logged-in partner id. Binding loads each row's hotel image from that cache through Glide,
 * builds the location title, and shows the download container, subscription date and current badge
 * from stored preferences.
 */
package app.hotels.adapters;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.monitor.AppState;
import app.prefs.PreferenceStore;
import app.util.AppUtils2;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.hotels.PartnerHistoryData;
import com.cyrotia.audioguide.ui.activities.Tuning;
import com.cyrotia.audioguide.ui.activities.chat.ImageLoadListener;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPartnersHistoryActivity;
import crashlog.FileLogger;
import util.StringUtils;

import java.io.File;
import java.util.ArrayList;

public final class PartnerHistoryAdapter extends RecyclerView.Adapter {
    public long timestamp;
    public final HotelInfoPartnersHistoryActivity activity;
    /**
     * Raw list whose elements are PartnerHistoryData. Binding silently skips null entries.
     */
    public final ArrayList partners;
    public final Tuning tuning;
    public final Integer placeholderLayoutId;
    /**
     * Local folder for row images. A row's image is looked up here under the last path segment of
     * its remote path.
     */
    public final String imageCacheDir;
    /**
     * Partner id read once at construction. Rows with this id get the badge and never get the
     * small download container.
     */
    public final String currentId;
    /**
     * Sampled once in the constructor, so it does not follow later connectivity changes.
     */
    public final boolean connected;
    public final int mode;

    public PartnerHistoryAdapter(final HotelInfoPartnersHistoryActivity activity, final ArrayList partners, final Tuning tuning, final int mode) {
        this.activity = activity;
        this.partners = partners;
        this.placeholderLayoutId = R.layout.partners_history_list_placeholder;
        this.tuning = tuning;
        this.mode = mode;
        // Storage path, then the separator, then "RESTImageCache". For example, a storage path S
        // gives S/RESTImageCache.
        this.imageCacheDir = StringUtils.appendAndBuild(new StringBuilder().append(AppState.getStoragePath()), File.separator, "RESTImageCache");
        AppUtils2.ensureDirectory(this.imageCacheDir);
        this.connected = AppState.isNetworkAvailable();
        this.currentId = PreferenceStore.instance.getBackofficeLoginPartnerId();
    }

    @Override
    public int getItemCount() {
        return this.partners.size();
    }

    @Override
    public int getItemViewType(int position) {
        return ((PartnerHistoryData) this.partners.get(position)).getGuiViewType();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        final JournalViewHolder vh = (JournalViewHolder) viewHolder;
        try {
            // The item is read through vh.adapter, which is the adapter passed in
            // onCreateViewHolder, so it indexes this adapter's list.
            final PartnerHistoryData holderData = (PartnerHistoryData) vh.adapter.partners.get(position);
            if (holderData == null)
                return;
            // A header row only needs its text. None of the card setup below applies to it.
            if (holderData.getGuiViewType() == 1) {
                vh.headerText.setText(vh.adapter.activity.getResources().getString(R.string.hotels_partners_circles_header));
                return;
            }
            // image
            vh.imageView.setImageResource(0);
            vh.imageView.setImageDrawable(null);
            vh.imageView.setImageURI(null);
            // For a hotel image "a/b.jpg" the remote path ends in "/a/b.jpg", imageRemoteFile is
            // "b.jpg" and the local path is imageCacheDir/b.jpg. On Android, File.separator is
            // "/", so the split on "/" lines up.
            String imagePath = "https://media-host.example/pub" + File.separator + holderData.getHotelImage();
            String imageRemoteFile = imagePath.substring(imagePath.lastIndexOf("/") + 1);
            String imageLocalPath = vh.adapter.imageCacheDir + File.separator + imageRemoteFile;
            Uri uri = Uri.fromFile(new File(imageLocalPath));
            // Glide is asked for the local cached file. The listener is handed the holder plus the
            // remote path and file name, and the request is submitted without a target view.
            com.bumptech.glide.Glide.with(vh.adapter.activity).as(Drawable.class).load(uri).listener(new ImageLoadListener(vh, imagePath, imageRemoteFile)).submit();
            // config
            if (vh.cardSmall != null)
                vh.cardSmall.setTag(holderData.getId());
            if (vh.cardLarge != null)
                vh.cardLarge.setTag(holderData.getId());
            final String countryName = holderData.getCountryName();
            final String cityName = holderData.getCityName();
            // Title is "Country, City". With only a city it shows the city. With no city it shows
            // the country, or nothing.
            if (countryName != null && cityName != null) {
                String cityText = countryName + ", " + cityName;
                vh.titleText.setText(cityText);
            } else
                if (cityName != null)
                    vh.titleText.setText(cityName);
                else
                    vh.titleText.setText(countryName != null ? countryName : "");
            vh.subtitleText.setText(holderData.getTitle().trim());
            // remove download icons
            vh.container.setVisibility(View.GONE);
            if (vh.containerSmall != null)
                vh.containerSmall.setVisibility(View.GONE);
            // loaded
            if (holderData.isLoaded()) {
                vh.container.setVisibility(View.VISIBLE);
                vh.container.setTag(holderData.getId());
            } else
                // not hotel
                if (!holderData.getId().equals(PreferenceStore.instance.getHotelId())) {
                    String cityDownloadId = PreferenceStore.instance.getHotelCityId();
                    // not city
                    if (vh.containerSmall != null && (cityDownloadId == null || !cityDownloadId.equals(holderData.getId()))) {
                        // not current
                        final String currentId = vh.adapter.currentId;
                        if (currentId == null || !currentId.equals(holderData.getId())) {
                            vh.containerSmall.setVisibility(View.VISIBLE);
                            vh.containerSmall.setTag(holderData.getId());
                        }
                    }
                }
            // subscribed indication
            vh.dateText.setVisibility(View.GONE);
            if (PreferenceStore.instance.getEnPushOwners().contains(holderData.getId())) {
                vh.dateText.setVisibility(View.VISIBLE);
            }
            if (vh.cardBadge != null) {
                vh.cardBadge.setVisibility(View.GONE);
                // current
                final String currentId = vh.adapter.currentId;
                // The badge compares with the id field directly, while the checks above use
                // getId().
                if (currentId != null && currentId.equals(holderData.id)) {
                    vh.cardBadge.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            FileLogger.logErrorWithThrowable("BeaconActivity", "Exception!!!", ex);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // View type 1 inflates the header layout and type 2 the static layout. Every other type
        // inflates placeholderLayoutId through a plain LayoutInflater.
        if (viewType == 1) {
            view = androidx.recyclerview.widget.ViewHelpers.inflate(parent, R.layout.partners_history_list_header, parent, false);
        } else {
            if (viewType == 2) {
                view = androidx.recyclerview.widget.ViewHelpers.inflate(parent, R.layout.partners_history_list_static, parent, false);
            } else {
                final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(placeholderLayoutId, parent, false);
            }
        }
        return new JournalViewHolder(this, view, viewType, tuning);
    }

}
