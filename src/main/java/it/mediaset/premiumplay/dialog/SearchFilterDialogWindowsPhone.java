/*
 * Shows a dialog of search filters with two collapsible sections: "search in" check boxes and an
 * order-by radio group built from comma-separated server properties. Each change to a check box or
 * radio button ends in searchFilter, which writes the selected field names, hit count and offset
 * into a SearchContentsParams and passes it to the listener. The check boxes share the
 * searchInStringParams slot array, and the "all" box resets it. Both sections collapse to their
 * headers on first layout through global layout listeners, and after that header taps toggle them,
 * with opening one closing the other.
 */
package it.mediaset.premiumplay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.params.SearchContentsParams;

public class SearchFilterDialogWindowsPhone extends BaseDialogFragment
{
	public static final String TAG = SearchFilterDialogWindowsPhone.class.getSimpleName();

	private SearchFilterDialogPhoneListener listener;

	private View closeButton;
	private ViewGroup order_by_inheader_container;
	private ViewGroup search_in_header_container;
	private View arrowSearchIn;
	private View arrowOrderBy;
	private CheckBox searchInCastCheckBox;
	private CheckBox searchInDirectorCheckBox;
	private CheckBox searchInYearCheckBox;
	private CheckBox searchInTitleCheckBox;
	private CheckBox searchInAllCheckBox;
	private RadioGroup orderRadioGroup;
	private LinearLayout searchInContainer;
	private LinearLayout orderByContainer;
	private ScrollView filtersScrollView;
	/**
	 * Fixed slots indexed by check box: 0 TITLE, 1 DIRECTOR, 2 CAST, 3 GENRE; null means
	 * unselected and is skipped when joined, and the other slots stay null.
	 */
	private String[] searchInStringParams = new String[10];

	private boolean isTablet;

	/**
	 * Open/closed state of each section, read by the header click listeners to choose between
	 * expand and collapse.
	 */
	private boolean orderByListOpened = false;
	private boolean searchInListOpened = false;
	private Dialog dialog;


	/**
	 * Leaves the listener null, so searchFilter still updates params but notifies no one until
	 * setListener is called.
	 */
	public SearchFilterDialogWindowsPhone()
	{
	}

	public SearchFilterDialogWindowsPhone(SearchFilterDialogPhoneListener listener)
	{
		setListener(listener);
	}

	public void setListener(SearchFilterDialogPhoneListener listener)
	{
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		isTablet = getResources().getBoolean(R.bool.isTablet);

		dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets the layout's own drawable define the visible shape.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setContentView(R.layout.search_filter_popup_phone);
		closeButton = dialog.findViewById(R.id.login_dialog_close_button);
		closeButton.setOnClickListener(new OnClickListener() {


			@Override
			public void onClick(View arg0) {
				hideDialog(getFragmentManager(),TAG);
			}
		});
		boolean isTablet = getResources().getBoolean(R.bool.isTablet);
		if(!isTablet)
		{
			// -1 is MATCH_PARENT for width and height, so on phones the dialog fills the screen
			// while tablets keep the layout's size.
			dialog.getWindow().setLayout(-1, -1);
		}
		filtersScrollView = (ScrollView)dialog.findViewById(R.id.filters_scrollview);
		searchInContainer = (LinearLayout)dialog.findViewById(R.id.search_in_container);
		// Each global layout listener collapses its section once the views have real heights, then
		// removes itself inside the collapse method.
		searchInContainer.getViewTreeObserver().addOnGlobalLayoutListener(searchInViewTreeObserver);
		orderByContainer = (LinearLayout)dialog.findViewById(R.id.order_by_container);
		orderByContainer.getViewTreeObserver().addOnGlobalLayoutListener(orderByViewTreeObserver);
		search_in_header_container = (ViewGroup)dialog.findViewById(R.id.search_in_header_container);
		arrowSearchIn = dialog.findViewById(R.id.search_in_arrow);
		search_in_header_container.setOnClickListener(searchInListHeaderClickListener);

		order_by_inheader_container = (ViewGroup)dialog.findViewById(R.id.order_by_inheader_container);
		arrowOrderBy = dialog.findViewById(R.id.order_by_arrow);
		order_by_inheader_container.setOnClickListener(orderByListHeaderClickListener);

		orderRadioGroup = (RadioGroup) dialog.findViewById(R.id.filter_popup_order_radiogroup);

		searchInAllCheckBox = (CheckBox)dialog.findViewById(R.id.filter_popup_searchin_all);
		searchInTitleCheckBox = (CheckBox)dialog.findViewById(R.id.filter_popup_searchin_title);
		searchInDirectorCheckBox = (CheckBox)dialog.findViewById(R.id.filter_popup_searchin_director);
		searchInCastCheckBox = (CheckBox)dialog.findViewById(R.id.filter_popup_searchin_cast);
		// This field is bound to the genre view and writes "GENRE" into slot 3.
		searchInYearCheckBox = (CheckBox)dialog.findViewById(R.id.filter_popup_searchin_genre);

		searchInAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Only checking "all" acts; unchecking it, as the other boxes do, runs no code
				// here.
				if(isChecked)
				{
					// The array is cleared first; then each box that was checked fires its own
					// listener on uncheck, nulling its slot and sending a search, before the final
					// search below.
					searchInStringParams = new String[10];
					searchInTitleCheckBox.setChecked(false);
					searchInDirectorCheckBox.setChecked(false);
					searchInCastCheckBox.setChecked(false);
					searchInYearCheckBox.setChecked(false);
					searchInAllCheckBox.setChecked(true);
					// A fresh params object built only from the current query is sent, so with all
					// slots null the filter type becomes an empty string.
					SearchContentsParams params = new SearchContentsParams(((ServerDataManager.getInstance().getDataModel().getSearchFilterParams())).getQuery());
					searchFilter(params);
				}
			}
		});

		searchInTitleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
				{
					// Unchecking "all" fires its listener with false, which does nothing, so no
					// extra search is sent from there.
					searchInAllCheckBox.setChecked(false);
				}
				searchInStringParamsFactory(0, isChecked, "TITLE");
			}
		});
		searchInDirectorCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
				{
					searchInAllCheckBox.setChecked(false);
				}
				searchInStringParamsFactory(1, isChecked, "DIRECTOR");
			}
		});
		searchInCastCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
				{
					searchInAllCheckBox.setChecked(false);
				}
				searchInStringParamsFactory(2, isChecked, "CAST");
			}
		});
		searchInYearCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{				
				if(isChecked)
				{
					searchInAllCheckBox.setChecked(false);
				}
				searchInStringParamsFactory(3, isChecked, "GENRE");
			}
		});

		manageOrderBy();
		return dialog;
	}

	/**
	 * Labels, values and directions are parallel comma lists; for labels "A,B", values "x,y",
	 * directions "asc,desc", choosing button 1 sets orderBy "y" and direction "desc".
	 */
	private void manageOrderBy()
	{
		String orderBy_labels= ServerDataManager.getInstance().getDataModel().getStringProperty("app.filters.orderBy.labels");
		String orderBy_values = ServerDataManager.getInstance().getDataModel().getStringProperty("app.filters.orderBy.values");
		String orderBy_direction = ServerDataManager.getInstance().getDataModel().getStringProperty("app.filters.orderBy.direction");
		String delimiter = ",";


		final String[] array_orderBy_labels = orderBy_labels.split(delimiter);
		final String[] array_orderBy_values = orderBy_values.split(delimiter);
		final String[] array_orderBy_direction = orderBy_direction.split(delimiter);

		for(int i = 0 ;i<array_orderBy_labels.length ; i++)
		{
			View view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.orderby_leaf_filter, orderRadioGroup, false);

			// The first button is checked before the group listener is attached, so this default
			// selection sends no search.
			if(i ==  0)
				((RadioButton)view).setChecked(true);

			((RadioButton)view).setText(array_orderBy_labels[i]);
			// the button id doubles as the index into the values/direction arrays
			((RadioButton)view).setId(i);

			// The last button gets the white selector background, the rest the standard one.
			if(i==array_orderBy_labels.length-1)
			{
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.setting_radiobutton_selector_white));
			}
			else
			{
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.setting_radiobutton_selector));
			}
			orderRadioGroup.addView(view);
		}

		orderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup view, int id)
			{
				SearchContentsParams params = (ServerDataManager.getInstance().getDataModel().getSearchFilterParams());
				
				// The button id is used as the index, so the values and direction lists need at
				// least as many entries as the labels, or this throws.
				String valueOrderBy = array_orderBy_values[id];
				String sortDirection = array_orderBy_direction[id];
				params.setOrderBy(valueOrderBy);
				params.setSortDirection(sortDirection);
				searchFilter(params);

			} 
		});
	}

	/**
	 * Sets or clears one slot, then sends a search with the data model's current params, keeping
	 * its order-by and query.
	 */
	public void searchInStringParamsFactory(int pos, boolean add, String value)
	{
		if (add)
		{
			searchInStringParams[pos] = value;					
		} 
		else 
		{
			searchInStringParams[pos] = null;
		}

		SearchContentsParams params = (ServerDataManager.getInstance().getDataModel().getSearchFilterParams());
		searchFilter(params);

	}

	/**
	 * Joins the non-null slots in index order: TITLE in slot 0 and CAST in slot 2 give
	 * "TITLE,CAST," and then "TITLE,CAST"; no selection gives "".
	 */
	public void searchFilter(SearchContentsParams params)
	{
		String filterType = "";

		if (searchInStringParams.length > 0) 
		{
			for (int i = 0; i < searchInStringParams.length; i++) 
			{
				if(searchInStringParams[i] != null)
				{
					filterType += searchInStringParams[i] + ",";
				}
			}
		} 

		if (filterType.length() > 0 && filterType.charAt(filterType.length()-1)==',')
		{
			filterType = filterType.substring(0, filterType.length()-1);
		}

		params.setFilterType(filterType);
		params.setHits(ServerDataManager.getInstance().getDataModel().getIntegerProperty("app.search.hits"));
		// Offset goes back to 1 on every filter change, so results restart from the first page.
		params.setOffset(1);

		if(listener!=null)
		{
			listener.onFiltersSelected(params);
		}


	}	

	/**
	 * Clips the container to the height of its first child, the header row, hiding the radio
	 * buttons below it.
	 */
	private void collapseOrderByFilters()
	{
		int headerHeight = orderByContainer.getChildAt(0).getHeight();

		LinearLayout.LayoutParams p = 
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
		if(dialog!=null)
		{
			((ImageView)dialog.findViewById(R.id.order_by_arrow)).setImageResource(R.drawable.arrow_gray_down);

			TextView title = (TextView)dialog.findViewById(R.id.filter_popup_menu_1_button);
			title.setTextColor(getResources().getColor(R.color.black));
		}
		orderByContainer.setLayoutParams(p);
		// Changing layout params triggers another layout pass; removing the listener keeps it from
		// collapsing the section again on each pass, including right after an expand.
		orderByContainer.getViewTreeObserver().removeGlobalOnLayoutListener(orderByViewTreeObserver);
		orderByListOpened = false;
	}

	private void expandOrderByFilters()
	{
		// Collapsing the other section first keeps at most one section open.
		collapseSearchInFilters();
		if(dialog!=null)
		{

			TextView title = (TextView)dialog.findViewById(R.id.filter_popup_menu_1_button);
			title.setTextColor(getResources().getColor(R.color.orange));	
		}

		LinearLayout.LayoutParams p = 
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		orderByContainer.setLayoutParams(p);
		orderByListOpened = true;


		// The scroll is posted so it runs after the WRAP_CONTENT layout, when getBottom reflects
		// the expanded height.
		Handler handler =new Handler();
		Runnable r=new Runnable() 
		{
			public void run() {
				filtersScrollView.scrollTo(0, orderByContainer.getBottom());
			}
		};
		handler.post(r);
	}	

	// When LinearLayout searchInContainer reaches view
	ViewTreeObserver.OnGlobalLayoutListener searchInViewTreeObserver = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() { 
			collapseSearchInFilters();
		}
	}; 

	// When LinearLayout orderByContainer reaches view
	ViewTreeObserver.OnGlobalLayoutListener orderByViewTreeObserver = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() { 
			collapseOrderByFilters();
		}
	}; 

	/**
	 * Same as collapseOrderByFilters but for the search-in section, its arrow and its title.
	 */
	private void collapseSearchInFilters()
	{
		int headerHeight = searchInContainer.getChildAt(0).getHeight();

		LinearLayout.LayoutParams p = 
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
		if(dialog!=null)
		{
			((ImageView)dialog.findViewById(R.id.search_in_arrow)).setImageResource(R.drawable.arrow_gray_down);

			TextView title = (TextView)dialog.findViewById(R.id.filter_popup_menu_2_button);
			title.setTextColor(getResources().getColor(R.color.black));
		}
		searchInContainer.setLayoutParams(p);
		searchInContainer.getViewTreeObserver().removeGlobalOnLayoutListener(searchInViewTreeObserver);
		searchInListOpened = false;
	}

	private void expandSearchInFilters()
	{
		// Mirrors expandOrderByFilters: the order-by section is closed first, then this one grows
		// to WRAP_CONTENT and scrolls into view.
		collapseOrderByFilters();
		if(dialog!=null)
		{

			TextView title = (TextView)dialog.findViewById(R.id.filter_popup_menu_2_button);
			title.setTextColor(getResources().getColor(R.color.orange));
		}
		LinearLayout.LayoutParams p = 
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		searchInContainer.setLayoutParams(p);
		searchInListOpened = true;

		Handler handler =new Handler();
		Runnable r=new Runnable() 
		{
			public void run() {
				filtersScrollView.scrollTo(0, searchInContainer.getBottom());
			}
		};
		handler.post(r);
	}	

	private OnClickListener orderByListHeaderClickListener= new OnClickListener() 
	{
		public void onClick(View view) 
		{
			// Collapsing reads the first child's height, so taps are ignored while the container
			// has no children.
			if(orderByContainer!=null && orderByContainer.getChildAt(0)!=null)
			{
				if(!orderByListOpened)
				{
					expandOrderByFilters();
					((ImageView)arrowOrderBy).setImageResource(R.drawable.arrow_orange_up);
				}
				else 
				{
					collapseOrderByFilters();
					((ImageView)arrowOrderBy).setImageResource(R.drawable.arrow_gray_down);
				}

			}
		}
	};
	private OnClickListener searchInListHeaderClickListener= new OnClickListener() 
	{
		public void onClick(View view) 
		{
			// Same guard as the order-by header, since collapseSearchInFilters reads child 0.
			if(searchInContainer!=null && searchInContainer.getChildAt(0)!=null)
			{
				if(!searchInListOpened)
				{
					expandSearchInFilters();
					((ImageView)arrowSearchIn).setImageResource(R.drawable.arrow_orange_up);
				}
				else 
				{
					collapseSearchInFilters();
					((ImageView)arrowSearchIn).setImageResource(R.drawable.arrow_gray_down);
				}
			}
		}
	};

	/**
	 * Receives the params after every filter change; called only when a listener has been set.
	 */
	public interface SearchFilterDialogPhoneListener
	{
		public void onFiltersSelected(SearchContentsParams params);
	}
}
