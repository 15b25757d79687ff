/*
 * Shows a fixed rules screen in the app's own font and closes itself when its close button is
 * tapped; it keeps no state and hands back no result.
 */
package co.evrirex.android.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import co.evrirex.android.R;

/**
 * "Rules and info", opened from the settings screen: the app's rules and a close button.
 */
public class RulesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rules);

        // The layout carries its own title text, so the action bar is hidden to avoid showing a
        // second title.
        getSupportActionBar().hide();

        Typeface proximaNovaSoftRegular = Typeface.createFromAsset(getAssets(), "fonts/Proxima-Nova-Soft-Regular.otf");
        ((TextView) findViewById(R.id.textRulesTitle)).setTypeface(proximaNovaSoftRegular);
        ((TextView) findViewById(R.id.textRules)).setTypeface(proximaNovaSoftRegular);

        findViewById(R.id.buttonCloseRules).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish ends the screen without calling setResult, so a caller that started it
                // for a result receives RESULT_CANCELED.
                finish();
            }
        });
    }
}
