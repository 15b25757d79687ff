/*
 * Shows a settings screen with two on/off toggles (anonymous and sounds), a Celsius/Fahrenheit
 * switch, and links to the rules screen and to email feedback, all backed by default shared
 * preferences. onCreate binds the views and applies one asset font. It then wires the listeners
 * and reads the stored values to set each button's starting look and the isAnonymous/isSounds
 * mirrors. Each tap writes its preference at once through the single shared editor with commit.
 * The close button sets RESULT_OK and then goes through onBackPressed, which fades in the shade
 * before returning.
 */
package co.evrirex.android.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.evrirex.android.R;

public class NewSettingsActivity extends ActionBarActivity {

    TextView textSettingsTitle, textPreferencesLabel, textAnonymous, textSounds, textTemperatureUnits, textPreferencesImportantStuffLabel, textRulesAndInfo, textHowItWorks;
    Button close, buttonTempC, buttonTempF;
    ImageButton imageButtonEnableSounds, imageButtonGoAnonymous;
    TextView buttonGiveFeedback;
    /**
     * Overlay layout that onBackPressed fades in when leaving.
     */
    RelativeLayout shade;

    //Preferences
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    //Booleans to simulate toggle
    private boolean isAnonymous;
    /**
     * isAnonymous and isSounds mirror the stored values so each tap knows which state to flip to.
     * They start false and become true in onCreate only when the stored value is on.
     */
    private boolean isSounds;




    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_settings);
        // Defaults applied before preferences are read; they stay false unless the stored settings
        // say otherwise.
        isAnonymous = false;
        isSounds = false;

        getSupportActionBar().hide();

        // One font loaded from assets and shared by the labels and both unit buttons. The feedback
        // and close views keep their default font.
        Typeface proximaNovaSoftRegular = Typeface.createFromAsset(getAssets(), "fonts/Proxima-Nova-Soft-Regular.otf");

        //Initialise UI stuff
        textSettingsTitle = (TextView) findViewById(R.id.textSettingsTitle);
        textPreferencesLabel = (TextView) findViewById(R.id.textPreferencesLabel);
        textAnonymous = (TextView) findViewById(R.id.textAnonymous);
        textSounds = (TextView) findViewById(R.id.textSounds);
        textTemperatureUnits = (TextView) findViewById(R.id.textTemperatureUnits);
        textPreferencesImportantStuffLabel = (TextView) findViewById(R.id.textPreferencesImportantStuffLabel);
        textRulesAndInfo = (TextView) findViewById(R.id.textRulesAndInfo);
        textHowItWorks = (TextView) findViewById(R.id.textHowItWorks);
        imageButtonEnableSounds = (ImageButton) findViewById(R.id.imageButtonEnableSounds);
        imageButtonGoAnonymous = (ImageButton) findViewById(R.id.imageButtonGoAnonymous);

        textSettingsTitle.setTypeface(proximaNovaSoftRegular);
        textPreferencesLabel.setTypeface(proximaNovaSoftRegular);
        textAnonymous.setTypeface(proximaNovaSoftRegular);
        textSounds.setTypeface(proximaNovaSoftRegular);
        textTemperatureUnits.setTypeface(proximaNovaSoftRegular);
        textRulesAndInfo.setTypeface(proximaNovaSoftRegular);
        textHowItWorks.setTypeface(proximaNovaSoftRegular);

        shade = (RelativeLayout) findViewById(R.id.layoutPreferencesShade);

        textPreferencesImportantStuffLabel.setTypeface(proximaNovaSoftRegular);
        buttonTempC = (Button) findViewById(R.id.buttonTempC);
        buttonTempF = (Button) findViewById(R.id.buttonTempF);
        buttonTempC.setTypeface(proximaNovaSoftRegular);
        buttonTempF.setTypeface(proximaNovaSoftRegular);
        buttonGiveFeedback =  (TextView) findViewById(R.id.buttonGiveFeedback);
        close = (Button) findViewById(R.id.buttonCloseSettings);

        //Get preferences object
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A single editor is kept for the activity's lifetime and reused by every listener, and
        // each listener commits right after writing.
        editor = prefs.edit();

        //Create onclick listener for toggles
        imageButtonGoAnonymous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleGoAnonymous();
            }
        });

        imageButtonEnableSounds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEnableSounds();
            }
        });

        //get values from preferences and set it up

        if (prefs.getInt("anonymous", 0) == 1)
        {
            // Anonymous is stored as an int where only 1 means on. A missing key defaults to 0 and
            // shows the off drawable.
            imageButtonGoAnonymous.setBackgroundResource(R.drawable.circle_button_on);
            isAnonymous = true;
        }
        else
        {
            imageButtonGoAnonymous.setBackgroundResource(R.drawable.circle_button_off);
        }

        // Sounds is a boolean key that defaults to false when missing, unlike the int used for
        // anonymous.
        if (prefs.getBoolean("sounds", false) == true)
        {
            imageButtonEnableSounds.setBackgroundResource(R.drawable.circle_button_on);
            isSounds = true;
        }
        else
        {
            imageButtonEnableSounds.setBackgroundResource(R.drawable.circle_button_off);
        }



        textRulesAndInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), RulesActivity.class);
                startActivity(i);
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_OK is set before going back so the result is in place when the screen
                // finishes. MainSunshineActivity's onActivityResult reacts to any result, whatever
                // the code.
                setResult(RESULT_OK);
                onBackPressed();
            }
        });

        buttonGiveFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a mailto SENDTO intent with a fixed subject and body, and lets the user
                // pick the mail app through a chooser.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto","feedback@app.example", null));

                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback - Sunshine Android Alpha 0.1");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "Please enter your comments here.");
                startActivity(Intent.createChooser(emailIntent, "Send email..."));
            }
        });

        //Set up temperature switch

        String tempPreference = prefs.getString("temperatureUnit", "");

        // Only "f" or "c" highlights a button. A missing value defaults to "" and leaves both
        // buttons in their layout colours until the user picks one.
        if (tempPreference.equals("f"))
        {
            buttonTempF.setBackgroundColor(getResources().getColor(R.color.skyblue));
            buttonTempF.setTextColor(Color.WHITE);
        }
        else if (tempPreference.equals("c"))
        {
            buttonTempC.setBackgroundColor(getResources().getColor(R.color.skyblue));
            buttonTempC.setTextColor(Color.WHITE);
        }

        buttonTempF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping F resets C to white background with black text, highlights F in skyblue,
                // then stores "f". The C listener below does the mirror image.
                buttonTempC.setBackgroundColor(Color.WHITE);
                buttonTempC.setTextColor(Color.BLACK);
                buttonTempF.setBackgroundColor(getResources().getColor(R.color.skyblue));
                buttonTempF.setTextColor(Color.WHITE);

                editor.putString("temperatureUnit", "f");
                editor.commit();
            }
        });

        buttonTempC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                buttonTempF.setBackgroundColor(Color.WHITE);
                buttonTempF.setTextColor(Color.BLACK);
                buttonTempC.setBackgroundColor(getResources().getColor(R.color.skyblue));
                buttonTempC.setTextColor(Color.WHITE);

                editor.putString("temperatureUnit", "c");
                editor.commit();
            }
        });


    }



    public void onBackPressed() {
        // A 50 ms fade of the shade from transparent to opaque starts, and super.onBackPressed is
        // called immediately afterwards. The listener attached after start has only empty
        // callbacks.
        ObjectAnimator shadeAnimator = ObjectAnimator.ofFloat(shade, "alpha", 0f, 1f);
        shadeAnimator.setDuration(50);
        shadeAnimator.start();

        shadeAnimator.addListener(new ObjectAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        super.onBackPressed();
    }

    /**
     * Flips the anonymous setting: from on it shows the off drawable and stores 0, from off it
     * shows the on drawable and stores 1. The field flips after the commit so it matches the value
     * just written.
     */
    private void toggleGoAnonymous()
    {
        if (isAnonymous == true)
        {
            imageButtonGoAnonymous.setBackgroundResource(R.drawable.circle_button_off);
            editor.putInt("anonymous", 0);
        }
        else if (isAnonymous == false)
        {
            imageButtonGoAnonymous.setBackgroundResource(R.drawable.circle_button_on);
            editor.putInt("anonymous", 1);
        }

        editor.commit();

        isAnonymous = !isAnonymous;
    }

    /**
     * Same flip for sounds, stored as a boolean: true becomes false with the off drawable, false
     * becomes true with the on drawable, then the mirror field is inverted.
     */
    private void toggleEnableSounds()
    {
        if (isSounds == true)
        {
            imageButtonEnableSounds.setBackgroundResource(R.drawable.circle_button_off);
            editor.putBoolean("sounds", false);
        }
        else if (isSounds == false)
        {
            imageButtonEnableSounds.setBackgroundResource(R.drawable.circle_button_on);
            editor.putBoolean("sounds", true);
        }

        editor.commit();

        isSounds = !isSounds;
    }

}
