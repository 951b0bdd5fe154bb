/*
 * JUnit tests run under Robolectric that check the rules browsing depends on: an empty leaf, a
 * category node with an empty leaf, genre rails on the home screen, paging that stops after one
 * page, and clearing a genre filter. Each test begins with AppStart.toHome, which starts a fresh
 * process and a fresh backend, so no state carries over between tests. The steps shared with
 * BrowseTest come from its static helpers: opening the drawer, finding a row, and reading the
 * content fragment, its frame and its titles. Every wait goes through AppStart.waitFor, which runs
 * the main looper until its condition holds or 30 s pass.
 */
package it.mediaset.premiumplay;

import static it.mediaset.premiumplay.BrowseTest.content;
import static it.mediaset.premiumplay.BrowseTest.first;
import static it.mediaset.premiumplay.BrowseTest.frame;
import static it.mediaset.premiumplay.BrowseTest.openActionFilms;
import static it.mediaset.premiumplay.BrowseTest.row;
import static it.mediaset.premiumplay.BrowseTest.slide;
import static it.mediaset.premiumplay.BrowseTest.text;
import static it.mediaset.premiumplay.BrowseTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import it.mediaset.premiumplay.activity.HomeActivity;
import it.mediaset.premiumplay.backend.BackendServer;
import it.mediaset.premiumplay.fragment.CategoryLeafFragment;
import it.mediaset.premiumplay.fragment.CategoryNodeFragment;
import it.mediaset.premiumplay.widget.HorizontialListView;

/** The rules browsing rests on: empty categories, genre rails, the end of paging, clearing a filter. */
@RunWith(RobolectricTestRunner.class)
public class BrowseRulesTest {

    @Test
    public void anEmptyLeafShowsNoFilmsAndNoFilterButton() throws Exception {
        HomeActivity home = AppStart.toHome();
        // The menu button only starts the drawer moving; slide then steps it until the drawer
        // reports open.
        home.findViewById(R.id.header_fragment_menu_button).performClick();
        slide((DrawerLayout) home.findViewById(R.id.drawer_layout), true);
        View menu = home.findViewById(R.id.menu_fragment_container);
        ((View) text(menu, "FILM").getParent()).findViewById(R.id.menu_category_expandcollapse_button).performClick();
        // The FILM entry's expand button lists its leaves inside the menu, so the wait is for a
        // leaf title to appear there.
        AppStart.waitFor("leaves of Film", () -> texts(menu).contains("Documentari"));
        text(menu, "Documentari").performClick();
        // BrowseTest.texts skips views that are not shown, so the " (0)" label has to be visible
        // on screen, not just present in the layout.
        AppStart.waitFor("empty leaf", () -> content(home) instanceof CategoryLeafFragment
                && texts(frame(home)).contains(" (0)"));
        // The grid must have an adapter even for an empty leaf, because a null adapter would throw
        // here instead of giving 0.
        assertEquals(0, ((AdapterView<?>) home.findViewById(R.id.leaf_fragment_grid)).getAdapter().getCount());
        // isShown is false if the button or any of its ancestors is hidden.
        assertFalse(home.findViewById(R.id.overlay_header_filter_button).isShown());
    }

    @Test
    public void aNodeDropsTheRailOfAnEmptyLeaf() throws Exception {
        HomeActivity home = AppStart.toHome();
        home.findViewById(R.id.header_fragment_menu_button).performClick();
        slide((DrawerLayout) home.findViewById(R.id.drawer_layout), true);
        // Tapping the FILM title itself, not its expand button, opens the node screen.
        text(home.findViewById(R.id.menu_fragment_container), "FILM").performClick();
        // rows ask for their films as they come into view: scroll down to the last one, which
        // goes once the backend answers that its leaf is empty
        AppStart.waitFor("empty rail dropped", () -> content(home) instanceof CategoryNodeFragment && scrollDown(home)
                && rows(home) == 2);
        // On failure, the message prints everything the frame showed.
        assertTrue(texts(frame(home)).toString(), texts(frame(home)).containsAll(Arrays.asList("FILM D'AZIONE", "COMMEDIE")));
    }

    @Test
    public void genreRailsOfTheHomeTakeTheNodesTagsAndTheirFilms() throws Exception {
        HomeActivity home = AppStart.toHome();
        // railTitles waits for the rail's adapter to hold items, then reads their titles in
        // adapter order.
        assertEquals(Arrays.asList("La Rotta del Nord", "Fuoco Incrociato", "Ultima Corsa"), railTitles(home, "Film - Avventura"));
        assertEquals(Arrays.asList("Vacanze in Riviera", "Pescatori per caso"), railTitles(home, "Film - Risate"));
    }

    @Test
    public void aLeafThatFitsInOnePageAsksForNoMore() throws Exception {
        HomeActivity home = AppStart.toHome();
        TextView commedie = row(home, "COMMEDIE");
        // Backend calls made before the tap are skipped, so only requests caused by opening the
        // leaf are counted.
        int before = BackendServer.received().size();
        commedie.performClick();
        AppStart.waitFor("leaf", () -> content(home) instanceof CategoryLeafFragment
                && texts(frame(home)).contains(" (2)"));
        AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.leaf_fragment_grid);
        // a further page would put the loading cell in place of the last film
        AppStart.waitFor("two posters", () -> grid.getChildCount() == 2
                && grid.getChildAt(1).findViewById(R.id.content_array_element_imageview) != null);
        assertEquals(2, grid.getAdapter().getCount());
        // a second on the clock (ten rounds of the looper): one page of the leaf (Commedie, 120) was asked for, no more
        int[] rounds = {0};
        // The pre-increment makes the condition false on rounds 1 to 10 and true on the 11th. Each
        // false round idles the looper for 100 ms, so a delayed page request would have time to go
        // out.
        AppStart.waitFor("a second on the clock", () -> ++rounds[0] > 10);
        List<String> calls = BackendServer.received();
        // The id is matched as "categoryId=120," inside a record or "categoryId=120}" at its end,
        // so that ids such as 1200 are not counted.
        List<String> pages = calls.subList(before, calls.size()).stream()
                .filter(c -> c.contains("action=GetContentList,") && (c.contains("categoryId=120,") || c.contains("categoryId=120}"))).collect(Collectors.toList());
        assertEquals(pages.toString(), 1, pages.size());
    }

    @Test
    public void choosingAllGenresClearsTheGenreFilter() throws Exception {
        HomeActivity home = AppStart.toHome();
        openActionFilms(home);
        home.findViewById(R.id.overlay_header_filter_button).performClick();
        AppStart.waitFor("filter dialog", () -> ShadowDialog.getLatestDialog() != null);
        View filters = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // "Generi" opens the genre list in the dialog. Picking Drammatico narrows the 4 action
        // films down to 1.
        text(filters, "Generi").performClick();
        text(filters, "Drammatico").performClick();
        AppStart.waitFor("filtered", () -> texts(frame(home)).contains(" (1)"));
        // "Tutti" has to bring back the unfiltered count of 4 that openActionFilms waited for.
        text(filters, "Tutti").performClick();
        AppStart.waitFor("whole leaf again", () -> texts(frame(home)).contains(" (4)"));
    }

    /**
     * Selecting the last position makes the list bind its last rows, which then ask for their
     * films. It always returns true so it can sit inside a waitFor condition without changing the
     * result.
     */
    private static boolean scrollDown(HomeActivity home) {
        ListView list = first(frame(home), ListView.class);
        list.setSelection(list.getCount() - 1);
        return true;
    }

    private static List<String> railTitles(HomeActivity home, String title) throws Exception {
        HorizontialListView rail = BrowseTest.rail(home, title);
        AppStart.waitFor("films of " + title, () -> rail.getAdapter() != null && rail.getAdapter().getCount() > 0);
        return BrowseTest.titles(rail.getAdapter());
    }

    /**
     * Counts only the rails, leaving out the list's header and footer views.
     */
    private static int rows(HomeActivity home) {
        ListView list = first(frame(home), ListView.class);
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
