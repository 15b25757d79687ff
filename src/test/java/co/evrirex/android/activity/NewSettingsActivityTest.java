/*
 * Robolectric tests that drive the settings screen by clicking its views, then check two things:
 * what the default shared preferences hold and what the buttons display. Each test ends by
 * building a second activity to check that the stored state is shown again. The two static helpers
 * read a view's background, either as the resource id a drawable was created from or as the colour
 * of a plain colour drawable. The notification test file reuses the first helper.
 */
package co.evrirex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.evrirex.android.R;

@RunWith(RobolectricTestRunner.class)
public class NewSettingsActivityTest {

    /**
     * Robolectric's drawable shadow records the resource id the drawable was inflated from, which
     * gives an int to compare instead of comparing drawable objects.
     */
    static int shownArt(Activity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /**
     * The cast fails with a ClassCastException, and so fails the test, if the background is
     * anything other than a plain ColorDrawable.
     */
    static int shownColour(Activity activity, int id) {
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    /**
     * Reads the application's default preference store, the same store the assertions expect the
     * activity to write.
     */
    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void togglesStoreAndShowTheirStateAndShowItAgainOnReopen() {
        NewSettingsActivity activity = Robolectric.setupActivity(NewSettingsActivity.class);
        assertEquals(R.drawable.circle_button_off, shownArt(activity, R.id.imageButtonGoAnonymous));

        // Anonymous mode is stored as an int (1 or 0) and sounds as a boolean; the default of -1
        // tells a missing key apart from a stored 0.
        activity.findViewById(R.id.imageButtonGoAnonymous).performClick();
        activity.findViewById(R.id.imageButtonEnableSounds).performClick();
        assertEquals(1, prefs().getInt("anonymous", -1));
        assertTrue(prefs().getBoolean("sounds", false));
        assertEquals(R.drawable.circle_button_on, shownArt(activity, R.id.imageButtonGoAnonymous));

        // A second click must flip the value back to 0, which shows the button toggles rather than
        // only setting.
        activity.findViewById(R.id.imageButtonGoAnonymous).performClick();
        assertEquals(0, prefs().getInt("anonymous", -1));
        assertEquals(R.drawable.circle_button_off, shownArt(activity, R.id.imageButtonGoAnonymous));

        // A fresh instance can only show this state by reading it back from preferences: anonymous
        // was clicked twice and should be off, sounds was clicked once and should be on.
        NewSettingsActivity reopened = Robolectric.setupActivity(NewSettingsActivity.class);
        assertEquals(R.drawable.circle_button_off, shownArt(reopened, R.id.imageButtonGoAnonymous));
        assertEquals(R.drawable.circle_button_on, shownArt(reopened, R.id.imageButtonEnableSounds));
    }

    @Test
    public void unitTapStoresTheUnitAndHighlightsOnlyItsButton() {
        NewSettingsActivity activity = Robolectric.setupActivity(NewSettingsActivity.class);
        // The expected highlight colour is taken from resources, so the assertion follows any
        // change to the colour resource.
        int skyblue = activity.getResources().getColor(R.color.skyblue);

        // F is clicked before C so the test checks that the highlight moves: C turns skyblue and F
        // goes back to opaque white.
        activity.findViewById(R.id.buttonTempF).performClick();
        activity.findViewById(R.id.buttonTempC).performClick();
        assertEquals("c", prefs().getString("temperatureUnit", ""));
        assertEquals(skyblue, shownColour(activity, R.id.buttonTempC));
        assertEquals(0xFFFFFFFF, shownColour(activity, R.id.buttonTempF));

        NewSettingsActivity reopened = Robolectric.setupActivity(NewSettingsActivity.class);
        assertEquals(skyblue, shownColour(reopened, R.id.buttonTempC));
        assertEquals(0xFFFFFFFF, shownColour(reopened, R.id.buttonTempF));
    }

    @Test
    public void buttonsOpenRulesAndFeedbackMailAndCloseWithResultOk() {
        NewSettingsActivity activity = Robolectric.setupActivity(NewSettingsActivity.class);

        // getNextStartedActivity removes the intent it returns, so the later call after the
        // feedback click sees only the chooser.
        activity.findViewById(R.id.textRulesAndInfo).performClick();
        assertEquals(RulesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.buttonGiveFeedback).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real mail intent as its EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertEquals("feedback@app.example", email.getData().getSchemeSpecificPart());

        // Checking that it is not finishing first shows that the close click is what finishes the
        // activity.
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.buttonCloseSettings).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
