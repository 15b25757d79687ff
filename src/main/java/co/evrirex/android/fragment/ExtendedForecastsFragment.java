/*
 * Shows the multi-day forecast list as scrollable cards, with a location title, a back button and
 * a loading overlay. onAttach requires the host activity to implement
 * OnExtendedForecastReadyListener and keeps it in mCallback. onCreateView only inflates the
 * layout; onActivityCreated then finds the views through the activity, sets fonts, makes the back
 * button switch the ViewPager to page 1, and installs an empty adapter with a linear layout
 * manager. updateExtendedForecasts later hides the loading overlay and swaps in a new adapter
 * built from the given list. It only has an effect once onActivityCreated has run; before that it
 * just logs.
 */
package co.evrirex.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.evrirex.android.R;
import co.evrirex.android.extended.ExtendedForecastAdapter;
import co.evrirex.android.models.ExtendedForecastItem;

import java.util.ArrayList;

/**
 * Fragment that displays the extended (multi-day) forecasts, in a scrollable view.
 */
public class ExtendedForecastsFragment extends Fragment {

    /**
     * Cached in onActivityCreated; the back button's click listener uses activity to reach the
     * ViewPager.
     */
    private Context context;
    private Activity activity;
    private ImageButton buttonBackFromExtended;
    private TextView textExtendedLocationName;
    private TextView comingNext;
    /**
     * Empty list behind the first adapter; updateExtendedForecasts builds its adapter from its own
     * parameter and does not touch this field.
     */
    ArrayList<ExtendedForecastItem> forecasts;
    RecyclerView rvExtendedForecasts;
    RelativeLayout layoutExtendedLoading;
    /**
     * The host activity, cast in onAttach.
     */
    OnExtendedForecastReadyListener mCallback;

    /**
     * Contract the host activity must implement, or attaching this fragment throws.
     */
    public interface OnExtendedForecastReadyListener {
        void onExtendedForecastReady(final ArrayList<ExtendedForecastItem> forecasts,
                                     final String locationName);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        log("onattach context");
        // check to ensure that the calling activity implements this interface
        try {
            // The cast runs at attach time, so a host without the interface fails at once with a
            // ClassCastException naming that context.
            mCallback = (OnExtendedForecastReadyListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnExtendedForecastReadyListener");
        }
    }

    /**
     * Updates the extended forecasts, using a RecyclerView to create a scrollable card layout.
     * @param forecasts extended forecasts, with an ExtendedForecastItem for each day
     * @param locationName location where the forecasts are for
     */
    public void updateExtendedForecasts(ArrayList<ExtendedForecastItem> forecasts, String locationName) {
        log("updateExtendedForecasts");
        // rvExtendedForecasts and layoutExtendedLoading are both assigned in onActivityCreated, so
        // a call made before then only logs.
        if (rvExtendedForecasts != null) {
            // INVISIBLE hides the overlay but keeps its space in the layout, unlike GONE.
            layoutExtendedLoading.setVisibility(View.INVISIBLE);
            // Each call makes a new adapter that replaces the previous one; the layout manager set
            // in onActivityCreated stays.
            ExtendedForecastAdapter adapter = new ExtendedForecastAdapter(forecasts);
            rvExtendedForecasts.setAdapter(adapter);
            if (textExtendedLocationName != null) {
                textExtendedLocationName.setText(locationName);
            } else {
                log("extended location name is null, error!");
            }
        } else {
            log("recyclerview is null, error!");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getContext();
        activity = getActivity();
        // Both typefaces are loaded from the app's assets each time the activity is created.
        Typeface tfRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Proxima-Nova-Soft-Regular.otf");
        Typeface tfSemibold = Typeface.createFromAsset(context.getAssets(), "fonts/Proxima-Nova-Soft-Semibold.otf");
        // Views are looked up through the whole activity rather than this fragment's own view, so
        // these ids must be unique across the activity's layout.
        buttonBackFromExtended = (ImageButton) activity.findViewById(R.id.extendedButtonBack);
        textExtendedLocationName = (TextView) activity.findViewById(R.id.textExtendedLocation);
        comingNext = (TextView) activity.findViewById(R.id.textExtendedComingUpNext);
        rvExtendedForecasts = (RecyclerView) activity.findViewById(R.id.recyclerForExtendedForecasts);
        layoutExtendedLoading = (RelativeLayout) activity.findViewById(R.id.layoutExtendedLoading);
        textExtendedLocationName.setTypeface(tfRegular);
        comingNext.setTypeface(tfSemibold);
        buttonBackFromExtended.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page index 1 of the activity's ViewPager is where the back button leads.
                ViewPager vp = (ViewPager) activity.findViewById(R.id.viewpager);
                vp.setCurrentItem(1);
            }
        });
        rvExtendedForecasts = (RecyclerView) activity.findViewById(R.id.recyclerForExtendedForecasts);
        // An empty adapter gives the RecyclerView something to show before any forecasts arrive.
        forecasts = new ArrayList<>();
        ExtendedForecastAdapter adapter = new ExtendedForecastAdapter(forecasts);
        rvExtendedForecasts.setAdapter(adapter);
        // LinearLayoutManager defaults to a vertical list.
        rvExtendedForecasts.setLayoutManager(new LinearLayoutManager(context));
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_extended_forecasts, container, false);
    }

    private void log(String text) {
        System.out.println(text);
    }

}
