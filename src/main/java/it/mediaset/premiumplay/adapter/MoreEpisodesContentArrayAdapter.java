package it.mediaset.premiumplay.adapter;

import android.content.Context;

import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.listener.OnGridItemClickedListener;

import java.util.ArrayList;

/**
 * The player's "other episodes" rail: the season's episodes as content cells, marked for playing.
 */
public class MoreEpisodesContentArrayAdapter extends ContentArrayAdapter {

	public MoreEpisodesContentArrayAdapter(Context context, int type, ArrayList<GenericData> data, OnGridItemClickedListener listener) {
		super(context, type, data, listener, true);
	}
}
