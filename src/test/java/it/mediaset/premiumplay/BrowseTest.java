/*
 * Robolectric tests that start the app fresh on its home screen through AppStart and follow the
 * main browsing paths. These cover rails and the header pager leading to a detail screen, the menu
 * drawer leading to category nodes and leaves, collections, news, a film's genre link, and the
 * leaf filter dialog. Several tests rebuild HomeActivity with recreate, which saves, destroys and
 * restores the screen the way the system does, then check that the same fragment and data come
 * back. The static helpers at the end find views by their text, step the drawer, scroll the list
 * of rails and read titles from adapters, and BrowseRulesTest uses them as well.
 */
package it.mediaset.premiumplay;

import static it.mediaset.premiumplay.Steps.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import it.mediaset.premiumplay.activity.DetailActivity;
import it.mediaset.premiumplay.activity.HomeActivity;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.dialog.LeafFilterDialogWindowsPhone;
import it.mediaset.premiumplay.fragment.CategoryLeafFragment;
import it.mediaset.premiumplay.fragment.CategoryNodeFragment;
import it.mediaset.premiumplay.fragment.CollectionLeafFragment;
import it.mediaset.premiumplay.fragment.CollectionNodeFragment;
import it.mediaset.premiumplay.fragment.HomeFragment;
import it.mediaset.premiumplay.fragment.NewsFragment;
import it.mediaset.premiumplay.widget.HorizontialListView;

/** Browsing from the home screen: rails, header carousel, menu, categories, collections, news. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Test
    public void homeShowsRailsAndHeaderAndARailItemOpensItsDetail() throws Exception {
        HomeActivity home = AppStart.toHome();
        HorizontialListView rail = rail(home, "FILM D'AZIONE");
        // Item views exist only once the rail has laid out its first child, so the wait comes
        // before its adapter is read.
        AppStart.waitFor("rail contents", () -> ((ViewGroup) rail.getChildAt(0)).getChildCount() > 0);
        assertEquals(Arrays.asList("La Rotta del Nord", "Fuoco Incrociato", "Il Faro", "Ultima Corsa"),
                titles(rail.getAdapter()));
        ViewPager header = (ViewPager) home.findViewById(R.id.image_header_viewpager);
        // The header's adapter and its page views arrive separately, so both waits are needed
        // before a page can be clicked.
        AppStart.waitFor("header items", () -> header.getAdapter().getCount() == 3);
        AppStart.waitFor("header pages", () -> header.getChildCount() > 0);
        header.getChildAt(0).performClick();
        // getNextStartedActivity removes the intent from the queue, so the next call below sees
        // only the intent from the rail click.
        assertEquals(1001, shadowOf(home).getNextStartedActivity().getIntExtra("contentId", 0));

        ((ViewGroup) rail.getChildAt(0)).getChildAt(1).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1002, detail.getIntExtra("contentId", 0));
        // Robolectric does not start activities on its own, so the detail screen is built from the
        // captured intent.
        Activity page = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
        AppStart.waitFor("detail of the tapped film", () -> AppStart.visibleTexts(page).contains("Fuoco Incrociato"));
    }

    @Test
    public void menuDrawerListsTheCategoriesAndAnEntrySwitchesTheScreen() throws Exception {
        HomeActivity home = AppStart.toHome();
        home.findViewById(R.id.header_fragment_menu_button).performClick();
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        slide(drawer, true);
        View menu = home.findViewById(R.id.menu_fragment_container);
        assertTrue(texts(menu).toString(), texts(menu).containsAll(Arrays.asList("HOME", "FILM", "SERIE TV", "COLLEZIONI")));

        text(menu, "SERIE TV").performClick();
        AppStart.waitFor("leaves of the category", () -> texts(menu).contains("Serie Drammatiche"));
        text(menu, "Serie Drammatiche").performClick();
        AppStart.waitFor("leaf screen", () -> content(home) instanceof CategoryLeafFragment
                && texts(frame(home)).contains(" (1)"));
        // Choosing a leaf must also close the drawer. slide only steps the scroll, and it fails
        // after 30 s if the drawer stays open.
        slide(drawer, false);
    }

    @Test
    public void categoryNodeFromTheMenuShowsItsLeavesAsRails() throws Exception {
        HomeActivity home = AppStart.toHome();
        home.findViewById(R.id.header_fragment_menu_button).performClick();
        slide((DrawerLayout) home.findViewById(R.id.drawer_layout), true);
        text(home.findViewById(R.id.menu_fragment_container), "FILM").performClick();
        AppStart.waitFor("node screen", () -> content(home) instanceof CategoryNodeFragment);
        // This first lookup fails the test if the FILM D'AZIONE row is missing. row also scrolls
        // the list of rails while it searches.
        rail(home, "FILM D'AZIONE");
        HorizontialListView rail = rail(home, "COMMEDIE");
        AppStart.waitFor("rail contents", () -> rail.getAdapter() != null && rail.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("Vacanze in Riviera", "Pescatori per caso"), titles(rail.getAdapter()));
    }

    @Test
    public void leafShowsItsFilmsFiltersByGenreAndPagesOnScroll() throws Exception {
        HomeActivity home = AppStart.toHome();
        openActionFilms(home);
        AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.leaf_fragment_grid);
        // the grid draws its last row, which asks the backend for the next page (3 a page)
        AppStart.waitFor("second page", () -> grid.getAdapter().getCount() == 4);
        // Here the grid lists the titles alphabetically, while the home rail above uses another
        // order.
        assertEquals(Arrays.asList("Fuoco Incrociato", "Il Faro", "La Rotta del Nord", "Ultima Corsa"),
                titles(grid.getAdapter()));

        home.findViewById(R.id.overlay_header_filter_button).performClick();
        // The wait requires the dialog to exist and also to be showing.
        AppStart.waitFor("filter dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        // The dialog's views live in their own window, so they are searched from the dialog's
        // decor view, not the activity's.
        View filters = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        text(filters, "Generi").performClick();
        text(filters, "Azione").performClick();
        AppStart.waitFor("filtered list", () -> texts(frame(home)).contains(" (2)"));
        // Azione keeps 2 of the 4 films, and the same grid view found before the filter shows
        // them.
        assertEquals(Arrays.asList("Fuoco Incrociato", "Ultima Corsa"), titles(grid.getAdapter()));
    }

    @Test
    public void collectionNodeOpensItsCollectionWithItsFilms() throws Exception {
        HomeActivity home = AppStart.toHome();
        row(home, "COLLEZIONI").performClick();
        AppStart.waitFor("collection node", () -> content(home) instanceof CollectionNodeFragment
                && ((AdapterView<?>) home.findViewById(R.id.collection_node_fragment_grid)).getChildCount() == 1);
        AdapterView<?> nodes = (AdapterView<?>) home.findViewById(R.id.collection_node_fragment_grid);
        assertEquals(Arrays.asList("Storie di mare"), titles(nodes.getAdapter()));
        // performItemClick goes through the grid's item click listener, just as a tap on the first
        // cell would.
        nodes.performItemClick(nodes.getChildAt(0), 0, 0);
        AppStart.waitFor("collection leaf", () -> content(home) instanceof CollectionLeafFragment
                && home.findViewById(R.id.leaf_fragment_grid) != null
                && ((AdapterView<?>) home.findViewById(R.id.leaf_fragment_grid)).getAdapter() != null);
        assertEquals(Arrays.asList("La Rotta del Nord", "Il Faro", "Pescatori per caso"),
                titles(((AdapterView<?>) home.findViewById(R.id.leaf_fragment_grid)).getAdapter()));
    }

    @Test
    public void genreLinkOnAFilmsDetailOpensTheLeafOfThatTag() throws Exception {
        HomeActivity home = AppStart.toHome();
        HorizontialListView rail = rail(home, "FILM D'AZIONE");
        AppStart.waitFor("rail contents", () -> ((ViewGroup) rail.getChildAt(0)).getChildCount() > 0);
        ((ViewGroup) rail.getChildAt(0)).getChildAt(0).performClick();
        // The home screen is paused by hand, as it would be when the detail screen covers it, so
        // that the resume below is a real transition.
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(home);
        Activity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        AppStart.waitFor("genre link", () -> findText(detail.getWindow().getDecorView(), "Avventura") != null);
        // The genre link is a ClickableSpan inside this text, and the first span found is clicked
        // directly because no touch events are dispatched.
        TextView genres = findText(detail.getWindow().getDecorView(), "Avventura");
        ((Spanned) genres.getText()).getSpans(0, genres.length(), ClickableSpan.class)[0].onClick(genres);

        // The link starts HomeActivity again rather than opening a leaf itself. The test passes
        // that intent to the existing home screen through onNewIntent and then resumes it.
        Intent back = shadowOf(detail).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        system.callActivityOnNewIntent(home, back);
        system.callActivityOnResume(home);
        AppStart.waitFor("leaf of the tag", () -> content(home) instanceof CategoryLeafFragment
                && texts(frame(home)).contains(" (4)"));
    }

    @Test
    public void newsRailOpensTheNewsList() throws Exception {
        HomeActivity home = AppStart.toHome();
        HorizontialListView rail = rail(home, "ULTIME NOTIZIE");
        AppStart.waitFor("news in the rail", () -> ((ViewGroup) rail.getChildAt(0)).getChildCount() > 0);
        ((ViewGroup) rail.getChildAt(0)).getChildAt(0).performClick();
        // The news screen must list both headlines before the test ends.
        AppStart.waitFor("news screen", () -> content(home) instanceof NewsFragment
                && texts(frame(home)).containsAll(Arrays.asList("ARRIVA LA SECONDA STAGIONE DE IL PORTO",
                        "NUOVE COMMEDIE IN CATALOGO")));
    }

    @Test
    public void theNewsListStaysWhenTheSystemRecreatesTheScreen() throws Exception {
        HomeActivity home = loggedInHome();
        HorizontialListView rail = rail(home, "ULTIME NOTIZIE");
        AppStart.waitFor("news in the rail", () -> ((ViewGroup) rail.getChildAt(0)).getChildCount() > 0);
        ((ViewGroup) rail.getChildAt(0)).getChildAt(0).performClick();
        AppStart.waitFor("news screen", () -> content(home) instanceof NewsFragment);
        // recreate returns a new activity and destroys the old one, so the checks that follow use
        // "again".
        HomeActivity again = recreate(home);
        // No wait comes before these checks, so the fragment, its title and its list must already
        // be restored when setup returns.
        assertTrue(content(again) instanceof NewsFragment);
        assertEquals("Ultime notizie", ((TextView) frame(again).findViewById(R.id.overlay_header_title)).getText().toString());
        assertEquals(2, ((ListView) frame(again).findViewById(R.id.news_fragment_list)).getAdapter().getCount());
    }

    @Test
    public void aCollectionNodeShowsItsCollectionAgainWhenTheSystemRecreatesTheScreen() throws Exception {
        HomeActivity home = loggedInHome();
        row(home, "COLLEZIONI").performClick();
        AppStart.waitFor("collection node", () -> content(home) instanceof CollectionNodeFragment
                && ((AdapterView<?>) home.findViewById(R.id.collection_node_fragment_grid)).getChildCount() == 1);
        HomeActivity again = recreate(home);
        AdapterView<?> nodes = (AdapterView<?>) again.findViewById(R.id.collection_node_fragment_grid);
        // The adapter is checked for null first, because the restored fragment may set it only
        // after a few looper rounds.
        AppStart.waitFor("the collection again", () -> content(again) instanceof CollectionNodeFragment
                && nodes.getAdapter() != null && nodes.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("Storie di mare"), titles(nodes.getAdapter()));
    }

    @Test
    public void theLeafFilterDialogOpenWhenTheSystemRecreatesTheScreenLetsTheAppGoOn() throws Exception {
        HomeActivity home = AppStart.toHome();
        openActionFilms(home);
        home.findViewById(R.id.overlay_header_filter_button).performClick();
        // The dialog is looked up by its tag while it is open, before the screen is recreated.
        Steps.dialog(home, LeafFilterDialogWindowsPhone.TAG);
        HomeActivity again = recreate(home);
        // the screen drops the filter dialogs when it resumes, and the start goes on to the home rails
        AppStart.waitFor("home rails", () -> content(again) instanceof HomeFragment && texts(frame(again)).contains("FILM D'AZIONE"));
        assertEquals(null, Steps.shownDialog(again, LeafFilterDialogWindowsPhone.TAG));
    }

    @Test
    public void theColdStartOnTheHomeScreenComesBackWhenTheSystemRecreatesTheScreenAndCloses() throws Exception {
        HomeActivity home = AppStart.toHome();
        Steps.logIn(home, "anna.bianchi@example.com", "Password2");
        // The cold-start dialog is expected after this login. Its grid's item count is kept so it
        // can be compared after recreation.
        int titles = ((GridView) Steps.dialog(home, "ColdStartFragment").findViewById(R.id.cold_start_gridView)).getAdapter().getCount();
        HomeActivity again = recreate(home);
        Dialog coldStart = Steps.dialog(again, "ColdStartFragment");
        GridView grid = (GridView) coldStart.findViewById(R.id.cold_start_gridView);
        assertEquals(titles, grid.getAdapter().getCount());
        // getView with no recycled view builds a cell for position 0 to pass as the clicked view,
        // and the id comes from the adapter, so the listener gets what a real tap would give.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, grid.getAdapter().getItemId(0));
        coldStart.findViewById(R.id.dialog_fragment_bottom_text1).performClick();
        View close = coldStart.findViewById(R.id.dialog_fragment_close_button);
        assertTrue(close.isEnabled());
        // performClick returns true only if a click listener ran, so this proves the close button
        // handles the click.
        assertTrue(close.performClick());
        AppStart.waitFor("cold start closed", () -> Steps.shownDialog(again, "ColdStartFragment") == null);
    }

    @Test
    public void aCategoryNodeAndItsLeafShowTheirFilmsAgainWhenTheSystemRecreatesTheScreen() throws Exception {
        HomeActivity home = loggedInHome();
        home.findViewById(R.id.header_fragment_menu_button).performClick();
        slide((DrawerLayout) home.findViewById(R.id.drawer_layout), true);
        text(home.findViewById(R.id.menu_fragment_container), "FILM").performClick();
        AppStart.waitFor("node screen", () -> content(home) instanceof CategoryNodeFragment);
        HomeActivity again = recreate(home);
        // the node's rails, scrolled down until its empty leaf (Documentari) has gone
        AppStart.waitFor("the node's rails again", () -> {
            ListView rails = first(frame(again), ListView.class);
            // The list or its adapter may not exist before the restored fragment sets it up.
            // Returning false lets waitFor run the looper and try again.
            if (!(content(again) instanceof CategoryNodeFragment) || rails == null || rails.getAdapter() == null) {
                return false;
            }
            // Selecting the last row on every round makes the remaining rails load, which lets the
            // empty leaf's rail be dropped.
            rails.setSelection(rails.getCount() - 1);
            // The list's adapter is the header wrapper, so the rail titles are read from the
            // adapter it wraps.
            return titles(((HeaderViewListAdapter) rails.getAdapter()).getWrappedAdapter())
                    .equals(Arrays.asList("Film d'azione", "Commedie"));
        });
        openActionFilms(again);
        // A second recreation, this time on the leaf, checks that the leaf restores its count and
        // then both of its pages.
        HomeActivity third = recreate(again);
        AppStart.waitFor("the leaf's films again", () -> content(third) instanceof CategoryLeafFragment
                && texts(frame(third)).contains(" (4)"));
        AdapterView<?> grid = (AdapterView<?>) third.findViewById(R.id.leaf_fragment_grid);
        // After recreation the second page is fetched again: 3 films on the first page and 4 in
        // all.
        AppStart.waitFor("both pages", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        assertEquals(Arrays.asList("Fuoco Incrociato", "Il Faro", "La Rotta del Nord", "Ultima Corsa"),
                titles(grid.getAdapter()));
    }

    // ---- helpers ----

    /**
     * The home screen of a logged-in user, once the login has ended on a new home screen. Logged
     * in, a recreated screen keeps what it showed; logged out, its start goes back to the rails.
     */
    static HomeActivity loggedInHome() throws Exception {
        HomeActivity home = AppStart.toHome();
        // The fragment shown before login is kept so the wait can tell a new HomeFragment from the
        // first one.
        Fragment start = content(home);
        Steps.logIn(home, "mario.rossi@example.com", "Password1");
        AppStart.waitFor("home after the login", () -> content(home) instanceof HomeFragment && content(home) != start);
        return home;
    }

    /**
     * The system recreates the screen, as for a change of settings it does not handle itself: it
     * keeps the screen's state, ends it, and builds a new one from that state.
     */
    static HomeActivity recreate(HomeActivity home) {
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        Bundle state = new Bundle();
        // The calls follow the system's teardown order: pause, save state, stop, destroy.
        system.callActivityOnPause(home);
        system.callActivityOnSaveInstanceState(home, state);
        system.callActivityOnStop(home);
        system.callActivityOnDestroy(home);
        // The old decor view is removed from the window manager so the old screen's views do not
        // stay attached beside the new ones.
        home.getWindowManager().removeViewImmediate(home.getWindow().getDecorView());
        // The new activity gets the old intent, and setup(state) passes the saved bundle through
        // create and restore.
        return Robolectric.buildActivity(HomeActivity.class, home.getIntent()).setup(state).get();
    }

    /** Opens the home rail's action films leaf and waits for its first page (4 films in all). */
    static void openActionFilms(HomeActivity home) throws Exception {
        row(home, "FILM D'AZIONE").performClick();
        // openActionFilms waits until the leaf's count label reads " (4)".
        AppStart.waitFor("leaf with the first page", () -> content(home) instanceof CategoryLeafFragment
                && texts(frame(home)).contains(" (4)"));
    }

    static Fragment content(HomeActivity home) {
        // This is the fragment that currently fills the content frame, or null if none has been
        // added.
        return home.getSupportFragmentManager().findFragmentById(R.id.home_content_frame);
    }

    static View frame(HomeActivity home) {
        return home.findViewById(R.id.home_content_frame);
    }

    /** Robolectric draws no frames, so the drawer's slide is stepped here as each frame would. */
    static void slide(DrawerLayout drawer, boolean open) throws Exception {
        AppStart.waitFor(open ? "drawer open" : "drawer closed", () -> {
            // computeScroll moves the drawer's scroll one step on each looper round. The loop
            // compares the result with the wanted state, so the same code handles both opening and
            // closing.
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.LEFT) == open;
        });
    }

    /** The rail under the row title on the current screen. */
    static HorizontialListView rail(HomeActivity home, String title) throws Exception {
        View row = row(home, title);
        // Climbs up from the title through its parents until one of them contains the rail.
        while (row.findViewById(R.id.static_array_hlistview) == null) {
            row = (View) row.getParent();
        }
        return (HorizontialListView) row.findViewById(R.id.static_array_hlistview);
    }

    /** The title of a row of rails, scrolling the list of rails to it. */
    static TextView row(HomeActivity home, String title) throws Exception {
        // position is an array so the lambda can change it between rounds.
        int[] position = {0};
        try {
            AppStart.waitFor("row " + title, () -> {
                if (findText(frame(home), title) != null) {
                    return true;
                }
                ListView list = first(frame(home), ListView.class);
                if (list != null && list.getCount() > 0) {
                    // Each round moves the selection down one row and wraps back to 0 at the end.
                    // With 5 rows it goes 1, 2, 3, 4, 0, 1 and so on, bringing rows not yet laid
                    // out into view.
                    position[0] = (position[0] + 1) % list.getCount();
                    list.setSelection(position[0]);
                }
                return false;
            });
        } catch (AssertionError e) {
            // On timeout, the message adds the texts shown at that moment.
            throw new AssertionError(e.getMessage() + " in " + texts(frame(home)));
        }
        return findText(frame(home), title);
    }

    static <T extends View> T first(View root, Class<T> type) {
        // Searches depth first, parent before children, and returns the root itself if it matches,
        // the first match in layout order, or null.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static List<String> titles(Adapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every item has to be a GenericData, or the cast throws. Titles come back in adapter
            // order.
            titles.add(((GenericData) adapter.getItem(i)).getContentTitle());
        }
        return titles;
    }

    static TextView text(View root, String text) {
        TextView view = findText(root, text);
        // If no view holds the text, the test fails and the message lists the texts that were
        // shown.
        assertTrue("no view shows " + text + " in " + texts(root), view != null);
        return view;
    }

    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Unlike AppStart.texts, this keeps texts untrimmed and empty, so a count label reads
        // exactly " (4)" with its leading space. Views that are not shown are skipped along with
        // their children.
        if (view == null || !view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
