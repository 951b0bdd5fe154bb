/*
 * Builds a panel on top of FrameLayout for the player screen. It holds four text labels, a close
 * icon, a scrollable description and a ContentArray list. Clicking a label turns that label orange
 * and the other three white, shows the horizontal view, and passes the click to the single
 * registered listener. The host then calls setContentShowView to fill the panel for the chosen
 * section. Choosing an item in a list finishes the hosting Activity, so the Context given to the
 * constructors must be an Activity. A listener must also be registered before any click, because
 * every handler calls it directly.
 */
package it.mediaset.premiumplay.discretix.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.activity.DetailActivity;
import it.mediaset.premiumplay.adapter.ContentArrayAdapter;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.listener.OnContentArrayInteractionListener;
import it.mediaset.premiumplay.widget.ContentArray;

import java.util.ArrayList;

public class AdditionalPlayerView extends FrameLayout
{
	//===========================================================
	// Fields
	//===========================================================
	private Context mContext;

	TextView mShowFavoritesTextView;
	TextView mSetFavouriteTextView;
	TextView mSimilarContentextView;
	TextView mDescriptionTextView;
	ImageView mClose;

	ScrollView mDescriptionScrollView;
	ContentArray mContentArray;
	/**
	 * Every label click makes this visible, and nothing in this class hides it again.
	 */
	View mHorizontalView;

	//===========================================================
	// Constructors
	//===========================================================
	public AdditionalPlayerView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.mContext = context;
		// All three constructors run init, so the child references are set however the view is
		// created.
		init();
	}

	public AdditionalPlayerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public AdditionalPlayerView(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	private void init()
	{
		// Inflating with this as the root attaches the layout's children directly to this
		// FrameLayout, which is why the findViewById calls below find them.
		View.inflate(mContext, R.layout.additional_player_view, this);
		mShowFavoritesTextView = (TextView) findViewById(R.id.favorites_text_view);
		mSetFavouriteTextView = (TextView) findViewById(R.id.set_favorite_text_view);
		mSimilarContentextView = (TextView) findViewById(R.id.similar_contents_text_view);
		mDescriptionTextView = (TextView) findViewById(R.id.description_text_view);
		mClose = (ImageView) findViewById(R.id.close_view);
		mHorizontalView = findViewById(R.id.horizontal_view);
		// Each of the four label handlers follows the same pattern: it recolours all four labels
		// so only the clicked one is orange, then notifies the listener.
		mShowFavoritesTextView.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				mShowFavoritesTextView.setTextColor(mContext.getResources().getColor(R.color.orange));
				mSetFavouriteTextView.setTextColor(mContext.getResources().getColor(R.color.white));
				mSimilarContentextView.setTextColor(mContext.getResources().getColor(R.color.white));
				mDescriptionTextView.setTextColor(mContext.getResources().getColor(R.color.white));
				mHorizontalView.setVisibility(View.VISIBLE);
				mListener.onShowFavouriteClick();
			}
		});

		mSetFavouriteTextView.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				mShowFavoritesTextView.setTextColor(mContext.getResources().getColor(R.color.white));
				mSetFavouriteTextView.setTextColor(mContext.getResources().getColor(R.color.orange));
				mSimilarContentextView.setTextColor(mContext.getResources().getColor(R.color.white));
				mDescriptionTextView.setTextColor(mContext.getResources().getColor(R.color.white));
				mHorizontalView.setVisibility(View.VISIBLE);
				mListener.onSetFavouriteClick();
			}
		});

		mSimilarContentextView.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				mShowFavoritesTextView.setTextColor(mContext.getResources().getColor(R.color.white));
				mSetFavouriteTextView.setTextColor(mContext.getResources().getColor(R.color.white));
				mSimilarContentextView.setTextColor(mContext.getResources().getColor(R.color.orange));
				mDescriptionTextView.setTextColor(mContext.getResources().getColor(R.color.white));
				mHorizontalView.setVisibility(View.VISIBLE);
				mListener.onShowSimilarContentClick();
			}
		});

		mDescriptionTextView.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				mShowFavoritesTextView.setTextColor(mContext.getResources().getColor(R.color.white));
				mSetFavouriteTextView.setTextColor(mContext.getResources().getColor(R.color.white));
				mSimilarContentextView.setTextColor(mContext.getResources().getColor(R.color.white));
				mDescriptionTextView.setTextColor(mContext.getResources().getColor(R.color.orange));
				mHorizontalView.setVisibility(View.VISIBLE);
				mListener.onShowDescriptionClick();
			}
		});

		// Close only notifies the listener; label colours and visibility are left unchanged.
		mClose.setOnClickListener(new OnClickListener()
		{	
			public void onClick(View v) 
			{
				mListener.onCloseViewClick();
			}
		});

		// Only setContentShowView uses these two references.
		mDescriptionScrollView = (ScrollView) findViewById(R.id.description_scrollview);
		mContentArray = (ContentArray) findViewById(R.id.content_array);
	}

	//===========================================================
	// Getter & Setter
	//===========================================================
	public void setOnAdditionPlayerViewListener(AdditionalPlayerViewInterface listener)
	{
		// Only one listener is held; a new call replaces the previous one.
		mListener = listener;
	}

	public void setTextSimilarContents(String text)
	{
		mSimilarContentextView.setText(text);
	}

	public void setTextFavourite(String text)
	{
		mSetFavouriteTextView.setText(text);
	}

	/**
	 * The type of the second argument depends on the section. SHOW_FAVORITES, SHOW_SIMILAR_CONTENT
	 * and SHOW_OTHER_EPISODES cast it to ContentArrayAdapter, SHOW_DESCRIPTION casts it to String,
	 * and SET_FAVORITES ignores it; any other type throws ClassCastException.
	 */
	public void setContentShowView(AdditionalPlayerView.ADDITIONAL_VIEW_SHOW view,Object audioTracks)
	{
		switch (view)
		{
		// SHOW_FAVORITES falls through, so both list sections share the same setup and the same
		// selection handler.
		case SHOW_FAVORITES:
		case SHOW_SIMILAR_CONTENT:
			mContentArray.setVisibility(View.VISIBLE);
			ContentArrayAdapter adapter = (ContentArrayAdapter) audioTracks;
			// The list is put in player mode with its "more" element hidden before the adapter is
			// attached.
			mContentArray.setHideMoreElement(true);
			mContentArray.setIsForPlayer(true);

			mContentArray.setAdapter(adapter);
			mContentArray.setOnContentArrayInteractionListener(new OnContentArrayInteractionListener()
			{
				public void onTitleClicked() {
					// Currently not implemented
				}

				public void onMoreClicked() {
					// Currently not implemented
				}

				public void onContentSelected(ArrayList<GenericData> listContent, GenericData selectedContent)
				{
					// The whole list is saved in the shared data model before the detail screen is
					// launched.
					ServerDataManager.getInstance().getDataModel().setSimilarDetailData(listContent);
					Intent i = new Intent(mContext, DetailActivity.class);
					i.putExtra("showSimilarContents", false);
					// The header is the localized label, then " - ", then the item title; for
					// example, a label "A" and a title "B" give "A - B".
					i.putExtra("forcedHeaderTitle", ServerDataManager.getInstance().getDataModel().getStringProperty("app.label.detail.similar") + " - " + selectedContent.getContentTitle());
					// The extras flag the detail screen as similar content, with similar contents
					// and offline mode off and an empty category and title.
					i.putExtra("isSimilar", true);
					i.putExtra("categorytitle", "");
					i.putExtra("contentId", selectedContent.getContentId());
					i.putExtra("offline_mode", false);
					i.putExtra("source_content", selectedContent);
					i.putExtra("title", "");
					((Activity) mContext).startActivityForResult(i, 100);
					((Activity) mContext).finish();
				}
			});

			mDescriptionScrollView.setVisibility(View.GONE);
			break;
		// Both content areas are hidden, which leaves only the labels visible.
		case SET_FAVORITES:
			mContentArray.setVisibility(View.GONE);
			mDescriptionScrollView.setVisibility(View.GONE);
			break;
		case SHOW_DESCRIPTION:
			mContentArray.setVisibility(View.GONE);
			String description = (String) audioTracks;
			mDescriptionScrollView.setVisibility(View.VISIBLE);
			// The description text view is looked up again on each call instead of being kept in a
			// field.
			TextView descriptionTextView = (TextView) findViewById(R.id.description);
			descriptionTextView.setText(description);
			break;
		case SHOW_OTHER_EPISODES:
			mContentArray.setVisibility(View.VISIBLE);

			// The setup is the same as for the similar-content list, but a selection here only
			// records the episode id and launches nothing.
			ContentArrayAdapter adapter2 = (ContentArrayAdapter) audioTracks;
			mContentArray.setHideMoreElement(true);
			mContentArray.setIsForPlayer(true);
			mContentArray.setAdapter(adapter2);
			mContentArray.setOnContentArrayInteractionListener(new OnContentArrayInteractionListener()
			{
				public void onTitleClicked() {
					// Currently not implemented
				}

				public void onMoreClicked() {
					// Currently not implemented
				}

				public void onContentSelected(ArrayList<GenericData> listContent, GenericData selectedContent)
				{
					// Only the episode id is stored here. The host player activity is then
					// finished.
					ServerDataManager.getInstance().getDataModel().setSelectedEpisodeId(selectedContent.getContentId());
					((Activity) mContext).finish();
				}
			});
			// The description is hidden so that only the episode list shows.
			mDescriptionScrollView.setVisibility(View.GONE);
			break;
		}
	}

	//===========================================================
	// Methods
	//===========================================================
	public void setItemVisibility(ADDITIONAL_VIEW_SHOW view, int visibility)
	{
		// Maps each section to its label. SHOW_OTHER_EPISODES has no label and no case, so a call
		// with it changes nothing.
		switch (view)
		{
		case SHOW_FAVORITES:
			mShowFavoritesTextView.setVisibility(visibility);
			break;
		case SET_FAVORITES:
			mSetFavouriteTextView.setVisibility(visibility);
			break;
		case SHOW_SIMILAR_CONTENT:
			mSimilarContentextView.setVisibility(visibility);
			break;
		case SHOW_DESCRIPTION:
			mDescriptionTextView.setVisibility(visibility);
			break;
		}
	}

	//===========================================================
	// Inner and Anonymous Classes
	//===========================================================
	public interface AdditionalPlayerViewInterface
	{
		/**
		 * There is one callback per label plus one for the close icon, each called from the
		 * matching click handler in init.
		 */
		void onShowFavouriteClick();
		void onSetFavouriteClick();
		void onShowSimilarContentClick();
		void onShowDescriptionClick();
		void onCloseViewClick();
	}

	/**
	 * Set only through setOnAdditionPlayerViewListener and read by all five click handlers.
	 */
	AdditionalPlayerViewInterface mListener;

	/**
	 * The same values choose a label in setItemVisibility and the panel content in
	 * setContentShowView.
	 */
	public enum ADDITIONAL_VIEW_SHOW
	{
		SET_FAVORITES,
		SHOW_FAVORITES,
		SHOW_SIMILAR_CONTENT,
		SHOW_OTHER_EPISODES,
		SHOW_DESCRIPTION;
	}
}
