package co.evrirex.android.activity;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import co.evrirex.android.R;

/**
 * Notification settings, opened from onboarding: one on/off toggle for each alert that
 * MainSunshineActivity names (RAINSNOW_ALERT, DAILY_SUMMARY_ALERT, LIKES_ALERT), stored as a
 * boolean under that name in the default shared preferences. A missing key reads as off.
 */
public class NotificationSettingsActivity extends AppCompatActivity {

    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings);

        getSupportActionBar().hide();

        Typeface proximaNovaSoftRegular = Typeface.createFromAsset(getAssets(), "fonts/Proxima-Nova-Soft-Regular.otf");
        int[] texts = {R.id.textNotificationSettingsTitle, R.id.textRainSnowAlert, R.id.textDailySummaryAlert, R.id.textLikesAlert};
        for (int id : texts) {
            ((TextView) findViewById(id)).setTypeface(proximaNovaSoftRegular);
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        setUpToggle(R.id.imageButtonRainSnowAlert, MainSunshineActivity.RAINSNOW_ALERT);
        setUpToggle(R.id.imageButtonDailySummaryAlert, MainSunshineActivity.DAILY_SUMMARY_ALERT);
        setUpToggle(R.id.imageButtonLikesAlert, MainSunshineActivity.LIKES_ALERT);

        findViewById(R.id.buttonCloseNotificationSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** Shows the stored state of the alert on its button; each tap stores and shows the opposite. */
    private void setUpToggle(int buttonId, final String key)
    {
        final ImageButton button = (ImageButton) findViewById(buttonId);
        showToggle(button, prefs.getBoolean(key, false));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean on = !prefs.getBoolean(key, false);
                prefs.edit().putBoolean(key, on).commit();
                showToggle(button, on);
            }
        });
    }

    private static void showToggle(ImageButton button, boolean on)
    {
        button.setBackgroundResource(on ? R.drawable.circle_button_on : R.drawable.circle_button_off);
    }
}
