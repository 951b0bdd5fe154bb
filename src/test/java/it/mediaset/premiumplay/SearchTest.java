/*
 * Exercises the header search on home: typing fills a suggestion popup, the search action opens a
 * results fragment with a count, filters and paging, and an empty search only closes the search.
 * Both popups are PopupWindows outside the activity's view tree. So suggestions and filterPopup
 * read them by reflection from private fields of their fragments. rows renders each adapter
 * position to text, so rows not laid out on screen count too.
 */
package it.mediaset.premiumplay;

import static it.mediaset.premiumplay.UserSteps.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import it.mediaset.premiumplay.activity.DetailActivity;
import it.mediaset.premiumplay.activity.HomeActivity;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.fragment.HeaderFragment;
import it.mediaset.premiumplay.fragment.SearchResultFragment;

/** The header search: suggestions while typing, results with filters and paging. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * The search button is clicked first so that the field returned is the open search field.
     */
    private static EditText openSearch(HomeActivity home) {
        view(home, R.id.header_fragment_search_button).performClick();
        return view(home, R.id.header_fragment_search_autocomplete_edittext);
    }

    /** The rows of a list as the adapter draws them. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Without an adapter the loop ends at once and gives an empty list, so callers can poll
        // rows inside waitFor before the list is filled.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // getView with no recycled view builds each row anew, and the row's texts are joined
            // with spaces into one string.
            rows.add(String.join(" ", Steps.texts(adapter.getView(i, null, list))));
        }
        return rows;
    }

    /** The header's suggestion popup (a PopupWindow is no view of the activity). */
    private static PopupWindow suggestions(HomeActivity home) {
        HeaderFragment header = (HeaderFragment) home.getSupportFragmentManager().findFragmentById(R.id.header_fragment);
        try {
            // The field is looked up by name; if it cannot be read, the test fails with an
            // AssertionError.
            Field popup = HeaderFragment.class.getDeclaredField("autoCompletePopup");
            popup.setAccessible(true);
            return (PopupWindow) popup.get(header);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static ListView results(HomeActivity home) throws InterruptedException {
        // Both the fragment and its list view must exist before the list is returned.
        AppStart.waitFor("search results", () -> home.getSupportFragmentManager().findFragmentByTag("SearchResultFragment") != null
                && home.findViewById(R.id.search_result_fragment_list) != null);
        return view(home, R.id.search_result_fragment_list);
    }

    @Test
    public void typingShowsMatchingTitlesAsSuggestions() throws Exception {
        HomeActivity home = AppStart.toHome();
        openSearch(home).setText("il ");
        AppStart.waitFor("suggestions", () -> suggestions(home).isShowing());
        List<String> rows = rows((ListView) suggestions(home).getContentView().findViewById(R.id.searchPopupList));
        // Two titles match, in no fixed order, so Il Faro is accepted in either position.
        assertEquals(rows.toString(), 2, rows.size());
        assertTrue(rows.toString(), rows.get(0).contains("Il Faro") || rows.get(1).contains("Il Faro"));
        assertTrue(rows.toString(), String.join(",", rows).contains("Il Porto"));

        ListView list = (ListView) suggestions(home).getContentView().findViewById(R.id.searchPopupList);
        int faro = rows.get(0).contains("Il Faro") ? 0 : 1;
        list.getAdapter().getView(faro, null, list).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // Picking Il Faro opens the detail of content 1003 and closes the popup.
        assertEquals(1003, detail.getIntExtra("contentId", 0));
        assertFalse(suggestions(home).isShowing());
    }

    @Test
    public void searchResultsPageAndFilter() throws Exception {
        HomeActivity home = AppStart.toHome();
        EditText field = openSearch(home);
        field.setText("ar");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = results(home);
        AppStart.waitFor("first page", () -> list.getAdapter() != null);
        // The header count reports 6 results for ar before all pages are drawn.
        assertTrue(Steps.texts(home.findViewById(R.id.overlay_header_elements_number)).toString().contains("6"));
        // each last row drawn asks for the next page of 3
        AppStart.waitFor("all pages", () -> rows(list).size() == 6);
        assertTrue(rows(list).toString(), rows(list).containsAll(Arrays.asList("Il Faro", "Il Porto", "Ultima Corsa")));

        view(home, R.id.overlay_header_filter_button).performClick();
        Dialog filters = Steps.dialog(home, "SearchFilterDialogWindowsPhone");
        ((CheckBox) filters.findViewById(R.id.filter_popup_searchin_title)).setChecked(true);
        AppStart.waitFor("titles only", () -> rows(view(home, R.id.search_result_fragment_list)).size() == 1);
        assertEquals("Il Faro", rows(view(home, R.id.search_result_fragment_list)).get(0));
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletCategoryFilterKeepsTheResultsOfTheTickedCategory() throws Exception {
        HomeActivity home = AppStart.toHome();
        EditText field = openSearch(home);
        field.setText("ar");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // On a tablet the wait is on the count, because these results appear in a grid, read at
        // the end of the test.
        AppStart.waitFor("search results", () -> home.getSupportFragmentManager().findFragmentByTag("SearchResultFragment") != null
                && Steps.texts(home.findViewById(R.id.overlay_header_elements_number)).toString().contains("6"));
        view(home, R.id.overlay_header_filter_button).performClick();
        View filters = filterPopup(home).getContentView();
        // The third menu button of the popup shows the category list.
        filters.findViewById(R.id.filter_popup_menu_3_button).performClick();
        ListView categories = (ListView) filters.findViewById(R.id.filter_popup_filters_list);
        AppStart.waitFor("categories", () -> categories.getChildCount() > 0);
        // every category starts ticked; each one unticked leaves it out of the search, once the last answer is in
        for (String other : new String[] {"Film", "Serie TV"}) {
            // The result list is compared by identity, so a new list object from the data model
            // marks the answer to that untick, and the next untick waits for it.
            List<GenericData> before = ServerDataManager.getInstance().getDataModel().getSearchResult();
            assertTrue(Steps.clickText(categories, other));
            AppStart.waitFor("results without " + other, () -> ServerDataManager.getInstance().getDataModel().getSearchResult() != before);
        }
        // With Film and Serie TV unticked, the count drops to 2 results from the remaining
        // categories.
        AppStart.waitFor("results of the collections", () -> Steps.texts(home.findViewById(R.id.overlay_header_elements_number)).toString().contains("(2)"));
        assertEquals(Arrays.asList("Il Faro", "Pescatori per caso"),
                BrowseTest.titles(((GridView) view(home, R.id.search_result_fragment_grid)).getAdapter()));
    }

    /** The search results' filter popup (a PopupWindow is no view of the activity). */
    private static PopupWindow filterPopup(HomeActivity home) {
        try {
            Field popup = SearchResultFragment.class.getDeclaredField("filterPopup");
            popup.setAccessible(true);
            return (PopupWindow) popup.get(home.getSupportFragmentManager().findFragmentByTag("SearchResultFragment"));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void searchingAnEmptyFieldSendsNothingAndClosesTheSearch() throws Exception {
        HomeActivity home = AppStart.toHome();
        EditText field = openSearch(home);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A condition that holds at once is used here only to let work started by the action run
        // before the checks.
        AppStart.waitFor("idle", () -> true);
        assertNull(home.getSupportFragmentManager().findFragmentByTag("SearchResultFragment"));
        // The search returns to its closed state and the home fragment stays visible.
        assertEquals(View.VISIBLE, view(home, R.id.header_fragment_closed_search_container).getVisibility());
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("HomeFragment").isVisible());
    }
}
