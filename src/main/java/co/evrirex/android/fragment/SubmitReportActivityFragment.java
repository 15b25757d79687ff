/*
 * Shows the submit-report layout and nothing more; the fragment manager attaches the inflated
 * view.
 */
package co.evrirex.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.evrirex.android.R;

/**
 * A placeholder fragment containing a simple view.
 */
public class SubmitReportActivityFragment extends Fragment {

    /**
     * The fragment manager recreates fragments through this no-argument constructor.
     */
    public SubmitReportActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_submit_report, container, false);
    }

}
