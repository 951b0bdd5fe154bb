/*
 * A drop-down popup that refines the current search by sort order, by the fields to search in and
 * by category facets, and sends a new filtered request on each change. The constructor inflates
 * the layout, wires a ViewAnimator holding a menu page and three sub-pages, and loads the sort
 * options and facets. Checkbox, facet and radio listeners update the popup's own selection arrays
 * or the shared search parameters held by the server data manager. Every path ends in
 * searchFilter, which rebuilds the filter and category strings from those arrays and issues the
 * request.
 */
package it.mediaset.premiumplay.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import it.mediaset.premiumplay.data.model.ContentData;
import it.mediaset.premiumplay.data.params.SearchContentsParams;
import it.mediaset.premiumplay.listener.OnFilterListSelectedListener;

import java.util.ArrayList;

public class SearchFiltersPopupWindow extends PopupWindow {

  /** 4 tabs for the 4 views of the menu */
  private static final int VIEW_MENU = 0;
  /**
   * These values double as child indices of the ViewAnimator, so the layout must hold the menu,
   * order, search-in and filters pages in this order.
   */
  private static final int VIEW_ORDER = 1;
  private static final int VIEW_SEARCHIN = 2;
  private static final int VIEW_FILTERS = 3;

  private Context context;

  /** back button of the menu */
  private View backButton;
  /** main title of the menu */
  private TextView title;
  private ViewAnimator viewAnimator;

  /** generic button to enter a section of the menu */
  private View orderButton;
  private View searchInButton;
  private View filtersButton;

  private RadioGroup orderRadioGroup;

  private CheckBox searchInAllCheckBox;
  private CheckBox searchInTitleCheckBox;
  private CheckBox searchInDirectorCheckBox;
  private CheckBox searchInCastCheckBox;
  private CheckBox searchInYearCheckBox;

  /**
   * One slot per search-in field, with slots 0 to 3 set by the title, director, cast and genre
   * boxes; a null slot means off, and searchFilter joins the non-null slots in slot order.
   */
  private String[] searchInStringParams = new String[10];
  /**
   * Parallel to searchTagKeys by facet index: a non-null entry marks that facet as selected and
   * holds its title, which is the string the adapter reports back on taps.
   */
  private String[] searchTagCheckBox;
  /**
   * Category names sent to the server for the selected facets, read at the same index as
   * searchTagCheckBox.
   */
  private String[] searchTagKeys;

  /** list of filters */
  private ListView filtersList;
  private SearchFilterListAdapter tagAdapter;
  private ArrayList<ContentData> categoriesList;

  
  
  public SearchFiltersPopupWindow(Context context, ArrayList<ContentData> facetList) {
    super(context);
    this.context = context;
    this.categoriesList = facetList;
    searchTagCheckBox = new String[facetList.size()];
    searchTagKeys = new String[facetList.size()];
    // The content view must be set before the findViewById calls below, which all search inside
    // it.
    setContentView(((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.search_filter_popup, null));
    setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
    // PopupWindow needs a background drawable to react to touches outside it, so a transparent one
    // is set before outside touch is enabled.
    setBackgroundDrawable (context.getResources().getDrawable(android.R.color.transparent));
    setOutsideTouchable(true);
    backButton = getContentView().findViewById(R.id.filter_popup_back_button);
    title = (TextView) getContentView().findViewById(R.id.filter_popup_title);
    viewAnimator = (ViewAnimator) getContentView().findViewById(R.id.filter_popup_viewanimator);
    orderButton = getContentView().findViewById(R.id.filter_popup_menu_1_button);
    searchInButton = getContentView().findViewById(R.id.filter_popup_menu_2_button);
    filtersButton = getContentView().findViewById(R.id.filter_popup_menu_3_button);
    orderRadioGroup = (RadioGroup) getContentView().findViewById(R.id.filter_popup_order_radiogroup);
    searchInAllCheckBox = (CheckBox) getContentView().findViewById(R.id.filter_popup_searchin_all);
    searchInTitleCheckBox = (CheckBox) getContentView().findViewById(R.id.filter_popup_searchin_title);
    searchInDirectorCheckBox = (CheckBox) getContentView().findViewById(R.id.filter_popup_searchin_director);
    searchInCastCheckBox = (CheckBox) getContentView().findViewById(R.id.filter_popup_searchin_cast);
    searchInYearCheckBox = (CheckBox) getContentView().findViewById(R.id.filter_popup_searchin_genre);
    filtersList = (ListView) getContentView().findViewById(R.id.filter_popup_filters_list);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) { goToView(VIEW_MENU); }
    });
    orderButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) { goToView(VIEW_ORDER); }
    });
    searchInButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) { goToView(VIEW_SEARCHIN); }
    });
    filtersButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) { goToView(VIEW_FILTERS); }
    });
    // checkboxes listeners
    searchInAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking "all" clears every field slot and unchecks the four field boxes; each uncheck
        // that really changes a box fires that box's listener, which nulls its slot and sends its
        // own request before this one.
        if (isChecked) {
          searchInStringParams = new String[10];
          searchInTitleCheckBox.setChecked(false);
          searchInDirectorCheckBox.setChecked(false);
          searchInCastCheckBox.setChecked(false);
          searchInYearCheckBox.setChecked(false);
          searchInAllCheckBox.setChecked(true);
          // Builds new parameters from the current query alone instead of reusing the shared
          // object the other listeners change.
          SearchContentsParams params = new SearchContentsParams(ServerDataManager.getInstance().getDataModel().getSearchFilterParams().getQuery());
          searchFilter(params);
        }
      }
    });
    searchInTitleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking a single field unchecks "all", which fires its listener with false and so does
        // nothing. Unchecking the last field box does not re-check "all"; every slot is then null.
        if (isChecked) { searchInAllCheckBox.setChecked(false); }
        searchInStringParamsFactory(0, isChecked, "TITLE");
      }
    });
    searchInDirectorCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) { searchInAllCheckBox.setChecked(false); }
        searchInStringParamsFactory(1, isChecked, "DIRECTOR");
      }
    });
    searchInCastCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) { searchInAllCheckBox.setChecked(false); }
        searchInStringParamsFactory(2, isChecked, "CAST");
      }
    });
    searchInYearCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) { searchInAllCheckBox.setChecked(false); }
        searchInStringParamsFactory(3, isChecked, "GENRE");
      }
    });

    // Every facet starts selected because each title slot is filled here, so the first
    // searchFilter call sends every category key. A facet with a null title starts unselected.
    for (int i = 0; i < facetList.size(); i++) {
      searchTagCheckBox[i] = facetList.get(i).getContentTitle();
      searchTagKeys[i] = facetList.get(i).getCategoryName();
    }
    
    ArrayList<String> categories = new ArrayList<String>();
    
    for (ContentData category : facetList) {
      categories.add(category.getContentTitle());
    }
    
    // Pads the row list with blank entries up to five rows; with facets A and B, rows 2 to 4 are
    // blank. Lists of five or more stay as they are.
    final int MAX_ELEMENT = 5;
    if(categories.size() < MAX_ELEMENT) {
      for(int i=categories.size(); i < MAX_ELEMENT; i++) {
        categories.add(new String(""));
      }      
    }

    tagAdapter = new SearchFilterListAdapter(context, categories, new OnFilterListSelectedListener() {
      @Override
      public void onFilterTagSelected(FilterListAdapter adapter, int pos, String selectedTag, boolean active) {}
      // Example with facets A, B and C all selected: tapping B off nulls slot 1 and the request
      // carries only the keys of A and C; tapping it on again at position 1 refills slot 1. A tap
      // on a padding row, whose position is past the facet count, changes no slot but still sends
      // a request.
      @Override
      public void onFilterTagSelected(SearchFilterListAdapter adapter, int position, String selectedTag, boolean active) {
        // Only one slot changes per tap. Deactivating clears the first slot holding that title.
        // Activating fills the slot at the tapped position when it is empty.
        for (int i = 0; i < searchTagCheckBox.length; i++) {
          if (!active) {
            if (searchTagCheckBox[i] != null && searchTagCheckBox[i].equals(selectedTag)) {
              searchTagCheckBox[i] = null;
              break;
            }
          } else {
            if (searchTagCheckBox[i] == null && i == position) {
              searchTagCheckBox[i] = selectedTag;
              break;
            }
          }
        }
        // Uses the shared parameters, so a sort order already chosen stays in the request.
        SearchContentsParams params = ServerDataManager.getInstance().getDataModel().getSearchFilterParams();
        searchFilter(params);
      }
    }, true);
    filtersList.setAdapter(tagAdapter);
    // The rows start ticked, as every facet starts out selected above.
    for (int i = 0; i < facetList.size(); i++) {
      // Only the facet rows are ticked; the padding rows stay unticked.
      tagAdapter.setSelected(i, true);
    }
    manageOrderBy();
    goToView(VIEW_MENU);
  }

  /**
   * 
   * Manage search in fields option
   * 
   */
  public void searchInStringParamsFactory(int pos, boolean add, String value) {
    // searchFilter skips null slots, so unchecking removes the field from the next request. pos
    // must be below 10, the slot count.
    if (add) { searchInStringParams[pos] = value; }
    else { searchInStringParams[pos] = null; }

    SearchContentsParams params = ServerDataManager.getInstance().getDataModel().getSearchFilterParams();
    searchFilter(params);  
  }

  /**
   * Any index other than the four constants leaves the popup unchanged.
   */
  protected void goToView(int viewIndex) {
    switch (viewIndex) {
      case VIEW_MENU:
        // The back button shows only on the sub-pages, and on any of them it returns to this menu
        // page.
        backButton.setVisibility(View.GONE);
        title.setText(ServerDataManager.getInstance().getDataModel().getStringProperty("app.label.filters.filterTitle"));
        viewAnimator.setDisplayedChild(VIEW_MENU);
        break;
      case VIEW_ORDER:
        backButton.setVisibility(View.VISIBLE);
        title.setText(ServerDataManager.getInstance().getDataModel().getStringProperty("app.label.filters.orderBy"));
        viewAnimator.setDisplayedChild(viewIndex);
        break;
      case VIEW_SEARCHIN:
        backButton.setVisibility(View.VISIBLE);
        title.setText(ServerDataManager.getInstance().getDataModel().getStringProperty("app.label.filters.searchIn"));
        viewAnimator.setDisplayedChild(viewIndex);
        break;
      case VIEW_FILTERS:
        backButton.setVisibility(View.VISIBLE);
        title.setText(ServerDataManager.getInstance().getDataModel().getStringProperty("app.label.filters.filterBy"));
        viewAnimator.setDisplayedChild(viewIndex);
        break;
    }
  }

  /**
   * With a 400 px wide anchor, a 300 px popup width and 16 px big padding, the x offset is 400 -
   * 300 - 16 = 84, while the negative y offset lifts the popup by the medium padding; getDimension
   * results are truncated to whole pixels.
   */
  public void showBelow(View view) {
    // show the popup below the view, aligned to its right edge
    showAsDropDown(view, view.getWidth() - (int)context.getResources().getDimension(R.dimen.filter_popup_width) - (int)context.getResources().getDimension(R.dimen.padding_big), - (int)context.getResources().getDimension(R.dimen.padding_medium));
  }

  /**
   * private method to fills the list of orderBy parameters
   */
  private void manageOrderBy() {
    String labels = "app.filters.orderBy.labels";
    String values = "app.filters.orderBy.values";
    String direction = "app.filters.orderBy.direction";

    // Each property is a comma-separated list and entry i of labels, values and directions
    // describes one sort option, so values and directions need at least as many entries as labels.
    String orderBy_labels = ServerDataManager.getInstance().getDataModel().getStringProperty(labels);
    String orderBy_values = ServerDataManager.getInstance().getDataModel().getStringProperty(values);
    String orderBy_direction = ServerDataManager.getInstance().getDataModel().getStringProperty(direction);

    String delimiter = ",";
    final String[] array_orderBy_labels = orderBy_labels.split(delimiter);
    final String[] array_orderBy_values = orderBy_values.split(delimiter);
    final String[] array_orderBy_direction = orderBy_direction.split(delimiter);

    for (int i=0; i < array_orderBy_labels.length; i++) {
      View rdbtn= ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.orderby_leaf_filter, orderRadioGroup, false);

      // The first option starts checked; the change listener is attached only after the loop, so
      // this default sends no request.
      if (i == 0) {
        ((RadioButton) rdbtn).setChecked(true);
      }
      ((RadioButton) rdbtn).setText(array_orderBy_labels[i]);
      ((RadioButton) rdbtn).setId(i);
      orderRadioGroup.addView(rdbtn);
    }

    orderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup view, int id) {
        // Writes the choice into the shared parameters, so later field and facet requests keep it.
        SearchContentsParams params = ServerDataManager.getInstance().getDataModel().getSearchFilterParams();
        // Example: with values "a,b" and directions "asc,desc", checking the second button (id 1)
        // sets orderBy "b" and direction "desc".
        String valueOrderBy = array_orderBy_values[id];
        String sortDirection = array_orderBy_direction[id];
        params.setOrderBy(valueOrderBy);
        params.setSortDirection(sortDirection);
        searchFilter(params);
      }
    });
  }

  /**
   * public method called for every number of parameters selected in the filtersPopupWindow
   * 
   * @param params
   */
  public void searchFilter(SearchContentsParams params) {
    String filterType = "";    
    String delimiter = ",";
    
    if (searchInStringParams.length > 0) {
      for (int i = 0; i < searchInStringParams.length; i++) {
        if(searchInStringParams[i] != null) {
          // Example: title and cast checked give "TITLE,CAST," and the trim below leaves
          // "TITLE,CAST"; with no slot set, filterType stays empty.
          filterType = filterType + searchInStringParams[i] + delimiter;
        }
      }      
    }
    if (filterType.length() > 0 && filterType.charAt(filterType.length() - 1) == ',') {
      filterType = filterType.substring(0, filterType.length() - 1);
    }
    
    String searchTag = "";
    int countCategorySelected = 0;
    
    if (searchTagCheckBox.length > 0) {
      for (int i = 0; i < searchTagCheckBox.length; i++) {
        if(searchTagCheckBox[i] != null) {
          countCategorySelected++;
          // Sends the key at the selected index, not the title: keys k1, k2, k3 with only the
          // second facet off give "k1,k3" after the trim.
          searchTag = searchTag + searchTagKeys[i] + delimiter;
        }
      }
    }
    if (searchTag.length() > 0 && searchTag.charAt(searchTag.length() - 1) == ',') {
      searchTag = searchTag.substring(0, searchTag.length() - 1);
    }
    
    params.setFilterType(filterType);
    params.setCategoryName(searchTag);
    // Page size comes from a server property, and the offset is reset to 1 on every filter change,
    // so a refined search starts over.
    params.setHits(ServerDataManager.getInstance().getDataModel().getIntegerProperty("app.search.hits"));
    params.setOffset(1);
    // The request goes through the server data manager singleton; this popup does not receive the
    // results itself.
    ServerDataManager.getInstance().requestSearchContentsFilters(params);
  }

}
