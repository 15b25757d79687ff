/*
 * Hosts a screen whose only behaviour is to inflate the fragment_extended_forecasts layout when it
 * is created, with no state or listeners.
 */
package co.evrirex.android.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import co.evrirex.android.R;

public class ExtendedForecasts extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_extended_forecasts);
    }
}
