/*
 * Declares access to an action item by id, a home button View and an action bar ViewParent, plus
 * three ActionBarType kinds.
 */
package it.mediaset.premiumplay.discretix.secureplayer.player.views.custom.showcaseview.targets;

import android.view.View;
import android.view.ViewParent;

interface Reflector {

    void showcaseActionItem(int itemId);

    View getHomeButton();

    ViewParent getActionBarView();

    public static enum ActionBarType {
        STANDARD, APP_COMPAT, ACTIONBAR_SHERLOCK
    }
}
