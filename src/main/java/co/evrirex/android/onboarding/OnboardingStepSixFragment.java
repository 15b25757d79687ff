/*
 * Shows the last onboarding screen and, when its button is tapped, calls onOnboardingDone with a
 * null Uri. The listener is the Context the fragment attaches to, and attaching to one that does
 * not implement OnOnboardingDoneListener throws at once. The listener is held only between
 * onAttach and onDetach.
 */
package co.evrirex.android.onboarding;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import co.evrirex.android.R;

/**
 * Onboarding step six, the last one. Its button tells the host that onboarding is done.
 */
public class OnboardingStepSixFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private OnOnboardingDoneListener mListener;

    public OnboardingStepSixFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments go in a Bundle so they survive when the system re-creates the fragment through
     * the empty constructor.
     */
    public static OnboardingStepSixFragment newInstance(String param1, String param2) {
        OnboardingStepSixFragment fragment = new OnboardingStepSixFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_onboarding_step_six, container, false);

        // The font is loaded from the assets each time the view is created, and is applied to both
        // the text and the button.
        Typeface mediumFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/Proxima-Nova-Soft-Medium.otf");
        TextView textSweet = (TextView) v.findViewById(R.id.textOnboardingSweet);
        Button goodToGo = (Button) v.findViewById(R.id.buttonOnboardingGoodToGo);
        textSweet.setTypeface(mediumFace);
        goodToGo.setTypeface(mediumFace);

        goodToGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button has no data to pass, so the listener always receives null.
                onButtonPressed(null);
            }
        });
        return v;
    }

    /**
     * Does nothing while mListener is null. onDetach resets it to null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onOnboardingDone(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The check is made on the Context, not on a parent fragment, so the hosting activity
        // itself must implement the interface.
        if (context instanceof OnOnboardingDoneListener) {
            mListener = (OnOnboardingDoneListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnOnboardingDoneListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops a later press from reaching an activity the fragment has
        // left.
        mListener = null;
    }

    /**
     * The host hides the onboarding when this is called.
     */
    public interface OnOnboardingDoneListener {
        void onOnboardingDone(Uri uri);
    }
}
