/*
 * Supplies tag views for a tag cloud. The constructor gives each tag a size class from its
 * position in the incoming list, then sorts the list alphabetically by tag name, so the size
 * classes end up spread through the sorted order. getView renders each tag as a TextView whose
 * text size comes from a server property chosen by that size class. Every element must be a
 * TagData, because the constructor, the comparator and getView all cast to it.
 */
package it.mediaset.premiumplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.model.TagData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TagArrayAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<GenericData> data;

    public TagArrayAdapter(Context context, ArrayList<GenericData> tagsData) {
        this.context = context;

        // Splits the list into thirds using integer division. With 10 tags, 10/3 = 3, so indices
        // 0-2 become BIG, 3-5 MEDIUM and 6-9 SMALL, and the remainder always lands in SMALL. With
        // fewer than 3 tags both bounds are 0, so every tag is SMALL.
        for (int i = 0;  i < tagsData.size()/3; i++) {
            ((TagData)tagsData.get(i)).setDimension(TagData.TAG_DIMENSION.BIG);
        }

        for (int i = tagsData.size()/3;  i < (tagsData.size()/3) * 2; i++) {
            ((TagData)tagsData.get(i)).setDimension(TagData.TAG_DIMENSION.MEDIUM);
        }

        for (int i = (tagsData.size()/3) * 2;  i < tagsData.size(); i++) {
            ((TagData)tagsData.get(i)).setDimension(TagData.TAG_DIMENSION.SMALL);
        }

        //Here order the array
        Collections.sort(tagsData,  alphabeticTagComparator);

        // The caller's list is sorted in place and kept by reference, so later changes to it show
        // up in the adapter.
        this.data = tagsData;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public static Comparator<GenericData> alphabeticTagComparator = new Comparator<GenericData>() {
        @Override
        public int compare(GenericData lhs, GenericData rhs) {
            String lhsTag = ((TagData)lhs).getTagName();
            String rhsTag = ((TagData)rhs).getTagName();
            // String.compareTo is case-sensitive and orders by character code, so uppercase names
            // sort before lowercase ones. Tag names must be non-null.
            return lhsTag.compareTo(rhsTag);
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int fontSize;
        View sView;
        TextView text;
        if (convertView == null) {
            sView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tag_array_element, parent, false);
            text = (TextView) sView;
        } else {
            text = (TextView) convertView;
            sView = convertView;
        }

        text.setText(((TagData)data.get(position)).getTagName());

        // MEDIUM keeps this font.2 value, while BIG and SMALL overwrite it below. setTextSize(int)
        // takes the value in scaled pixels.
        fontSize = ServerDataManager.getInstance().getDataModel().getIntegerProperty("app.homepages.tagcloud.font.2");

        switch (((TagData)data.get(position)).getDimension()) {
            case BIG:
                fontSize = ServerDataManager.getInstance().getDataModel().getIntegerProperty("app.homepages.tagcloud.font.1");
                break;
            case MEDIUM:
                //NO-OP
                break;
            case SMALL:
                fontSize = ServerDataManager.getInstance().getDataModel().getIntegerProperty("app.homepages.tagcloud.font.3");
                break;
        }

        text.setTextSize(fontSize);

        return sView;
    }
}
