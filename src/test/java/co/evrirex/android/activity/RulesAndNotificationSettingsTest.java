/*
 * Robolectric tests for the rules screen and the notification settings screen. The rules test
 * checks the shown text and that the close button finishes the activity. The alert test clicks
 * each toggle and checks the stored booleans, using the keys defined as constants on
 * MainSunshineActivity. It then checks a freshly built activity shows the same on/off art, and
 * that its close button finishes it.
 */
package co.evrirex.android.activity;

import static co.evrirex.android.activity.NewSettingsActivityTest.shownArt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import co.evrirex.android.R;

@RunWith(RobolectricTestRunner.class)
public class RulesAndNotificationSettingsTest {

    @Test
    public void rulesShowTheRulesAndCloseGoesBack() {
        RulesActivity activity = Robolectric.setupActivity(RulesActivity.class);
        // Only checks that the rules text contains the word "kind", so it holds however the rest
        // of the text is worded.
        assertTrue(((TextView) activity.findViewById(R.id.textRules)).getText().toString().contains("kind"));

        activity.findViewById(R.id.buttonCloseRules).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachAlertToggleStoresAndShowsItsStateAndShowsItAgainOnReopen() {
        NotificationSettingsActivity activity = Robolectric.setupActivity(NotificationSettingsActivity.class);
        // The activity context reaches the same default preference store as the application
        // context.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        activity.findViewById(R.id.imageButtonRainSnowAlert).performClick();
        activity.findViewById(R.id.imageButtonDailySummaryAlert).performClick();
        // Likes is clicked twice, so it should end up off while the other two alerts are on.
        activity.findViewById(R.id.imageButtonLikesAlert).performClick();
        activity.findViewById(R.id.imageButtonLikesAlert).performClick();
        // The default of false means true can only come from a stored value.
        assertTrue(prefs.getBoolean(MainSunshineActivity.RAINSNOW_ALERT, false));
        assertTrue(prefs.getBoolean(MainSunshineActivity.DAILY_SUMMARY_ALERT, false));
        // The default here is true, so reading false proves a false value was written rather than
        // the key being absent.
        assertEquals(false, prefs.getBoolean(MainSunshineActivity.LIKES_ALERT, true));
        assertEquals(R.drawable.circle_button_off, shownArt(activity, R.id.imageButtonLikesAlert));

        // Built after the clicks, this instance must take all three states from preferences.
        NotificationSettingsActivity reopened = Robolectric.setupActivity(NotificationSettingsActivity.class);
        assertEquals(R.drawable.circle_button_on, shownArt(reopened, R.id.imageButtonRainSnowAlert));
        assertEquals(R.drawable.circle_button_on, shownArt(reopened, R.id.imageButtonDailySummaryAlert));
        assertEquals(R.drawable.circle_button_off, shownArt(reopened, R.id.imageButtonLikesAlert));

        reopened.findViewById(R.id.buttonCloseNotificationSettings).performClick();
        assertTrue(reopened.isFinishing());
    }
}
