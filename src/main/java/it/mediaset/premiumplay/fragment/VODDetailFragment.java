/*
 * Shows the detail page of one video item: artwork, metadata, rating, favourite and vote buttons,
 * similar items, a trailer tile, "available on" icons and the rights-dependent B and C areas, and
 * starts playback or download. loadData() requests aggregated details, plus a second request on
 * the cast channel. The handler built in initResponseHandler() receives each server response,
 * drops those for other content ids, and moves the chain on: details, then info and rights, then
 * price, then the areas; or CDN, then optional advertising, then the player. Shared state is
 * contentData, mCpIdCC, the kind flags set by readContentKind(), and the playingContentId and
 * infSpanUnlock guards. onCreateView() must have built the views and the handler before any load
 * or response.
 */
package it.mediaset.premiumplay.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.lantanor.downloadmanager.frontend.TVCDownloadManager;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.activity.BaseFragmentActivity;
import it.mediaset.premiumplay.activity.DetailActivity;
import it.mediaset.premiumplay.activity.HomeActivity;
import it.mediaset.premiumplay.adapter.ContentArrayAdapter;
import it.mediaset.premiumplay.adapter.DetailPagerAdapter;
import it.mediaset.premiumplay.cast.Cast;
import it.mediaset.premiumplay.cast.CastManager;
import it.mediaset.premiumplay.data.PlayerInitData;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.AggregatedContentDetails;
import it.mediaset.premiumplay.data.model.AreaContratto;
import it.mediaset.premiumplay.data.model.CDNData;
import it.mediaset.premiumplay.data.model.ContentData;
import it.mediaset.premiumplay.data.model.ContentInfo;
import it.mediaset.premiumplay.data.model.GeneriElement;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.model.MetaData;
import it.mediaset.premiumplay.data.model.RatingData;
import it.mediaset.premiumplay.data.model.SolutionOfferPriceData;
import it.mediaset.premiumplay.data.model.SubscriptionValues;
import it.mediaset.premiumplay.data.model.Variant;
import it.mediaset.premiumplay.data.model.VideoContainer;
import it.mediaset.premiumplay.data.model.VideoData;
import it.mediaset.premiumplay.data.model.xml.AdvXMLObject;
import it.mediaset.premiumplay.data.net.SetRatingResponse;
import it.mediaset.premiumplay.data.objects.BaseAbstractLoggingRow;
import it.mediaset.premiumplay.data.params.GetAdvParams;
import it.mediaset.premiumplay.data.params.GetAggregatedContentDetailsParams;
import it.mediaset.premiumplay.data.params.GetCDNParams;
import it.mediaset.premiumplay.data.params.GetSimilarContentsParams;
import it.mediaset.premiumplay.data.params.NotifyDownloadParams;
import it.mediaset.premiumplay.data.params.RatingParams;
import it.mediaset.premiumplay.data.params.SetFavoriteParams;
import it.mediaset.premiumplay.dialog.CustomAlertDialog;
import it.mediaset.premiumplay.dialog.GenericDialog;
import it.mediaset.premiumplay.dialog.LoginDialog;
import it.mediaset.premiumplay.dialog.PurchaseDialog;
import it.mediaset.premiumplay.dialog.RatingDialog;
import it.mediaset.premiumplay.dialog.ReactiveSubscriptionDialog;
import it.mediaset.premiumplay.dialog.RegisterDeviceDialog;
import it.mediaset.premiumplay.discretix.StartPlayerActivity;
import it.mediaset.premiumplay.discretix.secureplayer.utils.PlayerUtils;
import it.mediaset.premiumplay.download.DownloadService;
import it.mediaset.premiumplay.download.DownloadState;
import it.mediaset.premiumplay.listener.OnContentArrayInteractionListener;
import it.mediaset.premiumplay.navigation.NavigationTracker;
import it.mediaset.premiumplay.utils.CDNUtils;
import it.mediaset.premiumplay.utils.ImageLoader;
import it.mediaset.premiumplay.utils.NetworkUtil;
import it.mediaset.premiumplay.utils.Utils;
import it.mediaset.premiumplay.telvanex.AdvOrcaPlayerActivity;
import it.mediaset.premiumplay.widget.ContentArray;
import it.mediaset.premiumplay.widget.LoadExpandImageView;
import it.mediaset.premiumplay.widget.LoadFadeImageView;
import it.mediaset.premiumplay.widget.RatingView;
import it.mediaset.premiumplay.widget.StickyScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Serves a content detail page for phone and tablet layouts. Most view fields are looked up only
 * for one layout, so the isTablet branches decide which of them may be touched.
 */
public class VODDetailFragment extends BaseDetailFragment {

  private ProgressBar movie_detail_progressbar;

  private View header;
  private View headerImageViewOverlay;
  private LoadExpandImageView headerImageView;
  private ImageView overlayLabel;
  private TextView title;
  private TextView subtitle;
  private View infoButton;

  private ImageView contentTipologyIcon;

  private View areaB;
  private View areaC;

  private View posterContainer;
  private LoadFadeImageView poster;

  private ImageView parentalControlIcon;

  private RatingView rating;

  private TextView subs;
  private View subsRow;
  private TextView languages;
  private View languagesRow;
  private TextView director;
  private View directorRow;
  private TextView cast;
  private View castRow;
  private TextView tags;
  private View tagsRow;
  private TextView movieDetailTypeTextView;
  private View movieDetailTypeContainer;

  private TextView synopsis;

  private TextView expirationDate;

  private ContentArray similarContentsArray;

  private LinearLayout extraContainer;
  private View extraSection;

  private View availableOnSection;
  private LinearLayout availableOnContainer;

  private View buttonsContainer;

  private ImageView infoLabel;

  private Button favouriteButtonPhone;

  private Button voteButtonPhone;
  /**
   * Mirrors the server's favourite state for this content. It changes only when a
   * SET_FAVORITE_LOADED response for this id arrives, not when the button is tapped, so a failed
   * request leaves both the flag and the button unchanged.
   */
  private boolean favourite = false;
  private View voteButton;

  private View shareFacebookButton;
  private ImageView favouriteButton;

  private View downloadButton;

  /**
   * Reset to null on every resume and not read anywhere else in this class.
   */
  TableRow availableOntableRow = null;
  /**
   * Content id whose playback CDN request is in flight, or -1. performPlayCheck() refuses a second
   * request for the same id until a CDN response resets it, so repeated taps do not queue several
   * player starts.
   */
  int playingContentId = -1;
  /**
   * Guard for the background CDN-for-download request in getCDNForInfSpan(). It is cleared when
   * that request is sent and set again by either download CDN response, or by a rights failure
   * during an InfSpan check.
   */
  boolean infSpanUnlock = true;
  /**
   * Set by getCheckAggregatedRightsForInfSpan() so that the next rights response goes to the
   * InfSpan path instead of repainting the B and C areas. Both rights handlers clear it.
   */
  boolean isCheckForInfSpan = false;
  /**
   * Holds the first-start argument until the rights response arrives and it is passed on to
   * getCDNForInfSpan().
   */
  boolean isFirstStart = false;
  private PowerManager powerManager;
  private LinearLayout similarContainer;
  private StickyScrollView scrollView;

  /**
   * The tablet keeps one dialog for the fragment's lifetime. The phone builds a new one on every
   * tap, with the server data manager passed in.
   */
  private RatingDialog ratingDialog = null;

  private ViewGroup movieDetailAvailableOnContainerPhone;
  /**
   * Phone-only overflow line for the "available on" icons. It is never looked up on tablets, so
   * tablet code paths must not touch it.
   */
  private ViewGroup movieDetailAvailableOnContainerPhoneSecondLine;


  /**
   * Whether to request similar items. It also needs the content to be neither live nor PPV, see
   * callSimilarContent().
   */
  private boolean showSimilarContents;

  /**
   * The three kind flags come from the first variant's content type. Because they are compared
   * with exact strings, at most one of them is true, and all are false for any other type. They
   * must be set before populateInfo(), callSimilarContent() or the advertising decision read them.
   */
  private boolean mIsLive = false;

  private boolean mIsPPV = false;

  private boolean mIsVOD = false;

  /**
   * Start timestamp passed in by the caller. It becomes the start of the profiling entry written
   * when the rights response arrives for the selected page.
   */
  long startTime;

  public VODDetailFragment() {

  }

  /**
   * Sets the fields directly and puts nothing in the arguments, while onCreate() reads every one
   * of these values back from getArguments(). Create the fragment through newInstance() instead.
   */
  public VODDetailFragment(boolean showSimilarContents, VideoData content, long start) {
    this.showSimilarContents = showSimilarContents;
    contentData = content;
    startTime = start;
  }

  /**
   * Packs the three values into the argument bundle, which survives fragment recreation.
   * onCreate() restores them from there. The video data goes in as a Serializable.
   */
  public static VODDetailFragment newInstance(boolean showSimilarContents, VideoData contentData,
      long start) {
    final VODDetailFragment fragment = new VODDetailFragment();
    final Bundle args = new Bundle();
    args.putBoolean("showSimilar", showSimilarContents);
    args.putSerializable("videoData", contentData);
    args.putLong("start", start);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Restores the values packed by newInstance(). contentData must be non-null from here on,
   * because almost every other method dereferences it without a check.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    showSimilarContents = this.getArguments().getBoolean("showSimilar");
    contentData = (VideoData) this.getArguments().getSerializable("videoData");
    startTime = this.getArguments().getLong("start");

    // Registers this page with the base class's reload mechanism, which can later call loadData().
    registerForReload();
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {

    // The handler must exist before any request is sent. It is created only once, so a recreated
    // view keeps the same response handler.
    initResponseHandler();

    View view = inflater.inflate(R.layout.movie_detail_fragment, container, false);

    scrollView = (StickyScrollView) view.findViewById(R.id.movie_detail_scrollview);

    // Header
    headerImageView = (LoadExpandImageView) view.findViewById(R.id.movie_detail_image_header);
    headerImageViewOverlay = view.findViewById(R.id.movie_detail_image_header_overlay);
    header = view.findViewById(R.id.movie_detail_header);
    title = (TextView) view.findViewById(R.id.movie_detail_title);
    subtitle = (TextView) view.findViewById(R.id.movie_detail_subtitle);
    infoButton = view.findViewById(R.id.movie_detail_info_button);

    // Area B
    areaB = view.findViewById(R.id.movie_detail_area_B);
    posterContainer = view.findViewById(R.id.movie_detail_poster_container);
    poster = (LoadFadeImageView) view.findViewById(R.id.movie_detail_poster);
    overlayLabel = (ImageView) view.findViewById(R.id.bollino_type_noleggio);
    // Buttons area
    buttonsContainer = view.findViewById(R.id.movie_detail_buttons_container);

    // Info label
    infoLabel = (ImageView) view.findViewById(R.id.movie_info_label);

    // Icon buttons
    if (isTablet) {
      favouriteButton = (ImageView) view.findViewById(R.id.movie_detail_favourite_checkbox);
      voteButton = view.findViewById(R.id.movie_detail_vote_button);
      shareFacebookButton = view.findViewById(R.id.movie_detail_share_facebook_button);

    } else {
      favouriteButtonPhone = (Button) view.findViewById(R.id.movie_detail_favourite_button);
      voteButtonPhone = (Button) view.findViewById(R.id.movie_detail_vote_button);
      setRobotoFontToButton(favouriteButtonPhone);
      setRobotoFontToButton(voteButtonPhone);
    }

    // Parental control icon
    parentalControlIcon = (ImageView) view.findViewById(R.id.movie_detail_icon_parental_control);

    contentTipologyIcon = (ImageView) view.findViewById(R.id.movie_detail_icon_content_tipology);

    rating = (RatingView) view.findViewById(R.id.movie_detail_rating);

    // Subs/Languages
    subs = (TextView) view.findViewById(R.id.movie_detail_subs);
    subsRow = view.findViewById(R.id.movie_detail_subs_label);

    languages = (TextView) view.findViewById(R.id.movie_detail_languages);
    languagesRow = view.findViewById(R.id.movie_detail_languages_label);

    // Director, cast and genres
    directorRow = view.findViewById(R.id.movie_detail_director_row);
    director = (TextView) view.findViewById(R.id.movie_detail_director);
    castRow = view.findViewById(R.id.movie_detail_cast_row);
    cast = (TextView) view.findViewById(R.id.movie_detail_cast);
    tagsRow = view.findViewById(R.id.movie_detail_tags_row);

    movieDetailTypeTextView = (TextView) view.findViewById(R.id.movie_detail_type);
    movieDetailTypeContainer = view.findViewById(R.id.movie_detail_type_row);
    tags = (TextView) view.findViewById(R.id.movie_detail_tags);

    // Synopsis
    synopsis = (TextView) view.findViewById(R.id.movie_detail_synopsis);

    // expiration date
    expirationDate = (TextView) view.findViewById(R.id.movie_detail_end_date);

    // C area
    areaC = view.findViewById(R.id.movie_detail_area_C);

    // Similar contents array
    similarContentsArray = (ContentArray) view.findViewById(R.id.movie_detail_similar_contents);
    similarContainer = (LinearLayout) view.findViewById(R.id.movie_detail_similar_container);

    // Extras
    extraSection = view.findViewById(R.id.movie_detail_extra_section);
    extraContainer = (LinearLayout) view.findViewById(R.id.movie_detail_extra_container);

    // Available On
    availableOnSection = view.findViewById(R.id.movie_detail_available_on_section);

    movieDetailAvailableOnContainerPhone = (ViewGroup) view.findViewById(R.id.movie_detail_available_on_container_phone);
    // The second "available on" line exists only in the phone layout.
    if(!isTablet) {
      movieDetailAvailableOnContainerPhoneSecondLine = (ViewGroup) view.findViewById(R.id.movie_detail_available_on_container_phone_second_line);
    }
    availableOnContainer = (LinearLayout) view.findViewById(R.id.movie_detail_available_on_container);
    movie_detail_progressbar = (ProgressBar) view.findViewById(R.id.movie_detail_progressbar);
    // The resume-progress bar stays hidden until a rights response reports a bookmark of at least
    // 1000.
    movie_detail_progressbar.setVisibility(View.GONE);

    // Scrolls so that the top of area C sits just below the header rather than under it. For
    // example, with area C at y=900 and a 120-pixel header, it scrolls to 780.
    if (isTablet) {
      infoButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          scrollView.smoothScrollTo(0, areaC.getTop() - header.getHeight());
        }
      });
    }

    poster.setDefaultImageResource(R.drawable.infinity_placeholder_poster);
    rating.setDimension(1);
    rating.setRating(0d);


    // Facebook sharing needs a logged-in user. Anonymous users get the login dialog. When
    // enhancements are off, both the button and its caption are removed from the layout.
    if (isTablet) {
      if (InfinityApplication.getInstance().areEnhancementsEnabled()) {

        //// Facebook
        shareFacebookButton.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            if (getDataModel().getUser() != null) {
              ((BaseFragmentActivity) getActivity()).shareFacebook(contentData);
            } else {
              LoginDialog loginDialog = new LoginDialog();
              loginDialog.show(getFragmentManager(), "LoginDialog");
            }
          }
        });
      } else {
        shareFacebookButton.setVisibility(View.GONE);
        view.findViewById(R.id.movie_detail_share_facebook_text_view)
                .setVisibility(View.GONE);
      }
    }

    // Add favourite button
    if (!isTablet) {
      // On the phone, removing a favourite asks for confirmation first and sends "N" only when the
      // user confirms. Adding sends "Y" at once. The UI changes only when SET_FAVORITE_LOADED
      // arrives.
      favouriteButtonPhone.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {

          if (getDataModel().getUser() != null) {

            final SetFavoriteParams params = new SetFavoriteParams();
            params.setChannel(Constants.CHANNEL);
            params.setContentId(contentData.getContentId());
            params.setContentType(contentData.getContentType());
            if (favourite) {
              // show confirmation dialog
              CustomAlertDialog.CustomAlertDialogListener listener = new CustomAlertDialog.CustomAlertDialogListener() {

                @Override public void onPositiveButtonPressed() {
                  params.setIsFavorite("N");
                  getServerDataManager().requestSetFavorite(params);
                }

                @Override public void onNegativeButtonPressed() {

                }

              };
              CustomAlertDialog.makeDialog(getActivity(), null,
                  "Sei sicuro di voler rimuovere il contenuto da \"Preferiti\"?",
                  true, true, true, "Si", "No", Gravity.CENTER, false, false, listener).show();
            } else {
              params.setIsFavorite("Y");
              getServerDataManager().requestSetFavorite(params);
            }
          } else {
            LoginDialog loginDialog = new LoginDialog();
            loginDialog.show(getFragmentManager(), "LoginDialog");
          }

        }
      });

    } else {
      // On the tablet, each tap sends the opposite of the current favourite flag with no
      // confirmation.
      favouriteButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          if (getDataModel().getUser() != null) {

            final SetFavoriteParams params = new SetFavoriteParams();
            params.setChannel(Constants.CHANNEL);
            params.setContentId(contentData.getContentId());
            params.setContentType(contentData.getContentType());
            if (favourite) {
              params.setIsFavorite("N");
            } else {
              params.setIsFavorite("Y");
            }
            getServerDataManager().requestSetFavorite(params);
          } else {
            LoginDialog loginDialog = new LoginDialog();
            loginDialog.show(getFragmentManager(), "LoginDialog");
          }
        }
      });
    }

    if (isTablet) {

      // The rating dialog is created on the first tap and reused afterwards, so it keeps the
      // content it was built with.
      voteButton.setOnClickListener(new View.OnClickListener() {

        @Override public void onClick(View v) {
          if (getDataModel().getUser() != null) {

            if (ratingDialog == null) {
              ratingDialog = new RatingDialog(contentData);
              Display display =
                  getActivity().getWindowManager().getDefaultDisplay();
              Point size = new Point();
              display.getSize(size);
            }
            ratingDialog.showOnlyOnce(getActivity().getSupportFragmentManager(), "RatingDialog");

          } else {
            LoginDialog loginDialog = new LoginDialog();
            loginDialog.show(getFragmentManager(), "LoginDialog");
          }
        }
      });
    } else {

      voteButtonPhone.setOnClickListener(new View.OnClickListener() {

        @Override public void onClick(View v) {
          if (getDataModel().getUser() != null) {

            ratingDialog = new RatingDialog(contentData, getServerDataManager());

            ratingDialog.showOnlyOnce(getActivity().getSupportFragmentManager(), "RatingDialog");
          } else {
            LoginDialog loginDialog = new LoginDialog();
            loginDialog.show(getFragmentManager(), "LoginDialog");
          }
        }
      });
    }

    // Similar items stay hidden until GET_SIMILAR_CONTENTS_LOADED brings a non-empty list for this
    // content.
    similarContainer.setVisibility(View.GONE);
    similarContentsArray.setContentData(null);
    similarContentsArray.setOnContentArrayInteractionListener(new OnContentArrayInteractionListener() {

      @Override public void onTitleClicked() {

      }

      @Override public void onMoreClicked() {

      }

      // Stores the whole similar list in the data model before the next detail page opens, so that
      // page can read it back.
      @Override
      public void onContentSelected(ArrayList<GenericData> data, GenericData selectedContent) {
        // pass data
        getDataModel().setSimilarDetailData(data);
        // start activity passing contentID
        startDetailActivity(false, selectedContent.getContentId(),
            selectedContent.getContentTitle(), true);

      }
    });

    powerManager =
        (android.os.PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);

    final ScrollView scrollView_vod_synopsis_details =
        (ScrollView) view.findViewById(R.id.scrollView_vod_synopsis_details);

    // Together with the listener below, this lets the inner synopsis scroll view scroll on its
    // own. Touching the synopsis stops the outer scroll view from stealing the gesture, and
    // touching the outer view gives interception back. Both return false, so normal touch handling
    // goes on.
    if (isTablet) {
      scrollView.setOnTouchListener(new View.OnTouchListener() {

        @Override public boolean onTouch(View arg0, MotionEvent arg1) {
          scrollView_vod_synopsis_details.getParent().requestDisallowInterceptTouchEvent(false);
          return false;
        }
      });
    }

    if (isTablet) {
      scrollView_vod_synopsis_details.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          // Disallow the touch request for parent scroll on touch of child view
          v.getParent().requestDisallowInterceptTouchEvent(true);
          return false;
        }
      });
    }

    // Needs the overlay view found above and the fragment added, otherwise setOverlayLabel() does
    // nothing.
    setOverlayLabel();

    return view;
  }

  /**
   * One handler serves every server response for this page. Most cases compare msg.arg1 with this
   * content's id, so responses meant for other detail fragments are ignored. Rating loads carry
   * the id in arg2 instead.
   */
  private void initResponseHandler() {
    // mHandler gestione risposta network
    if (mHandler == null) {
      mHandler = new Handler() {

        @Override public void handleMessage(Message msg) {
          InfinityApplication.log.d("mHandler " + super.getClass().getName() + "msg.what: " + msg.what);
          // Loading is hidden for every message, even one for another content id, before the
          // switch runs.
          hideLoading();
          switch (msg.what) {

            // A details-loaded message for this id only repaints the info from the data already
            // held in contentData.
            case Constants.Message.GET_CONTENT_DETAILS_LOADED:
              if (msg.arg1 == contentData.getContentId()) {
                populateInfo(contentData, false);
              }
              break;

            // A failed rating fetch shows zero rather than leaving an older value. Tablet and
            // phone use different setters on the same view.
            case Constants.Message.GET_RATING_FAILED:
              if (contentData.getContentId() == msg.arg1) {
                if (isTablet) {
                  rating.setRating(0d);
                } else {
                  rating.setRatingDonePhone(0d);
                }
              }
              break;
            // The rating-loaded message is matched on arg2, unlike the other cases.
            case Constants.Message.GET_RATING_LOADED:
              if (contentData.getContentId() == msg.arg2 && msg.obj != null) {
                RatingData rd = (RatingData) msg.obj;
                if (rd != null) {
                  if (isTablet) {
                    rating.setRating(rd.getRatersAverageRating());
                  } else {
                    rating.setRatingDonePhone(rd.getRatersAverageRating());
                  }
                }
              }
              break;
            case Constants.Message.SET_RATING_LOADED:
              if (contentData.getContentId() == msg.arg1) {
                updateRating();
              }
              // The user rating is taken from the response's params whenever a SetRatingResponse
              // for this content is attached. The message carries no content id, so the params'
              // item id is compared.
              if (msg.obj != null && msg.obj instanceof SetRatingResponse) {
                SetRatingResponse response = (SetRatingResponse) msg.obj;
                if (response != null) {
                  if (response.getParams() != null
                      && response.getParams().getItemId() == contentData.getContentId()) {
                    contentData.setUserRating(response.getParams().getRating());
                  }
                }
              }
              break;
            // msg.obj is the favourite value that was sent: "Y", compared without case, means it
            // was added, and anything else means it was removed. The local flag and the button
            // follow it, and a toast shows for 2000 ms.
            case Constants.Message.SET_FAVORITE_LOADED:
              if (contentData.getContentId() == msg.arg1) {
                if (isTablet) {
                  if (((String) msg.obj).equalsIgnoreCase("Y")) {
                    favouriteButton.setImageResource(R.drawable.infinity_btn_less);
                    Utils.showCustomToast(getString(R.string.added_to_favorites_message),
                        getActivity(), 2000);
                    favourite = true;
                  } else {
                    favouriteButton.setImageResource(R.drawable.infinity_btn_favorite);
                    Utils.showCustomToast(getString(R.string.removed_from_favorites_message),
                        getActivity(), 2000);
                    favourite = false;
                  }
                } else {
                  if (favouriteButtonPhone != null) {
                    if (((String) msg.obj).equalsIgnoreCase("Y")) {
                      favouriteButtonPhone.setText(getString((R.string.favorites_button_remove)));
                      Utils.showCustomToast(getString(R.string.added_to_favorites_message),
                          getActivity(), 2000);
                      favourite = true;
                    } else {
                      favouriteButtonPhone.setText(getString((R.string.favorites_button_add)));
                      Utils.showCustomToast(getString(R.string.removed_from_favorites_message),
                          getActivity(), 2000);
                      favourite = false;
                    }
                  }
                }
              }
              break;
            case Constants.Message.SET_FAVORITE_FAILED:
              if (contentData.getContentId() == msg.arg1) {

              }
              break;
            // Advertising responses end the play chain. A loaded ad object starts the ad player,
            // while a failure still starts playback, just without advertising.
            case Constants.Message.GET_ADV_LOADED:
              if (msg.arg1 == contentData.getContentId()) {
                AdvXMLObject advXMLObject = (AdvXMLObject) msg.obj;
                startPlayer(false, advXMLObject);
              }
              break;
            case Constants.Message.GET_ADV_FAILED:
              if (msg.arg1 == contentData.getContentId()) {
                startPlayer(false, null);
              }
              break;
            // Builds the carousel only when the data model holds a non-empty list for this id. The
            // title is the configured label followed by the count formatted with the number
            // string, so 7 similar items put 7 after the label.
            case Constants.Message.GET_SIMILAR_CONTENTS_LOADED:
              if (msg.arg1 == contentData.getContentId()) {
                if (getDataModel().getSimilarContents(msg.arg1) != null && getDataModel().getSimilarContents(msg.arg1)
                    .size() > 0) {

                  ContentArrayAdapter adapter = new ContentArrayAdapter(getActivity(), 0, getDataModel().getSimilarContents(msg.arg1),
                      null);
                  similarContentsArray.setHideMoreElement(true);
                  similarContentsArray.setAdapter(adapter);
                  similarContentsArray.setTitle(getDataModel().getStringProperty("app.label.detail.similar") + String.format(getString(R.string.number), getDataModel().getSimilarContents(msg.arg1).size()));

                  similarContainer.setVisibility(View.VISIBLE);
                }
              }
              break;
            case Constants.Message.GET_SIMILAR_CONTENTS_FAILED:
              similarContainer.setVisibility(View.GONE);
              break;
            // The tag-name lookup result is handed to the base class for navigation.
            case Constants.Message.GET_CATEGORY_BY_TAG_NAME_LOADED: {
              hideLoading();
              GenericData generic = (GenericData) msg.obj;
              handleSelectionFromDetail(generic, false, false);
              break;
            }
            // The cast-channel details give only the "HD" cp id used for Chromecast. While a cast
            // session is connected, the trailer CDN is asked for straight away on the cast
            // channel.
            case Constants.Message.GET_AGGREGATED_CONTENT_DETAILS_CC_LOADED: {
              if (msg.arg1 == contentData.getContentId()) {
                AggregatedContentDetails contentDetailsCC =
                    (AggregatedContentDetails) msg.obj;
                mCpIdCC = CDNUtils.getCpId(contentDetailsCC, "HD");
                if (CastManager.isConnected()) {
                  GetCDNParams paramsCDN = new GetCDNParams();
                  paramsCDN.setContentId(String.valueOf(contentData.getContentId()));
                  paramsCDN.setCpId(mCpIdCC);
                  paramsCDN.setType("TRAILER");
                  paramsCDN.setChannel(Cast.getChannel());
                  getServerDataManager().requestGetCDN(paramsCDN);
                }
              }
              break;
            }
            case Constants.Message.GET_AGGREGATED_CONTENT_DETAILS_CC_FAILED: {
              if (msg.arg1 == contentData.getContentId()) {
                hideLoading();
              }
              break;
            }
            case Constants.Message.GET_CDN_DATA_LOADED:
              // The && binds tighter than the ||, so the case runs when the details are present
              // and arg1 is the SD cp id, or when arg1 is the cast cp id. msg.obj is a map whose
              // "TYPE" entry tells a trailer response from a VOD response.
              if (contentData.getAggregatedContentDetails() != null
                  && msg.arg1 == CDNUtils.getCpIdAsInt(contentData, "SD")
                  || String.valueOf(msg.arg1)
                  .equals(mCpIdCC)) {

                HashMap<String, String> objValue = (HashMap<String, String>) msg.obj;
                boolean isTrailer = objValue.get("TYPE").equals("TRAILER");
                // A non-trailer CDN answer for the cast cp id arrived after the cast session
                // ended. The cast cp id is cleared, so the next play uses the SD cp id, and no
                // player is started.
                if (String.valueOf(msg.arg1)
                    .equals(mCpIdCC) && !CastManager.isConnected() && !isTrailer) {
                  hideLoading();
                  mCpIdCC = "";
                  Toast.makeText(getContext(), "Cast connection lost!", Toast.LENGTH_SHORT)
                      .show();
                  break;
                } else if (!isTrailer) {
                  // Playback CDN is ready. Advertising is requested only if the kind flag and its
                  // matching configuration property are both "yes", no cast session is connected,
                  // and the first content info's preroll flag is "S". Otherwise the player starts
                  // at once.
                  hideLoading();
                  // Advertising
                  boolean callGetAdv = false; // Metto di default il flag a false
                  // Se live
                  if (mIsLive && getDataModel().getStringProperty(
                      Constants.ADV_FLAG.IS_ADV_LIVE_ENABLE)
                      .equals(Constants.ADV_FLAG.RESPONSE_YES)) {
                    callGetAdv = true;
                  }
                  // Se PPV
                  else if (mIsPPV && getDataModel().getStringProperty(
                      Constants.ADV_FLAG.IS_ADV_PPV_ENABLE)
                      .equals(Constants.ADV_FLAG.RESPONSE_YES)) {
                    callGetAdv = true;
                  }
                  // Se VOD
                  else if (mIsVOD && getDataModel().getStringProperty(
                      Constants.ADV_FLAG.IS_ADV_VOD_ENABLE)
                      .equals(Constants.ADV_FLAG.RESPONSE_YES)) {
                    callGetAdv = true;
                  }

                  // Se connesso, disattivo l'ADV
                  if (CastManager.isConnected()) {
                    // Advertising is never requested while a cast session is connected, whatever
                    // the kind and configuration say.
                    callGetAdv = false;
                  }

                  if (callGetAdv && contentData.getAggregatedContentDetails()
                      .getContentInfoList()
                      .get(0)
                      .getAdditionalData()
                      .getAreaContratto()
                      .getAdvPreroll()
                      .equals("S")) {
                    // The ad request names the section after the kind flags: LIVE, then PPV, and
                    // everything else as CATALOGUE. The answer comes back as GET_ADV_LOADED or
                    // GET_ADV_FAILED.
                    GetAdvParams params = new GetAdvParams();
                    params.setContentId(contentData.getContentId());
                    if (mIsLive) {
                      params.setSection("LIVE");
                    } else if (mIsPPV) {
                      params.setSection("PPV");
                    } else {
                      params.setSection("CATALOGUE");
                    }
                    ServerDataManager.getInstance().requestGetADV(params);
                  } else {
                    startPlayer(false, null);
                  }
                } else {
                  // A trailer answer for the SD cp id builds the trailer tile. A trailer answer
                  // for the cast cp id only fills the cache.
                  if (!String.valueOf(msg.arg1)
                      .equals(mCpIdCC)) {
                    populateExtra();
                  }
                }
                // Frees the play guard, so the same content can be played again once this response
                // has been handled.
                playingContentId = -1;
              }
              break;
            case Constants.Message.GET_CDN_DATA_FAILED: {
              // Loading and the play guard are reset when this content lacks usable details or the
              // failure is for one of its cp ids. The geoblocking dialog below is shown for any
              // failed CDN message whose map holds that error code.
              if (contentData == null
                  || contentData.getAggregatedContentDetails() == null
                  || contentData.getAggregatedContentDetails()
                  .getVariantsList()
                  .size() == 0
                  || msg.arg1 == CDNUtils.getCpIdAsInt(contentData, "SD")
                  || String.valueOf(msg.arg1)
                  .equals(mCpIdCC)) {
                hideLoading();
                playingContentId = -1;
              }

              HashMap<String, String> objValue = (HashMap<String, String>) msg.obj;

              if (objValue != null && !objValue.isEmpty()) {
                // applico il geo blocco solo se errore == KO_GEO_BLOCKING
                String errorCode = objValue.get("errorCode");
                // Only the error code KO_GEO_BLOCKING, compared without case, shows a dialog. Its
                // text comes from configuration and falls back to "N.A." when that text is empty
                // or missing.
                if (errorCode != null
                    && !errorCode.isEmpty()
                    && errorCode.equalsIgnoreCase("KO_GEO_BLOCKING")) {
                  String message =
                      getDataModel().getStringProperty(
                          "message.info.application.geoblocking");
                  if (message == null || message.isEmpty()) {
                    message = "N.A.";
                  }
                  GenericDialog genericDialog =
                      new GenericDialog(false, false, true, false);
                  genericDialog.setMessage(message);
                  genericDialog.show(getFragmentManager(), "");
                }
              }
              Log.d( "STOPCONTENT", "GET_CDN_DATA_FAILED, caller="
                  + VODDetailFragment.this.toString());
              break;
            }

            case Constants.Message.GET_AGGREGATED_CONTENT_DETAILS_LOADED:
              // Details are applied only when this fragment's content is also the one
              // DetailActivity marks as selected, so a neighbouring pager page does not start its
              // rights and similar-item requests.
              if (msg.arg1 == contentData.getContentId() && DetailActivity.selectedContentID
                  .equalsIgnoreCase(String.valueOf(msg.arg1))) {

                // These flags must be set before callSimilarContent and populateInfo, which both
                // read mIsLive and mIsPPV.
                readContentKind();

                // Live and PPV content disables the social buttons and hides the rating. Other
                // content shows the rating.
                if (mIsLive || mIsPPV) {
                  setLayoutForLive();

                } else {
                  rating.setVisibility(View.VISIBLE);
                }

                callSimilarContent();
                populateInfo(contentData, false);
                loadRights();
              }

              break;
            case Constants.Message.GET_AGGREGATED_CONTENT_DETAILS_FAILED:
              hideLoading();
              // For error code ACN_3042 only, the synopsis is filled from details already held.
              // This needs contentData to carry aggregated details from an earlier load.
              if (msg.arg1 == contentData.getContentId()
                  && ((String) msg.obj).equalsIgnoreCase("ACN_3042")) {
                ContentInfo detail = contentData.getAggregatedContentDetails()
                    .getContentInfoList()
                    .get(0);
                synopsis.setText(detail.getDescription());
              }
              break;
            case Constants.Message.GET_CHECK_AGGREGATED_CONTENT_RIGHTS_LOADED:
              if (msg.arg1 == contentData.getContentId()) {
                // During an InfSpan check, the rights answer only triggers the download CDN
                // request. The page areas are left untouched.
                if (isCheckForInfSpan) {
                  isCheckForInfSpan = false;
                  getCDNForInfSpan(isFirstStart);
                  break;
                }
                // The profiling entry is written once per selection: the static selected id is
                // reset to -1 right after it, so later rights reloads skip it.
                if (contentData.getContentId() == DetailPagerAdapter.selectedContentId) {
                  Utils.addProfilingLogging(Constants.USER_ENABLED_LOGGING_TYPES.LOGGING_TYPES.PROFILING,
                          BaseAbstractLoggingRow.LOGGING_EVENT_TYPES.DETAIL_PAGE_LOADING,
                          String.valueOf(contentData.getContentId()), "", "VOD", startTime, System.currentTimeMillis(),"","");
                  DetailPagerAdapter.selectedContentId = -1;
                }
                areaBHideLoading(areaB);
                if (getDataModel().getUser() != null) {
                  // The resume bar appears only for logged-in users, non-live non-PPV content, and
                  // a bookmark of at least 1000. The bookmark is divided by 1000 and set against
                  // the duration as maximum, so a bookmark of 125000 gives a progress of 125.
                  if (!mIsLive && !mIsPPV && getDataModel().getAggregatedContentRightsList(
                      msg.arg1).getBookmark() >= 1000) {
                    movie_detail_progressbar.setVisibility(View.VISIBLE);
                    movie_detail_progressbar.setMax(contentData.getAggregatedContentDetails()
                        .getContentInfoList()
                        .get(0)
                        .getDuration());
                    movie_detail_progressbar.setProgress(getDataModel().getAggregatedContentRightsList(msg.arg1)
                        .getBookmark() / 1000);
                  } else {
                    movie_detail_progressbar.setVisibility(View.GONE);
                  }
                }
                // When the first variant offers solutions, the price is fetched first and the
                // areas are filled by GET_PRICE_LOADED or GET_PRICE_FAILED. Otherwise the areas
                // are filled here with no price. The cluster name of the user's first cluster, or
                // "ANONYMOUS", picks the layout.
                if (getDataModel().getAggregatedContentRightsList(msg.arg1)
                    .getVariantsList()
                    .size() > 0
                    && getDataModel().getAggregatedContentRightsList(msg.arg1)
                    .getVariantsList()
                    .get(0)
                    .getSolutionOfferList()
                    .size() > 0) {
                  getServerDataManager().requestGetPrice(getDataModel()
                      .getAggregatedContentRightsList(msg.arg1)
                      .getVariantsList()
                      .get(0)
                      .getCp_id(), contentData.getContentId());
                } else {
                  populateBArea(areaB, posterContainer, contentData.getContentId(),
                      contentData.getAggregatedContentDetails()
                          .getContentInfoList()
                          .get(0)
                          .getAdditionalData()
                          .getSubscriptionName() == Constants.SUBSCRIPTION_NAME.FREE, getDataModel().getAggregatedContentRightsList(msg.arg1)
                          .getVariantsList()
                          .get(0)
                          .getCanWatch()
                          .equals("Y"), contentData.getAggregatedContentDetails()
                          .getContentInfoList()
                          .get(0)
                          .getAdditionalData()
                          .getVodType(), getDataModel().getUser() == null
                          ? "ANONYMOUS"
                          : getDataModel().getUser()
                              .getClusterList()
                              .get(0)
                              .getClusterName());
                  areaBHideLoading(areaB);
                  // load areaC
                  populateCArea(areaC, infoButton, contentData.getContentId(),
                      contentData.getAggregatedContentDetails()
                          .getContentInfoList()
                          .get(0)
                          .getAdditionalData()
                          .getSubscriptionName(), contentData.getAggregatedContentDetails()
                          .getContentInfoList()
                          .get(0)
                          .getAdditionalData()
                          .getVodType(), getDataModel().getUser() == null
                          ? "ANONYMOUS"
                          : getDataModel().getUser()
                              .getClusterList()
                              .get(0)
                              .getClusterName(), getDataModel().getAggregatedContentRightsList(msg.arg1)
                          .getVariantsList()
                          .get(0)
                          .getCanWatch()
                          .equals("Y"), null, null);
                }
                // Any exception while reading the rights leaves the expiration text as
                // populateInfo() set it.
                try {
                  // Rented content: show the rental expiration
                  if (getDataModel().getAggregatedContentRightsList(msg.arg1)
                      .getVariantsList()
                      .get(0)
                      .getCanWatch()
                      .equals("Y") && !mIsPPV) {
                    // The validity period is in seconds and is multiplied by 1000L for Date. A
                    // missing offer or a value of 0 keeps the previous text. The multiplication is
                    // done in long, so large second counts do not overflow int.
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm 'DEL' dd/MM/yyyy", Locale.getDefault());
                    long validityPerdiod = 0;
                    try{
                      validityPerdiod = getDataModel().getAggregatedContentRightsList(msg.arg1)
                              .getVariantsList()
                              .get(0)
                              .getSolutionOfferList()
                              .get(0)
                              .getValidityPeriod();
                    }catch (Exception e ){}
                    if(validityPerdiod>0){
                      expirationDate
                              .setText("NOLEGGIATO FINO ALLE " + sdf.format(new Date(validityPerdiod * 1000L)));
                    }

                  }
                } catch (Exception e) {
                }
              }
              break;

            // Outside an InfSpan check, a failed rights call only removes the B-area spinner and
            // leaves the areas as they were.
            case Constants.Message.GET_CHECK_AGGREGATED_CONTENT_RIGHTS_FAILED: {
              if (msg.arg1 == contentData.getContentId()) {
                // For an InfSpan check this response only frees the InfSpan guard and clears the
                // check flag. Loading is hidden only when the id matches the SD cp id.
                if (isCheckForInfSpan) {
                  isCheckForInfSpan = false;
                  if (msg.arg1 == CDNUtils.getCpIdAsInt(contentData, "SD")) {
                    hideLoading();
                  }
                  infSpanUnlock = true;
                  break;
                }
                areaBHideLoading(areaB);
              }
              break;
            }

            case Constants.Message.GET_CDN_DOWNLOAD_DATA_LOADED: {
              // Both download CDN outcomes clear the application-wide flag and reopen the InfSpan
              // guard. Only a download the user started from this fragment goes on to start
              // DownloadService.
              InfinityApplication.getInstance().setAskingGetCDNForDownloadFromFragment(false);
              infSpanUnlock = true;

              if (downloadStartedFromFragment) {
                downloadStartedFromFragment = false;

                // The download service gets the cp id, the content data and mode 1. Downloads for
                // other cp ids are left to whoever asked for them.
                if (msg.arg1 == CDNUtils.getCpIdAsInt(contentData, "SD")) {
                  Intent service = new Intent(getActivity().getApplicationContext(), DownloadService.class);
                  service.putExtra("start_download", true);
                  service.putExtra("download_mode", 1);
                  service.putExtra("cp_id", msg.arg1);
                  service.putExtra("content_data", contentData);
                  startDownload(msg.arg1, service);
                  hideLoading();
                }
              }
              break;
            }

            case Constants.Message.GET_CDN_DOWNLOAD_DATA_FAILED: {
              InfinityApplication.getInstance().setAskingGetCDNForDownloadFromFragment(false);
              infSpanUnlock = true;

              if (downloadStartedFromFragment) {

                downloadStartedFromFragment = false;

                if (msg.arg1 == CDNUtils.getCpIdAsInt(contentData, "SD")) {
                  hideLoading();
                }
              }

              break;
            }

            case Constants.Message.DEVICE_LIST_LOADED:

              // successivamente alla chiamata di GetDeviceList, viene
              // aperto il RegisterDeviceDialog
              if (msg.arg1 == contentData.getContentId()) {

                // msg.obj maps "MaxAllowedDevice" and "TotalDevice" to counts, which the register
                // dialog needs to show the device limit.
                hideLoading();

                HashMap<String, Integer> valueDevice = (HashMap<String, Integer>) msg.obj;
                RegisterDeviceDialog registerDialog =
                    new RegisterDeviceDialog(valueDevice.get("MaxAllowedDevice"),
                        valueDevice.get("TotalDevice"), contentData.getContentId());
                registerDialog.show(getFragmentManager(),
                    "RegisterDeviceDialog");
              }

              break;
            case Constants.Message.DEVICE_LIST_FAILED:

              hideLoading();

              break;
            case Constants.Message.REGISTER_DEVICE_LOADED:

              // After a device is registered, the B and C areas are repainted from cached rights
              // and a full reload follows. The reload needs the no-load switch turned off first,
              // or loadData() callers in onResume skip it.
              InfinityApplication.getInstance();
              InfinityApplication.log.d("app.label.filters.tags", getClass().getSimpleName()
                  + " - REGISTER_DEVICE_LOADED");

              // refresh data
              if (msg.arg1 == contentData.getContentId()) {
                populateBArea(areaB, posterContainer, contentData.getContentId(),
                    contentData.getAggregatedContentDetails()
                        .getContentInfoList()
                        .get(0)
                        .getAdditionalData()
                        .getSubscriptionName() == Constants.SUBSCRIPTION_NAME.FREE, getDataModel().getAggregatedContentRightsList(msg.arg1)
                        .getVariantsList()
                        .get(0)
                        .getCanWatch()
                        .equals("Y"), null, getDataModel().getUser() == null
                        ? "ANONYMOUS"
                        : getDataModel().getUser()
                            .getClusterList()
                            .get(0)
                            .getClusterName());

                populateCArea(areaC, infoButton, contentData.getContentId(),
                    contentData.getAggregatedContentDetails()
                        .getContentInfoList()
                        .get(0)
                        .getAdditionalData()
                        .getSubscriptionName(), contentData.getAggregatedContentDetails()
                        .getContentInfoList()
                        .get(0)
                        .getAdditionalData()
                        .getVodType(), getDataModel().getUser() == null
                        ? "ANONYMOUS"
                        : getDataModel().getUser()
                            .getClusterList()
                            .get(0)
                            .getClusterName(), getDataModel().getAggregatedContentRightsList(msg.arg1)
                        .getVariantsList()
                        .get(0)
                        .getCanWatch()
                        .equals("Y"), null, null);

                InfinityApplication.setNoLoadData(false);

                loadData();
              }

              break;

            // A purchase, whether it succeeded or failed, re-reads the rights, so the areas always
            // show the server's current state.
            case Constants.Message.PURCHASE_ITEM_PGW_LOADED:
              loadRights();
              hideLoading();
              break;

            case Constants.Message.PURCHASE_ITEM_PGW_FAILED:
              loadRights();
              hideLoading();
              break;

            // A reactivated subscription only refreshes the rights, not the whole page.
            case Constants.Message.REACTIVE_SUBSCRIPTION_LOADED:
              loadRights();
              break;

            case Constants.Message.GET_PRICE_FAILED: {
              if (msg.arg1 != contentData.getContentId()) {
                break;
              }
              // Without a price answer, the B area gets an empty price. The C area shows the first
              // item price taken from msg.obj.
              populateBArea(areaB, posterContainer, contentData.getContentId(),
                      contentData.getAggregatedContentDetails().getContentInfoList().get(0).getAdditionalData().getSubscriptionName() == Constants.SUBSCRIPTION_NAME.FREE,
                      getDataModel().getAggregatedContentRightsList(msg.arg1).getVariantsList().get(0).getCanWatch().equals("Y"),
                      contentData.getAggregatedContentDetails().getContentInfoList().get(0).getAdditionalData().getVodType(), getDataModel().getUser() == null ? "ANONYMOUS" :
                              getDataModel().getUser().getClusterList().get(0).getClusterName(), "");
              populateCArea(areaC, infoButton, contentData.getContentId(),
                      contentData.getAggregatedContentDetails().getContentInfoList().get(0).getAdditionalData().getSubscriptionName(),
                      contentData.getAggregatedContentDetails().getContentInfoList().get(0).getAdditionalData().getVodType(),
                      getDataModel().getUser() == null ? "ANONYMOUS" : getDataModel().getUser().getClusterList().get(0).getClusterName(),
                      getDataModel().getAggregatedContentRightsList(msg.arg1).getVariantsList().get(0).getCanWatch().equals("Y"), "",
                      String.valueOf(((ArrayList<SolutionOfferPriceData>) msg.obj).get(0).getItemPrice()));
              break;
            }

            case Constants.Message.GET_PRICE_LOADED: {
              if (msg.arg1 == contentData.getContentId()) {
                // Kept in the field so that performRent() can pass the same price list to the
                // purchase dialog.
                solutionOfferPriceList =
                        (ArrayList<SolutionOfferPriceData>) msg.obj;

                String newPriceAreaB = "";
                String newPrice;
                // Logged-in users outside the REGISTERED and EXSUBSCRIBER clusters see a number:
                // the discounted price when it is above 0, else the item price. Anonymous users
                // and those two clusters get the price category description. For example, a
                // discount of 3.99 yields "3.99".
                if (getDataModel().getUser() != null && !getDataModel().getUser().getClusterList().get(0).getClusterName().equalsIgnoreCase("REGISTERED")
                        && !getDataModel().getUser().getClusterList().get(0).getClusterName().equalsIgnoreCase("EXSUBSCRIBER") ) {
                  if (solutionOfferPriceList.get(0).getDiscountedPrice() > 0) {
                    newPrice = String.valueOf(solutionOfferPriceList.get(0).getDiscountedPrice());
                  } else {
                    newPrice = String.valueOf(solutionOfferPriceList.get(0).getItemPrice());
                  }

                }else{

                  newPrice = solutionOfferPriceList.get(0).getPriceCategoryDescription();

                }


                // A null description becomes empty, so the B area keeps its empty default in that
                // case.
                if (newPrice == null) {
                  newPrice = "";
                }

                if (!newPrice.equalsIgnoreCase("")) {

                  newPriceAreaB = newPrice;
                }

                // EXSUBSCRIBER users see the plain item price in the B area, while the C area
                // keeps the description chosen above.
                if (getDataModel().getUser() != null
                        && getDataModel().getUser().getClusterList().get(0).getClusterName()
                                .equalsIgnoreCase("EXSUBSCRIBER")) {

                  newPriceAreaB = String.valueOf(solutionOfferPriceList.get(0).getItemPrice());

                }

                populateBArea(areaB, posterContainer,
                        contentData.getContentId(),
                        contentData.getAggregatedContentDetails()
                                .getContentInfoList().get(0).getAdditionalData()
                                .getSubscriptionName() == Constants.SUBSCRIPTION_NAME.FREE,
                        getDataModel().getAggregatedContentRightsList(msg.arg1)
                                .getVariantsList().get(0).getCanWatch()
                                .equals("Y"),
                        contentData.getAggregatedContentDetails()
                                .getContentInfoList().get(0).getAdditionalData()
                                .getVodType(),
                        getDataModel().getUser() == null ? "ANONYMOUS" :
                        getDataModel().getUser().getClusterList().get(0).getClusterName(), newPriceAreaB);

                // The C area receives both the chosen price text and the first item price.
                populateCArea(areaC, infoButton, contentData.getContentId(),
                        contentData.getAggregatedContentDetails()
                                .getContentInfoList().get(0).getAdditionalData()
                                .getSubscriptionName(),
                        contentData.getAggregatedContentDetails()
                                .getContentInfoList().get(0).getAdditionalData()
                                .getVodType(),
                        getDataModel().getUser() == null ? "ANONYMOUS" :
                        getDataModel().getUser().getClusterList().get(0).getClusterName(),
                        getDataModel().getAggregatedContentRightsList(msg.arg1)
                                .getVariantsList().get(0).getCanWatch()
                                .equals("Y"), newPrice, String.valueOf(solutionOfferPriceList.get(0).getItemPrice()));
              }
              break;
            }

            default:
              break;
          }
        }
      };
    }
  }

  @Override public void onResume() {
    availableOntableRow = null;

    // Data is reloaded only when the page is visible and the global no-load switch is off. Hidden
    // pager pages wait for their turn.
    if (!InfinityApplication.isNoLoadData() && isVisible()) {
      loadData();
    }
    if (contentData != null) {
    }

    super.onResume();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Result code 300 opens the similar item whose id comes back in the "similar_content_id"
    // extra, with a title built from the similar label and this content's title.
    if (resultCode == 300) {

      startDetailActivity(false, data.getExtras().getInt("similar_content_id"), getDataModel().getStringProperty("app.label.detail.similar") + " - " + contentData
          .getContentTitle(), true);

    }
  }

  /**
   * Removes the progress listener registered under this content id while the page is not in the
   * foreground.
   */
  @Override public void onPause() {
    InfinityApplication.getInstance().removeGenericProgressListener(String.valueOf(contentData.getContentId()));
    super.onPause();
  }

  @Override public void onDestroyView() {
    if (contentData != null) {
      InfinityApplication.getInstance().removeGenericProgressListener(String.valueOf(contentData.getContentId()));
    }
    super.onDestroyView();
  }

  /**
   * Shows the B-area spinner and asks for the rights of every variant. The answer is
   * GET_CHECK_AGGREGATED_CONTENT_RIGHTS_LOADED or _FAILED, and both remove the spinner. This needs
   * aggregated details already in contentData.
   */
  protected void loadRights() {

    areaBShowLoading(areaB);

      InfinityApplication.log
          .d( "Load GetCheckAggregatedContentRights");

      // remove old base message listener
      InfinityApplication.getInstance().removeBaseMessageListenerForgetCheckAggregatedContentRights();
      getServerDataManager().requestGetCheckAggregatedContentRights(contentData.getAggregatedContentDetails().getVariantsList(), contentData.getContentId());

  }

  @Override public void loadData() {

    // Content stored on the device is shown from the stored copy, with no network calls, as long
    // as both rights and details are already cached.
    VideoContainer videoContainer = Utils.getStoredContainer(String.valueOf(contentData.getContentId()));
    // locally stored content
    if (videoContainer != null && videoContainer.isLocallyVisible()
        && getDataModel().getAggregatedContentRightsList(contentData.getContentId()) != null
        && contentData.getAggregatedContentDetails() != null) {

      // The stored video data drives the info section, with the local flag set. The B area is
      // drawn as watchable and free-flag false, with no price.
      populateInfo(videoContainer.getVideoData(), true);
      if (isTablet) {
        buttonsContainer.setVisibility(View.INVISIBLE);
      }

      populateBArea(areaB, posterContainer, contentData.getContentId(), false, true,null,"");

    }
    else {

      // Only the page that DetailActivity marks as selected loads data, so pager neighbours do not
      // issue requests.
      if (DetailActivity.selectedContentID
          .equalsIgnoreCase(String.valueOf(contentData.getContentId()))) {
        prePopulateInfo();

        // Cached details skip the details request: the kind is read first, then info and rights.
        // Without cached details, the details response continues the chain.
        if (contentData.getAggregatedContentDetails() != null) {
          readContentKind();
          populateInfo(contentData, false);
          loadRights();
        } else {
          loadContentDetails(false);
        }


        // The cast cp id is always re-requested after being cleared, so a stale cast id is not
        // used while the new answer is pending.
        mCpIdCC = "";
        loadContentDetails(true);
      }
    }

  }


  /**
   * Adds one "available on" icon per image name, loaded from the configured
   * base URL followed by the name and the suffix.
   */
  public void populateAvailableOn(String[] images, String suffix) {

    // Tablet only. On phones the call adds nothing. Each icon URL is the configured base URL plus
    // the name plus the suffix, for example the base, then "TV1", then "_OK.png".
    if (isTablet) {

      for (int i = 0; i < images.length; i++) {

        View img = getActivity().getLayoutInflater().inflate(R.layout.available_on_element, availableOnContainer, false);

        ImageLoader.loadImage(getActivity(),
                (ImageView) img.findViewById(R.id.available_on_element_imageview), getServerDataManager().getDataModel()
                        .getStringProperty("app.detailpage.availableon.url") + images[i] + suffix, true, true);

        availableOnContainer.addView(img);
      }

    }
  }



  /**
   * Phone version: the first five icons go on the first line, the others
   * on the second line.
   */
  public void populateAvailableOnPhone(String[] images, String suffix) {

    for (int i = 0; i < images.length; i++) {

      View img = getActivity().getLayoutInflater().inflate(R.layout.available_on_element, availableOnContainer, false);

      ImageLoader.loadImage(getActivity(),
              (ImageView) img.findViewById(R.id.available_on_element_imageview), getServerDataManager().getDataModel()
                      .getStringProperty("app.detailpage.availableon.url") + images[i] + suffix, true, true);

      // The five-icon count covers every call since the last clear, because setVisibleOn() calls
      // this for TV, PC and phone in turn. With 2, 2 and 3 icons, the first line takes 2, 2 and 1,
      // and the second line takes 2.
      if(movieDetailAvailableOnContainerPhone.getChildCount() < 5){
        movieDetailAvailableOnContainerPhone.addView(img);
      }else{
        movieDetailAvailableOnContainerPhoneSecondLine.addView(img);
        // Once the first line overflows, it gets a bottom margin of 20 to separate it from the
        // second line.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0,0,0,20);
        movieDetailAvailableOnContainerPhone.setLayoutParams(layoutParams);
      }
    }
  }

  /**
   * Returns -1 when no content is set.
   */
  @Override public int getContentId() {
    return contentData == null ? -1 : contentData.getContentId();
  }

  /**
   * Plays the main content or its trailer from the CDN data already cached for the chosen cp id.
   * The play flow calls it once CDN, and optionally advertising, has answered. The trailer tile
   * calls it directly.
   */
  public void startPlayer(boolean isTrailer, AdvXMLObject advXMLObject) {

    // Any running cast playback is stopped before the new player starts.
    if (CastManager.isCasting()) {
      CastManager.getInstance().stop();
    }

    if (getActivity() instanceof BaseFragmentActivity) {
      ((BaseFragmentActivity) getActivity()).setIfPlayContent(true);
    }

    final int streamingCpId = CDNUtils.getCpIdAsInt(contentData, "SD");
    final int currentCpId;

    // The cast cp id is used only while a cast session is connected and the id is known. Otherwise
    // the SD streaming cp id is used.
    if (CastManager.isConnected() && !TextUtils.isEmpty(mCpIdCC)) {
      currentCpId = Integer.parseInt(mCpIdCC);
    } else {
      currentCpId = streamingCpId;
    }

    // Without cached CDN data for that cp id, the content shows a CDN error and a trailer does
    // nothing.
    if (!CDNUtils.isCdnReady(currentCpId, isTrailer)) {
      if (!isTrailer) {
        ((BaseFragmentActivity) getActivity()).showCdnError(currentCpId);
      }
    } else {
      String url;
      int bookmark;

      // The content resumes from the rights bookmark, while a trailer always starts from 0.
      if (!isTrailer) {
        url = getDataModel().getCdnVod(currentCpId).getBody().getSwitchData().getVideo().getSrc();
        bookmark = getDataModel().getAggregatedContentRightsList(contentData.getContentId()).getBookmark();
      } else {
        url =
            getDataModel().getCdnTrailer(currentCpId).getBody().getSwitchData().getVideo().getSrc();
        bookmark = 0;
      }

      Log.d("CASTING", "cpId=" + currentCpId);
      Log.d("CASTING", "url=" + url);

      // The category name is looked up among the first menu item's child categories by category
      // id. A category's title is preferred over its category name when the title is non-empty.
      // Any exception leaves it empty.
      String categoryName = "";
      try {
        ArrayList<ContentData> categories = getDataModel().getMenuItems().get(0).getCategoryChilds();

        for (ContentData category : categories) {

          String s = category.getContentTitle() != null && !category.getContentTitle().equalsIgnoreCase("") ? category.getContentTitle() : category.getCategoryName();

          if (contentData.getAggregatedContentDetails().getContentInfoList().get(0).getAdditionalData().getCategoryID() == category.getCategoryId()) {
            categoryName = s;
            break;
          }
        }
      } catch (Exception e) {
      }

      // Stored in the data model before the player starts, because the player reads the init data
      // from there.
      PlayerInitData pid =
          new PlayerInitData(contentData.getContentId(), contentData.getAggregatedContentDetails().getContentInfoList().get(0).getContentTitle(),
              categoryName, url, contentData.getAggregatedContentDetails().getContentInfoList().get(0).getDescription(),
              contentData.getAggregatedContentDetails().getVariantsList(),
              "VOD", "CATALOGUE",
              contentData.getAggregatedContentDetails().getContentInfoList().get(0).getDuration(), bookmark, contentData.getContentId(), "VOD",
              contentData.getAggregatedContentDetails().getContentInfoList().get(0).getExpirationDate());
      pid.setSourceContent(contentData);
      // set the new init data
      getDataModel().setPlayerInitData(pid);

      // An ad URL found in the ad object chooses the ad player activity. A null ad object or no
      // URL goes to the plain player.
      boolean thereIsAdv = PlayerUtils.getAdvUrl(advXMLObject) != null;
      Intent intent;

      if (thereIsAdv) {
        intent = new Intent(getActivity(), AdvOrcaPlayerActivity.class);
        intent.putExtra("extra_adv_xml_object", advXMLObject);
        intent.putExtra("extra_min_bitrate", getDataModel().getStringProperty("app.advPlayer.minBitrate"));
      } else {
        intent = new Intent(getActivity(), StartPlayerActivity.class);
      }

      intent.putExtra("extra_is_trailer", isTrailer);
      intent.putExtra("is_episode", false);
      intent.putExtra("extra_content_title", contentData.getAggregatedContentDetails().getContentInfoList().get(0).getContentTitle());
      intent.putExtra("extra_content_id", contentData.getContentId());
      intent.putExtra("extra_bookmark", bookmark);
      intent.putExtra("should_play_remote", CastManager.isCasting());
      // extra_cp_id always carries the SD cp id, even while casting. The cast cp id travels
      // separately in extra_cp_id_cc.
      intent.putExtra("extra_cp_id", streamingCpId);
      intent.putExtra("extra_cp_id_cc", mCpIdCC);
      intent.putExtra("extra_aggregated_details", contentData.getAggregatedContentDetails());
      intent.putExtra("extra_source_content", contentData);
      intent.putExtra("video_url", url);

      // Started for a result with request code 0. Results come back to onActivityResult(), where
      // code 300 opens a similar item.
      startActivityForResult(intent, 0);

    }
  }

  /** The kind (live, PPV, VOD) comes from the first variant only. */
  private void readContentKind() {
    // This needs details with at least one variant, otherwise get(0) throws.
    mIsLive = contentData.getAggregatedContentDetails()
        .getVariantsList()
        .get(0)
        .getContentType()
        .equals("LIVE");
    mIsPPV = contentData.getAggregatedContentDetails()
    .getVariantsList()
    .get(0)
    .getContentType()
    .equals("PPV");
    mIsVOD = contentData.getAggregatedContentDetails()
            .getVariantsList()
            .get(0)
            .getContentType()
            .equals("VOD");
  }

  /**
   * Works only while a connection is available. With no connection, the tablet buttons stay hidden
   * and no similar items are requested.
   */
  private void callSimilarContent() {

    if (((InfinityApplication) getActivity().getApplication()).getCurrentConnectionType() != NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_NOT_CONNECTED) {
      if (isTablet) {
        buttonsContainer.setVisibility(View.VISIBLE);
      }

      // Reads mIsLive and mIsPPV, so it must run after readContentKind().
      if (showSimilarContents && !mIsLive && !mIsPPV) {
        // load similars
        GetSimilarContentsParams params = new GetSimilarContentsParams();
        params.setContentId(contentData.getContentId());
        params.setCallerPageId(getDataModel().getCallerPageId());
        params.setCallerPageName(getDataModel().getCallerPageName());
        params.setContentType(contentData.getContentType());
        params.setCallerPage("LEAFPAGE");
        getServerDataManager().requestGetSimilarContents(params);
      }

    }
  }

  /**
   * Live and PPV content cannot be added to favourites, voted on or shared. On the phone, sharing
   * lives in DetailActivity and is turned off there.
   */
  private void setLayoutForLive() {
    if (isTablet) {
      favouriteButton.setEnabled(false);
      voteButton.setEnabled(false);

      shareFacebookButton.setEnabled(false);
    } else {
      favouriteButtonPhone.setEnabled(false);
      voteButtonPhone.setEnabled(false);

      ((DetailActivity) getActivity()).setEnableShareButton(false);
    }

    rating.setVisibility(View.INVISIBLE);
  }


  /**
   * Fills the title and placeholders from the basic content data while the details are still being
   * fetched.
   */
  private void prePopulateInfo() {
    rating.setRating(0d);
    title.setText(contentData.getContentTitle());
    poster.setDefaultImageResource(R.drawable.infinity_placeholder_poster);
    rating.setRating(0d);

  }

  /**
   * Uses the cached average when it is a number other than 0. Otherwise it requests the rating,
   * which comes back as GET_RATING_LOADED or GET_RATING_FAILED.
   */
  private void updateRating() {

    if (!Double.isNaN(contentData.getAverageRating())
        && contentData.getAverageRating() != 0) {

      if (isTablet) {
        rating.setRating(contentData.getAverageRating());
      } else {
        rating.setRatingDonePhone(contentData.getAverageRating());
      }

    } else {

      // load rating info
      RatingParams paramsRatings = new RatingParams();
      paramsRatings.setItemId(contentData.getContentId());
      paramsRatings.setItemType(contentData.getContentType());
      getServerDataManager().requestGetRating(paramsRatings);
    }

  }

  /**
   * Fills the metadata views from the first content info and first variant of the details. isLocal
   * marks stored content. The details and the first content info must exist. Rows without data are
   * hidden. The trailer tile is built here, or requested first.
   */
  private void populateInfo(VideoData videoData, boolean isLocal) {


    Variant variant = null;
    ContentInfo detail = videoData.getAggregatedContentDetails()
            .getContentInfoList().get(0);

    if(detail!=null){
    if (infoLabel != null) {
      infoLabel.setVisibility(View.GONE);
    }

    // The label starts hidden. "New" is checked after "last days", so when both contain "y",
    // compared without case, the "new" label wins.
    if (detail.getIsLastDays() != null
            && detail.getIsLastDays().toLowerCase()
            .contains("y") && infoLabel != null) {
      infoLabel.setVisibility(View.VISIBLE);
      infoLabel.setImageResource(R.drawable.etichetta_ultimi_giorni_android);
    }

    if (detail.getIsNew() != null
            && detail.getIsNew().toLowerCase()
            .contains("y") && infoLabel != null) {
      infoLabel.setVisibility(View.VISIBLE);
      infoLabel.setImageResource(R.drawable.etichetta_new_android);
    }
    }

    // A null variant list leaves the variant null, which skips images, the trailer and the
    // language rows below.
    if(videoData.getAggregatedContentDetails().getVariantsList() !=null){
      variant = videoData.getAggregatedContentDetails().getVariantsList()
              .get(0);
    }


    if (detail!=null && videoData.getAggregatedContentDetails()
        .getContentInfoList()
        .get(0)
        .getAdditionalData() != null) {

      updateRating();

      // With a connection, the "available on" icons are shown for non-live non-PPV content. For
      // live and PPV on the phone, the scroll view is padded by the header height on top and the
      // filter bar height below instead.
      if (((InfinityApplication) getActivity().getApplication()).getCurrentConnectionType() != NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_NOT_CONNECTED) {
        if (!mIsLive && !mIsPPV) {
          availableOnSection.setVisibility(View.VISIBLE);
          setVisibleOn(videoData.getAggregatedContentDetails()
                  .getContentInfoList()
                  .get(0)
                  .getAdditionalData()
                  .getAreaContratto());
        } else {
          if (!isTablet) {
            int dpBottom = (int) getResources().getDimension(R.dimen.search_filters_container_height);
            int dpTop = (int) getResources().getDimension(R.dimen.overlay_header_height);
            scrollView.setPadding(0, dpTop, 0, dpBottom);
          }
        }

      }

      // Parental levels 1 to 5 choose the icon. Any other level gets the same icon as level 2.
      switch (detail.getPcLevelVod()) {
        case 4:
          // oltre i 14
          parentalControlIcon.setImageResource(R.drawable.infinity_parental_control_vm_14);
          break;
        case 5:
          // oltre i 18
          parentalControlIcon.setImageResource(R.drawable.infinity_parental_control_vm18);
          break;
        case 1:
          // verde
          parentalControlIcon.setImageResource(R.drawable.infinity_parental_control_green);
          break;
        case 2:
          // gialli
          parentalControlIcon.setImageResource(R.drawable.infinity_parental_control_yellow);
          break;
        case 3:
          // rossi
          parentalControlIcon.setImageResource(R.drawable.infinity_parental_control_red);
          break;
        default:
          // gialli
          parentalControlIcon.setImageResource(R.drawable.infinity_parental_control_yellow);
          break;
      }
      parentalControlIcon.setVisibility(View.VISIBLE);

      // The subscription key in the additional data chooses the type shown: an image on the
      // tablet, a text label on the phone. Each starts hidden and is shown only when the lookup
      // finds an entry with a non-empty URL or label.
      if(isTablet){

        // icona scenario abbonamento condizionata dalla stringa in risposta
          SubscriptionValues subscriptionValues =
                  ServerDataManager.getInstance().getDataModel()
                          .getSubscriptionValuesByKey(detail
                                  .getAdditionalData()
                                  .getAbbonamento());
          contentTipologyIcon.setVisibility(View.GONE);
          if (subscriptionValues != null) {

            String s = "";

            if (subscriptionValues != null) {
              s = subscriptionValues.getImage();
            }

            String url =
                    ServerDataManager.getInstance().getImgUrlManager()
                            .createThumbsURL(s);

            if (!url.isEmpty()) {

              ImageLoader.loadImage(getActivity(), contentTipologyIcon,
                      url, true, true);

              contentTipologyIcon.setVisibility(View.VISIBLE);
            }
          }
      }else{


        SubscriptionValues subscriptionValues = ServerDataManager.getInstance().
                getDataModel().
                getSubscriptionValuesByKey(detail
                        .getAdditionalData()
                        .getAbbonamento());

        movieDetailTypeContainer.setVisibility(View.GONE);

        if (subscriptionValues != null) {
          String label = subscriptionValues.getLabel();
          if (!label.isEmpty()) {
            movieDetailTypeTextView.setText(label);
            movieDetailTypeContainer.setVisibility(View.VISIBLE);
          }
        }
      }




      // Scrolls back to the top, so a repaint for new content does not keep the old position.
      scrollView.smoothScrollTo(0, 0);

      if (isTablet) {

        headerImageView.setLayerToShow(headerImageViewOverlay);

        if (variant != null) {
          String picturesUrl = "";
          // Season variants take their pictures from the video data, and every other variant from
          // the variant itself.
          if (variant.getContentType()
              .equals("SEASON")) {
            picturesUrl = videoData.getUrlPictures();
          } else {
            picturesUrl = variant.getUrlPictures();
          }

          getServerDataManager().getImage(headerImageView, picturesUrl,
              Constants.PARAMS_IMAGE_SERVICE.HEADER, videoData);

          getServerDataManager().getImage(poster, picturesUrl,
              Constants.PARAMS_IMAGE_SERVICE.VERTICAL_VH, videoData);
        }

      } else {
        if (variant != null) {
          getServerDataManager().getImage(poster,
              variant.getUrlPictures(), Constants.PARAMS_IMAGE_SERVICE.VERTICAL_VH, videoData);
        }
      }

      title.setText(detail.getContentTitle());

      subtitle.setText(detail.getAdditionalData()
          .getContentSubTitle());

      if(detail.getDirectors() != null && detail.getDirectors().length() > 0){
        director.setText(detail.getDirectors());
      }else{
        directorRow.setVisibility(View.GONE);
      }

        // Cast is the actors, followed by a comma and the anchors when there are any. With no
        // actors the row is hidden, even if anchors exist.
        if(detail.getActors() != null && detail.getActors().length() > 0){

          if (detail.getAnchors() != null && !detail.getAnchors().equalsIgnoreCase("")) {

            cast.setText((detail.getActors()) + "," + (detail.getAnchors()));

          }else{

            cast.setText(detail.getActors());
          }

        }else{
          castRow.setVisibility(View.GONE);
        }


      synopsis.setText(detail.getDescription());

      // The genres are joined with ", ". For example, Drama and Comedy give "Drama, Comedy, ", and
      // the check below drops the trailing two characters.
      ArrayList<GeneriElement> generiList = videoData.getAggregatedContentDetails()
          .getContentInfoList()
          .get(0)
          .getAdditionalData()
          .getGeneri();

      String generiTag = "";
      for (int i = 0; i < generiList.size(); i++) {
        generiTag += generiList.get(i)
            .getGenere() + ", ";
      }

      if (generiTag.length() > 0) {

        if (generiTag.charAt(generiTag.length() - 2) == ',') {
          generiTag = generiTag.substring(0, generiTag.length() - 2);
        }

        // The text must be set as SPANNABLE, so that getText() can be cast to Spannable and take
        // the click spans. LinkMovementMethod makes those spans receive taps.
        tags.setMovementMethod(LinkMovementMethod.getInstance());
        tags.setText(generiTag.toString(), TextView.BufferType.SPANNABLE);

        Spannable spans = (Spannable) tags.getText();

        String[] splits = (generiTag).split(", ");
        int start = 0;
        int end = 0;

        // make every genre clickable
        for (int i = 0; i < splits.length; i++) {

          // start is the sum of the earlier genres' lengths plus 2 for each separator. end grows
          // by each genre length plus 2 after the first. For "Drama, Comedy, Horror" this gives
          // 0–5, 7–13 and 15–21.
          start = 0;
          String possibleWord = splits[i];

          for (int j = 0; j < i; j++) {
            start += splits[j].length() + 2;
          }

          end += splits[i].length();
          if (i > 0) {
            end += 2;
          }

          // Only genres that start with a letter or digit become links.
          if (Character.isLetterOrDigit(possibleWord.charAt(0))) {
            ClickableSpan clickSpan =
                getClickableSpan(possibleWord);
            spans.setSpan(clickSpan, start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          }
        }
      }else{
          tagsRow.setVisibility(View.GONE);
      }

      SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());
      String availableUntil = getActivity().getString(R.string.content_detail_available_until);
      // The expiration date is stored in seconds and converted to milliseconds. For rented
      // content, the rights response later replaces this text.
      expirationDate.setText(availableUntil + sdf.format(new Date(detail.getExpirationDate() * 1000L)));

      // When the SD trailer CDN is not cached, it is requested and the tile is built when the
      // trailer response arrives. When it is cached, the tile is built now.
      if (variant != null && !mIsLive && !mIsPPV) {

        int cpId = CDNUtils.getCpIdAsInt(videoData,
                "SD");
        if (!CDNUtils.isCdnReady(cpId, true)) {
          // load trailer info
          GetCDNParams paramsCDN = new GetCDNParams();
          paramsCDN.setContentId(String.valueOf(videoData.getContentId()));
          paramsCDN.setCpId(String.valueOf(cpId));
          // VOD o TRAILER
          paramsCDN.setType("TRAILER");
          getServerDataManager().requestGetCDN(paramsCDN);
        } else {
          populateExtra();
        }
      }

    }
    if(variant !=null){
      if (variant.getAudioLangList().size() > 0) {
        String audioLang = "";
        // The audio language names are joined with ", " and no trailing separator, then shown in
        // upper case. An empty result hides the row.
        for (int i = 0; i < variant.getAudioLangList().size(); i++) {
          if (i == variant.getAudioLangList().size() - 1) {
            audioLang +=
                    variant.getAudioLangList().get(i).getAudioLangName();
          } else {
            audioLang +=
                    variant.getAudioLangList().get(i).getAudioLangName()
                            + ", ";
          }
        }

        languages.setText(audioLang.toUpperCase());

        if (audioLang == null || audioLang.equalsIgnoreCase("")) {
          languagesRow.setVisibility(View.GONE);
        }

      } else {
        languagesRow.setVisibility(View.GONE);
      }


      if (variant.getSubtitlesLangList().size() > 0) {
        String sub = "";
        for (int i = 0; i < variant.getSubtitlesLangList().size(); i++) {
          if (i == variant.getSubtitlesLangList().size() - 1) {
            sub +=
                    variant.getSubtitlesLangList()
                            .get(i)
                            .getSubtitleLangName();
          } else {
            sub +=
                    variant.getSubtitlesLangList()
                            .get(i)
                            .getSubtitleLangName()
                            + ", ";
          }
        }

        subs.setText(sub.toUpperCase());

        // Without subtitles, the languages label has its dashes replaced by spaces, is trimmed,
        // and gets one trailing space.
        if (sub == null || sub.equalsIgnoreCase("")) {
          subsRow.setVisibility(View.GONE);
          if (languagesRow != null && ((TextView) languagesRow).getText() != null) {
            String value = ((TextView) languagesRow).getText().toString();
            ((TextView) languagesRow).setText(value.replace('-', ' ').trim() + " ");
          }
        }

      } else {
        subsRow.setVisibility(View.GONE);
        if (languagesRow != null && ((TextView) languagesRow).getText() != null) {
          String value = ((TextView) languagesRow).getText().toString();
          ((TextView) languagesRow).setText(value.replace('-', ' ').trim() + " ");
        }
      }

    }


  }

  /**
   * Builds a link span that opens the home screen filtered by the given genre tag and content
   * type.
   */
  private ClickableSpan getClickableSpan(final String word) {

    return new ClickableSpan() {

      // The word is copied into a field of the span at construction.
      final String mWord;
      {
        mWord = word;
      }

      @Override public void onClick(View widget) {

        Log.d("tapped on:", mWord);
        NavigationTracker.removeLastStep();
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing home activity and drops the screens above
        // it, instead of stacking a new home screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(Constants.EXTRA_OPEN_TAG, true);
        intent.putExtra("LOG_TAG", mWord);
        intent.putExtra("TYPE", contentData.getContentType());

        startActivity(intent);

      }

      @Override
      public void updateDrawState(TextPaint ds) {
        // Resources are unavailable once the fragment is detached, so the link keeps its default
        // style in that case.
        if (!VODDetailFragment.this.isAdded()) {
          return;
        }
        ds.setUnderlineText(true);
        ds.setColor(getResources().getColor(R.color.grey));
      }
    };
  }

  /**
   * Clears the icon containers, then adds TV, PC and phone icon groups in that order. A device
   * group counts as available when its flag is "S", "1" or "Y", compared without case. Each
   * group's icon names come from a comma-separated configuration property.
   */
  private void setVisibleOn(AreaContratto areaContratto) {

    if (isTablet) {
      availableOnContainer.removeAllViews();
    } else {
      movieDetailAvailableOnContainerPhone.removeAllViews();
      movieDetailAvailableOnContainerPhoneSecondLine.removeAllViews();
    }

    String[] separatedValue ;

    // Available on TV
    if (areaContratto.getSTRTV().equalsIgnoreCase("S") || areaContratto.getSTRTV().equalsIgnoreCase("1") || areaContratto.getSTRTV().equalsIgnoreCase("Y")) {

      // Available groups use the "_OK.png" icons and unavailable ones use "_KO.png", so every
      // group is always shown.
      separatedValue = getServerDataManager().getDataModel().getStringProperty("app.detailpage.availableon.TV").split(",");

      if (separatedValue.length > 0) {
        if (isTablet) {
          populateAvailableOn(separatedValue, "_OK.png");
        } else {
          populateAvailableOnPhone(separatedValue, "_OK.png");
        }
      }

    } else {

      separatedValue = getServerDataManager().getDataModel().getStringProperty("app.detailpage.availableon.TV").split(",");

      if (separatedValue.length > 0) {
        if (isTablet) {
          populateAvailableOn(separatedValue, "_KO.png");
        } else {
          populateAvailableOnPhone(separatedValue, "_KO.png");
        }
      }
    }

    // Available on PC
    if (areaContratto.getSTRPCTabletWIFI().equalsIgnoreCase("S") || areaContratto.getSTRPCTabletWIFI().equalsIgnoreCase("1") || areaContratto.getSTRPCTabletWIFI().equalsIgnoreCase("Y")) {

      separatedValue =
              getServerDataManager().getDataModel().getStringProperty("app.detailpage.availableon.PC").split(",");

      if (separatedValue.length > 0) {
        if (isTablet) {
          populateAvailableOn(separatedValue, "_OK.png");
        } else {
          populateAvailableOnPhone(separatedValue, "_OK.png");
        }
      }

    } else {

      separatedValue =
              getServerDataManager().getDataModel().getStringProperty("app.detailpage.availableon.PC").split(",");

      if (separatedValue.length > 0) {
        if (isTablet) {
          populateAvailableOn(separatedValue, "_KO.png");
        } else {
          populateAvailableOnPhone(separatedValue, "_KO.png");
        }
      }
    }

    // Available on PHONE
    if (areaContratto.getSTRSmartphoneWIFI().equalsIgnoreCase("S") || areaContratto.getSTRSmartphoneWIFI().equalsIgnoreCase("Y") || areaContratto.getSTRSmartphoneWIFI().equalsIgnoreCase("1")) {

      separatedValue =
              getServerDataManager().getDataModel().getStringProperty("app.detailpage.availableon.PHONE").split(",");

      if (separatedValue.length > 0) {
        if (isTablet) {
          populateAvailableOn(separatedValue, "_OK.png");
        } else {
          populateAvailableOnPhone(separatedValue, "_OK.png");
        }
      }

    } else {

      separatedValue =
              getServerDataManager().getDataModel().getStringProperty("app.detailpage.availableon.PHONE").split(",");

      if (separatedValue.length > 0) {
        if (isTablet) {
          populateAvailableOn(separatedValue, "_KO.png");
        } else {
          populateAvailableOnPhone(separatedValue, "_KO.png");
        }
      }
    }

  }

  /**
   * Adds a trailer tile when the cached SD trailer CDN data has a "result" meta entry equal to
   * "OK" and a source URL that is non-null, non-empty and not "na". Otherwise the extras section
   * is hidden.
   */
  private void populateExtra() {
    // load trailer
    int cpId =
        CDNUtils.getCpIdAsInt(contentData, "SD");
    CDNData trailerData = getDataModel().getCdnTrailer(cpId);
    boolean okResult = false;

    // Only the first meta named "result" is checked, and okResult stays false when there is none.
    for (MetaData meta : trailerData.getHead().getMeta()) {
      if (meta.name.equals("result")) {
        okResult = meta.Content.equals("OK");
        break;
      }
    }

    String trailerUrl =
        getDataModel().getCdnTrailer(cpId).getBody().getSwitchData().getVideo().getSrc();
    if (okResult && trailerUrl != null && trailerUrl.length() != 0 && !trailerUrl
        .equalsIgnoreCase("na")) {
      // remove old children views
      extraContainer.removeAllViews();

      View extraTrailerView =
          ((LayoutInflater) getActivity().getSystemService(
              Context.LAYOUT_INFLATER_SERVICE)).inflate(
              R.layout.extra_item, extraContainer, false);

      ((LoadFadeImageView) extraTrailerView
          .findViewById(R.id.extra_item_imageview))
          .setDefaultImageResource(R.drawable.infinity_placeholder_poster_horizontal);

      ServerDataManager.getInstance().getImage(
          (ImageView) extraTrailerView.findViewById(R.id.extra_item_imageview),
          contentData.getUrlPictures(), Constants.PARAMS_IMAGE_SERVICE.HORIZONTAL_TRAILER);

      TextView extratext = (TextView) extraTrailerView.findViewById(R.id.extra_item_textview);
      extratext.setText("Trailer " + contentData.getContentTitle());

      extraTrailerView.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          startPlayer(true, null);
        }
      });

      extraSection.setVisibility(View.VISIBLE);

      extraContainer.addView(extraTrailerView);

    } else {
      extraSection.setVisibility(View.GONE);
    }

  }

  /**
   * Shows an overlay image for the content's technical package. It needs enhancements, the
   * configuration flag, an attached fragment, a package and the overlay view. It stays hidden when
   * the derived URL is empty.
   */
  private void setOverlayLabel() {
    boolean showOverlayLabel = getDataModel().getBooleanProperty("app.overlay.detailViewImage");
    if (InfinityApplication.getInstance().areEnhancementsEnabled() && isAdded() &&
            showOverlayLabel && contentData != null && contentData.getTechnicalPackage() != null && overlayLabel != null) {
      overlayLabel.setVisibility(View.GONE);
      String baseURL =
              ServerDataManager.getInstance().getDataModel()
                      .getTechnicalPackagesByKey(contentData.getTechnicalPackage());
      String url =
              ServerDataManager.getInstance().getImgUrlManager()
                      .createThumbsURL(baseURL);
      if (!url.isEmpty()) {
        ImageLoader
                .loadImage(getActivity(), overlayLabel, url, true, true);
        overlayLabel.setVisibility(View.VISIBLE);
      }
    }
  }


  /**
   * Decides whether playback may start on the current network, then asks for the VOD CDN. The
   * answer, GET_CDN_DATA_LOADED, continues through advertising to startPlayer().
   */
  @Override
  protected void performPlayCheck(int contentId) {

    boolean visibleWIFI;
    boolean visible3G;

    // The tablet reads the PC/tablet flags and the phone reads the smartphone flags. A flag counts
    // as "1" or "s"/"S", not "Y".
    if (isTablet) {
      if (contentData.getAggregatedContentDetails().getContentInfoList().get(0).getAdditionalData().getAreaContratto().getSTRPCTabletWIFI().equals("1")
              || contentData.getAggregatedContentDetails().getContentInfoList().get(0).getAdditionalData().getAreaContratto().getSTRPCTabletWIFI().equalsIgnoreCase("s")) {
        visibleWIFI = true;
      } else {
        visibleWIFI = false;
      }


      if (contentData.getAggregatedContentDetails().getContentInfoList().get(0).getAdditionalData().getAreaContratto().getSTRPCTablet3G().equals("1")
              || contentData.getAggregatedContentDetails().getContentInfoList().get(0).getAdditionalData().getAreaContratto().getSTRPCTablet3G().equalsIgnoreCase("s")) {
        visible3G = true;
      } else {
        visible3G = false;
      }
    } else {

      if (contentData.getAggregatedContentDetails().getContentInfoList().get(0).getAdditionalData().getAreaContratto().getSTRSmartphoneWIFI().equals("1")
              || contentData.getAggregatedContentDetails().getContentInfoList().get(0).getAdditionalData().getAreaContratto().getSTRSmartphoneWIFI().equalsIgnoreCase("s")) {
        visibleWIFI = true;
      } else {
        visibleWIFI = false;
      }


      if (contentData.getAggregatedContentDetails().getContentInfoList().get(0).getAdditionalData().getAreaContratto().getSTRSmartphone3G().equals("1")
              || contentData.getAggregatedContentDetails().getContentInfoList().get(0).getAdditionalData().getAreaContratto().getSTRSmartphone3G().equalsIgnoreCase("s")) {
        visible3G = true;
      } else {
        visible3G = false;
      }
    }

    NetworkUtil.NETWORK_CONNECTION_TYPE network = ((InfinityApplication) getActivity().getApplication()).getCurrentConnectionType();

    // A rooted device gets only the playback warning and no request.
    if (Utils.isRooted()) {
      if (isTablet) {
        GenericDialog dialog = new GenericDialog();
        dialog.setMessage(getDataModel().getStringProperty("message.info.application.jailbreak.playback"));
        dialog.showOnlyOnce(getActivity().getSupportFragmentManager(), "GenericDialog");
      } else {
        final CustomAlertDialog cad =
                CustomAlertDialog.makeDialog(
                        getActivity(),
                        null,
                        getDataModel().getStringProperty("message.info.application.jailbreak.playback"),
                        false, true, true, "OK", "Annulla", Gravity.CENTER, false, false, null);
        cad.show();
      }
    } else if ((visibleWIFI && network == NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_WIFI
            || visible3G && network == NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_MOBILE)
            && playingContentId != contentId) {

      // The guard blocks a second request for the same content until a CDN response resets it. A
      // network the content does not allow does nothing, with no dialog. For example, with only
      // the WiFi flag set, tapping play on mobile data does nothing.
      playingContentId = contentId;

      showLoading();

      GetCDNParams paramsCDN = new GetCDNParams();
      paramsCDN.setContentId(String.valueOf(contentData.getContentId()));
      paramsCDN.setType("VOD");

      // While casting, the cast cp id and channel are requested. Otherwise the SD cp id is used.
      if (CastManager.isConnected()) {
        paramsCDN.setCpId(mCpIdCC);
        paramsCDN.setChannel(Cast.getChannel());
      } else {
        paramsCDN.setCpId(CDNUtils.getCpId(contentData, "SD"));
      }


      getServerDataManager().requestGetCDN(paramsCDN);

    }

  }

  /**
   * Runs the download checks in order: rooted device, WiFi not allowed, mobile not allowed, the
   * user's own mobile-download switch, and downloads left. The first failing check shows its
   * message. If all pass, the download CDN is requested and GET_CDN_DOWNLOAD_DATA_LOADED starts
   * the service.
   */
  @Override
  protected void performDownload(int contentId, View downloadButton) {
    // Kept in a field for the download flow that follows.
    this.downloadButton = downloadButton;

    boolean downloadWIFI;
    boolean download3G;

    if (isTablet) {
      if (contentData.getAggregatedContentDetails().getContentInfoList().get(0).getAdditionalData().getAreaContratto().getDWNPCTabletWIFI().equals("1")
              || contentData.getAggregatedContentDetails().getContentInfoList().get(0).getAdditionalData().getAreaContratto().getDWNPCTabletWIFI().equalsIgnoreCase("s")) {
        downloadWIFI = true;
      } else {
        downloadWIFI = false;
      }


      if (contentData.getAggregatedContentDetails().getContentInfoList().get(0).getAdditionalData().getAreaContratto().getDWNPCTablet3G().equals("1")
              || contentData.getAggregatedContentDetails().getContentInfoList().get(0).getAdditionalData().getAreaContratto().getDWNPCTablet3G().equalsIgnoreCase("s")) {
        download3G = true;
      } else {
        download3G = false;
      }
    } else {
      if (contentData.getAggregatedContentDetails().getContentInfoList().get(0).getAdditionalData().getAreaContratto().getDWNSmartphoneWIFI().equals("1")
              || contentData.getAggregatedContentDetails().getContentInfoList().get(0).getAdditionalData().getAreaContratto().getDWNSmartphoneWIFI().equalsIgnoreCase("s")) {
        downloadWIFI = true;
      } else {
        downloadWIFI = false;
      }


      if (contentData.getAggregatedContentDetails().getContentInfoList().get(0).getAdditionalData().getAreaContratto().getDWNSmartphone3G().equals("1")
              || contentData.getAggregatedContentDetails().getContentInfoList().get(0).getAdditionalData().getAreaContratto().getDWNSmartphone3G().equalsIgnoreCase("s")) {
        download3G = true;
      } else {
        download3G = false;
      }
    }

    NetworkUtil.NETWORK_CONNECTION_TYPE network = ((InfinityApplication) getActivity().getApplication()).getCurrentConnectionType();

    if (Utils.isRooted()) {
      if (isTablet) {
        GenericDialog dialog = new GenericDialog();
        dialog.setMessage(getDataModel().getStringProperty("message.info.application.jailbreak.download"));
        dialog.showOnlyOnce(getActivity().getSupportFragmentManager(), "GenericDialog");
      } else {
        final CustomAlertDialog cad =
                CustomAlertDialog.makeDialog(
                        getActivity(),
                        null,
                        getDataModel().getStringProperty("message.info.application.jailbreak.download"),
                        false, true, true, "OK", "Annulla", Gravity.CENTER, false, false, null);
        cad.show();
      }

    }// check WIFI
    else if (!downloadWIFI && network == NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_WIFI) {
      if (isTablet) {
        GenericDialog dialog = new GenericDialog();
        dialog.setMessage(getDataModel().getStringProperty("message.info.courtesy.nodownloadoverWiFi"));
        dialog.showOnlyOnce(getActivity().getSupportFragmentManager(), "GenericDialog");
      } else {
        final CustomAlertDialog cad =
                CustomAlertDialog.makeDialog(
                        getActivity(),
                        null,
                        getDataModel().getStringProperty("message.info.courtesy.nodownloadoverWiFi"),
                        false, true, true, "OK", "Annulla", Gravity.CENTER, false, false, null);
        cad.show();
      }
    }// check 3G
    else if (!download3G && network == NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_MOBILE) {
      if (isTablet) {
        GenericDialog dialog = new GenericDialog();
        dialog.setMessage(getDataModel().getStringProperty("message.info.courtesy.nodownloadover3G"));
        dialog.showOnlyOnce(getActivity().getSupportFragmentManager(), "GenericDialog");
      } else {
        final CustomAlertDialog cad =
                CustomAlertDialog.makeDialog(
                        getActivity(),
                        null,
                        getDataModel().getStringProperty("message.info.courtesy.nodownloadover3G"),
                        false, true, true, "OK", "Annulla", Gravity.CENTER, false, false, null);
        cad.show();
      }
    }

    else {

      // The user's mobile-download switch defaults to off when it has never been stored.
      boolean downloadSettings_3g = getDataStore().retrieveSettingsSwitch("Download3gKey", false);

      if (!downloadSettings_3g && network == NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_MOBILE) {
        if (isTablet) {
          GenericDialog dialog = new GenericDialog();
          dialog.setMessage(getDataModel().getStringProperty("message.info.courtesy.3goptionoff"));
          dialog.showOnlyOnce(getActivity().getSupportFragmentManager(), "GenericDialog");
        } else {
          final CustomAlertDialog cad =
                  CustomAlertDialog.makeDialog(
                          getActivity(),
                          null,
                          getDataModel().getStringProperty("message.info.courtesy.3goptionoff"),
                          false, true, true, "OK", "Annulla", Gravity.CENTER, false, false, null);
          cad.show();
        }

      }
      else if (getDataModel().getAggregatedContentRightsList(
              contentData.getContentId()).getVariantsList().get(0)
              .getDwnNumber() <= 0) {
        // The downloads left come from the first variant of the cached rights, and a count of 0 or
        // below blocks the download.
        if (isTablet) {
          GenericDialog dialog = new GenericDialog();
          dialog.setMessage(getDataModel().getStringProperty("message.info.courtesy.nodownloadsleft"));
          dialog.showOnlyOnce(getActivity().getSupportFragmentManager(), "GenericDialog");
        }
        else{
          final CustomAlertDialog cad =
                  CustomAlertDialog.makeDialog(
                          getActivity(),
                          null,
                          getDataModel().getStringProperty("message.info.courtesy.nodownloadsleft"),
                          false, true, true, "OK", "Annulla", Gravity.CENTER, false, false, null);
          cad.show();
        }



      } else {

        showLoading();

        GetCDNParams paramsCDN = new GetCDNParams();
        paramsCDN.setContentId(String.valueOf(contentData.getContentId()));
        paramsCDN.setCpId(CDNUtils.getCpId(contentData, "SD"));
        paramsCDN.setType("VOD");
        paramsCDN.setFirstStart(true);
        paramsCDN.setIsDownload(true);

        // The user-started download passes "Y", while the InfSpan request passes "N".
        getServerDataManager().requestGetCDNForDownload(paramsCDN, "Y");
      }
    }

  }

  /**
   * Shows loading and asks for the device list. DEVICE_LIST_LOADED then opens the registration
   * dialog for this content.
   */
  @Override
  protected void performRegisterDevice(int contentId) {

    showLoading();

    // registrazione sul content selezionato
    getServerDataManager().requestGetDeviceList(contentId);

  }

  /**
   * Relies on solutionOfferPriceList filled by GET_PRICE_LOADED. The phone dialog also receives
   * the content data.
   */
  @Override
  protected void performRent(int contentId){
    if (isTablet) {
      PurchaseDialog purchaseDialog = new PurchaseDialog(solutionOfferPriceList);
      purchaseDialog.showOnlyOnce(getFragmentManager(), "PurchaseDialog");
    }else{
      PurchaseDialog purchaseDialog = new PurchaseDialog(solutionOfferPriceList,contentData);
      purchaseDialog.showOnlyOnce(getFragmentManager(), "PurchaseDialog");
    }

  }

  /**
   * A successful reactivation reloads the whole page through loadData().
   */
  @Override
  protected void subscriptionReactivation() {
    ReactiveSubscriptionDialog.ReactiveSubscriptionDialogListener listener = new ReactiveSubscriptionDialog.ReactiveSubscriptionDialogListener() {
      @Override
      public void onReactiveSubscriptionLoaded() {
        loadData();
      }
    };
    ReactiveSubscriptionDialog reactiveSubscriptionDialog = new ReactiveSubscriptionDialog(listener);
    reactiveSubscriptionDialog.showOnlyOnce(getFragmentManager(), "ReactiveSubscriptionDialog");
  }

  /**
   * A single VOD page has no episodes, so the episode hooks do nothing here.
   */
  @Override
  protected void openEpisode(int contentId) {

  }

  @Override
  protected void episodeStartPlay(int contentId) {

  }

  @Override
  protected void episodeStartDownload(int contentId, View downloadButton) {

  }

  /**
   * First step of the InfSpan flow: it marks the check, so the rights handler calls
   * getCDNForInfSpan() instead of repainting the page.
   */
  @Override
  protected void getCheckAggregatedRightsForInfSpan(boolean isFirstStart) {
    isCheckForInfSpan = true;
    this.isFirstStart = isFirstStart;

    ServerDataManager.getInstance().requestGetCheckAggregatedContentRights(contentData.getAggregatedContentDetails().getVariantsList(),
            contentData.getContentId());
  }

  /**
   * Sends at most one download CDN request at a time. It locks the guard and sets the
   * application-wide flag, which both download CDN responses clear.
   */
  @Override
  protected void getCDNForInfSpan(boolean isFirstStart) {
    if (infSpanUnlock) {
      InfinityApplication.getInstance().setAskingGetCDNForDownloadFromFragment(true);
      infSpanUnlock = false;

      GetCDNParams paramsCDN = new GetCDNParams();
      paramsCDN.setContentId(String.valueOf(contentData.getContentId()));
      paramsCDN.setCpId(CDNUtils.getCpId(contentData, "SD"));
      paramsCDN.setType("VOD");
      paramsCDN.setFirstStart(isFirstStart);
      paramsCDN.setIsDownload(true);

      getServerDataManager().requestGetCDNForDownload(paramsCDN, "N");
    }

  }
  @Override
  public void onSizeOfDownloadedContentById(String identifier, Number size) {

  }

  @Override public void onError(TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS error) {

  }

  @Override public void onDCStop() {

  }

  @Override public void onDCResume() {

  }


  /**
   * Reports download progress for this content's SD cp id only. Notifications for other
   * identifiers are ignored. stopNotifyDownload() sends the same request.
   */
  @Override
  public void startNotifyDownload(String identifier, String delta, String progress) {
    if(identifier.equalsIgnoreCase(String.valueOf(contentData.getContentId()))){
      NotifyDownloadParams notifyDownloadParams = new NotifyDownloadParams();
      notifyDownloadParams.setId(CDNUtils.getCpId(contentData, "SD"));
      notifyDownloadParams.setType("VOD");
      notifyDownloadParams.setDelta(delta);
      notifyDownloadParams.setTotal(progress);
      getServerDataManager().requestNotifyDownload(notifyDownloadParams, "N");
    }

  }

  @Override
  public void stopNotifyDownload(String identifier, String delta, String progress) {
    if(identifier.equalsIgnoreCase(String.valueOf(contentData.getContentId()))){
      NotifyDownloadParams notifyDownloadParams = new NotifyDownloadParams();
      notifyDownloadParams.setId(CDNUtils.getCpId(contentData, "SD"));
      notifyDownloadParams.setType("VOD");
      notifyDownloadParams.setDelta(delta);
      notifyDownloadParams.setTotal(progress);
      getServerDataManager().requestNotifyDownload(notifyDownloadParams, "N");
    }

  }

  /**
   * When a cast device appears and no cast cp id is known, the cast-channel details are fetched.
   * When it disappears, the normal details are fetched again, if any were loaded before.
   */
  @Override public void onCastAvailabilityChanged(boolean available) {
    if (available && TextUtils.isEmpty(mCpIdCC)) {
      loadContentDetails(true);
    } else if (!available && contentData.getAggregatedContentDetails() != null) {
      loadContentDetails(false);
    }

  }

  /**
   * false requests the normal details, which end in GET_AGGREGATED_CONTENT_DETAILS_LOADED. true
   * requests the cast-channel ones, which end in the _CC_ messages.
   */
  private void loadContentDetails(boolean forCast) {
    if (forCast) {
      /*
       * Get Aggregated Content details for the cast channel: the response
       * only provides the cp id used for Chromecast streaming.
       */
      GetAggregatedContentDetailsParams paramsAggregated =
              new GetAggregatedContentDetailsParams();
      paramsAggregated.setContentId(contentData.getContentId());
      paramsAggregated.setChannel(Cast.getChannel());
      getServerDataManager().requestGetAggregatedContentDetailsCC(paramsAggregated);
    } else {
      GetAggregatedContentDetailsParams paramsAggregated =
              new GetAggregatedContentDetailsParams();
      paramsAggregated.setContentId(contentData.getContentId());
      getServerDataManager().requestGetAggregatedContentDetails(paramsAggregated);
    }
  }

  /**
   * Passes download state to the base class only for this content, so other downloads do not
   * change this page's download button.
   */
  @Override
  protected void onDownloadState(DownloadState state, int contentId, HashMap<String, Object> newSetting) {
    if(contentId==contentData.getContentId().intValue()){
      super.onDownloadState(state,contentId,newSetting);
    }
  }

  /**
   * Progress for other content ids is dropped here in the same way.
   */
  @Override
  protected void onDownloadProgress(int contentId, int progress) {
    if(contentId==contentData.getContentId().intValue()){
      super.onDownloadProgress(contentId,progress);
    }
  }



}
