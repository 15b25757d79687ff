package co.evrirex.android.activity;

import static org.junit.Assert.assertTrue;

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
        assertTrue(((TextView) activity.findViewById(R.id.textRules)).getText().toString().contains("kind"));

        activity.findViewById(R.id.buttonCloseRules).performClick();
        assertTrue(activity.isFinishing());
    }
}
