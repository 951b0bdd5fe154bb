/*
 * Runs a full-screen rating step where the user taps posters in a grid, watches the tapped poster
 * zoom open over a mask, and picks one of three ratings. Each new pick is sent to the server at
 * once as a rating request. Picks are kept per content id in mRecoveryItemState, and
 * mCountRatedItems follows its size, driving the bottom counter and validateColdStart. That check
 * enables the close control at the minimum, and it starts closing by itself when the count passes
 * the minimum and lands on the maximum. Closing below the minimum asks for confirmation; otherwise
 * it sends one extra rating for a configured content id and shows a loading dialog, which removes
 * both dialogs after five seconds.
 */
package it.mediaset.premiumplay.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.MyConstants;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.adapter.ColdStartAdapter;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.params.RatingParams;
import it.mediaset.premiumplay.utils.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Inputs live in the fragment arguments, which the system restores on recreation, while rating
 * progress lives only in fields, so a recreated dialog starts with a count of 0 and no stored
 * picks.
 */
public class ColdStartGridDialog extends BaseDialogFragment {
    public static final String TAG = "ColdStartFragment";
    private View mColdStartView;
    private View mColdStartViewTabletContainer;
    private ArrayList<GenericData> mColdStartArray;
    private GridView gv;
    private ColdStartAdapter mAdapter;
    private Context mContext;
    /**
     * Always equal to the number of entries in mRecoveryItemState: it is incremented only when a
     * content id is first added and decremented only when one is removed, so it never goes below
     * 0.
     */
    private int mCountRatedItems = 0;
    /**
     * Bounds read from the arguments: the count must equal the minimum to enable closing, and it
     * must land on the maximum, above the minimum, to close automatically.
     */
    private int mColdStartMinRating;
    private int mColdStartMaxRating;
    private boolean isFromLogin;
    private boolean isTablet;
    private TextView mBottomCountTextView;
    private TextView mCloseButton;
    /**
     * Maps a content id to the BUTTON_* constant last chosen for it; an id is absent while the
     * item has no rating, and switching the choice overwrites the value without changing the
     * count.
     */
    private HashMap<Integer, Integer> mRecoveryItemState = new HashMap<Integer, Integer>();
    /**
     * Direction passed to updateCountRatedItems.
     */
    private enum VALUE {
        INCREMENT,
        DECREMENT
    }
    private View mMaskView;
    /**
     * The item whose poster is open; the grid click sets it before zoomImageFromThumb runs, and
     * getCurrentItemState and all three rating listeners read it.
     */
    private GenericData mCurrentItemExpanded;
    /**
     * The running zoom-in or shrink set, or null when none runs; each new animation cancels it
     * first so two sets never drive the container at once.
     */
    private Animator mCurrentAnimator;
    private int mShortAnimationDuration;
    private RelativeLayout mExpandedContainerLayout;
    private ImageView mExpandedImageView;
    /**
     * Values stored in mRecoveryItemState; getCurrentItemState switches on them to decide which
     * button to paint as chosen.
     */
    public static final int BUTTON_LIKE = 1;
    public static final int BUTTON_WOULD_LIKE_TO_SEE = 2;
    public static final int BUTTON_NOT_LIKE = 3;
    private Button mLike;
    private Button mWouldLikeToSee;
    private Button mNotLike;
    /**
     * Computed by zoomImageFromThumb and reused by cancelAnimation to shrink the container back to
     * the thumbnail's place, so a zoom must run first; every caller of cancelAnimation is wired up
     * inside zoomImageFromThumb.
     */
    private float startScale;
    private Rect startBounds;
    private Rect finalBounds;
    private Point globalOffset;
    private View thumbView;
    /**
     * Read from the data model in onCreateDialog and sent by sendRatingAfterClosing whenever the
     * dialog closes with enough ratings.
     */
    String fictitiousContentId;
    int fictitiousUserRating;
    /**
     * Set to true by the first back press that acts. After that, back presses do nothing until
     * onNegativeButtonPressed in closeAction resets it.
     */
    boolean isJustExecuted = false;

    /**
     * onLoadingHomeFragment is called when closing leads home, through the loading dialog or the
     * confirmation's positive button; onExit is called only when back is pressed with the close
     * control disabled and isFromLogin true.
     */
    public interface ColdStartGridDialogInterface{
        void onLoadingHomeFragment();
        void onExit();
    }

    public ColdStartGridDialogInterface listener;
    
    /**
     * Used by the system when it recreates the dialog: the list and limits come back from the
     * arguments, while the listener stays null and is then not called.
     */
    public ColdStartGridDialog() {
    }

    /**
     * Stores the list and limits in the arguments so onCreateDialog reads them the same way after
     * either constructor; the listener is kept only in the field.
     */
    public ColdStartGridDialog(ArrayList<GenericData> coldStartArray, int coldStartMinRating, int coldStartMaxRating, boolean isFromLogin, ColdStartGridDialogInterface listener) {
        Bundle args = new Bundle();
        args.putSerializable("coldStartArray", coldStartArray);
        args.putInt("coldStartMinRating", coldStartMinRating);
        args.putInt("coldStartMaxRating", coldStartMaxRating);
        args.putBoolean("isFromLogin", isFromLogin);
        setArguments(args);
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // These fields must be filled before the rest of this method, which formats the header
        // texts with the minimum and builds the adapter from the list.
        mColdStartArray = (ArrayList<GenericData>) getArguments().getSerializable("coldStartArray");
        mColdStartMinRating = getArguments().getInt("coldStartMinRating");
        mColdStartMaxRating = getArguments().getInt("coldStartMaxRating");
        isFromLogin = getArguments().getBoolean("isFromLogin");

        mContext = getActivity();
        // Selects branches throughout: tablets use the child container as the zoom target and grey
        // out the close control, while phones use mColdStartView and hide the control instead.
        isTablet = mContext.getResources().getBoolean(R.bool.isTablet);
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar);//init dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_fragment_cold_start);
        mColdStartView = dialog.findViewById(R.id.container);

        if(!isTablet){
            TextView pageTitle = (TextView) mColdStartView.findViewById(R.id.dialog_fragment_header_text);
            pageTitle.setText(mContext.getResources().getString(R.string.cold_start_smartphone_page_title_not_login));
        }else{
            // Only set on tablets; zoomImageFromThumb checks it for null before using it as the
            // zoom target.
            mColdStartViewTabletContainer = dialog.findViewById(R.id.cold_star_child_container);
        }

        gv = (GridView) mColdStartView.findViewById(R.id.cold_start_gridView);

        //HEADER
        TextView title = (TextView) mColdStartView.findViewById(R.id.cold_start_header_title);

        if(isFromLogin){
            title.setText(mContext.getResources().getString(R.string.cold_start_after_login_header_title));
        }else{
            title.setText(mContext.getResources().getString(R.string.cold_start_after_my_infinity_header_title));
        }

        TextView description = (TextView) mColdStartView.findViewById(R.id.cold_start_header_description);

        if(isFromLogin){
            // The resource's placeholder takes the minimum, for example 3, and the formatted text
            // is then parsed as HTML for its markup.
            description.setText(Html.fromHtml(String.format(mContext.getResources().getString(R.string.cold_start_after_login_header_description),mColdStartMinRating)));
        }else{
            description.setText(Html.fromHtml(String.format(mContext.getResources().getString(R.string.cold_start_after_my_infinity_header_description),mColdStartMinRating)));
        }

        //CLOSE BUTTON
        mCloseButton = (TextView) mColdStartView.findViewById(R.id.dialog_fragment_close_button);
        // The button starts disabled. With a minimum of 0 it is enabled at once,
        // because validateColdStart sees a count of 0 equal to the minimum.
        mCloseButton.setEnabled(false);

        if(isFromLogin || mColdStartMinRating == 0){
            if(mColdStartMinRating == 0){
                validateColdStart();
            }else{
                mCloseButton.setEnabled(false);
            }
        }

        // Read once here and reused by both closing paths that send the extra rating.
        fictitiousContentId = getDataModel().getStringProperty("app.coldStart.fictitious.contentId");
        fictitiousUserRating = getDataModel().getIntegerProperty("app.coldStart.fictitious.userRating");

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeAction();
            }
        });

        mBottomCountTextView = (TextView) mColdStartView.findViewById(R.id.dialog_fragment_count_item_textview);
        
        mBottomCountTextView.setOnClickListener(null);

        // Shows the label followed by the count, here always 0; updateCountRatedItems rewrites it
        // after every change.
        mBottomCountTextView.setText(mContext.getResources().getString(R.string.cold_start_bottom_item_count)+" "+String.valueOf(mCountRatedItems));

        mMaskView = mColdStartView.findViewById(R.id.cold_start_mask);

        mExpandedContainerLayout = (RelativeLayout) mColdStartView.findViewById(R.id.cold_start_expanded_image_container_layout);

        mExpandedImageView = (ImageView) mColdStartView.findViewById(R.id.cold_start_expanded_image);
        mExpandedImageView.setOnClickListener(null);

        mAdapter = new ColdStartAdapter(mContext, mColdStartArray);

        gv.setAdapter(mAdapter);

        // mCurrentItemExpanded must be set before zoomImageFromThumb, because getCurrentItemState
        // inside it paints the buttons from that item's stored choice. The mask shown here is
        // hidden again by cancelAnimation.
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                mMaskView.setVisibility(View.VISIBLE);

                mCurrentItemExpanded = mColdStartArray.get(position);
                String orientation = Constants.PARAMS_IMAGE_SERVICE.VERTICAL_VH;

                // Builds a vertical-format poster URL from the item's picture data for the
                // enlarged image.
                String url = ServerDataManager.getInstance().getImgUrlManager().createThumbsURL(mColdStartArray.get(position).getUrlPictures(), orientation);

                zoomImageFromThumb(view, url);
            }
        });

        mLike = (Button) mColdStartView.findViewById(R.id.dialog_fragment_bottom_text1);

        mWouldLikeToSee = (Button) mColdStartView.findViewById(R.id.dialog_fragment_bottom_text2);

        mNotLike = (Button) mColdStartView.findViewById(R.id.dialog_fragment_bottom_text3);

        // Returns true for every key, so the dialog consumes all key events, not only back. A back
        // press delivers both a down and an up event here, and isJustExecuted lets only the first
        // one act. With the close control enabled it runs closeAction; with it disabled it
        // dismisses and reports onExit only when isFromLogin, and otherwise back does nothing.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    if(!isJustExecuted) {
                        if (mCloseButton.isEnabled()) {
                            closeAction();
                            isJustExecuted = true;
                        } else {
                            if (isFromLogin) {
                                dialog.dismiss();
                                if (listener != null) {
                                    listener.onExit();
                                }
                                isJustExecuted = true;
                            }
                        }
                    }
                }
                return true;
            }
        });
        return dialog;
    }
    
    /**
     * Paints the buttons for the item's stored choice, loads the poster, computes start and final
     * bounds and the scale, and animates the container from the thumbnail to full size. It then
     * wires the three rating buttons and two tap targets that shrink it back. Rewiring on every
     * open restores any button listener that an earlier pick cleared.
     */
    private void zoomImageFromThumb(View thumbView, String url) {

        this.thumbView = thumbView;

        mExpandedContainerLayout.setVisibility(View.VISIBLE);

        getCurrentItemState();

        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }

        ImageLoader.loadImage(mContext, mExpandedImageView, url, true, true, R.drawable.infinity_placeholder_poster);

        mShortAnimationDuration = mContext.getResources().getInteger(android.R.integer.config_shortAnimTime);

        this.startBounds = new Rect();
        this.finalBounds = new Rect();
        this.globalOffset = new Point();

        // Both rectangles are then shifted by the zoom target's global top-left corner, so they
        // share the coordinates in which View.X and View.Y are animated.
        thumbView.getGlobalVisibleRect(this.startBounds);

        if(!isTablet){
            mColdStartView.findViewById(R.id.container).getGlobalVisibleRect(this.finalBounds, this.globalOffset);
        }else{
            if(mColdStartViewTabletContainer != null) {
                mColdStartViewTabletContainer.findViewById(R.id.cold_star_child_container).getGlobalVisibleRect(this.finalBounds, this.globalOffset);
            }
        }
        
        this.startBounds.offset(-this.globalOffset.x, -this.globalOffset.y);
        this.finalBounds.offset(-this.globalOffset.x, -this.globalOffset.y);

        // Adjust the start bounds to be the same aspect ratio as the final bounds using the
        // "center crop" technique. This prevents undesirable stretching during the animation.
        // Also calculate the start scaling factor (the end scaling factor is always 1.0).
        if ((float) this.finalBounds.width() / this.finalBounds.height()
                > (float) this.startBounds.width() / this.startBounds.height()) {
            // Extend start bounds horizontally
            this.startScale = (float) this.startBounds.height() / this.finalBounds.height();
            // Horizontal case: the start rectangle is widened around its centre until it has the
            // final aspect ratio, so scaling it by startScale never stretches the image.
            float startWidth = this.startScale * this.finalBounds.width();
            float deltaWidth = (startWidth - this.startBounds.width()) / 2;
            this.startBounds.left -= deltaWidth;
            this.startBounds.right += deltaWidth;
        } else {
            // Extend start bounds vertically
            this.startScale = (float) this.startBounds.width() / this.finalBounds.width();
            // Example: a thumbnail of 100×150 and a target of 1080×1920 at offset (0,0). Since
            // 1080/1920 = 0.5625 is not above 100/150 ≈ 0.667, this branch runs: startScale =
            // 100/1080 ≈ 0.0926, startHeight ≈ 177.8 and deltaHeight ≈ 13.9. A thumbnail top of 20
            // and bottom of 170 become 6 and 183, because the compound assignments truncate to the
            // int fields of Rect.
            float startHeight = this.startScale * this.finalBounds.height();
            float deltaHeight = (startHeight - this.startBounds.height()) / 2;
            this.startBounds.top -= deltaHeight;
            this.startBounds.bottom += deltaHeight;
        }

        // Show the zoomed-in view. When the animation begins,
        // it will position the zoomed-in view in the place of the thumbnail.
        mExpandedContainerLayout.setVisibility(View.VISIBLE);

        // Set the pivot point for SCALE_X and SCALE_Y transformations
        // to the top-left corner of the zoomed-in view (the default
        // is the center of the view).
        mExpandedContainerLayout.setPivotX(0f);
        mExpandedContainerLayout.setPivotY(0f);

        // Construct and run the parallel animation of the four translation and
        // scale properties (X, Y, SCALE_X, and SCALE_Y).
        AnimatorSet set = new AnimatorSet();
        // Moves X and Y from the adjusted start corner to the final corner and both scales from
        // startScale to 1, all together over the system's short animation time.
        set
                .play(ObjectAnimator.ofFloat(mExpandedContainerLayout, View.X, startBounds.left, this.finalBounds.left))
                .with(ObjectAnimator.ofFloat(mExpandedContainerLayout, View.Y, startBounds.top, this.finalBounds.top))
                .with(ObjectAnimator.ofFloat(mExpandedContainerLayout, View.SCALE_X, this.startScale, 1f))
                .with(ObjectAnimator.ofFloat(mExpandedContainerLayout, View.SCALE_Y, this.startScale, 1f));
        set.setDuration(mShortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        // Clears mCurrentAnimator on end or cancel so the next zoom or shrink finds no running
        // set.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCurrentAnimator = null;
                
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCurrentAnimator = null;
            }
        });
        set.start();
        mCurrentAnimator = set;

        // Upon clicking the zoomed-in image, it should zoom back down
        // to the original bounds and show the thumbnail instead of
        // the expanded image.

        mLike.setOnClickListener(mButtonLikeClickListener);

        mWouldLikeToSee.setOnClickListener(mButtonWouldLikeToSeeClickListener);

        mNotLike.setOnClickListener(mButtonNotLikeClickListener);

        // Tapping the enlarged container or the rest of the dialog view shrinks the poster.
        // cancelAnimation clears both listeners again, so taps made while no poster is open do
        // nothing.
        mExpandedContainerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelAnimation();
            }
        });

        mColdStartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelAnimation();
            }
        });
    }

    /**
     * Shrinks the container back to the last zoom's start bounds and scale. The one-value ofFloat
     * starts each property from its current value, so a shrink can begin mid-zoom after cancelling
     * it. The mask hides at once, and the container hides when the shrink ends or is cancelled.
     * Runs on taps and 1000 ms after any rating press.
     */
    private void cancelAnimation(){
        mMaskView.setVisibility(View.GONE);

        mColdStartView.setOnClickListener(null);

        mExpandedContainerLayout.setOnClickListener(null);


        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }

        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(mExpandedContainerLayout, View.X, startBounds.left))
                .with(ObjectAnimator.ofFloat(mExpandedContainerLayout, View.Y, startBounds.top))
                .with(ObjectAnimator.ofFloat(mExpandedContainerLayout, View.SCALE_X, startScale))
                .with(ObjectAnimator.ofFloat(mExpandedContainerLayout, View.SCALE_Y, startScale));
        set.setDuration(mShortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                thumbView.setAlpha(1f);
                mExpandedContainerLayout.setVisibility(View.GONE);
                mCurrentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                thumbView.setAlpha(1f);
                mExpandedContainerLayout.setVisibility(View.GONE);
                mCurrentAnimator = null;
            }
        });
        set.start();
        mCurrentAnimator = set;
    }
    
    /**
     * Paints the button stored for the current item as chosen (white text, orange fill, check
     * icon) and resets the other two; with no stored choice all three are reset, so each poster
     * opens showing only its own pick.
     */
    private void getCurrentItemState(){

        if(mRecoveryItemState.containsKey(mCurrentItemExpanded.getContentId())){

            int state = mRecoveryItemState.get(mCurrentItemExpanded.getContentId());

            switch (state) {
                case BUTTON_LIKE: 
                     mLike.setTextColor(mContext.getResources().getColor(R.color.white));
                     mLike.setBackgroundColor(mContext.getResources().getColor(R.color.orange));
                     mLike.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.selected_item_cold_start_white), null, null, null);

                     resetButtonStyle(mWouldLikeToSee);
                     resetButtonStyle(mNotLike);

                     break;

                case BUTTON_WOULD_LIKE_TO_SEE:  
                     resetButtonStyle(mLike);
                     
                     mWouldLikeToSee.setTextColor(mContext.getResources().getColor(R.color.white));
                     mWouldLikeToSee.setBackgroundColor(mContext.getResources().getColor(R.color.orange));
                     mWouldLikeToSee.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.selected_item_cold_start_white), null, null, null);

                     resetButtonStyle(mNotLike);
                     break;

                case BUTTON_NOT_LIKE: 
                     resetButtonStyle(mLike);
                     resetButtonStyle(mWouldLikeToSee);
                    
                    mNotLike.setTextColor(mContext.getResources().getColor(R.color.white));
                    mNotLike.setBackgroundColor(mContext.getResources().getColor(R.color.orange));
                    mNotLike.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.selected_item_cold_start_white), null, null, null);

                     break;
            }

        }else{
            resetButtonStyle(mLike);
            resetButtonStyle(mWouldLikeToSee);
            resetButtonStyle(mNotLike);
        }
        
    }

    private void resetButtonStyle(Button button){

        // setBackground exists only from API 16, so older versions fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.stroke_white_background_orange_border));
        } else {
            button.setBackground(getResources().getDrawable(R.drawable.stroke_white_background_orange_border));
        }
        button.setTextColor(mContext.getResources().getColor(R.color.orange));
        button.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    /**
     * Applies the same reset as resetButtonStyle to all three buttons; each rating listener calls
     * it first and then repaints only the newly chosen button.
     */
    private void resetAllButtonsStyle(){

        if (Build.VERSION.SDK_INT < 16) {
            mLike.setBackgroundDrawable(getResources().getDrawable(R.drawable.stroke_white_background_orange_border));
            mWouldLikeToSee.setBackgroundDrawable(getResources().getDrawable(R.drawable.stroke_white_background_orange_border));
            mNotLike.setBackgroundDrawable(getResources().getDrawable(R.drawable.stroke_white_background_orange_border));
        }else{
            mLike.setBackground(getResources().getDrawable(R.drawable.stroke_white_background_orange_border));
            mWouldLikeToSee.setBackground(getResources().getDrawable(R.drawable.stroke_white_background_orange_border));
            mNotLike.setBackground(getResources().getDrawable(R.drawable.stroke_white_background_orange_border));
        }

        mLike.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        mWouldLikeToSee.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        mNotLike.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        
        mLike.setTextColor(mContext.getResources().getColor(R.color.orange));
        mWouldLikeToSee.setTextColor(mContext.getResources().getColor(R.color.orange));
        mNotLike.setTextColor(mContext.getResources().getColor(R.color.orange));
    }

    /**
     * Runs after each count change. Example with minimum 3 and maximum 10: reaching 3 enables the
     * close control, dropping to 2 disables it only when isFromLogin, and reaching 10 sends the
     * extra rating and starts the loading dialog. Counts from 4 to 9 change nothing. If the
     * minimum equals the maximum, the automatic close never fires, because the count must exceed
     * the minimum.
     */
    private void validateColdStart(){
        
        if(MyConstants.LOG_IS_ENABLED){
            Log.v("MyTag", "ColdStartGridDialog -> validateColdStart");
        }

        if(mCountRatedItems == mColdStartMinRating){
            mCloseButton.setEnabled(true);

            if(isTablet){
                mCloseButton.setBackgroundColor(mContext.getResources().getColor(R.color.orange));
            }else{
                mCloseButton.setVisibility(View.VISIBLE);
            }
        }

        // Disabling needs isFromLogin; otherwise a control once enabled stays enabled after the
        // count falls below the minimum, and closeAction then asks for confirmation.
        if(mCountRatedItems < mColdStartMinRating && isFromLogin){

            mCloseButton.setEnabled(false);

            if(isTablet){
                mCloseButton.setBackgroundColor(mContext.getResources().getColor(R.color.grey_ba));
            }else{
                mCloseButton.setVisibility(View.GONE);
            }
        }

        // Fires each time the count steps onto the maximum, since every increment re-runs this
        // check.
        if(mCountRatedItems > mColdStartMinRating && mCountRatedItems == mColdStartMaxRating){
            showLoadingDialog();
            sendRatingAfterClosing(fictitiousContentId, fictitiousUserRating);
        }
    }

    /**
     * Changes the count by one, rewrites the counter as label plus number, and re-runs
     * validateColdStart; callers call it only when an id is added to or removed from
     * mRecoveryItemState.
     */
    private void updateCountRatedItems(VALUE type){
        switch (type){
            case INCREMENT: 
                 mCountRatedItems ++;
                 mBottomCountTextView.setText(mContext.getResources().getString(R.string.cold_start_bottom_item_count)+" "+String.valueOf(mCountRatedItems));
                 validateColdStart();
                 break;
            case DECREMENT: 
                 mCountRatedItems --; 
                 mBottomCountTextView.setText(mContext.getResources().getString(R.string.cold_start_bottom_item_count)+" "+String.valueOf(mCountRatedItems));
                 validateColdStart();
                 break;
        }
    }

    /**
     * Pressing the button already stored for the item removes that choice and lowers the count,
     * without sending a request. Otherwise it sends rating 5 with the cold-start rating flag and
     * counts the item only if it had no choice before, so switching keeps the count. It then
     * stores BUTTON_LIKE, marks the item rated and paints the button. The listener is cleared
     * until the next zoom, so removal happens only in a later opening of the poster.
     */
    private View.OnClickListener mButtonLikeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            resetAllButtonsStyle();

            if(mRecoveryItemState.containsKey(mCurrentItemExpanded.getContentId()) && mRecoveryItemState.get(mCurrentItemExpanded.getContentId()) == BUTTON_LIKE){
                mRecoveryItemState.remove(mCurrentItemExpanded.getContentId());
                mCurrentItemExpanded.setRated(false);
                updateCountRatedItems(VALUE.DECREMENT);
            }else{

                sendRating(mCurrentItemExpanded.getContentId(), 5, true, false);
                mLike.setOnClickListener(null);

                if(!mRecoveryItemState.containsKey(mCurrentItemExpanded.getContentId())){
                    updateCountRatedItems(VALUE.INCREMENT);
                }

                mRecoveryItemState.put(mCurrentItemExpanded.getContentId(), BUTTON_LIKE);

                mCurrentItemExpanded.setRated(true);
                mLike.setTextColor(mContext.getResources().getColor(R.color.white));
                mLike.setBackgroundColor(mContext.getResources().getColor(R.color.orange));
                mLike.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.selected_item_cold_start_white), null, null, null);
            }

            mAdapter.notifyDataSetChanged();

            // The delayed shrink leaves the new button state visible for a second before the
            // poster closes; the Handler posts to the looper of the main thread, where click
            // handlers run.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cancelAnimation();
                }
            }, 1000);
        }
    };

    /**
     * Same toggle and counting as the like listener, but the rating sent is 5 with the wish-view
     * flag instead of the cold-start rating flag, and BUTTON_WOULD_LIKE_TO_SEE is stored.
     */
    private View.OnClickListener mButtonWouldLikeToSeeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            resetAllButtonsStyle();
            
            if(mRecoveryItemState.containsKey(mCurrentItemExpanded.getContentId()) && mRecoveryItemState.get(mCurrentItemExpanded.getContentId()) == BUTTON_WOULD_LIKE_TO_SEE){
                mRecoveryItemState.remove(mCurrentItemExpanded.getContentId());
                mCurrentItemExpanded.setRated(false);
                updateCountRatedItems(VALUE.DECREMENT);
            }else{

                sendRating(mCurrentItemExpanded.getContentId(), 5, false, true);
                mWouldLikeToSee.setOnClickListener(null);

                if(!mRecoveryItemState.containsKey(mCurrentItemExpanded.getContentId())){ 
                    updateCountRatedItems(VALUE.INCREMENT);
                }

                mRecoveryItemState.put(mCurrentItemExpanded.getContentId(), BUTTON_WOULD_LIKE_TO_SEE);

                mCurrentItemExpanded.setRated(true);
                mWouldLikeToSee.setTextColor(mContext.getResources().getColor(R.color.white));
                mWouldLikeToSee.setBackgroundColor(mContext.getResources().getColor(R.color.orange));
                mWouldLikeToSee.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.selected_item_cold_start_white), null, null, null);
            }

            mAdapter.notifyDataSetChanged();

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cancelAnimation();
                }
            }, 1000);
        }
    };

    /**
     * Same toggle and counting as the like listener, but the rating sent is 1 with the cold-start
     * rating flag, and BUTTON_NOT_LIKE is stored.
     */
    private View.OnClickListener mButtonNotLikeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            resetAllButtonsStyle();

            if(mRecoveryItemState.containsKey(mCurrentItemExpanded.getContentId()) && mRecoveryItemState.get(mCurrentItemExpanded.getContentId()) == BUTTON_NOT_LIKE){
                mCurrentItemExpanded.setRated(false);
                mRecoveryItemState.remove(mCurrentItemExpanded.getContentId());
                updateCountRatedItems(VALUE.DECREMENT);
            }else{

                sendRating(mCurrentItemExpanded.getContentId(), 1, true, false);
                mNotLike.setOnClickListener(null);

                if(!mRecoveryItemState.containsKey(mCurrentItemExpanded.getContentId())){
                    updateCountRatedItems(VALUE.INCREMENT);
                }

                mRecoveryItemState.put(mCurrentItemExpanded.getContentId(), BUTTON_NOT_LIKE);

                mCurrentItemExpanded.setRated(true);
                mNotLike.setTextColor(mContext.getResources().getColor(R.color.white));
                mNotLike.setBackgroundColor(mContext.getResources().getColor(R.color.orange));
                mNotLike.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.selected_item_cold_start_white), null, null, null);
            }

            mAdapter.notifyDataSetChanged();

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cancelAnimation();
                }
            }, 1000);
        }
    };

    
    /**
     * Builds a VOD rating request for the content id; each flag adds its parameter with "Y" only
     * when true, so the listeners send the rating flag for a like or dislike and the wish-view
     * flag for a wish, never both.
     */
    private void sendRating(int contentId, int currentVote, boolean sendColdStartRatingParam, boolean sendColdStartWishViewParam){

        RatingParams paramsRatings = new RatingParams();

        paramsRatings.setItemId(contentId);
        paramsRatings.setItemType("VOD");

        if(sendColdStartRatingParam){
            paramsRatings.setColdStartRating("Y");
        }

        if(sendColdStartWishViewParam){
            paramsRatings.setColdStartWishView("Y");
        }

        paramsRatings.setRating(currentVote);

        getServerDataManager().requestSetRating(paramsRatings);
    }

    /**
     * Sends the configured content id as a fictitious item with the configured rating and no
     * cold-start flags; both closing paths that pass the minimum call it right after showing the
     * loading dialog.
     */
    private void sendRatingAfterClosing(String fictitiousContentId, int fictitiousVote){

        RatingParams paramsRatings = new RatingParams();

        paramsRatings.setFictitiousItemId(fictitiousContentId);
        paramsRatings.setItemType("VOD");
        paramsRatings.setRating(fictitiousVote);

        getServerDataManager().requestSetRating(paramsRatings);
    }

    /**
     * The listener, when set, is notified before the loading dialog appears. The loading dialog
     * cannot be cancelled.
     */
    private void showLoadingDialog(){

        if (listener != null) {
            listener.onLoadingHomeFragment();
        }

        int style;
        String textMessage;

        if(isTablet){
            style = android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen;
            textMessage = mContext.getResources().getString(R.string.cold_start_close_dialog_loading_message_tablet);
        }else{
            style = android.R.style.Theme_Holo_Light_NoActionBar;
            textMessage = mContext.getResources().getString(R.string.cold_start_close_dialog_loading_message_smartphone);
        }

        // The loading dialog gets no buttons and no listener; only the timed runnable below
        // removes it.
        final ColdStartCloseDialog loadingDialog = new ColdStartCloseDialog(mContext, style, mContext.getResources().getString(R.string.cold_start_close_dialog_loading_tile),  textMessage, false, true, false, false, "", "", Gravity.CENTER, null);
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        // After 5000 ms the fragment is dismissed with state loss allowed, so dismissal still
        // works if the activity has already saved its state, and then the loading dialog is
        // closed.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissAllowingStateLoss();
                loadingDialog.dismiss();
            }
        }, 5000);
    }

    /**
     * Reached from the close control and from back while the control is enabled. Below the minimum
     * it asks for confirmation; at or above it closes through the loading dialog and the extra
     * rating.
     */
    private void closeAction(){

        if(mCountRatedItems < mColdStartMinRating){

            int style;
            if(isTablet){
                style = android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen;
            }else{
                style = android.R.style.Theme_Holo_Light_NoActionBar;
            }

            String positiveButtonMessage;
            String negativeButtonMessage;
            String closeMessage;

            if(isTablet){
                positiveButtonMessage = mContext.getResources().getString(R.string.cold_start_close_button_home_tablet);
                negativeButtonMessage = mContext.getResources().getString(R.string.cold_start_close_button_vote_tablet);
                closeMessage = String.format(mContext.getResources().getString(R.string.cold_start_close_dialog_message_tablet),mColdStartMinRating);
            }else{
                positiveButtonMessage = mContext.getResources().getString(R.string.cold_start_close_button_home);
                negativeButtonMessage = mContext.getResources().getString(R.string.cold_start_close_button_vote);
                closeMessage = String.format(mContext.getResources().getString(R.string.cold_start_close_dialog_message_smartphone),mColdStartMinRating);
            }

            // The message is formatted with the minimum. The positive button goes home without
            // sending the extra rating; the negative keeps the user rating.
            ColdStartCloseDialog notCompletedColdStart = new ColdStartCloseDialog(mContext, style, mContext.getResources().getString(R.string.cold_start_close_dialog_tile),  closeMessage, false, false, true, true, positiveButtonMessage, negativeButtonMessage, Gravity.CENTER,
                    new ColdStartCloseDialog.ColdStartCloseDialogListener() {
                        @Override
                        public void onPositiveButtonPressed() {
                            dismiss();
                            if (listener != null) {
                                listener.onLoadingHomeFragment();
                            }
                        }

                        @Override
                        public void onNegativeButtonPressed() {
                            // Without this reset, a back press that opened this confirmation would
                            // leave the back key inert for the rest of the dialog's life.
                            isJustExecuted = false;
                        }
                    });

            notCompletedColdStart.show();

        }else{

            showLoadingDialog();

            sendRatingAfterClosing(fictitiousContentId, fictitiousUserRating);
        }
    }
}
