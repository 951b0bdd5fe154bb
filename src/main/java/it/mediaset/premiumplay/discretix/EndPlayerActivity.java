/*
 * The activity shown after playback ends lets the user rate the content just watched and offers
 * something to play next. onCreate reads the aggregated details and source content from the
 * intent, registers a Handler with ServerDataManager, and finishes at once if either extra is
 * missing. For an EPISODE it looks up the next episode of the season by orderId; for any other
 * type it requests similar contents. Server replies reach the handler, which chains requests:
 * aggregated details, then content rights, then CDN data, then StartPlayerActivity or
 * DetailActivity. The shared fields mNewEpisode, mSimilarContentSelected and the isFor flags
 * decide which chain a reply belongs to.
 */
package it.mediaset.premiumplay.discretix;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.activity.DetailActivity;
import it.mediaset.premiumplay.adapter.ContentArrayAdapter;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.AggregatedContentDetails;
import it.mediaset.premiumplay.data.model.ContentData;
import it.mediaset.premiumplay.data.model.ContentInfo;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.model.Variant;
import it.mediaset.premiumplay.data.model.VideoData;
import it.mediaset.premiumplay.data.params.GetAggregatedContentDetailsParams;
import it.mediaset.premiumplay.data.params.GetCDNParams;
import it.mediaset.premiumplay.data.params.GetSimilarContentsParams;
import it.mediaset.premiumplay.data.params.RatingParams;
import it.mediaset.premiumplay.listener.OnContentArrayInteractionListener;
import it.mediaset.premiumplay.listener.OnRateListener;
import it.mediaset.premiumplay.utils.CDNUtils;
import it.mediaset.premiumplay.widget.ContentArray;
import it.mediaset.premiumplay.widget.LoadFadeImageView;
import it.mediaset.premiumplay.widget.RatingView;

import java.util.ArrayList;
import java.util.HashMap;

public class EndPlayerActivity extends FragmentActivity 
{
	private RatingView ratingView;
	private TextView okTV;
	private boolean isTablet;
	private Handler mHandler;
	private AggregatedContentDetails mCurrentContentDetails;
	private AggregatedContentDetails mBundleAggContentDetails;
	private GenericData mBundleGenericData;
	private GenericData mCurrentGenericData;
	private float scale;
	private int mContentId;
	/**
	 * currentVote is the rating on screen and the one the OK button sends; oldVote is the last
	 * rating known to be saved, and the phone rating view compares the two.
	 */
	private int currentVote=0, oldVote=0;
	/**
	 * Episode whose orderId is the current orderId plus one; it stays null when the current
	 * episode has the highest orderId or the content is not an EPISODE.
	 */
	private GenericData mNewEpisode;
	/**
	 * True while the next episode's details are requested only to fill the next-episode panel; the
	 * reply that draws the panel clears it.
	 */
	private boolean isForVoteContent=false;
	/**
	 * When true, a next-episode details reply starts that episode instead of drawing the panel;
	 * the reply clears it.
	 */
	private boolean isForNextPrevEpisode=false;
	
	//VOD e SIMILARCONTENTS MENU
	private ContentArray mMenuSimilarArray;
	/**
	 * Set when the user picks a tile in the similar-contents array; the details reply then fills
	 * the variant list and content info below, which later supply the SD cpId and the player
	 * extras.
	 */
	private GenericData mSimilarContentSelected=null;
	private ArrayList<Variant> mSimilarContentSelectedVariantList=null;
	private ContentInfo mSimilarContentSelectedContentInfo=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// isTablet picks the RatingView calls everywhere in this class: setRating on tablets, the
		// phone-specific setters otherwise.
		isTablet = getResources().getBoolean(R.bool.isTablet);
		// Screen density, used to turn the rating padding from dp to pixels.
		scale = getResources().getDisplayMetrics().density;

	    mBundleAggContentDetails = (AggregatedContentDetails) getIntent().getSerializableExtra("extra_aggregated_details");
	    mBundleGenericData = (GenericData)getIntent().getSerializableExtra("extra_source_content");
	    // The handler is created on the main thread, so every server reply is handled there.
	    // ServerDataManager delivers each message to all registered listeners, so most cases
	    // compare msg.arg1 with an id before acting.
	    mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				super.handleMessage(msg);
				
				switch (msg.what) 
				{
					case Constants.Message.GET_USER_RATING_FAILED:
						ratingView.setRating(0.0);
						currentVote=0;
						break;
						
					// The stored rating is read from the bundle item for episodes and from the
					// current item otherwise; onCreate sets both fields to the same object.
					case Constants.Message.GET_USER_RATING_LOADED:
						if(mBundleGenericData.getContentType().equals("EPISODE"))
						{
							if(isTablet)
								ratingView.setRating(mBundleGenericData.getUserRating());
							else
								ratingView.setUserRatingDonePhone(mBundleGenericData.getUserRating());
								
							currentVote=mBundleGenericData.getUserRating();
						}
						else
						{
							if(isTablet)
								ratingView.setRating(mCurrentGenericData.getUserRating());
							else
								ratingView.setUserRatingDonePhone(mCurrentGenericData.getUserRating());
								
							currentVote=mCurrentGenericData.getUserRating();
						}

						ratingView.setVisibility(View.VISIBLE);
						// OK is shown only when a nonzero rating exists, because a zero vote is
						// never sent.
						if(currentVote>0)
						{
							okTV.setVisibility(View.VISIBLE);
						}
						break;
					
					// A successful save redraws the vote and records it in oldVote. It then
					// changes the OK text to a confirmation, and after 4000 ms hides the view and
					// restores the "OK" text.
					case Constants.Message.SET_RATING_LOADED:
						if(isTablet)
							ratingView.setRating(currentVote);
						else
							ratingView.setUserRatingDonePhone(currentVote);
						
						ratingView.setVisibility(View.VISIBLE);

						//scrivi voto salvato e dopo qualche secondo scompare
						oldVote=currentVote;
						okTV.setText("voto salvato");

						// This local Handler is separate from the listener field; it is only a
						// timer on the main looper for hiding the confirmation.
						Handler mHandler = new Handler();
						Runnable mRunnable = new Runnable()
						{
							@Override
							public void run()
							{
								okTV.setVisibility(View.GONE);
								okTV.setText("OK");
							}
						};

						mHandler.postDelayed(mRunnable, 4000);
						break;
					
					case Constants.Message.SET_RATING_FAILED:
						if(isTablet)
							ratingView.setRating(0.0);
						else
							ratingView.setUserRatingDonePhone(0.0);
						
						break;
					
					case Constants.Message.GET_SIMILAR_CONTENTS_LOADED:
						// arg1 carries the content id the similar list was requested for, so
						// replies for other contents are ignored.
						if (msg.arg1 == mContentId)
						{
							setMenuSimilarArrayContent();
						}
						break;
					
					case Constants.Message.GET_EPISODE_AGGREGATED_CONTENT_DETAILS_LOADED:
						if (mNewEpisode != null && msg.arg1 == mNewEpisode.getContentId())
						{
							// If no rights are cached for the next episode, a rights check is
							// requested first and GET_CHECK_AGGREGATED_CONTENT_RIGHTS_LOADED
							// continues the chain. Otherwise the flags decide between drawing the
							// panel and starting playback.
							if (ServerDataManager.getInstance().getDataModel().getAggregatedContentRightsList(mNewEpisode.getContentId()) == null)
							{
								ServerDataManager.getInstance().requestGetCheckAggregatedContentRights(ServerDataManager.getInstance().getDataModel().getEpisodeAggregatedContentDetails(mNewEpisode.getContentId()).getVariantsList(), mNewEpisode.getContentId());
							}
							else if (isForVoteContent)
							{
								isForVoteContent=false;
								setLayoutNextEpisode(mNewEpisode);
							}
							else if (isForNextPrevEpisode)
							{
								isForNextPrevEpisode=false;
								startNewEpisode();
							}
						}

						break;
						
					case Constants.Message.GET_EPISODE_AGGREGATED_CONTENT_DETAILS_FAILED:
						if (mNewEpisode != null && msg.arg1 == mNewEpisode.getContentId())
						{
						}
						break;
						
					// A rights reply for the next episode either draws the panel, on the first
					// lookup, or requests CDN data with the SD cpId taken from
					// mCurrentContentDetails. The check for the selected similar content below is
					// independent of this one, so one reply can satisfy both if the ids match.
					case Constants.Message.GET_CHECK_AGGREGATED_CONTENT_RIGHTS_LOADED:
						if (mNewEpisode != null && msg.arg1 == mNewEpisode.getContentId())
						{
							if (isForVoteContent)
							{
								isForVoteContent=false;
								setLayoutNextEpisode(mNewEpisode);
							}
							else
							{
								GetCDNParams paramsCDN = new GetCDNParams();
						        paramsCDN.setContentId(String.valueOf(mNewEpisode.getContentId()));
						        paramsCDN.setCpId(CDNUtils.getCpId(mCurrentContentDetails, "SD"));
						        paramsCDN.setType("VOD");
						        ServerDataManager.getInstance().requestGetCDN(paramsCDN);
							}
						}
						if (mSimilarContentSelected != null && msg.arg1 == mSimilarContentSelected.getContentId())
						{
						     GetCDNParams paramsCDN = new GetCDNParams();
						        paramsCDN.setContentId(String.valueOf(mSimilarContentSelected.getContentId()));
						        paramsCDN.setCpId(CDNUtils.getCpId(mSimilarContentSelectedVariantList, "SD"));
						        paramsCDN.setType("VOD");
						        ServerDataManager.getInstance().requestGetCDN(paramsCDN);
						}
						break;
						
					
					// CDN replies identify themselves by cpId, not content id, so arg1 is compared
					// with the SD cpId from each candidate's variants.
					case Constants.Message.GET_CDN_DATA_LOADED:
						if ((mSimilarContentSelected != null) && (msg.arg1 == CDNUtils.getCpIdAsInt(mSimilarContentSelectedVariantList, "SD")))
						{
							startPlayerSelectedSimilarContent();
						}
						
						if (mNewEpisode != null && msg.arg1 == CDNUtils.getCpIdAsInt(mCurrentContentDetails, "SD"))
						{
							startNewEpisode();
						}
						
						break;
						
					// Details requested by a user click, either on a similar tile or on the
					// next-episode key frame. The reply is kept in mCurrentContentDetails, which
					// later supplies the cpId and the aggregated-details extra for the player.
					// When a similar content is selected, its branch is taken even if arg1 matched
					// the episode.
					case Constants.Message.GET_AGGREGATED_CONTENT_DETAILS_LOADED:
						if ((mSimilarContentSelected != null && msg.arg1 == mSimilarContentSelected.getContentId()) || (mNewEpisode != null && msg.arg1 == mNewEpisode.getContentId()))
						{
							mCurrentContentDetails = (AggregatedContentDetails) msg.obj;
							
							if (mSimilarContentSelected!= null)
							{
								mSimilarContentSelectedContentInfo = mCurrentContentDetails.getContentInfoList().get(0);
								mSimilarContentSelectedVariantList = mCurrentContentDetails.getVariantsList();
								ServerDataManager.getInstance().requestGetCheckAggregatedContentRights(mCurrentContentDetails.getVariantsList(),mSimilarContentSelected.getContentId());
							}
							else
							{
								ServerDataManager.getInstance().requestGetCheckAggregatedContentRights(mCurrentContentDetails.getVariantsList(),mNewEpisode.getContentId());
							}
							
						}
						break;
						
					case Constants.Message.GET_AGGREGATED_CONTENT_DETAILS_FAILED:
						if (mSimilarContentSelected != null && msg.arg1 == mSimilarContentSelected.getContentId())
						{
						}
						break;
						
					// Only the error code ACN_3034 is acted on. For that code the selected similar
					// content becomes the only entry of the similar detail data, and
					// DetailActivity opens for it instead of the player. Other codes and episode
					// failures leave the screen as it is.
					case Constants.Message.GET_CDN_DATA_FAILED:
						if (mSimilarContentSelected != null)
						{
							HashMap<String, String> hm = (HashMap<String,String>) msg.obj;
							if(hm.get("errorCode").equals("ACN_3034"))
							{
								ArrayList<GenericData> list = new ArrayList<GenericData>();
								list.add(mSimilarContentSelected);
								ServerDataManager.getInstance().getDataModel().setSimilarDetailData(list);
								startDetailActivity(mSimilarContentSelected.getContentId(), mSimilarContentSelected.getContentTitle());
							}
						}
						break;
						
					default:
						break;
				}
			}
		};
	
		// The listener is registered before any request is sent below, so no reply is missed;
		// onDestroy removes it.
		if (mHandler != null)
		{
			ServerDataManager.getInstance().addBaseMessageListener(mHandler);
		}
		
		setContentView(R.layout.vote_content_after_play);
		
		// Both extras are required; without either one, finish() closes the screen and no requests
		// are made.
		if (mBundleGenericData != null && mBundleAggContentDetails!= null)
		{
			ServerDataManager.getInstance().getImage((ImageView)findViewById(R.id.vote_content_splash_image), String.valueOf(mBundleGenericData.getContentId()),Constants.PARAMS_IMAGE_SERVICE.SPLASH_PLAYER);
			mCurrentGenericData = mBundleGenericData;
			mContentId= mBundleGenericData.getContentId();
			// setOkView must run before setRatingView, because setRatingView changes the
			// visibility of okTV.
			setTitle();
			setOkView();
			
			ImageView closeButton = (ImageView)findViewById(R.id.player_controller_close_image_view);
			closeButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					finish();
				}
			});
			
			setRatingView();
			
			if (mBundleGenericData.getContentType().equals("EPISODE"))
			{
				//VISUALIZZO LA PARTE EPISODI PER IL PROSSIMO EPISODIO
				findViewById(R.id.extra_episode_linear_layout).setVisibility(View.VISIBLE);
				
				//Controllo se ho all'interno l'episodio selezionato
				ArrayList<GenericData> arrayGD = ServerDataManager.getInstance().getDataModel().getContentList(mCurrentGenericData.getSeasonId());
				
				// The highest orderId in the season marks the last episode. For example, with
				// orderIds 1 to 10, the current episode 4 looks for 5, while episode 10 finds no
				// next episode and leaves the panel empty.
				int maxOrderId = 0;
				for (GenericData itemGD : arrayGD)
				{
					if (itemGD.getOrderId() > maxOrderId)
					{
						maxOrderId = itemGD.getOrderId();
					}
				}
				
				if (mCurrentGenericData.getOrderId() != maxOrderId)
				{
					//ricerco il prossimo episodio: currentOrderId+1
					for (GenericData item : arrayGD)
					{
						if (item.getOrderId() == mCurrentGenericData.getOrderId()+1)
						{
							mNewEpisode = item;
							    // With its content detail already loaded, the panel is drawn at
							    // once. Otherwise the episode details are requested, and
							    // GET_EPISODE_AGGREGATED_CONTENT_DETAILS_LOADED draws the panel
							    // once the rights are known.
							    if (item.getContentDetail() != null)
							    {
								  setLayoutNextEpisode(item);
							    }
							    else
							    {
								//faccio la getaggregated del prossimo episodio per poter avere le sinossi. Lo faccio mettendo il flag isForVoteContent a true.
								//quando avro' la risposta imposterò il layout del prossimo episodio.
							    	isForVoteContent=true;
							    	GetAggregatedContentDetailsParams paramsAggregated = new GetAggregatedContentDetailsParams(item.getContentId());
							    	ServerDataManager.getInstance().requestEpisodeGetAggregatedContentDetails(paramsAggregated);
						    }

							break;
						}
					}
				}
			} 
			else
			{
				//VISUALIZZO LA PARTE SIMILARCONTENTS PER IL PROSSIMO CONTENUTO
				findViewById(R.id.extra_vod_linear_layout).setVisibility(View.VISIBLE);
				
				mMenuSimilarArray = (ContentArray)findViewById(R.id.player_controller_similar_contents);
				
				// The request carries the caller page id and name from the data model and the
				// fixed caller page "LEAFPAGE"; GET_SIMILAR_CONTENTS_LOADED fills the array when
				// the reply arrives.
				GetSimilarContentsParams params = new GetSimilarContentsParams();
				params.setContentId(mCurrentGenericData.getContentId());
				params.setCallerPageId(ServerDataManager.getInstance().getDataModel().getCallerPageId());
				params.setCallerPageName(ServerDataManager.getInstance().getDataModel().getCallerPageName());
				params.setContentType(mCurrentGenericData.getContentType());
				params.setCallerPage("LEAFPAGE");
				
				ServerDataManager.getInstance().requestGetSimilarContents(params);
			}
		}
		else
		{
			finish();
		}
	}
	
	/**
	 * Pressing OK sends the current vote only when it is above zero. The parameters are built the
	 * same way as the get-rating parameters in setRatingView, and the reply arrives as
	 * SET_RATING_LOADED or SET_RATING_FAILED.
	 */
	private void setOkView()
	{
		//Ok
		okTV = (TextView)findViewById(R.id.ok_text_view);
		okTV.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				if (currentVote > 0)
				{
					//chiamo il setrating con l'id dell'umma
					RatingParams paramsRatings = new RatingParams();
					
					if(mCurrentGenericData.getContentType().equalsIgnoreCase("EPISODE")
						|| mCurrentGenericData.getContentType().equalsIgnoreCase("VOD"))
					{
						//categoryId non serve per gli episodi e per i VOD
					}
					else
					{
						// Only non-EPISODE, non-VOD content carries a category id, read through a
						// ContentData or VideoData cast.
						if (mCurrentGenericData instanceof ContentData)
						{
							paramsRatings.setCategoryId(((ContentData)mCurrentGenericData).getCategoryId());
						}
						else if (mCurrentGenericData instanceof VideoData)
						{
							paramsRatings.setCategoryId(((VideoData)mCurrentGenericData).getCategoryId());
						}
					}

					paramsRatings.setItemId(mCurrentGenericData.getContentId());
					// Series and season ids are added only when they are non-null and nonzero, so
					// standalone content sends neither.
					if(mCurrentGenericData.getSeriesId()!=null && mCurrentGenericData.getSeriesId()!=0)
					{
						paramsRatings.setSeriesId(mCurrentGenericData.getSeriesId());
						paramsRatings.setSeriesContentId(mCurrentGenericData.getSeriesContentId());
					}
					if(mCurrentGenericData.getSeasonId()!=null && mCurrentGenericData.getSeasonId()!=0)
					{
						paramsRatings.setSeasonId(mCurrentGenericData.getSeasonId());
						paramsRatings.setSeasonContentId(mCurrentGenericData.getSeasonContentId());
					}
					paramsRatings.setItemType(mCurrentGenericData.getContentType());
					paramsRatings.setRating(currentVote);
					
					ServerDataManager.getInstance().requestSetRating(paramsRatings);
				}
			}
		});
		
	}

	/**
	 * Removing the handler stops server replies from reaching a destroyed activity.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if(mHandler!=null)
		{
			ServerDataManager.getInstance().removeBaseMessageListener(mHandler);
		}
	}
	
	/**
	 * The rating view starts invisible. If the item already holds a rating above zero, it is shown
	 * at once and marked as saved. Otherwise the server is asked, but only when a user is logged
	 * in; GET_USER_RATING_LOADED then makes the view visible. With no user the view stays hidden.
	 */
	private void setRatingView()
	{
		ratingView = (RatingView)findViewById(R.id.rating_ratingview);
		if (isTablet)
		{
			// Tablets use dimension 2 with 6dp of left padding and phones use dimension 1 with
			// 12dp; at density 2.0 that gives 12px and 24px.
			ratingView.setDimension(2);
			ratingView.setPaddingTablet((int)(6*scale), 0, 0, 0);
		}
		else
		{
			ratingView.setDimension(1);
			ratingView.setPaddingTablet((int)(12*scale), 0, 0, 0);
			
		}
		ratingView.setVisibility(View.INVISIBLE);
		
		if(mCurrentGenericData!=null && mCurrentGenericData.getUserRating()>0)
		{
			ratingView.setVisibility(View.VISIBLE);
			if(mBundleGenericData.getContentType().equals("EPISODE"))
			{
				currentVote=mBundleGenericData.getUserRating();
				if(isTablet)
					ratingView.setRating(currentVote);
				else
					ratingView.setUserRatingDonePhone(currentVote);
			}
			else
			{
				currentVote=mCurrentGenericData.getUserRating();
				if(isTablet)
					ratingView.setRating(currentVote);
				else
					ratingView.setUserRatingDonePhone(currentVote);
			}

			oldVote=currentVote;
			okTV.setVisibility(View.VISIBLE);
		}
		else
		{
			RatingParams paramsRatings = new RatingParams();

			//differenza tra VOD e tutti gli altri
			if(mCurrentGenericData.getContentType().equalsIgnoreCase("EPISODE")
				|| mCurrentGenericData.getContentType().equalsIgnoreCase("VOD"))
			{
				//categoryId non serve per gli episodi e per i VOD
			}
			else
			{
				if (mCurrentGenericData instanceof ContentData)
				{
					paramsRatings.setCategoryId(((ContentData)mCurrentGenericData).getCategoryId());
				}
				else if (mCurrentGenericData instanceof VideoData)
				{
					paramsRatings.setCategoryId(((VideoData)mCurrentGenericData).getCategoryId());
				}
			}

			paramsRatings.setItemId(mCurrentGenericData.getContentId());

			if(mCurrentGenericData.getSeriesId()!=null && mCurrentGenericData.getSeriesId()!=0)
			{
				paramsRatings.setSeriesId(mCurrentGenericData.getSeriesId());
				paramsRatings.setSeriesContentId(mCurrentGenericData.getSeriesContentId());
			}
			if(mCurrentGenericData.getSeasonId()!=null && mCurrentGenericData.getSeasonId()!=0)
			{
				paramsRatings.setSeasonId(mCurrentGenericData.getSeasonId());
				paramsRatings.setSeasonContentId(mCurrentGenericData.getSeasonContentId());
			}

			paramsRatings.setItemType(mCurrentGenericData.getContentType());

			//chiedo al server il rating dato
			if(ServerDataManager.getInstance().getDataModel().getUser() != null)
				ServerDataManager.getInstance().requestGetUserRating(paramsRatings);

			okTV.setVisibility(View.GONE);
		}
	
		// The user's tap updates currentVote without saving it; only OK sends it. The phone setter
		// also receives oldVote. Choosing zero does not hide OK.
		ratingView.setOnRateListener(new OnRateListener() 
		{
			@Override
			public void onRate(int rating) 
			{	
				//	imposta il nuovo voto
				currentVote=rating;
				if(isTablet)
					ratingView.setRating(currentVote);
				else
					ratingView.setRatingPhone(currentVote,oldVote);
				
				if (rating > 0)
				{
					okTV.setVisibility(View.VISIBLE);
				}
			}
		});

	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// onResume pushes this activity onto the ServerDataManager stack and onPause pops it, so
		// the two calls stay paired.
		ServerDataManager.getInstance().addActivityStack(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		ServerDataManager.getInstance().removeActivityStack();
	}
	
	private void setTitle()
	{
		// For episodes the episode number is appended, so title "Foo" with orderId 3 shows "FOO -
		// EP. 3"; other types show only the upper-cased title.
		if (mBundleGenericData.getContentType().equals("EPISODE"))
		{
			String s=mBundleGenericData.getContentTitle().toUpperCase();
			int orderId=mCurrentGenericData.getOrderId();
			((TextView)findViewById(R.id.vote_content_title_textview)).setText(s+" - EP. "+orderId);
		}
		else
		{
			((TextView)findViewById(R.id.vote_content_title_textview)).setText(mBundleGenericData.getContentTitle().toUpperCase());
		}
	}
	
	private void setLayoutNextEpisode(GenericData item)
	{
		//Nel caso di panic per la versione online nascondo i contenuti VOD.
		if(InfinityApplication.getInstance().getMoviriPanic().equalsIgnoreCase("n"))
		{

			LoadFadeImageView keyFrameImageView = (LoadFadeImageView) findViewById(R.id.episode_detail_key_frame);
			keyFrameImageView.setDefaultImageResource(R.drawable.infinity_placeholder_poster_horizontal);
			// Tapping the key frame requests the plain aggregated details of mNewEpisode. The
			// chain then runs GET_AGGREGATED_CONTENT_DETAILS_LOADED, then rights, then CDN, and
			// ends in startNewEpisode.
			keyFrameImageView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					//mando le info generiche che devono scaturire la get content rights
					GetAggregatedContentDetailsParams paramsAggregated = new GetAggregatedContentDetailsParams(mNewEpisode.getContentId());
					ServerDataManager.getInstance().requestGetAggregatedContentDetails(paramsAggregated);
				}
			});
			ServerDataManager.getInstance().getImage(keyFrameImageView, item.getUrlPictures(),Constants.PARAMS_IMAGE_SERVICE.HORIZONTAL_TRAILER);

			((TextView) findViewById(R.id.header_title_episode_text_view)).setText("Guarda il prossimo episodio");

			TextView titolo = (TextView) findViewById(R.id.title_episode_vote_content_text_view);
			titolo.setText(item.getContentTitle());

			TextView desc = (TextView) findViewById(R.id.description_episode_vote_content_text_view);
			// The description comes from the first content info of the episode details cached in
			// the data model, so those details must be loaded before this method runs.
			desc.setText(ServerDataManager.getInstance().getDataModel().getEpisodeAggregatedContentDetails(item.getContentId()).getContentInfoList().get(0).getDescription());
		}
		else
		{
			findViewById(R.id.extra_episode_linear_layout).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Runs once the similar-contents reply for mContentId arrives and, under the same panic flag
	 * check, fills the array from the cached list with ratings and the "more" element hidden.
	 * Selecting a tile stores it and requests its aggregated details, which starts the details,
	 * rights and CDN chain.
	 */
	protected void setMenuSimilarArrayContent()
	{
		//Nel caso di panic per la versione online nascondo i contenuti VOD.
		if(InfinityApplication.getInstance().getMoviriPanic().equalsIgnoreCase("n"))
		{
			ContentArrayAdapter adapter = new ContentArrayAdapter(this, 0, ServerDataManager.getInstance().getDataModel().getSimilarContents(mContentId), null, true);
			adapter.setHideRating(true);
			mMenuSimilarArray.setHideMoreElement(true);
			mMenuSimilarArray.setIsForPlayer(true); 
			mMenuSimilarArray.setAdapter(adapter);
			
			mMenuSimilarArray.setOnContentArrayInteractionListener(new OnContentArrayInteractionListener()
			{
				
				@Override
				public void onTitleClicked() {}
				
				@Override
				public void onMoreClicked() {}
			
				@Override
				public void onContentSelected(ArrayList<GenericData> data,
						GenericData selectedContent)
				{
					//salvo in una variabile globale il contenuto selezionato
					mSimilarContentSelected = selectedContent;
					
						GetAggregatedContentDetailsParams paramsAggregated = new GetAggregatedContentDetailsParams(mSimilarContentSelected.getContentId());
						ServerDataManager.getInstance().requestGetAggregatedContentDetails(paramsAggregated);
				}
			});
		}
		else
		{
			findViewById(R.id.extra_vod_linear_layout).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Opens the detail page of a similar content whose playback was refused, then finishes so that
	 * Back does not return to this screen.
	 */
	private void startDetailActivity(int contentId, String contentTitle)
	{
		
		Intent intent = new Intent(this, DetailActivity.class);
		intent.putExtra("showSimilarContents", false);
		intent.putExtra("forcedHeaderTitle",contentTitle);
		intent.putExtra("isSimilar", false);
		intent.putExtra("categorytitle", "");
		intent.putExtra("contentId", contentId);
		intent.putExtra("offline_mode", false);
		intent.putExtra("title", contentTitle);
		intent.putExtra("is_from_download", false);
		
		startActivity(intent);
		finish();
	}
	
	/**
	 * The video URL and bookmark come from the CDN data cached under the SD cpId and the rights
	 * cached for the content id; the earlier steps of the chain load both before this runs.
	 */
	private void startPlayerSelectedSimilarContent()
	{
		int cp_id = CDNUtils.getCpIdAsInt(mSimilarContentSelectedVariantList, "SD");
		
		String url =ServerDataManager.getInstance().getDataModel().getCdnVod(cp_id).getBody().getSwitchData().getVideo().getSrc();
		int bookmark = ServerDataManager.getInstance().getDataModel().getAggregatedContentRightsList(mSimilarContentSelected.getContentId()).getBookmark();
		
		Intent intent = new Intent(this, StartPlayerActivity.class);
        intent.putExtra("extra_content_id", mSimilarContentSelected.getContentId());
        intent.putExtra("extra_content_title", mSimilarContentSelectedContentInfo.getContentTitle());
        intent.putExtra("video_url", url);
        intent.putExtra("extra_content_type", "VOD");
        intent.putExtra("extra_bookmark",bookmark);
        intent.putExtra("extra_aggregated_details", mCurrentContentDetails);
        intent.putExtra("extra_source_content", mSimilarContentSelected);
        intent.putExtra("extra_cp_id", cp_id);
        
        startActivity(intent);
        finish();
		
	}
	
	/**
	 * start new episode
	 */
	@SuppressWarnings("unchecked")
	protected void startNewEpisode()
	{
		// Clears any stored player init data before the next episode is launched.
		ServerDataManager.getInstance().getDataModel().setPlayerInitData(null);
		
		// The map comes from the intent extra PREVIOUS_NEXT_EPISODE; if it is absent nothing is
		// launched. Playback starts only when ORDER_ID differs from NUM_EPISODE_SEASON: episode 4
		// of 10 starts NEXT_CONTENT_ID, while episode 10 of 10 does nothing.
		HashMap<String, Integer> hm = (HashMap<String, Integer>)getIntent().getExtras().get("PREVIOUS_NEXT_EPISODE");
		
		if (hm != null)
		{
			int numEpisode = hm.get("NUM_EPISODE_SEASON");
			int orderId = hm.get("ORDER_ID");

			if (orderId != numEpisode)
			{
				int nextEpisodeContentId=hm.get("NEXT_CONTENT_ID");
				int categoryId=hm.get("CATEGORY_ID");
				
				// The cpId and URL come from mCurrentContentDetails and the CDN data cached for
				// that cpId, the ones loaded by the chain that called this method.
				int cp_id = CDNUtils.getCpIdAsInt(mCurrentContentDetails, "SD");
				
				String url =ServerDataManager.getInstance().getDataModel().getCdnVod(cp_id).getBody().getSwitchData().getVideo().getSrc();
				Intent intent = new Intent(this, StartPlayerActivity.class);
				intent.putExtra("is_episode",true);
				intent.putExtra("extra_content_id",nextEpisodeContentId);
				intent.putExtra("extra_season_content_id", getIntent().getExtras().getInt("extra_season_content_id"));
				intent.putExtra("extra_content_type", getIntent().getExtras().getString("extra_content_type"));
				intent.putExtra("extra_category_id",categoryId);
				intent.putExtra("should_play_remote",false);
				intent.putExtra("extra_cp_id", cp_id);
				
				intent.putExtra("extra_content_title", mCurrentContentDetails.getContentInfoList().get(0).getContentTitle());
				intent.putExtra("video_url", url);
				// This put uses the same key as the content type copied from the intent above, so
				// the player receives "VOD".
				intent.putExtra("extra_content_type", "VOD");
				intent.putExtra("extra_aggregated_details", mCurrentContentDetails);
				startActivityForResult(intent, 0);
				finish();
				
			}
		}
	}
}
