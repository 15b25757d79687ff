/*
 * Shows the fifth onboarding screen. It inflates a layout, applies a font to the text, bounces a
 * finger image with a repeating animation, and moves on to step six when the user taps either the
 * frame or the inner layout. Moving on clears the activity's onboarding container and replaces the
 * fragment there with a new step-six fragment, using fade animations. The animator started in
 * onCreateView is kept in a field so that onDestroyView can cancel it.
 */
package co.evrirex.android.onboarding;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.evrirex.android.R;

public class OnboardingStepFiveFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    private String mParam1;
    private String mParam2;

    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    FrameLayout frameOnboardingLayoutStepFive;
    RelativeLayout layoutOnboardingStepFive;
    TextView onboardingTextSendReport;
    ImageView imageFingerSendReport;
    ObjectAnimator fingerAnimator;

    private OnFragmentInteractionListener mListener;

    public OnboardingStepFiveFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment OnboardingStepFiveFragment.
     */
    public static OnboardingStepFiveFragment newInstance(String param1, String param2) {
        // Arguments go into a Bundle rather than fields so the framework can restore them when it
        // recreates the fragment through the empty constructor.
        OnboardingStepFiveFragment fragment = new OnboardingStepFiveFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was not made through newInstance, and both params
        // then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.fragment_onboarding_step_five, container, false);

        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        editor = prefs.edit();

        onboardingTextSendReport = (TextView) v.findViewById(R.id.onboardingTextSendReport);
        imageFingerSendReport = (ImageView) v.findViewById(R.id.imageFingerSendReport);
        layoutOnboardingStepFive = (RelativeLayout) v.findViewById(R.id.layoutOnboardingStepFive);

        // The font is loaded again from the app's assets each time the view is created.
        Typeface mediumFace = Typeface.createFromAsset(getContext().getAssets(),"fonts/Proxima-Nova-Soft-Medium.otf");

        onboardingTextSendReport.setTypeface(mediumFace);

        frameOnboardingLayoutStepFive = (FrameLayout) v.findViewById(R.id.frameOnboardingLayoutStepFive);
        // Both the outer frame and the inner layout get a listener, so a tap on either view
        // advances to step six.
        frameOnboardingLayoutStepFive.setOnClickListener(new View.OnClickListener() {
                                                           @Override
                                                           public void onClick(View v) {
                                                                   showStepSix();

                                                           }
                                                       });
        layoutOnboardingStepFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStepSix();
            }
        });
        // This must run after the finds above, because the animator targets imageFingerSendReport.
        animateFinger();

        return v;
    }

    /**
     * Moves the image between 0 and 30 pixels down. With a 500 ms duration and REVERSE mode, one
     * full down-and-back cycle takes 1000 ms and repeats until the view is destroyed.
     */
    private void animateFinger() {

        // bounce the finger image up and down endlessly
        final ObjectAnimator anim = ObjectAnimator.ofFloat(imageFingerSendReport, "translationY", 0, 30);
        anim.setDuration(500);
        anim.setRepeatCount(ObjectAnimator.INFINITE);
        anim.setRepeatMode(ObjectAnimator.REVERSE);
        anim.start();
        // The animator is stored so onDestroyView can stop its endless repeat when the view goes
        // away.
        fingerAnimator = anim;
    }

    @Override
    public void onDestroyView() {
        // onCreateView starts a new animation for the next view.
        fingerAnimator.cancel();
        super.onDestroyView();
    }

    private void showStepSix()
    {
        showOnboardingStepSix();

    }

    private void showOnboardingStepSix() {
        try {
            // The container's current views are removed directly, ahead of the transaction that
            // replaces the fragment in that same container.
            RelativeLayout fragContainer = (RelativeLayout) getActivity().findViewById(R.id.fragmentOnboardingLayout);
            fragContainer.removeAllViews();

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // This must come before replace so the fades apply to this fragment leaving and to
            // step six entering.
            ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);

            OnboardingStepSixFragment stepSixFragment = OnboardingStepSixFragment.newInstance("Onboarding", "");
            // The tag "Onboarding" is the same string passed as the first argument to newInstance.
            ft.replace(R.id.fragmentOnboardingLayout, stepSixFragment, "Onboarding");
            // commit throws IllegalStateException if it is called after the activity has saved its
            // state. The catch below only logs it, so no replacement happens.
            ft.commit();
        }
        catch(IllegalStateException ise)
        {
            ise.printStackTrace();
        }
    }

    /**
     * Forwards the call only when a listener is set, and does nothing while mListener is null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment keeps no reference to its old host.
        mListener = null;
    }

    /**
     * Callback for passing interactions in this fragment on to its host.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
