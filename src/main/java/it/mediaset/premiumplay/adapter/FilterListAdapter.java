/*
 * Shows each string of values as a CheckBox row and keeps each row's checked state by position in
 * a SparseBooleanArray, apart from the values themselves. A recycled row therefore takes its state
 * from that array and not from the view it came from. A tap updates the array and reports through
 * notifySelected, which subclasses override to change how it is reported. setSelected,
 * clearAllValueCheck and updateData change the state or the data and then redraw the list.
 */
package it.mediaset.premiumplay.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import it.mediaset.premiumplay.listener.OnFilterListSelectedListener;

import java.util.ArrayList;

/**
 * List of checkable filter values. A tap toggles the row and reports the row, its value and its
 * new state to the listener. Blank values are padding rows: they show nothing and take no taps.
 */
public class FilterListAdapter extends BaseAdapter {

	protected Context context;
	protected ArrayList<String> values;
	protected OnFilterListSelectedListener listener;
	/**
	 * Keyed by row position, not by value, and updateData leaves it as it is, so after new values
	 * arrive the same positions stay checked. A position that was never put reads as false.
	 */
	private SparseBooleanArray checked = new SparseBooleanArray();

	public FilterListAdapter(Context context, ArrayList<String> values, OnFilterListSelectedListener listener) {
		this.context = context;
		this.values = values;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return values == null ? 0 : values.size();
	}

	@Override
	public Object getItem(int position) {
		return values.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The recycled view is reused only when it is a CheckBox; any other view is dropped and a
		// new CheckBox is made.
		CheckBox row = convertView instanceof CheckBox ? (CheckBox) convertView : new CheckBox(context);
		final String value = values.get(position);
		boolean blank = value == null || value.length() == 0;
		row.setText(value);
		row.setChecked(checked.get(position));
		row.setVisibility(blank ? View.INVISIBLE : View.VISIBLE);
		row.setEnabled(!blank);
		// Blank rows get a null listener, because a recycled CheckBox would otherwise keep the
		// click listener of the row it showed before.
		row.setOnClickListener(blank ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// By the time onClick runs the CheckBox has already toggled itself, so isChecked
				// gives the new state that is stored and reported.
				boolean active = ((CheckBox) v).isChecked();
				checked.put(position, active);
				notifySelected(position, value, active);
			}
		});
		return row;
	}

	protected void notifySelected(int position, String value, boolean active) {
		if (listener != null) {
			listener.onFilterTagSelected(this, position, value, active);
		}
	}

	public void setSelected(int position, boolean selected) {
		checked.put(position, selected);
		notifyDataSetChanged();
	}

	public void clearAllValueCheck() {
		checked.clear();
		notifyDataSetChanged();
	}

	public void updateData(ArrayList<String> values) {
		this.values = values;
		notifyDataSetChanged();
	}
}
