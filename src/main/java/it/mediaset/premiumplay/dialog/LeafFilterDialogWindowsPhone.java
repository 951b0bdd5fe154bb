/*
 * Builds a filter popup with three collapsible sections: order-by radio buttons, a list of tags
 * and checkboxes for audio and subtitles. Every user change edits the leaf filter params held by
 * the data model from ServerDataManager, then goes through doLeafFilter. doLeafFilter joins the
 * chosen subtitle and tag values into comma strings, sets hits and offset, and hands the params
 * both to mHandler and to the listener. Each section starts collapsed through a one-shot global
 * layout listener. Expanding any section first collapses the other two, so at most one is open at
 * a time.
 */
package it.mediaset.premiumplay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import it.mediaset.premiumplay.MyConstants;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.adapter.FilterListAdapter;
import it.mediaset.premiumplay.adapter.SearchFilterListAdapter;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.params.GetContentListParams;
import it.mediaset.premiumplay.listener.OnFilterListSelectedListener;

import java.util.ArrayList;

public class LeafFilterDialogWindowsPhone extends BaseDialogFragment {
	public final static String TAG = LeafFilterDialogWindowsPhone.class.getSimpleName();

	/**
	 * Callback that receives the shared params object after each filter change, with the genre,
	 * subtitle, order and language fields already set.
	 */
	public interface LeafFilterDialogPhoneListener {
		public void onFiltersSelected(GetContentListParams leafParams);
	}

	// MEMBRI
	private View closeButton;
	/**
	 * Tag labels read back from the arguments; onCreateDialog puts the "all" label at index 0 when
	 * it is missing, so adapter position 0 is always that entry.
	 */
	private ArrayList<String> facetList;
	private boolean isTablet;

	private ScrollView filtersScrollView;
	private LinearLayout orderByContainer;
	private LinearLayout tagContainer;
	private LinearLayout optionsContainer;
	private ListView tagList;
	private CheckBox optionsOriginalAudioCheckBox;
	private CheckBox optionsItalianSubsAudioCheckBox;
	private CheckBox optionsOriginalSubsCheckBox;
	private RadioGroup orderRadioGroup;

	private String[] searchInStringParams = new String[10];
	/**
	 * Slot 0 holds "italian" and slot 1 holds "original" while the matching checkbox is checked;
	 * null slots are skipped when doLeafFilter joins them.
	 */
	private String[] subtTitleFilters = new String[2];
	/**
	 * Replaced in onCreateDialog by an array sized to facetList, so each index matches an adapter
	 * position; slot 0 is never filled, so choosing "all" yields an empty genre string.
	 */
	private String[] tagFilters = new String[20];

	private View arrowOrderBy;
	private View arrowTag;
	private View arrowOptions;
	/**
	 * True while the order-by section is expanded; header clicks read it to choose between expand
	 * and collapse.
	 */
	private boolean orderByListOpened = false;

	private LeafFilterDialogPhoneListener listener;

	/**
	 * Used by the system when it recreates the dialog: the facet list comes back from the
	 * arguments, while the listener stays null, so filter changes then reach no one.
	 */
	public LeafFilterDialogWindowsPhone() {
	}

	/**
	 * The listener is kept only in the field, while the facet list goes into the arguments so
	 * onCreateDialog can read it back from there.
	 */
	public LeafFilterDialogWindowsPhone(LeafFilterDialogPhoneListener listener, ArrayList<String> facetList) {
		setListener(listener);
		Bundle args = new Bundle();
		args.putStringArrayList("facetList", facetList);
		setArguments(args);
	}

	public void setListener(LeafFilterDialogPhoneListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		facetList = getArguments().getStringArrayList("facetList");
		isTablet = getResources().getBoolean(R.bool.isTablet);

		// initialize dialog
		final Dialog dialog = new Dialog(getActivity());
		// The title is removed and the window background made transparent so that only the
		// inflated layout's own drawing shows.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setContentView(R.layout.leaf_filter_popup_phone);

		closeButton = dialog.findViewById(R.id.login_dialog_close_button);
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hideDialog(LeafFilterDialogWindowsPhone.this.getFragmentManager(), TAG);
			}
		});

		// On phones the dialog fills the screen; on tablets the window keeps the size it gets from
		// the layout.
		if (!isTablet) {
			dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		}

		// Get ScrollView
		filtersScrollView = (ScrollView) dialog.findViewById(R.id.filters_scrollview);

		// initialize order by listview
		orderByContainer = (LinearLayout) dialog.findViewById(R.id.order_by_container);
		// Header heights are only known after the first layout pass, so the collapse runs from
		// this listener; collapseOrderByFilters removes the listener, which makes it fire once.
		orderByContainer.getViewTreeObserver().addOnGlobalLayoutListener(orderByViewTreeObserver);

		// initialize tag listview
		tagContainer = (LinearLayout) dialog.findViewById(R.id.tag_container);
		tagContainer.getViewTreeObserver().addOnGlobalLayoutListener(tagViewTreeObserver);
		tagList = (ListView) dialog.findViewById(R.id.filter_popup_tag_list);

		// initialize options container
		optionsContainer = (LinearLayout) dialog.findViewById(R.id.options_container);
		optionsContainer.getViewTreeObserver().addOnGlobalLayoutListener(optionsViewTreeObserver);
		optionsOriginalAudioCheckBox = (CheckBox) dialog.findViewById(R.id.filter_popup_options_original_audio);
		optionsItalianSubsAudioCheckBox = (CheckBox) dialog.findViewById(R.id.filter_popup_options_italian_subs);
		optionsOriginalSubsCheckBox = (CheckBox) dialog.findViewById(R.id.filter_popup_options_original_subs);

		// initialize order by header
		ViewGroup order_by_inheader_container = (ViewGroup) dialog.findViewById(R.id.order_by_inheader_container);
		arrowOrderBy = dialog.findViewById(R.id.order_by_arrow);
		order_by_inheader_container.setOnClickListener(orderByListHeaderClickListener);

		// initialize tag list header
		ViewGroup tag_header_container = (ViewGroup) dialog.findViewById(R.id.tag_header_container);
		arrowTag = dialog.findViewById(R.id.tag_arrow);
		tag_header_container.setOnClickListener(tagListHeaderClickListener);

		// initialize options header
		ViewGroup options_header_container = (ViewGroup) dialog.findViewById(R.id.options_header_container);
		arrowOptions = dialog.findViewById(R.id.options_arrow);
		options_header_container.setOnClickListener(optionsListHeaderClickListener);

		// init order by radio group
		orderRadioGroup = (RadioGroup) dialog.findViewById(R.id.filter_popup_order_radiogroup);
		// Must run after orderRadioGroup is looked up, because manageOrderBy adds its buttons to
		// that group.
		manageOrderBy();

		if (facetList != null) {
			// Inserting the "all" label before building tagFilters and the adapter keeps every
			// array index equal to its list position.
			if(!facetList.contains(ServerDataManager.getInstance().getDataModel().getStringProperty("app.label.filters.tags.all"))) {
				facetList.add(0, ServerDataManager.getInstance().getDataModel().getStringProperty("app.label.filters.tags.all"));
			}
			tagFilters = new String[facetList.size()];
			//Create the adapter
			FilterListAdapter tagAdapter = new FilterListAdapter(getActivity(), facetList, new OnFilterListSelectedListener() {

				@Override
				public void onFilterTagSelected(FilterListAdapter adapter,
						int position, String selectedTag, boolean active) {
					// Picking position 0 unchecks every tag and empties the array. Picking any
					// other tag clears slot 0 and unchecks "all". Unchecking a tag nulls only its
					// slot. Example: with [All, Drama, Comedy], checking Drama and then Comedy
					// leaves [null, Drama, Comedy], which is sent as "Drama,Comedy"; checking All
					// afterwards sends "".
					if (active) {
						if (position == 0) {
							adapter.clearAllValueCheck();
							tagFilters = new String[facetList.size()];
						} else {
							// update selectedTags array
							tagFilters[0] = null;
							tagFilters[position] = selectedTag;
							// update adapter
							adapter.setSelected(0, false);
						}
					} else {
						tagFilters[position] = null;
					}
					doLeafFilter(ServerDataManager.getInstance().getDataModel().getLeafFilterParams());
				}

				@Override
				public void onFilterTagSelected(SearchFilterListAdapter adapter,
						int position, String selectedTag, boolean active) {
				}
				
			});

			// Measures each row with unspecified specs and adds up the heights, so the ListView
			// shows every row at full height inside the ScrollView. Example: three rows of 40px
			// with a 1px divider give 120 + 1×2 = 122px.
			int totalHeight = 0;
			for(int size=0; size < tagAdapter.getCount(); size++) {
				if (MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "LeafFilterDialogWindowsPhone -> onCreateDialog() -> getView(" + 5 + ")");
				View listItem = tagAdapter.getView(size, null, tagList);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = tagList.getLayoutParams();
			params.height = totalHeight + (tagList.getDividerHeight() * (tagAdapter.getCount() - 1));
			tagList.setLayoutParams(params);

			Log.i("height of listItem:", String.valueOf(totalHeight));

			//Set the adapter to listview
			tagList.setAdapter(tagAdapter);
			// Marks "all" as the starting selection once the adapter is attached to the list.
			tagAdapter.setSelected(0, true);
			
			// checkedbox listener for options audio original
			optionsOriginalAudioCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The language filter is written straight to the params, unlike the subtitle
					// options, which go through subtTitleFilters.
					GetContentListParams params = ServerDataManager.getInstance().getDataModel().getLeafFilterParams();
					if (isChecked) {
						params.setFilterLanguage("original");
					} else {
						params.setFilterLanguage(null);
					}
					doLeafFilter(params);
				}
			});

			// checkedbox listener for options subtitles originals italian
			optionsItalianSubsAudioCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						subtTitleFilters[0] = "italian";
					} else {
						subtTitleFilters[0] = null;
					}
					doLeafFilter(ServerDataManager.getInstance().getDataModel().getLeafFilterParams());
				}
			});

				// checkedbox listener for options subtitles original
				optionsOriginalSubsCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							subtTitleFilters[1] = "original";
						} else {
							subtTitleFilters[1] = null;
						}
						doLeafFilter(ServerDataManager.getInstance().getDataModel().getLeafFilterParams());
					}
				});

		} // if (facetList != null)
		
		return dialog;

	}

	/**
	 * Adds nothing to the inherited onResume.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Builds the order by radio group and its listener
	 */
	private void manageOrderBy() {

		// Three comma-separated properties read as parallel lists: the label at index i goes with
		// the value and sort direction at the same index.
		String orderBy_labels = ServerDataManager.getInstance().getDataModel().getStringProperty("app.filters.orderBy.labels");
		String orderBy_values = ServerDataManager.getInstance().getDataModel().getStringProperty("app.filters.orderBy.values");
		String orderBy_direction = ServerDataManager.getInstance().getDataModel().getStringProperty("app.filters.orderBy.direction");
    	String delimiter = ",";
    	final String[] array_orderBy_labels = orderBy_labels.split(delimiter);
    	final String[] array_orderBy_values = orderBy_values.split(delimiter);
    	final String[] array_orderBy_direction = orderBy_direction.split(delimiter);

    	// Each label gets its own radio button whose id is its index, so the id the group reports
    	// indexes straight into the value and direction arrays. The first button is checked, the
    	// last gets the white selector, and all the others get the normal one.
    	for (int i=0; i < array_orderBy_labels.length; i++) {
    		View view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.orderby_leaf_filter, orderRadioGroup, false);
			if (i == 0) {
				((RadioButton) view).setChecked(true);
			}

			((RadioButton) view).setText(array_orderBy_labels[i]);
			((RadioButton) view).setId(i);

			if (i != array_orderBy_labels.length - 1) {
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.setting_radiobutton_selector));
			} else {
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.setting_radiobutton_selector_white));
			}
			orderRadioGroup.addView(view);
		}

		// The listener is attached only after the loop, so checking the first button while
		// building the group sends no filter request. Example: with values "a,b" and directions
		// "asc,desc", checking the second button sets orderBy "b" and direction "desc".
		orderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup view, int id) {

				GetContentListParams params = ServerDataManager.getInstance().getDataModel().getLeafFilterParams();
				
				//set default values
				String valueOrderBy = array_orderBy_values[id];
				String sortDirection = array_orderBy_direction[id];

				params.setOrderBy(valueOrderBy);
				params.setSortDirection(sortDirection);
				
				doLeafFilter(params);
			}
		});
	}
	
	/**
	 * ViewTreeObserver for order by filters
	 */
	ViewTreeObserver.OnGlobalLayoutListener orderByViewTreeObserver = new ViewTreeObserver.OnGlobalLayoutListener() {	
		@Override
		public void onGlobalLayout() {
			collapseOrderByFilters();
		}
	};

	/**
	 * ViewTreeObserver for tag filters
	 */
	ViewTreeObserver.OnGlobalLayoutListener tagViewTreeObserver = new ViewTreeObserver.OnGlobalLayoutListener() {	
		@Override
		public void onGlobalLayout() {
			collapseTagFilters();
		}
	};

	/**
	 * ViewTreeObserver for options filters
	 */
	ViewTreeObserver.OnGlobalLayoutListener optionsViewTreeObserver = new ViewTreeObserver.OnGlobalLayoutListener() {	
		@Override
		public void onGlobalLayout() {
			collapseOptionsFilters();
		}
	};

	private boolean tagListOpened = false;
	/** listener for order by list header */
	private OnClickListener orderByListHeaderClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The toggle runs only when the container has a child at index 0; the collapse methods
			// size the section to that child's height.
			if (orderByContainer != null && orderByContainer.getChildAt(0) != null) {
				if (!orderByListOpened) {
					expandOrderByFilters();
					((ImageView)arrowOrderBy).setImageResource(R.drawable.arrow_orange_up);
				} else {
					collapseOrderByFilters();
					((ImageView)arrowOrderBy).setImageResource(R.drawable.arrow_gray_down);
				}
			}
		}
	};

	/** listener for tag list header */
	private OnClickListener tagListHeaderClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (tagContainer != null && tagContainer.getChildAt(0) != null) {
				if (!tagListOpened) {
					expandTagFilters();				
					((ImageView)arrowTag).setImageResource(R.drawable.arrow_orange_up);
				} else {
					collapseTagFilters();
					((ImageView)arrowTag).setImageResource(R.drawable.arrow_gray_down);
				}
			}
		}
	};

	private boolean optionsListOpened = false;
	/** listener for options list header */
	private OnClickListener optionsListHeaderClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (optionsContainer != null && optionsContainer.getChildAt(0) != null) {
				if (!optionsListOpened) {
					expandOptionsFilters();
					((ImageView)arrowOptions).setImageResource(R.drawable.arrow_orange_up);
				} else {
					collapseOptionsFilters();
					((ImageView)arrowOptions).setImageResource(R.drawable.arrow_gray_down);
				}
			}
		}
	};

	/**
	 * Shrinks the section to the height of its header child, so only the header stays visible. It
	 * also removes the first-layout observer and greys the section title. expand methods call it
	 * too, to close this section when another opens.
	 */
	private void collapseOrderByFilters() {
		int headerHeight = orderByContainer.getChildAt(0).getHeight();
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		orderByContainer.setLayoutParams(p);
		orderByContainer.getViewTreeObserver().removeGlobalOnLayoutListener(orderByViewTreeObserver);
		orderByListOpened = false;

		if (getDialog() != null) {
			TextView title = (TextView) getDialog().findViewById(R.id.filter_popup_menu_1_button);
			title.setTextColor(getResources().getColor(R.color.black_20));
		}
	}
	
	/**
	 * Closes the other two sections first, lets this one wrap its content and turns its title
	 * orange.
	 */
	private void expandOrderByFilters() {
		collapseOptionsFilters();
		collapseTagFilters();
		if (getDialog() != null) {
			TextView title = (TextView) getDialog().findViewById(R.id.filter_popup_menu_1_button);
			title.setTextColor(getResources().getColor(R.color.orange));
		}
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		orderByContainer.setLayoutParams(p);
		orderByListOpened = true;

		// Scroll down to the bottom component
		new Handler().post(new Runnable() {
		    @Override 
		    public void run() {        
		        filtersScrollView.scrollTo(0, orderByContainer.getBottom());
		    }
		});
	}

	/**
	 * Works like collapseOrderByFilters, and also shows divider_1 again, which expandTagFilters
	 * hides.
	 */
	private void collapseTagFilters() {
		int headerHeight = tagContainer.getChildAt(0).getHeight();
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		tagContainer.setLayoutParams(p);
		tagContainer.getViewTreeObserver().removeGlobalOnLayoutListener(tagViewTreeObserver);
		tagListOpened = false;
		if (getDialog() != null) {
			TextView title = (TextView) getDialog().findViewById(R.id.filter_popup_menu_2_button);
			title.setTextColor(getResources().getColor(R.color.black_20));
			// show divider
			getDialog().findViewById(R.id.divider_1).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Hides divider_1 while the tag section is open, then scrolls to the bottom of the expanded
	 * list in the same deferred way as the order-by section.
	 */
	private void expandTagFilters() {
		collapseOptionsFilters();
		collapseOrderByFilters();
		if (getDialog() != null) {
			TextView title = (TextView)getDialog().findViewById(R.id.filter_popup_menu_2_button);
			title.setTextColor(getResources().getColor(R.color.orange));
			// hide divider
			getDialog().findViewById(R.id.divider_1).setVisibility(View.GONE);
		}
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tagContainer.setLayoutParams(p);
		tagListOpened = true;

		// Scroll down to the bottom component
		new Handler().post(new Runnable() {
		    @Override 
		    public void run() {        
		        filtersScrollView.scrollTo(0, tagContainer.getBottom());
		    }
		});
	}

	/**
	 * Works like the other collapse methods, and also shows divider_2 again, which
	 * expandOptionsFilters hides.
	 */
	private void collapseOptionsFilters() {
		int headerHeight = optionsContainer.getChildAt(0).getHeight();
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		optionsContainer.setLayoutParams(p);
		optionsContainer.getViewTreeObserver().removeGlobalOnLayoutListener(optionsViewTreeObserver);
		optionsListOpened = false;
		if (getDialog() != null) {
			TextView title = (TextView) getDialog().findViewById(R.id.filter_popup_menu_3_button);
			title.setTextColor(getResources().getColor(R.color.black_20));
			// show divider
			getDialog().findViewById(R.id.divider_2).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Closes the order-by and tag sections, highlights the options title, hides divider_2 and
	 * scrolls to the bottom of the options.
	 */
	private void expandOptionsFilters() {
		collapseOrderByFilters();
		collapseTagFilters();
		if (getDialog() != null) {
			TextView title = (TextView) getDialog().findViewById(R.id.filter_popup_menu_3_button);
			title.setTextColor(getResources().getColor(R.color.orange));
			// hide divider
			getDialog().findViewById(R.id.divider_2).setVisibility(View.GONE);
		}
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		optionsContainer.setLayoutParams(p);
		optionsListOpened = true;

		// Scroll down to the bottom component
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				filtersScrollView.scrollTo(0, optionsContainer.getBottom());
			}
		});
	}
	
	/**
	 * Applies the selected filters to the params and dispatches them
	 */
	private void doLeafFilter(GetContentListParams params) {
		// Both strings start empty, so a state with no selection sends empty genre and subtitle
		// values rather than null.
		String subtTitleFiltersString = "";
		String tagFiltersString = "";

		// Appends each non-null slot followed by a comma. Example: [italian, original] gives
		// "italian,original," before trimming, [null, original] gives "original,", and two nulls
		// give "".
		for (int i=0; i<subtTitleFilters.length; i++) {
			if (subtTitleFilters[i] != null) {
				subtTitleFiltersString += subtTitleFilters[i] + ",";
			}
		}

		// Drops the one trailing comma left by the loop; an empty string is left as it is.
		if (subtTitleFiltersString.length() > 0 && subtTitleFiltersString.charAt(subtTitleFiltersString.length() - 1) == ',') {
			subtTitleFiltersString = subtTitleFiltersString.substring(0, subtTitleFiltersString.length() - 1);
		}

		if (tagFilters.length > 0) {
			// Same joining as for subtitles, over the tag slots in list order, so the genre string
			// follows facet order, not click order.
			for (int i=0; i<tagFilters.length; i++) {
				if (tagFilters[i] != null) {
					tagFiltersString += tagFilters[i] + ",";
				}
			}
		}

		if (tagFiltersString.length() > 0 && tagFiltersString.charAt(tagFiltersString.length() - 1) == ',') {
			tagFiltersString = tagFiltersString.substring(0, tagFiltersString.length() - 1);
		}

		// Writes into the same params object owned by the data model, so these values persist into
		// later calls that read getLeafFilterParams.
		params.setFilterGenres(tagFiltersString); 
		params.setFilterSubtitles(subtTitleFiltersString);
		
		// Each change sets hits from the wall property and resets offset to 1, rather than keeping
		// any earlier offset.
		params.setHits(ServerDataManager.getInstance().getDataModel().getIntegerProperty("app.homepages.wall.hits"));
		params.setOffset(1);
		
		// When mHandler is set, the params go to it as message 301; the listener, when set,
		// receives the same object.
		if (mHandler != null) {
			mHandler.obtainMessage(301, params).sendToTarget();
		}

		if (listener != null) {
			listener.onFiltersSelected(params);
		}
	}
}
