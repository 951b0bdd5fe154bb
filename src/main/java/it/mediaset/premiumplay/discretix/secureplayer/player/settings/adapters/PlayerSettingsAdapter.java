/*
 * Assets are appended by addItem and never removed, and their insertion order is their position.
 * Each change calls notifyDataSetChanged so the list redraws. getView reads name and isActive
 * straight from the asset objects, so flags changed here appear on the next redraw.
 */
package it.mediaset.premiumplay.discretix.secureplayer.player.settings.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;

import it.mediaset.premiumplay.discretix.secureplayer.player.settings.model.Asset;

/**
 * List of the player's audio and subtitle assets, one checked row per asset; the active asset of
 * each type is the checked one.
 */
public class PlayerSettingsAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final ArrayList<Asset> mAssets = new ArrayList<Asset>();

    public PlayerSettingsAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void addItem(Asset asset) {
        mAssets.add(asset);
        notifyDataSetChanged();
    }

    /**
     * Makes this asset the only active one of its type.
     */
    public void updateSelectedItem(Asset selected) {
        // Types are matched by assetType. The selected asset is marked active even if it is not in
        // the list.
        for (Asset asset : mAssets) {
            if (asset.assetType == selected.assetType) {
                asset.isActive = false;
            }
        }
        // Set after the loop, because the loop also clears the selected asset when it is in the
        // list.
        selected.isActive = true;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mAssets.size();
    }

    @Override
    public Asset getItem(int position) {
        return mAssets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused. The cast holds because every row is inflated from
        // simple_list_item_checked, whose root is a CheckedTextView.
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                : mInflater.inflate(android.R.layout.simple_list_item_checked, parent, false));
        Asset asset = getItem(position);
        row.setText(asset.name);
        row.setChecked(asset.isActive);
        return row;
    }
}
