/*
 * Shows a drop-down filter panel for a content list and turns each choice into a new content-list
 * request. A ViewAnimator holds a menu page and three sub-pages (sort order, tags, audio/subtitle
 * options), and goToView switches between them. Sort order and original audio are written straight
 * into the shared leaf-filter params held by ServerDataManager's data model. Tag and subtitle
 * choices are kept in the subtTitleFilters and tagFilters arrays, whose slots match row or
 * checkbox positions. Every change ends in doLeafFilter, which joins those arrays into comma
 * lists, resets paging, notifies the parent handler and requests the list.
 */
package it.mediaset.premiumplay.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.adapter.FilterListAdapter;
import it.mediaset.premiumplay.adapter.SearchFilterListAdapter;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.params.GetContentListParams;
import it.mediaset.premiumplay.listener.OnFilterListSelectedListener;

import java.util.ArrayList;

public class LeafFiltersPopupWindow extends PopupWindow
{
	private Context context;
	/**
	 * These indexes are passed straight to ViewAnimator.setDisplayedChild, so the layout's
	 * children must be ordered menu, order, tag, options.
	 */
	private static final int VIEW_MENU = 0;
	private static final int VIEW_ORDER = 1;
	private static final int VIEW_TAG = 2;
	private static final int VIEW_OPTIONS = 3;

	private Handler mHandler;
	
	private View backButton;
	private TextView title;
	private ViewAnimator viewAnimator;
	private View orderButton;
	private View tagButton;
	private View optionsButton;
	private CheckBox optionsOriginalAudioCheckBox;
	
	private RadioGroup orderRadioGroup;
	private ListView tagList;
	private ArrayList<String> facetList;
	private FilterListAdapter tagAdapter;
	private CheckBox optionsItalianSubsAudioCheckBox;

	/**
	 * Slot 0 holds the Italian-subtitle choice and slot 1 the original-subtitle choice; null means
	 * unchecked.
	 */
	private String[] subtTitleFilters = new String[2];
	/**
	 * One slot per tag row, holding that row's tag or null; it is replaced by an array sized to
	 * the padded facet list when facets arrive.
	 */
	private String[] tagFilters = new String[20];

	private CheckBox optionsOriginalSubsCheckBox;
	
	public LeafFiltersPopupWindow(Context context, ArrayList<String> facetList, Handler parentHandler)
	{
		super(context);
		
		this.context = context;
		this.facetList = facetList;
		this.mHandler = parentHandler;
		
		// The popup sizes to its content, and the transparent background lets the layout's own
		// shape show and makes outside touches dismiss it.
		setContentView(((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.leaf_filter_popup, null));
		setWindowLayoutMode(LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
		setOutsideTouchable(true);
		
		backButton = getContentView().findViewById(R.id.filter_popup_back_button);
		title = (TextView) getContentView().findViewById(R.id.filter_popup_title);
		viewAnimator = (ViewAnimator) getContentView().findViewById(R.id.filter_popup_viewanimator);
		orderButton = getContentView().findViewById(R.id.filter_popup_menu_1_button);
		tagButton = getContentView().findViewById(R.id.filter_popup_menu_2_button);
		optionsButton = getContentView().findViewById(R.id.filter_popup_menu_3_button);
		orderRadioGroup = (RadioGroup) getContentView().findViewById(R.id.filter_popup_order_radiogroup);
		tagList = (ListView) getContentView().findViewById(R.id.filter_popup_tag_list);
		optionsOriginalAudioCheckBox = (CheckBox) getContentView().findViewById(R.id.filter_popup_options_original_audio);
		optionsItalianSubsAudioCheckBox = (CheckBox) getContentView().findViewById(R.id.filter_popup_options_italian_subs);
		optionsOriginalSubsCheckBox = (CheckBox) getContentView().findViewById(R.id.filter_popup_options_original_subs);
				
		backButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				goToView(VIEW_MENU);
			}
		});
		
		orderButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				goToView(VIEW_ORDER);				
			}
		});
		
		tagButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				goToView(VIEW_TAG);								
			}
		});
		
		optionsButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				goToView(VIEW_OPTIONS);								
			}
		});

        // Order buttons are built before the facet check, so the sort page works even when no tag
        // facets exist.
        manageOrderBy();
		
		// The caller's list is changed in place: an "all" label is inserted at row 0 and blank
		// rows pad it to seven. For example, facets ["A","B"] become ["all","A","B","","","",""],
		// and tagFilters gets 7 slots.
		if (facetList != null && facetList.size() > 0)
		{
			tagButton.setVisibility(View.VISIBLE);
			facetList.add(0, ServerDataManager.getInstance().getDataModel().getStringProperty("app.label.filters.tags.all"));
			
			final int MAX_ELEMENT = 7;
			if(facetList.size() < MAX_ELEMENT)
			{
				for(int i = facetList.size(); i < MAX_ELEMENT ; i++)
				{						
					facetList.add(new String(""));						
				}
			}
			
			tagFilters = new String[this.facetList.size()];
			tagAdapter = new FilterListAdapter(context, this.facetList, new OnFilterListSelectedListener()
			{
				@Override
				public void onFilterTagSelected(FilterListAdapter adapter, int position, String selectedTag, boolean active) {
					
					// Row 0 ("all") and the specific tags exclude each other: checking row 0
					// clears every check and empties tagFilters, while checking another row stores
					// its tag and unchecks row 0. Selecting row 2 "B" leaves only
					// tagFilters[2]="B", which sends genres "B".
					if(active)
					{
						if (position == 0)
						{
							adapter.clearAllValueCheck();
							tagFilters = new String[LeafFiltersPopupWindow.this.facetList.size()];
						}
						else
						{
							tagFilters[0]= null;
							tagFilters[position] = selectedTag;
							adapter.setSelected(0, false);
						}
					}
					else
					{
						tagFilters[position] = null;
					}

                    doLeafFilter(ServerDataManager.getInstance().getDataModel().getLeafFilterParams());
				}

				@Override
				public void onFilterTagSelected(SearchFilterListAdapter adapter, int position, String selectedTag, boolean active) {
					// Nothing to do here.
				}
			});
			
			tagList.setAdapter(tagAdapter);
			// Row 0 starts checked, so initially no tag is filtered.
			tagAdapter.setSelected(0, true);
			
			// The three option listeners are attached only inside this facet branch, so without
			// facets toggling the checkboxes issues no request.
			optionsOriginalAudioCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
				{
					GetContentListParams params = ServerDataManager.getInstance().getDataModel().getLeafFilterParams();

					if(isChecked)
					{
						// Original audio is set directly on the shared params instead of through
						// an array, so doLeafFilter keeps it as it is.
						params.setFilterLanguage("original");
					}
					else
					{
						params.setFilterLanguage(null);
					}
					
					doLeafFilter(params);
				}
			});

			optionsItalianSubsAudioCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					if(isChecked)
					{
						subtTitleFilters[0] = "italian";
					}
					else
					{
						subtTitleFilters[0] = null;
					}

                    doLeafFilter(ServerDataManager.getInstance().getDataModel().getLeafFilterParams());
				}
			});

			optionsOriginalSubsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					if(isChecked)
					{
						subtTitleFilters[1] = "original";
					}
					else
					{
						subtTitleFilters[1] = null;
					}

                    doLeafFilter(ServerDataManager.getInstance().getDataModel().getLeafFilterParams());
				}
			});
		}
		
		goToView(VIEW_MENU);
	}

	/**
	 * Reads three comma-separated properties (labels, values, directions) and adds one radio
	 * button per label, using the label's index as the button id. The listener looks up values[id]
	 * and direction[id], so the three lists must have the same number of entries; with labels
	 * "A,B", picking the second button sends values[1] and direction[1].
	 */
	private void manageOrderBy()
	{
		String orderBy_labels= ServerDataManager.getInstance().getDataModel().getStringProperty("app.filters.orderBy.labels");
		String orderBy_values =ServerDataManager.getInstance().getDataModel().getStringProperty("app.filters.orderBy.values");
		String orderBy_direction =ServerDataManager.getInstance().getDataModel().getStringProperty("app.filters.orderBy.direction");
		String delimiter = ",";
		final String[] array_orderBy_labels = orderBy_labels.split(delimiter);
		final String[] array_orderBy_values= orderBy_values.split(delimiter);
		final String[] array_orderBy_direction = orderBy_direction.split(delimiter);

		for (int i=0; i< array_orderBy_labels.length; i++){
			View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.orderby_leaf_filter, orderRadioGroup, false);
			// The first button is checked before the group listener exists, so building the group
			// sends no request.
			if(i==0){
				((RadioButton)view).setChecked(true);
			}
			((RadioButton)view).setText(array_orderBy_labels[i]);
			((RadioButton)view).setId(i);

			orderRadioGroup.addView(view);

		}

		orderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(RadioGroup view, int id)
			{
				GetContentListParams params = ServerDataManager.getInstance().getDataModel().getLeafFilterParams();

				String valueOrderBy = array_orderBy_values[id];


				String sortDirection = array_orderBy_direction[id];
				params.setOrderBy(valueOrderBy);
				params.setSortDirection(sortDirection);
				doLeafFilter(params);
			}
		});

	}
	
	/**
	 * Only the menu page hides the back button; the other pages show it and set their own title.
	 * Indexes outside the four constants change nothing.
	 */
	protected void goToView(int viewIndex)
	{
		switch(viewIndex)
		{
			case VIEW_MENU:
				backButton.setVisibility(View.GONE);
				title.setText(ServerDataManager.getInstance().getDataModel().getStringProperty("app.label.filters.filterTitle"));
				viewAnimator.setDisplayedChild(VIEW_MENU);
				break;
		
			case VIEW_ORDER:
				backButton.setVisibility(View.VISIBLE);
				title.setText(ServerDataManager.getInstance().getDataModel().getStringProperty("app.label.filters.orderBy"));
				viewAnimator.setDisplayedChild(viewIndex);
				break;
				
			case VIEW_TAG:
				backButton.setVisibility(View.VISIBLE);
				title.setText(ServerDataManager.getInstance().getDataModel().getStringProperty("app.label.filters.tags"));
				viewAnimator.setDisplayedChild(viewIndex);
				break;
			
			case VIEW_OPTIONS:
				backButton.setVisibility(View.VISIBLE);
				title.setText(ServerDataManager.getInstance().getDataModel().getStringProperty("app.label.filters.options"));
				viewAnimator.setDisplayedChild(viewIndex);
				break;
		}
	}

    /**
     * Builds comma lists from the two arrays, skipping nulls and trimming the final comma. For
     * example, subtitles [null,"original"] give "original", both set give "italian,original", and
     * none give "". The same steps apply to tags.
     */
    private void doLeafFilter(GetContentListParams params)
    {
        String subtTitleFiltersString = "";
        String tagFiltersString = "";

        int i;
        for (i = 0; i < subtTitleFilters.length; i++)
        {
            if(subtTitleFilters[i] != null)
            {
                subtTitleFiltersString += subtTitleFilters[i] + ",";
            }
        }
        if(subtTitleFiltersString.length() > 0 && subtTitleFiltersString.charAt(subtTitleFiltersString.length() - 1) == ',')
        {
            subtTitleFiltersString = subtTitleFiltersString.substring(0, subtTitleFiltersString.length() - 1);
        }

        if(tagFilters.length  > 0)
        {
            for(i = 0; i < tagFilters.length; i++)
            {
                if(tagFilters[i] != null)
                {
                    tagFiltersString += tagFilters[i] + ",";
                }
            }
        }

        if(tagFiltersString.length() > 0 && tagFiltersString.charAt(tagFiltersString.length() - 1) == ',')
        {
            tagFiltersString = tagFiltersString.substring(0, tagFiltersString.length() - 1);
        }

        // Both filter strings are always written, so a cleared selection sends an empty string and
        // not a value left from a previous call.
        params.setFilterGenres(tagFiltersString);
        params.setFilterSubtitles(subtTitleFiltersString);

        // Every filter change restarts paging at offset 1 with the configured page size.
        params.setHits(ServerDataManager.getInstance().getDataModel().getIntegerProperty("app.homepages.wall.hits"));
        params.setOffset(1);

		if (mHandler != null)
		{
			// The parent receives message 301 with the same params object, and then the request is
			// made.
			mHandler.obtainMessage(301, params).sendToTarget();
		}

        ServerDataManager.getInstance().requestGetContentList(params);
    }
	
	/**
	 * Anchors under the view with x = anchor width − popup width − big padding, so the popup's
	 * right edge sits one big padding inside the anchor's right edge. The negative medium padding
	 * lifts it slightly over the anchor.
	 */
	public void showBelow(View view)
	{
		showAsDropDown(view, view.getWidth() - (int)context.getResources().getDimension(R.dimen.filter_popup_width) - (int)context.getResources().getDimension(R.dimen.padding_big), -(int)context.getResources().getDimension(R.dimen.padding_medium));		
	}

	/**
	 * Works only if the constructor received facets, since tagAdapter is created only then. The
	 * new list gets the same "all" row and padding, so the comparison below is between padded
	 * lists.
	 */
	public void updateFilterFacets(ArrayList<String> facetList)
	{
		if(tagAdapter != null)
		{
			if(facetList != null && facetList.size() > 0)
			{
				tagButton.setVisibility(View.VISIBLE);
				facetList.add(0, ServerDataManager.getInstance().getDataModel().getStringProperty("app.label.filters.tags.all"));
				
				final int MAX_ELEMENT = 7;
				if(facetList.size() < MAX_ELEMENT)
				{
					for(int i = facetList.size(); i < MAX_ELEMENT ; i++)
					{						
						facetList.add(new String(""));						
					}
				}
				// Selections are cleared only when the rows change; a reply with the same facets
				// keeps the tags chosen so far.
				if (!facetList.equals(this.facetList))
				{
					tagFilters = new String[facetList.size()];
					tagAdapter.clearAllValueCheck();
					tagAdapter.setSelected(0, true);
				}
				// The adapter is always given the new list, even when selections were kept.
				this.facetList = facetList;
				tagAdapter.updateData(this.facetList);
			}
			else
			{
				// An empty or null facet reply hides the tag menu entry and leaves the old rows
				// and selections in place.
				tagButton.setVisibility(View.GONE);
			}
		}
	}
}
