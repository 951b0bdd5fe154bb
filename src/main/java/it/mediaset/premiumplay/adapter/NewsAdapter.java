/*
 * Fills a news row for each position from the NewsData at that position. Every item of the list is
 * cast to NewsData, so the list must hold only that type. The title is shown upper-cased and the
 * short description is shown only when it is not blank. A tap opens the item's URL with an
 * ACTION_VIEW intent.
 */
package it.mediaset.premiumplay.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.model.NewsData;

import java.util.ArrayList;

/**
 * News list of a category: one row per NewsData with the upper-cased title and, when not blank,
 * the short description. A tap opens the news URL in the browser.
 */
public class NewsAdapter extends ArrayAdapter<GenericData> {

	protected Context context;
	protected ArrayList<GenericData> data;

	public NewsAdapter(Context context, int resource, ArrayList<GenericData> data) {
		super(context, resource, data);
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is always replaced, so each call inflates a new row and no old text or
		// visibility can carry over.
		convertView = inflater.inflate(R.layout.news_detail_row, parent, false);

		// final because the click listener below reads this item's URL when the row is tapped.
		final NewsData news = (NewsData) data.get(position);
		TextView titleView = (TextView) convertView.findViewById(R.id.news_title);
		TextView descrView = (TextView) convertView.findViewById(R.id.news_description);
		String titleValue = news.getTitle();
		String descrValue = news.getShort_description();
		// A null or blank title sets nothing, so the row keeps the default text of the freshly
		// inflated layout.
		if (titleValue != null && !titleValue.trim().isEmpty())
			titleView.setText(titleValue.toUpperCase());

		if (descrValue != null && !descrValue.trim().isEmpty()) {
			descrView.setText(descrValue);
			descrView.setVisibility(View.VISIBLE);
		} else {
			descrView.setVisibility(View.GONE);
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null or empty URL makes the tap do nothing. Any other string is parsed as it
				// is and handed to the system to open.
				if (news.getUrl() != null && news.getUrl().length() > 0) {
					context.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(news.getUrl())));
				}
			}
		});
		return convertView;
	}
}
