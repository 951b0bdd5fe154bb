/*
 * Shows the download list as rows of integer content ids mirrored from DownloadQueue, and renders
 * each row from the VideoContainer stored for that id. Each getView call looks the container up
 * again through getContainer, so a row always shows the stored state at bind time rather than a
 * cached copy. Tablets configure the row directly inside getView; phones delegate to
 * updateConvertView and then updateStatus, both of which callers can also invoke on their own to
 * refresh a single row. Every user action (delete, download now, play, retry, row or poster click)
 * is passed to the OnDownloadItemClickListener as a content id. New queue entries appear only
 * after setDataArray is called again, and expired content is dropped by calling
 * checkForExpiration.
 */
package it.mediaset.premiumplay.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.ContentInfo;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.model.VideoContainer;
import it.mediaset.premiumplay.data.model.VideoData;
import it.mediaset.premiumplay.dialog.CustomAlertDialog;
import it.mediaset.premiumplay.discretix.controller.DownloadController;
import it.mediaset.premiumplay.download.DownloadManager;
import it.mediaset.premiumplay.download.DownloadQueue;
import it.mediaset.premiumplay.download.DownloadState;
import it.mediaset.premiumplay.listener.OnDownloadItemClickListener;
import it.mediaset.premiumplay.utils.CalendarHelper;
import it.mediaset.premiumplay.utils.NetworkUtil;
import it.mediaset.premiumplay.utils.Utils;
import it.mediaset.premiumplay.widget.LoadFadeImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Adapter items are content ids, not model objects; a row's data comes from resolving its id to a
 * stored container each time it is bound.
 */
public class DownloadListAdapter extends ArrayAdapter<Integer> {

    /**
     * Must be an Activity: getView casts it to get a LayoutInflater, and the phone delete handler
     * casts it to show the confirmation dialog.
     */
    private Context context;
    /**
     * Read once from a resource boolean in the constructor; it picks between the tablet and phone
     * rendering paths and between the two sets of status strings.
     */
    private boolean isTablet = false;
    /**
     * Receives every row action as a content id; it is called from click handlers, so it must stay
     * valid while the list is on screen.
     */
    private OnDownloadItemClickListener listener;

    public DownloadListAdapter(Context context, OnDownloadItemClickListener listener) {
        // The adapter starts with an empty list of its own; setDataArray fills it through add().
        super(context, R.layout.download_list_item, new ArrayList<Integer>());
        this.context = context;
        this.listener = listener;
        isTablet = context.getResources().getBoolean(R.bool.isTablet);
        // Seeds the adapter with the ids already in the download queue.
        setDataArray();
    }

    /**
     * Appends queue ids that are not yet in the adapter and never removes any, so ids that have
     * left the queue stay until removed some other way; for example adapter [5, 7] with queue [7,
     * 9] becomes [5, 7, 9].
     */
    public void setDataArray() {
        // Snapshot of the current items used only for the membership test; List.contains is
        // linear, so the merge costs existing count times queue size.
        List<Integer> items = new ArrayList<>();
        for(int i = 0; i < getCount(); i++) {
            items.add(getItem(i));
        }

        for(Integer contentId: DownloadQueue.getInstance().getItemIds()) {
            if(!items.contains(contentId)) {
                // ArrayAdapter.add notifies observers by default, so every id added here triggers
                // a list refresh.
                add(contentId);
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Only delegates to ArrayAdapter; no extra work is done on refresh.
        super.notifyDataSetChanged();
    }

    /**
     * Method that is called to check if an item has expired.
     * The first expired item found is removed from the downloads.
     */
    public void checkForExpiration(){
        // The scan runs 500 ms later on the main looper, so getCount and getItem are read on the
        // UI thread even when this method is called from elsewhere.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < getCount(); i++) {
                    // Stored containers are keyed by the decimal string of the content id, the
                    // same key getContainer uses.
                    String contentId = String.valueOf(getItem(i));
                    VideoContainer container = Utils.getStoredContainer(contentId);
                    if (container.isExpired()) {
                        // Removal is done by DownloadManager; this method does not touch the
                        // adapter's own list.
                        DownloadManager.getInstance().removeDownload(getItem(i));
                        // Only the first expired id is handled per call; if ids 3 and 8 are both
                        // expired, only 3 is removed and another call is needed for 8.
                        break;
                    }
                }
            }
        }, 500);
    }


    /**
     * Binds one row: reuses or inflates the view, clears values a recycled view may still hold,
     * then fills it from the container of this position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            // Inflated with attachToRoot false because the ListView attaches the returned row
            // itself.
            convertView = inflater.inflate(R.layout.download_list_item, parent, false);
        }

        ViewHolder holder = getViewHolder(convertView);
        // Each view is null-checked because findViewById returns null when the inflated layout
        // lacks that id; clearing the texts and progress stops a recycled row from showing another
        // download's size, status, title or expiry.
        if (holder.movie_size != null) {
            holder.movie_size.setText("");
        }
        if (holder.download_info != null) {
            holder.download_info.setText("");
        }
        if (holder.download_title != null) {
            holder.download_title.setText("");
        }
        if (holder.download_expire_info != null) {
            holder.download_expire_info.setText("");
        }
        if (holder.download_progressbar != null) {
            holder.download_progressbar.setProgress(0);
        }
        if (holder.download_item_row != null) {
            // Replaces any earlier row click listener with a no-op, so a recycled view does not
            // keep a handler that captured a different content id; the tablet branch below
            // installs the real one.
            holder.download_item_row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }

        final VideoContainer container = getContainer(position);
        final VideoData videoData = container.getVideoData();
        // Without VideoData or a content id there is nothing to pass to the listener, so delete is
        // unhooked and the play button is hidden, disabled and unhooked.
        if(videoData == null || videoData.getContentId() == null) {
            Log.e("DOWNLOAD", String.format("DownloadListAdapter.getView():\nvideoData=%s", videoData));
            if (holder.download_delete_button != null) {
                holder.download_delete_button.setOnClickListener(null);
            }
            if (holder.download_play_button != null) {
                holder.download_play_button.setVisibility(View.INVISIBLE);
                holder.download_play_button.setEnabled(false);
                holder.download_play_button.setOnClickListener(null);
            }
        } else {
            if (holder.download_delete_button != null) {
                // On this path delete goes straight to the listener without a confirmation; the
                // phone path replaces this handler in updateStatus.
                holder.download_delete_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onDeletePressed(videoData.getContentId());
                    }
                });
            }

            // The play button starts hidden and disabled; the state switch below shows it only for
            // states that have an action, so states it does not list keep it hidden.
            if (holder.download_play_button != null) {
                holder.download_play_button.setVisibility(View.INVISIBLE);
                holder.download_play_button.setEnabled(false);
            }

            // Both calls only change the font when the view is a Button, so on the ImageView-based
            // tablet buttons they have no effect.
            setRobotoFontToButton(holder.download_delete_button);
            setRobotoFontToButton(holder.download_play_button);

            // Tablet path: the whole row opens the item, and the progress bar color, play button
            // and status text are set here from the container state.
            if (isTablet) {
                holder.download_item_row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        listener.onItemRowClicked(videoData.getContentId());
                    }
                });

                // Backgrounds alternate by position: positions 0, 2, 4 get the odd background and
                // 1, 3, 5 the even one.
                holder.download_list_item_row.setBackgroundResource(position % 2 == 0 ? R.drawable.infinity_list_clean_odd_bkg : R.drawable.infinity_list_clean_even_bkg);

                // The title comes from the first ContentInfo entry; get(0) throws if that list is
                // empty.
                holder.download_title.setText(videoData.getAggregatedContentDetails().getContentInfoList().get(0).getAdditionalData().getContentUniqueTitle());

                if (DownloadState.COMPLETED.equals(container.getState())) {
                    // A completed download always shows a full bar whatever percentage is stored.
                    holder.download_progressbar.setProgress(100);
                } else {
                    holder.download_progressbar.setProgress(container.getDownloadPercentage());
                }

                // An expired item gets a grey bar and no action button, whatever its download
                // state.
                if (container.isExpired()){
                    ((ImageView) holder.download_play_button).setVisibility(View.INVISIBLE);
                    ((ImageView) holder.download_play_button).setEnabled(false);
                    holder.download_progressbar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_grey));
                } else {
                    switch (container.getState()) {
                        case DOWNLOADING:
                            holder.download_progressbar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_blue));
                            ((ImageView) holder.download_play_button).setVisibility(View.INVISIBLE);
                            ((ImageView) holder.download_play_button).setEnabled(false);
                            break;

                        // Queued or prepared items show the download-now image only while a
                        // connection exists, and it is enabled only when the DownloadController
                        // status is neither STOPPED nor STOPPED_BY_USER; otherwise it is hidden
                        // again.
                        case PREPARED:
                        case IN_QUEUE:
                            holder.download_progressbar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_grey));
                            if (!InfinityApplication.getInstance().getCurrentConnectionType().equals(NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_NOT_CONNECTED)) {
                                ((ImageView) holder.download_play_button).setImageResource(R.drawable.btn_download_now_tablet);
                                ((ImageView) holder.download_play_button).setVisibility(View.VISIBLE);
                                if (!DownloadController.getDCStatus().equals(DownloadController.STATUS.STOPPED) &&
                                        !DownloadController.getDCStatus().equals(DownloadController.STATUS.STOPPED_BY_USER)) {
                                    ((ImageView) holder.download_play_button).setEnabled(true);
                                } else {
                                    ((ImageView) holder.download_play_button).setVisibility(View.INVISIBLE);
                                    ((ImageView) holder.download_play_button).setEnabled(false);
                                }
                                ((ImageView) holder.download_play_button).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        listener.onDownloadNowPressed(videoData.getContentId());
                                    }
                                });
                            } else {
                                ((ImageView) holder.download_play_button).setVisibility(View.INVISIBLE);
                                ((ImageView) holder.download_play_button).setEnabled(false);
                            }
                            break;

                        case PAUSED:
                            holder.download_progressbar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_grey));
                            // Same rules as the queued case, but when there is no connection
                            // nothing is changed here, so the button keeps the hidden default set
                            // before the tablet branch.
                            if (!InfinityApplication.getInstance().getCurrentConnectionType().equals(NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_NOT_CONNECTED)) {
                                ((ImageView)holder.download_play_button).setImageResource(R.drawable.btn_download_now_tablet);
                                ((ImageView) holder.download_play_button).setVisibility(View.VISIBLE);
                                if (!DownloadController.getDCStatus().equals(DownloadController.STATUS.STOPPED) &&
                                        !DownloadController.getDCStatus().equals(DownloadController.STATUS.STOPPED_BY_USER) ) {
                                    ((ImageView)holder.download_play_button).setEnabled(true);
                                }else {
                                    ((ImageView)holder.download_play_button).setVisibility(View.INVISIBLE);
                                    ((ImageView)holder.download_play_button).setEnabled(false);
                                }
                                ((ImageView)holder.download_play_button).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        listener.onDownloadNowPressed(videoData.getContentId());
                                    }
                                });
                            }
                            break;

                        case ERROR:
                            // Failed downloads get a red bar and offer the same download-now
                            // action as queued ones, under the same connection and controller
                            // checks.
                            holder.download_progressbar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_red));
                            // Show the play button on the selected item on the list
                            if (!InfinityApplication.getInstance().getCurrentConnectionType().equals(NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_NOT_CONNECTED)) {
                                ((ImageView) holder.download_play_button).setImageResource(R.drawable.btn_download_now_tablet);
                                ((ImageView) holder.download_play_button).setVisibility(View.VISIBLE);
                                if (!DownloadController.getDCStatus().equals(DownloadController.STATUS.STOPPED) &&
                                        !DownloadController.getDCStatus().equals(DownloadController.STATUS.STOPPED_BY_USER)) {
                                    ((ImageView) holder.download_play_button).setEnabled(true);
                                } else {
                                    ((ImageView) holder.download_play_button).setVisibility(View.INVISIBLE);
                                    ((ImageView) holder.download_play_button).setEnabled(false);
                                }
                                ((ImageView) holder.download_play_button).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        listener.onDownloadNowPressed(videoData.getContentId());
                                    }
                                });
                            } else {
                                ((ImageView) holder.download_play_button).setVisibility(View.INVISIBLE);
                                ((ImageView) holder.download_play_button).setEnabled(false);
                            }
                            break;
                        case COMPLETED:
                            // Completed items get a green bar and an expiry line, which is filled
                            // only when a license end time exists and the license has been
                            // downloaded.
                            holder.download_progressbar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_green));
                            holder.download_expire_info.setVisibility(View.VISIBLE);
                            holder.download_expire_info.setText("");

                            if (container.getLicenseEndTime() != null) {
                                if (container.isLicenseDownloaded()) {
                                    setExpirationTime(holder.download_expire_info, container);
                                }
                            }
                            // Play needs both the full download and the license; a completed item
                            // with the license but a stored percentage of, say, 98 falls to the
                            // last branch and shows no button.
                            if ((container.getDownloadPercentage() == 100) && (container.isLicenseDownloaded())) {
                                ((ImageView) holder.download_play_button).setImageResource(R.drawable.btn_watch_local_serie_tablet);
                                ((ImageView) holder.download_play_button).setVisibility(View.VISIBLE);
                                ((ImageView) holder.download_play_button).setEnabled(true);
                                ((ImageView) holder.download_play_button).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        listener.onPlayPressed(videoData.getContentId());
                                    }
                                });
                            } else if (!container.isLicenseDownloaded()) {
                                ((ImageView) holder.download_play_button).setImageResource(R.drawable.infinity_btn_retry_1_h2);
                                ((ImageView) holder.download_play_button).setVisibility(View.VISIBLE);
                                ((ImageView) holder.download_play_button).setEnabled(true);
                                ((ImageView) holder.download_play_button).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        listener.onRetryPressed(videoData.getContentId());
                                    }
                                });
                            } else {
                                ((ImageView) holder.download_play_button).setVisibility(View.INVISIBLE);
                                ((ImageView) holder.download_play_button).setEnabled(false);
                            }
                            break;
                    }
                }
                String statusMessage = "";
                // Set the status message to EXPIRED when the download has expired, otherwise the download status
                if (container.isExpired()) {
                    statusMessage = context.getString(R.string.download_status_expired);
                    holder.download_play_button.setVisibility(View.INVISIBLE);
                    holder.download_play_button.setEnabled(false);
                } else {
                    statusMessage = getStatusMessage(container.getState(), container.getDownloadPercentage());
                }
                holder.download_info.setText(statusMessage);
            } else {
                holder.download_item_row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                updateConvertView(position, holder, true);
                updateStatus(position, holder);
            }
        }
        return convertView;
    }



    /**
     * A null item is looked up as id 0; the stored key is the decimal string, so id 1234 is looked
     * up as "1234".
     */
    private VideoContainer getContainer(int position) {
        Integer contentId = getItem(position);
        if (null == contentId) {
            contentId = 0;
        }
        return Utils.getStoredContainer(String.valueOf(contentId));
    }

    /**
     * Method called to retrieve the list items holder.
     * If downloadListItem has no holder yet, the holder is created
     */
    private ViewHolder getViewHolder(View downloadListItem) {
        // The holder is cached in the view's tag, so findViewById runs only the first time a given
        // view is bound.
        ViewHolder holder = (ViewHolder) downloadListItem.getTag();

        if (null == holder) {
            holder = new ViewHolder();
            holder.download_item_row = (ViewGroup) downloadListItem.findViewById(R.id.download_item_row);
            holder.download_delete_button = downloadListItem.findViewById(R.id.download_delete_button);

            holder.download_play_button = downloadListItem.findViewById(R.id.download_play_button);
            holder.download_list_item_row = downloadListItem.findViewById(R.id.download_list_item_row);
            holder.download_progressbar = (ProgressBar) downloadListItem.findViewById(R.id.download_progressbar);
            holder.download_title = (TextView) downloadListItem.findViewById(R.id.download_title);
            holder.download_expire_info = (TextView) downloadListItem.findViewById(R.id.download_expire_info);
            holder.download_info = (TextView) downloadListItem.findViewById(R.id.download_info);

            holder.movie_size = (TextView) downloadListItem.findViewById(R.id.movie_size);
            holder.movie_detail_poster = (LoadFadeImageView) downloadListItem.findViewById(R.id.movie_detail_poster);

            // Storing the holder in the tag is what lets later binds of this recycled view skip
            // the lookups above.
            downloadListItem.setTag(holder);
        }

        return holder;
    }

    /**
     * Refreshes the status text, downloaded size and delete handler of one row; the caller must
     * pass the holder of the row that shows this position, since the container is resolved from
     * the position, not from the holder.
     */
    public void updateStatus(final int position, ViewHolder holder) {

        VideoContainer container = getContainer(position);

        // Logs and changes nothing if the holder, container or its VideoData is missing.
        if(holder != null && container != null && container.getVideoData() != null) {
            // Set the status message to EXPIRED when the download has expired, otherwise the download status
            String statusMessage = "";
            if (container.isExpired()) {
                statusMessage = context.getString(R.string.download_status_expired);
                holder.download_play_button.setVisibility(View.INVISIBLE);
                holder.download_play_button.setEnabled(false);
            } else {
                statusMessage = getStatusMessage(container.getState(), container.getDownloadPercentage());
            }

            holder.download_info.setText(statusMessage);

            Number movieSize = container.getSizeOfDownloadedContent();
            if (movieSize != null){
                // The size is printed with two decimals and an MB label as given, with no unit
                // conversion; 512.3456 becomes "(512.35 MB)", and String.format uses the default
                // locale, so an Italian locale prints "(512,35 MB)".
                String sizetext = String.format("(%.2f MB)", movieSize.floatValue());
                holder.movie_size.setText(sizetext);
            }

             /*
              * The download/play button doesn't need to be updated here
              */
            final Integer contentId = container.getVideoData().getContentId();
            if (contentId == null){
                Log.e("DOWNLOAD", "DownloadListAdapter.updateStatus(): contentId is null");
            } else {
                // This replaces the delete listener set earlier in getView, so on phones delete
                // goes through the confirmation dialog below.
                holder.download_delete_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(isTablet)
                            listener.onDeletePressed(contentId);
                        else {
                            // The dialog message is read from the server properties under the
                            // delete-content key, and onDeletePressed runs only from the positive
                            // button; cancelling does nothing.
                            CustomAlertDialog.makeDialog((Activity) context,
                                    null,
                                    ServerDataManager.getInstance().getDataModel().getPropertiesList().get("smart.message.info.download.popup.deleteContent"),
                                    true,
                                    true,
                                    true,
                                    "Conferma",
                                    "Annulla",
                                    Gravity.CENTER,
                                    false,
                                    false,
                                    new CustomAlertDialog.CustomAlertDialogListener() {
                                        @Override
                                        public void onPositiveButtonPressed() {
                                            listener.onDeletePressed(contentId);
                                        }
                                    }).show();
                        }
                    }
                });
            }
        } else {
            Log.e("DOWNLOAD", String.format("DownloadListAdapter.updateStatus():\nholder=%s\ncontainer=%s", holder, container));
        }
    }

    /**
     * Prepares the DownloadListItem
     */
    public void updateConvertView(final int position, ViewHolder holder, boolean loadBitmap) {
        VideoContainer container = getContainer(position);
        // Logs and leaves the row untouched if the holder, container or VideoData is missing.
        if(holder == null || container == null || container.getVideoData() == null) {
            Log.e("DOWNLOAD", String.format("DownloadListAdapter.updateConvertView():\nposition=%d\ncontainer=%s", position, container));
        } else {
            holder.download_list_item_row.setBackgroundResource(position % 2 == 0 ? R.drawable.infinity_list_clean_odd_bkg : R.drawable.infinity_list_clean_even_bkg);

            setRobotoFontToButton(holder.download_play_button);
            final VideoData videoData = container.getVideoData();

            if(videoData.getContentId() == null) {
                Log.e("DOWNLOAD", "DownloadListAdapter.updateStatus(): contentId is null");
            } else {
                boolean loadImage = false;

                // Load image only if url image is not equals to the one currently stored.
                // it means that the image stored on the view is obsolete and needs an update
                if( loadBitmap && (holder.movie_detail_poster.getTag() == null ||
                        !((String) holder.movie_detail_poster.getTag()).equalsIgnoreCase(videoData.getUrlPictures())) ) {
                    loadImage = true;
                }
                if (loadImage) {
                    holder.movie_detail_poster.setDefaultImageResource(R.drawable.infinity_placeholder_poster);
                    // The image is fetched through ServerDataManager after the placeholder is set,
                    // so the placeholder shows until that request delivers the image.
                    ServerDataManager.getInstance().getImage(holder.movie_detail_poster, videoData.getUrlPictures(), Constants.PARAMS_IMAGE_SERVICE.VERTICAL_VH, videoData);
                    // The poster click listener is replaced only together with the image, so it
                    // keeps the VideoData captured at the last load; it opens the item except for
                    // an episode on a tablet while offline.
                    holder.movie_detail_poster.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            boolean isNetworkAvailable = InfinityApplication.getInstance().isConnected();
                            if (! (isTablet && videoData.getContentType().equalsIgnoreCase("EPISODE") && !isNetworkAvailable) ) {
                                listener.onItemRowClicked(videoData.getContentId());
                            }
                        }
                    });
                    // Recording the URL only after the request is issued makes the next bind with
                    // the same URL skip the reload.
                    holder.movie_detail_poster.setTag(videoData.getUrlPictures());
                }

                if (videoData != null) {
                    holder.download_title.setText(videoData.getAggregatedContentDetails().getContentInfoList().get(0).getAdditionalData().getContentUniqueTitle());
                }

                // Expired items lose the action button regardless of state; a null state leaves
                // the button unchanged.
                if (container.isExpired()) {
                    holder.download_play_button.setVisibility(View.INVISIBLE);
                    holder.download_play_button.setEnabled(false);
                } else if (container.getState() != null) {
                    // Download actions need both a connection reported by DownloadManager and user
                    // permission from ServerDataManager; the result is computed once for the
                    // switch below.
                    boolean isDownloadAvailable = DownloadManager.getInstance().isConnected() && ServerDataManager.getInstance().isDownloadAllowedForUser();
                    switch (container.getState()) {
                        case DOWNLOADING:
                            // Only the visibility is changed while downloading; the enabled flag
                            // keeps its previous value.
                            holder.download_play_button.setVisibility(View.INVISIBLE);
                            break;
                        case PREPARED:
                        case IN_QUEUE:
                            // The button text, icon and padding are all reset because a recycled
                            // button may still carry the watch arrow and right padding set in the
                            // COMPLETED case.
                            if (isDownloadAvailable) {
                                ((Button) holder.download_play_button).setText("SCARICA ORA");
                                ( (Button) (holder.download_play_button) ).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                ((Button) holder.download_play_button).setPadding(0, 0, 0, 0);
                                ((Button) holder.download_play_button).setVisibility(View.VISIBLE);
                                ((Button) holder.download_play_button).setEnabled(true);
                                ((Button) holder.download_play_button).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        listener.onDownloadNowPressed(videoData.getContentId());
                                    }
                                });
                            } else {
                                ((Button) holder.download_play_button).setVisibility(View.INVISIBLE);
                                ((Button) holder.download_play_button).setEnabled(false);
                            }
                            break;
                        case PAUSED:
                            // Paused and failed items show no action on phones, whether or not a
                            // download is available.
                            if (isDownloadAvailable) {
                                ((Button) holder.download_play_button).setVisibility(View.INVISIBLE);
                                ((Button) holder.download_play_button).setEnabled(false);
                            } else {
                                ((Button) holder.download_play_button).setVisibility(View.INVISIBLE);
                                ((Button) holder.download_play_button).setEnabled(false);
                            }
                            break;
                        case ERROR:
                            if (isDownloadAvailable) {
                                ((Button) holder.download_play_button).setVisibility(View.INVISIBLE);
                                ((Button) holder.download_play_button).setEnabled(false);
                            } else {
                                ((Button) holder.download_play_button).setVisibility(View.INVISIBLE);
                                ((Button) holder.download_play_button).setEnabled(false);
                            }
                            break;
                        case COMPLETED:
                            // The expiry line is made visible and cleared first, then filled only
                            // when a license end time exists and the license has been downloaded.
                            holder.download_expire_info.setVisibility(View.VISIBLE);
                            holder.download_expire_info.setText("");
                            if (container.getLicenseEndTime() != null) {
                                if (container.isLicenseDownloaded()) {
                                    setExpirationTime(holder.download_expire_info, container);
                                }
                            }
                            // With the license downloaded the button becomes the watch action,
                            // with the arrow drawable on the right and right padding from a
                            // dimension resource so the text clears it.
                            if (container.isLicenseDownloaded()) {
                                ((Button) holder.download_play_button).setText("GUARDA");
                                Drawable img = context.getResources().getDrawable(R.drawable.arrow_download);
                                ( (Button) (holder.download_play_button) ).setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
                                int right_padding = context.getResources().getDimensionPixelSize(R.dimen.download_watch_button_drawable_right_padding);
                                ((Button) holder.download_play_button).setPadding(0, 0, right_padding, 0);
                                ((Button) holder.download_play_button).setVisibility(View.VISIBLE);
                                ((Button) holder.download_play_button).setEnabled(true);
                                ((Button) holder.download_play_button).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        listener.onPlayPressed(videoData.getContentId());
                                    }
                                });
                            } else if (!container.isLicenseDownloaded()) {
                                ((Button) holder.download_play_button).setText("RETRY");
                                ((Button) holder.download_play_button).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                (holder.download_play_button).setPadding(0, 0, 0, 0);
                                ((Button) holder.download_play_button).setVisibility(View.VISIBLE);
                                ((Button) holder.download_play_button).setEnabled(true);
                                ((Button) holder.download_play_button).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        listener.onRetryPressed(videoData.getContentId());
                                    }
                                });
                            } else {
                                ((Button) holder.download_play_button).setVisibility(View.INVISIBLE);
                                ((Button) holder.download_play_button).setEnabled(false);
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Writes the license end time into the row; if that time has already passed, it also marks the
     * container expired and persists it through Utils.updateVideoData, so drawing a row can change
     * stored state.
     */
    private void setExpirationTime(TextView downloadExpireInfo, VideoContainer videoContainer) {
        // An end time of zero or less writes nothing, so the cleared text set by the caller
        // remains.
        if (videoContainer.getLicenseEndTime() > 0) {
            long now = CalendarHelper.getInstance().getTimeInMillis();
            // 72 × 3,600,000 ms = 259,200,000 ms, the boundary between the two date formats.
            long mindaysperiod = 259200000;      // 72 hours
            if ( Utils.getDateInMillis(videoContainer.getLicenseEndTime()) < now ) {
                videoContainer.setExpired(true);
                Utils.updateVideoData(videoContainer);
            }
            SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.download_item_expiration_time_format_1), Locale.getDefault());
            // An end time more than 72 hours away uses the first format, anything closer, or
            // already past, the second; for an end 50 hours ahead the gap is 180,000,000 ms, which
            // is within the limit, so the second format is used.
            if ( (Utils.getDateInMillis(videoContainer.getLicenseEndTime()) - now) <= mindaysperiod ) {
                sdf = new SimpleDateFormat(context.getString(R.string.download_item_expiration_time_format_2), Locale.getDefault());
            }
            String endtime = sdf.format(new Date(Utils.getDateInMillis(videoContainer.getLicenseEndTime())));
            // An expired license, including one just marked above, shows an empty line instead of
            // a past date.
            if (videoContainer.isExpired())
                endtime="";
            downloadExpireInfo.setText(endtime);
        }
    }

    /**
     * Maps a download state to its status text, using the tablet or smartphone string variant;
     * status must not be null, since switching on a null enum throws NullPointerException.
     */
    public String getStatusMessage(DownloadState status, int downloadPerc) {
        String statusMessage = "";
        switch (status) {
            case IN_QUEUE:
            case INITIALIZED:
                // Queued, initialized, renewing keys, new, prepared, paused and error all show the
                // same enqueued text.
                statusMessage = isTablet ? context.getString(R.string.download_status_enqueued) : context.getString(R.string.download_status_enqueued_smartphone);
                break;
            case DOWNLOADING:
                statusMessage = isTablet ? context.getString(R.string.download_status_started) : context.getString(R.string.download_status_started_smartphone);
                // The downloading text is wrapped with the percentage on both device types; for
                // example on a tablet at 42 percent the started text and 42 are formatted into the
                // download_item_info_smartphone string.
                statusMessage = context.getString(R.string.download_item_info_smartphone, statusMessage, downloadPerc);
                break;
            case COMPLETED:
                statusMessage = isTablet ? context.getString(R.string.download_status_completed) : context.getString(R.string.download_status_completed_smartphone);
                break;
            case RENEWINGKEYS:
                statusMessage = isTablet ? context.getString(R.string.download_status_enqueued) : context.getString(R.string.download_status_enqueued_smartphone);
                break;
            case NEW:
                statusMessage = isTablet ? context.getString(R.string.download_status_enqueued) : context.getString(R.string.download_status_enqueued_smartphone);
                break;
            case PREPARED:
                statusMessage = isTablet ? context.getString(R.string.download_status_enqueued) : context.getString(R.string.download_status_enqueued_smartphone);
                break;
            case PAUSED:
                statusMessage = isTablet ? context.getString(R.string.download_status_enqueued) : context.getString(R.string.download_status_enqueued_smartphone);
                break;
            case UNAVAILABLE:
                // Unavailable, and any state this switch does not list, return an empty message.
                statusMessage = "";
                break;
            case ERROR:
                statusMessage =  isTablet ? context.getString(R.string.download_status_enqueued) : context.getString(R.string.download_status_enqueued_smartphone);
                break;
        }
        return statusMessage;
    }

    /**
     * Returns the VideoData of every row in adapter order, one entry per position, resolved
     * through the stored containers.
     */
    public ArrayList<GenericData> getDataArray() {
        List<GenericData> dataArray = new ArrayList<>();

        int counter = getCount();
        for (int i = 0; i < counter; i++) {
            VideoContainer videoContainer = getContainer(i);
            dataArray.add(videoContainer.getVideoData());
        }
        // The cast holds because the list was created as an ArrayList above.
        return (ArrayList<GenericData>) dataArray;
    }

    /**
     * True when any row's container has the same content id as the given one, compared with
     * equals; the scan is linear and synchronized on this adapter.
     */
    public synchronized boolean contains(VideoContainer container) {
        int counter = getCount();
        for(int i = 0; i < counter; i++) {
            VideoContainer item = getContainer(i);
            if (item.getVideoData().getContentId().equals(container.getVideoData().getContentId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * set the infinity default font to buttons
     */
    protected void setRobotoFontToButton(View button){
        if(button instanceof Button){
            Typeface font = Typeface.createFromAsset(context.getResources().getAssets(),"fonts/OpenSans-Regular.ttf");
            ((Button)button).setTypeface(font);
        }
    }

    /**
     * Caches a row's child views so rebinding skips findViewById; any field is null when the
     * inflated layout lacks that id, and the play button is typed as View because the tablet path
     * casts it to ImageView and the phone path to Button.
     */
    static class ViewHolder {
        ViewGroup download_item_row;
        View download_list_item_row;
        LoadFadeImageView movie_detail_poster;
        View download_delete_button;
        View download_play_button;
        ProgressBar download_progressbar;
        TextView download_title;
        TextView download_info;
        TextView download_expire_info;

        TextView movie_size;
    }
}
