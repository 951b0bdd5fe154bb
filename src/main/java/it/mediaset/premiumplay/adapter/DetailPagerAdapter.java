package it.mediaset.premiumplay.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.model.SeasonContainer;
import it.mediaset.premiumplay.data.model.VideoData;
import it.mediaset.premiumplay.fragment.EpisodeDetailFragment;
import it.mediaset.premiumplay.fragment.SerieDetailFragment;
import it.mediaset.premiumplay.fragment.VODDetailFragment;
import it.mediaset.premiumplay.utils.Utils;

import java.util.ArrayList;

/**
 * One detail page per item of the live contents list, which paging appends to. Series, seasons
 * and episodes get a SerieDetailFragment, except episodes opened from the downloads, which get an
 * EpisodeDetailFragment; everything else gets a VODDetailFragment.
 */
public class DetailPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * The content the detail was opened for. The detail fragments log the page-loading profiling
	 * event once for it and then reset it to -1.
	 */
	public static int selectedContentId = -1;

	/**
	 * Set on each new adapter; SerieDetailFragment logs the loading event once and clears it.
	 */
	public static boolean logSeriesProfilingLoading = false;

	private final boolean showSimilarContents;
	private final ArrayList<GenericData> contents;
	private final long start;
	private final boolean fromDownload;

	public DetailPagerAdapter(FragmentManager fm, boolean showSimilarContents, ArrayList<GenericData> contents, int contentId, long start) {
		this(fm, showSimilarContents, contents, contentId, start, false);
	}

	public DetailPagerAdapter(FragmentManager fm, boolean showSimilarContents, ArrayList<GenericData> contents, int contentId, long start, boolean fromDownload) {
		super(fm);
		this.showSimilarContents = showSimilarContents;
		this.contents = contents;
		this.start = start;
		this.fromDownload = fromDownload;
		selectedContentId = contentId;
		logSeriesProfilingLoading = true;
	}

	@Override
	public Fragment getItem(int position) {
		GenericData content = contents.get(position);
		String type = content.getContentType();
		if (fromDownload && "EPISODE".equalsIgnoreCase(type)) {
			// The season stored with the download gives the source content and the episode list;
			// without it the episode is its own source (it carries its season id).
			SeasonContainer season = Utils.getStoredSeason(String.valueOf(content.getContentId()));
			GenericData source = season != null && season.getSourceContent() != null ? season.getSourceContent() : content;
			ArrayList<GenericData> episodes = season != null && season.getEpisodes() != null ? season.getEpisodes() : contents;
			return new EpisodeDetailFragment(true, showSimilarContents, toVideoData(content), start, source, episodes, content.getCategoryId());
		}
		if ("SERIES".equalsIgnoreCase(type) || "SEASON".equalsIgnoreCase(type) || "EPISODE".equalsIgnoreCase(type)) {
			return SerieDetailFragment.newInstance(content, start);
		}
		return VODDetailFragment.newInstance(showSimilarContents, toVideoData(content), start);
	}

	@Override
	public int getCount() {
		return contents == null ? 0 : contents.size();
	}

	/**
	 * Items from menus, header and suggestions are ContentData; the detail pages read these
	 * fields of a VideoData.
	 */
	static VideoData toVideoData(GenericData content) {
		if (content instanceof VideoData) {
			return (VideoData) content;
		}
		VideoData video = new VideoData(content.getContentType());
		video.setContentId(content.getContentId());
		video.setContentTitle(content.getContentTitle());
		video.setUrlPictures(content.getUrlPictures());
		video.setCategoryId(content.getCategoryId());
		video.setTechnicalPackage(content.getTechnicalPackage());
		video.setAverageRating(content.getAverageRating());
		video.setUserRating(content.getUserRating());
		video.setAggregatedContentDetails(content.getAggregatedContentDetails());
		return video;
	}
}
