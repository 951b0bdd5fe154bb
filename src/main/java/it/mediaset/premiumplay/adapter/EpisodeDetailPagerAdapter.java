/*
 * Builds one EpisodeDetailFragment for each entry of contents, converting each entry with
 * DetailPagerAdapter.toVideoData. Every page gets the same source content, episode list, category
 * id and start value that were given to the constructor. A null contents list makes getCount
 * return 0, so the pager shows no pages instead of failing.
 */
package it.mediaset.premiumplay.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.fragment.EpisodeDetailFragment;

import java.util.ArrayList;

/**
 * One EpisodeDetailFragment per episode of a season, all sharing the season's source content.
 */
public class EpisodeDetailPagerAdapter extends FragmentStatePagerAdapter {

	private final boolean showSimilarContents;
	private final ArrayList<GenericData> contents;
	private final long start;
	private final GenericData sourceContent;
	private final ArrayList<GenericData> episodeContentList;
	private final int categoryId;

	public EpisodeDetailPagerAdapter(FragmentManager fm, boolean showSimilarContents, ArrayList<GenericData> contents, long start,
			GenericData sourceContent, ArrayList<GenericData> episodeContentList, int categoryId) {
		super(fm);
		this.showSimilarContents = showSimilarContents;
		this.contents = contents;
		this.start = start;
		this.sourceContent = sourceContent;
		this.episodeContentList = episodeContentList;
		this.categoryId = categoryId;
	}

	@Override
	public Fragment getItem(int position) {
		// The first argument is false here, while DetailPagerAdapter passes true when it builds
		// this same fragment for an episode opened from the downloads.
		return new EpisodeDetailFragment(false, showSimilarContents, DetailPagerAdapter.toVideoData(contents.get(position)), start,
				sourceContent, episodeContentList, categoryId);
	}

	@Override
	public int getCount() {
		return contents == null ? 0 : contents.size();
	}
}
