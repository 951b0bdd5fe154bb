package it.mediaset.premiumplay.fragment;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.lantanor.downloadmanager.frontend.TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS;
import com.lantanor.downloadmanager.frontend.TVCDownloadManager.DOWNLOAD_STATES;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.activity.BaseFragmentActivity;
import it.mediaset.premiumplay.activity.DetailActivity;
import it.mediaset.premiumplay.activity.EpisodeDetailActivity;
import it.mediaset.premiumplay.activity.HomeActivity;
import it.mediaset.premiumplay.data.DataModel;
import it.mediaset.premiumplay.data.DataPreferenceStore;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.model.TagData;
import it.mediaset.premiumplay.listener.NetworkListener;
import it.mediaset.premiumplay.utils.NetworkUtil;

import java.util.HashMap;

/**
 * Fragment that registers its Handler with the shared ServerDataManager and itself as a download
 * progress listener only while resumed, and passes navigation and loading calls to the hosting
 * activity (HomeActivity, DetailActivity, EpisodeDetailActivity or any BaseFragmentActivity).
 */
public abstract class BaseFragment extends Fragment implements InfinityApplication.GenericProgressListener, NetworkListener {

    protected Handler mHandler;

    /**
     * Read from R.bool.isTablet in onAttach, so it is set before onCreateView.
     */
    protected boolean isTablet;

    /**
     * The key this fragment was registered under in onResume; onPause removes the same key.
     */
    private String progressListenerKey;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isTablet = context.getResources().getBoolean(R.bool.isTablet);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mHandler != null) {
            ServerDataManager.getInstance().addBaseMessageListener(mHandler);
        }
        progressListenerKey = getProgressListenerKey();
        InfinityApplication.getInstance().addGenericProgressListener(progressListenerKey, this);
    }

    @Override
    public void onPause() {
        if (mHandler != null) {
            ServerDataManager.getInstance().removeBaseMessageListener(mHandler);
        }
        if (progressListenerKey != null) {
            InfinityApplication.getInstance().removeGenericProgressListener(progressListenerKey);
        }
        super.onPause();
    }

    /**
     * Key of the download progress listener; detail pages use their content id.
     */
    protected String getProgressListenerKey() {
        return getClass().getName();
    }

    @SuppressWarnings("static-access")
    protected ServerDataManager getServerDataManager() {
        return ServerDataManager.getInstance();
    }

    protected DataModel getDataModel() {
        return ServerDataManager.getInstance().getDataModel();
    }

    protected DataPreferenceStore getDataStore() {
        return ServerDataManager.getInstance().getDataStore();
    }

    public void loadData() {
    }

    protected String getErrorMessage(int what, String code) {
        return getServerDataManager().decodeMessageError(what == Constants.Message.GET_LOGIN_FAILED ? Constants.getLoginEndpoint() : Constants.getContentListAction(), code);
    }

    protected void showLoading() {
        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).showLoading();
        }
    }

    protected void hideLoading() {
        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).hideLoading();
        }
    }

    protected void showFullfragmentLoading() {
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).showFullfragmentLoading();
        } else if (getActivity() instanceof DetailActivity) {
            ((DetailActivity) getActivity()).showFullfragmentLoading();
        }
    }

    protected void hideFullfragmentLoading() {
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).hideFullfragmentLoading();
        } else if (getActivity() instanceof DetailActivity) {
            ((DetailActivity) getActivity()).hideFullfragmentLoading();
        }
    }

    protected void handleSelection(GenericData generic, boolean resetNavigation, boolean viewFilter) {
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).handleSelection(generic, resetNavigation, viewFilter);
        } else if (getActivity() instanceof DetailActivity) {
            ((DetailActivity) getActivity()).handleSelection(generic, resetNavigation, viewFilter);
        }
    }

    protected void handleSelectionFromDetail(GenericData generic, boolean isChannel, boolean hasResult) {
        if (getActivity() instanceof DetailActivity) {
            ((DetailActivity) getActivity()).handleSelection(generic, isChannel, hasResult);
        }
    }

    protected void handleSelectionTAG(TagData tag, boolean createNavigation) {
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).handleSelectionTAG(tag, createNavigation);
        } else if (getActivity() instanceof DetailActivity) {
            ((DetailActivity) getActivity()).handleSelectionTAG(tag, createNavigation);
        }
    }

    protected void startDetailActivity(boolean showSimilarContents, int contentId, String forcedHeaderTitle) {
        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).startDetailActivity(showSimilarContents, contentId, forcedHeaderTitle);
        }
    }

    protected void startDetailActivity(boolean showSimilarContents, int contentId, String forcedHeaderTitle, boolean issimilar) {
        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).startDetailActivity(showSimilarContents, contentId, forcedHeaderTitle, issimilar);
        }
    }

    protected void switchFragment(Fragment fragment, String fragmentTag) {
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).switchFragment(fragment, fragmentTag);
        } else if (getActivity() instanceof DetailActivity) {
            ((DetailActivity) getActivity()).switchFragment(fragment, fragmentTag);
        }
    }

    protected void closeMenuAndSwitchFragment(Fragment fragment, String fragmentTag) {
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).closeMenuAndSwitchFragment(fragment, fragmentTag);
        }
    }

    protected void callColdStart(boolean isFromLogin) {
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).callColdStart(isFromLogin);
        } else if (getActivity() instanceof DetailActivity) {
            ((DetailActivity) getActivity()).callColdStart(isFromLogin);
        } else if (getActivity() instanceof EpisodeDetailActivity) {
            ((EpisodeDetailActivity) getActivity()).callColdStart(isFromLogin);
        }
    }

    @Override
    public void onNetworkChanged(NetworkUtil.NETWORK_CONNECTION_TYPE networkType) {
    }

    @Override
    public void onDownloadStatus(DOWNLOAD_STATES status, String identifier, HashMap<String, Object> keyValue) {
    }

    @Override
    public void onDownloadProgressUpdate(String identifier, int progress) {
    }

    @Override
    public void onDownloadRemoved(String identifier) {
    }

    @Override
    public void onStoredVideoDataChanged(String identifier, DOWNLOAD_STATES status) {
    }

    @Override
    public void onError(DOWNLOAD_MANAGER_ERRORS error) {
    }

    @Override
    public void onPathManifest(String identifier, String pathManifest) {
    }

    @Override
    public void onPathForSRT(String identifier, String pathForSrt) {
    }

    @Override
    public void onPathForTs(String identifier, String pathForTs) {
    }

    @Override
    public void onDCStop() {
    }

    @Override
    public void onDCResume() {
    }

    @Override
    public void onNotEnoughSpace() {
    }

    @Override
    public void startNotifyDownload(String identifier, String delta, String progress) {
    }

    @Override
    public void stopNotifyDownload(String identifier, String delta, String progress) {
    }

    @Override
    public void onIdentifierListForAllDownloads(String[] listIds) {
    }

    @Override
    public void onSizeOfDownloadedContentById(String identifier, Number size) {
    }

    @Override
    public void onNumberOfDownloads(Number numDownload) {
    }

    @Override
    public void onEmptyQueue() {
    }
}
