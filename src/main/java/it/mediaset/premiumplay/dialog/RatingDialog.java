/*
 * Shows a dialog where the user votes on one content item: it reads the content from the
 * arguments, asks the server for the user's existing vote, and lets the user pick a new one and
 * send it. Both requests get their item parameters in onCreateDialog, and the replies arrive as
 * messages on the handler stored in mHandler, which fills the rating view, shows the vote button
 * and hides the loading wheel. Tablet and phone behave differently: on tablet a saved vote shows a
 * confirmation text and the dialog closes two seconds later, while on phone the view is updated
 * and a toast is shown. Every dismissal clears the vote state through resetRating.
 */
package it.mediaset.premiumplay.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.ContentData;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.model.RatingData;
import it.mediaset.premiumplay.data.model.SuggestedData;
import it.mediaset.premiumplay.data.params.RatingParams;
import it.mediaset.premiumplay.listener.OnRateListener;
import it.mediaset.premiumplay.utils.Utils;
import it.mediaset.premiumplay.widget.RatingView;

/**
 * The RatingDialog
 * Dialog per votare un contenuto.
 */
public class RatingDialog extends BaseDialogFragment {

    public static final String TAG = "RatingDialog";

    /**
     * Used by the system when it recreates the dialog: the content comes back from the arguments,
     * while the manager stays null and the shared one is used.
     */
    public RatingDialog() {
    }

    /**
     * Costruttore per le dialog di rating
     *
     * @param generiData Il generiData del contenuto da mandare in rating
     */
    public RatingDialog(GenericData generiData) {
        Bundle args = new Bundle();
        // The key "generiData" must match the one read in onCreateDialog, and the content must be
        // Serializable to be stored this way.
        args.putSerializable("generiData", generiData);
        setArguments(args);
    }

    public RatingDialog(GenericData generiData, ServerDataManager serverDataManager) {
        Bundle args = new Bundle();
        args.putSerializable("generiData", generiData);
        setArguments(args);
        // Unlike the content, this manager is held only in a field. It is used only for the
        // picture URL lookup in onCreateDialog.
        this.serverDataManager = serverDataManager;
    }

    private TextView titleTextView;
    private ImageView keyFrameImageView;

    private GenericData generiData;

    protected boolean isTablet = false;

    private View closeButton;
    private View voteButton;
    private RatingView ratingView;

    private ServerDataManager serverDataManager;
    private TextView voteSavedTextView;

    private View loadingWheel;

    /**
     * Vote last chosen or loaded, and the rating sent when the vote button is clicked; it is set
     * to 0 when loading fails and on reset.
     */
    private int currentVote;
    /**
     * Phone only: the vote last loaded or saved, passed to setRatingPhone together with each newly
     * tapped vote.
     */
    private int oldVote;
    /**
     * Display density, used to turn the dp paddings of the rating view into pixels; for example,
     * 30 dp at density 2.0 gives 60 px.
     */
    private float scale;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Must run first, because the handler and the request parameters below all read
        // generiData.
        generiData = (GenericData) getArguments().getSerializable("generiData");

        // A boolean resource chooses between the tablet and phone branches used throughout the
        // dialog.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        scale = getResources().getDisplayMetrics().density;

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Vote saved. On tablet, the rating view is swapped for the saved text and the
                    // dialog is dismissed after 2000 ms. On phone, the view shows the vote as done
                    // and it becomes oldVote for the next change.
                    case Constants.Message.SET_RATING_LOADED:
                        Log.d("TVC_TEST", "SET_RATING_LOADED");
                        if (isTablet) {
                            ratingView.setVisibility(View.GONE);
                            voteSavedTextView.setVisibility(View.VISIBLE);
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dismiss();
                                }
                            }, 2000);
                        } else {
                            //Show a confirmation toast
                            ratingView.setUserRatingDonePhone(currentVote);
                            oldVote = currentVote;
                            Utils.showCustomToast(getString(R.string.vote_done_message), getActivity(), 2000);
                        }
                        break;
                    // A failed save closes the dialog with no message, and onDismiss then resets
                    // the vote.
                    case Constants.Message.SET_RATING_FAILED:
                        dismiss();
                        break;

                    case Constants.Message.GET_USER_RATING_LOADED:
                        // Only a reply for this dialog's content id is applied. Replies for other
                        // ids still reach the lines below, which reveal the vote button and hide
                        // the wheel.
                        if (generiData.getContentId() == msg.arg1) {
                            if (msg.obj != null) {
                                RatingData rd = (RatingData) msg.obj;
                                if (rd != null) {
                                    currentVote = (Double.isNaN(rd.getUserExplRating().intValue())) ? 0 : rd.getUserExplRating().intValue();
                                    // Tablet shows the loaded vote as the selected rating; phone
                                    // shows it as the done rating and also records it as oldVote.
                                    if (isTablet) {
                                        ratingView.setRating(currentVote);
                                    } else {
                                        ratingView.setUserRatingDonePhone(currentVote);
                                        oldVote = currentVote;
                                    }
                                } else {
                                    currentVote = 0;
                                }
                            }
                        }
                        // This runs for every GET_USER_RATING_LOADED message, whether or not its
                        // id matched, so any user-rating reply ends the loading state.
                        voteButton.setVisibility(View.VISIBLE);
                        loadingWheel.setVisibility(View.GONE);
                        break;

                    // On failure the dialog stays open and starts from a vote of 0, so the user
                    // can still vote.
                    case Constants.Message.GET_USER_RATING_FAILED:
                        currentVote = 0;
                        if (isTablet) {
                            ratingView.setRating(currentVote);
                        } else {
                            ratingView.setUserRatingDonePhone(currentVote);
                        }
                        voteButton.setVisibility(View.VISIBLE);
                        loadingWheel.setVisibility(View.GONE);
                        break;
                }
            }
        };

        if (generiData.getRatingData() == null) {

        }

        // Builds a plain Dialog with no title and a transparent background, using the
        // rating_dialog layout and filling the window.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.rating_dialog);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // The key frame, title and close button are looked up only on phone, and the saved text
        // only on tablet, so each of these fields stays null on the other device type.
        if (!isTablet) {
            keyFrameImageView = (ImageView) dialog.findViewById(R.id.movie_detail_key_frame);
            titleTextView = (TextView) dialog.findViewById(R.id.movie_detail_title);
            closeButton = dialog.findViewById(R.id.rating_dialog_close_button);
            if (keyFrameImageView != null) {
                String url;
                if (generiData.getUrlPictures() == null) {
                    // With no picture URL, the URL is taken from the first entry of the content
                    // list for the same content id, through the manager given to the constructor,
                    // or the shared manager when none was given.
                    url = (serverDataManager != null ? serverDataManager : ServerDataManager.getInstance()).getDataModel().getContentList(generiData.getContentId()).get(0).getUrlPictures();
                } else {
                    url = generiData.getUrlPictures();
                }
                // The image is loaded through the shared manager, whichever manager supplied the
                // URL.
                ServerDataManager.getInstance().getImage(keyFrameImageView, url, Constants.PARAMS_IMAGE_SERVICE.HORIZONTAL_TRAILER);
            }
            if (titleTextView != null) {
                titleTextView.setText(generiData.getContentTitle());
            }

            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            voteSavedTextView = (TextView) dialog.findViewById(R.id.rating_dialog_vote_saved_text);
        }

        voteButton = dialog.findViewById(R.id.rating_dialog_vote_button);
        ratingView = (RatingView) dialog.findViewById(R.id.rating_dialog_ratingview);

        loadingWheel = dialog.findViewById(R.id.loadingWheel);

        // Left padding is 30 dp on tablet and 12 dp on phone, converted with scale; for example,
        // at density 1.5 the phone padding is 18 px.
        ratingView.setDimension(2);
        if (isTablet) {
            ratingView.setPaddingTablet((int) (30 * scale), 0, 0, 0);
        } else {
            ratingView.setPaddingTablet((int) (12 * scale), 0, 0, 0);
        }
        ratingView.setVisibility(View.VISIBLE);

        // Builds the parameters identifying the item for the read request. The vote button
        // rebuilds them with identical rules, so both requests describe the same item.
        RatingParams paramsRatings = new RatingParams();
        // The category is sent only when the type, compared ignoring case, is neither EPISODE nor
        // VOD and the data is a ContentData or SuggestedData; for example, type "vod" never sends
        // a category.
        if (!generiData.getContentType().equalsIgnoreCase("EPISODE") && !generiData.getContentType().equalsIgnoreCase("VOD")) {

            if (generiData instanceof ContentData) {
                paramsRatings.setCategoryId(generiData.getCategoryId());
            } else if (generiData instanceof SuggestedData) {
                paramsRatings.setCategoryId(generiData.getCategoryId());
            }

        }
        //aggiungo il paramsID sempre
        paramsRatings.setItemId(generiData.getContentId());

        //aggiungo il seriesId se diverso da null e diverso da 0
        if (generiData.getSeriesId() != null && generiData.getSeriesId() != 0) {
            paramsRatings.setSeriesId(generiData.getSeriesId());
            paramsRatings.setSeriesContentId(generiData.getSeriesContentId());
        }

        //aggiungo il seasonId se diverso da null e diverso da 0
        if (generiData.getSeasonId() != null && generiData.getSeasonId() != 0) {
            paramsRatings.setSeasonId(generiData.getSeasonId());
            paramsRatings.setSeasonContentId(generiData.getSeasonContentId());
        }

        // The content type is sent unchanged as the item type.
        paramsRatings.setItemType(generiData.getContentType());

        // The handler above expects the reply as GET_USER_RATING_LOADED or GET_USER_RATING_FAILED,
        // and either one restores the vote button hidden just below.
        getServerDataManager().requestGetUserRating(paramsRatings);

        //Inizialmente nel dialog rating non visualizzo il bottone vote
        voteButton.setVisibility(View.GONE);
        loadingWheel.setVisibility(View.VISIBLE);

        // A tap only updates currentVote and the view; nothing is sent until the vote button is
        // clicked. A positive vote enables the button, while a vote of 0 leaves it as it was.
        ratingView.setOnRateListener(new OnRateListener() {

            @Override
            public void onRate(int vote) {
                currentVote = vote;
                if (isTablet) {
                    ratingView.setRating(vote);
                } else {
                    ratingView.setRatingPhone(vote, oldVote);
                }

                if (vote > 0) {
                    voteButton.setEnabled(true);
                }
            }
        });
        // Sends currentVote as the rating for the same item, and the handler then finishes the
        // flow on SET_RATING_LOADED or SET_RATING_FAILED.
        voteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                RatingParams paramsRatings = new RatingParams();
                if (!generiData.getContentType().equalsIgnoreCase("EPISODE") && !generiData.getContentType().equalsIgnoreCase("VOD")) {

                    if (generiData instanceof ContentData) {
                        paramsRatings.setCategoryId(generiData.getCategoryId());
                    } else if (generiData instanceof SuggestedData) {
                        paramsRatings.setCategoryId(generiData.getCategoryId());
                    }

                }
                //aggiungo il paramsID sempre
                paramsRatings.setItemId(generiData.getContentId());

                //aggiungo il seriesId se diverso da null e diverso da 0
                if (generiData.getSeriesId() != null && generiData.getSeriesId() != 0) {
                    paramsRatings.setSeriesId(generiData.getSeriesId());
                    paramsRatings.setSeriesContentId(generiData.getSeriesContentId());
                }

                //aggiungo il seasonId se diverso da null e diverso da 0
                if (generiData.getSeasonId() != null && generiData.getSeasonId() != 0) {
                    paramsRatings.setSeasonId(generiData.getSeasonId());
                    paramsRatings.setSeasonContentId(generiData.getSeasonContentId());
                }

                paramsRatings.setItemType(generiData.getContentType());
                // This is whatever vote was last loaded or tapped; for example, if the server
                // returned 4 and the user tapped nothing, 4 is sent again.
                paramsRatings.setRating(currentVote);
                getServerDataManager().requestSetRating(paramsRatings);
            }
        });

        return dialog;
    }

    /**
     * Resets the dialog
     */
    public void resetRating() {
        // The null checks allow a call before onCreateDialog has created the views, and both vote
        // fields are cleared either way.
        if (ratingView != null) {
            ratingView.setRating(0.0);
        }
        if (voteButton != null) {
            voteButton.setEnabled(false);
        }
        currentVote = 0;
        oldVote = 0;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clears the vote before the base class handles the dismissal.
        resetRating();
        super.onDismiss(dialog);
    }

}
