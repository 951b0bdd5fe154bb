package it.mediaset.premiumplay;

import android.app.Activity;
import android.view.View;

/** Users and views shared by UserTest and SearchTest; the steps themselves are in Steps and AppStart. */
final class UserSteps {

    static final String MARIO = "mario.rossi@example.com";
    static final String ANNA = "anna.bianchi@example.com";

    private UserSteps() {
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T view(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }
}
