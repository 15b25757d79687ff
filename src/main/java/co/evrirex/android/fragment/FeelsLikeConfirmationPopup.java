/*
 * Shows a popup with an image for a comfort level from 0 to 5. newInstance stores the level in the
 * arguments bundle, onCreate reads it into level, and onCreateView inflates the layout, applies a
 * font and picks the drawable from that level. Any value outside 0 to 5 gets the pleasant image.
 * onButtonPressed forwards a Uri to mListener when it is set, and onDetach clears mListener.
 */
package co.evrirex.android.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.evrirex.android.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FeelsLikeConfirmationPopup#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FeelsLikeConfirmationPopup extends Fragment {

    private TextView textContent;
    private TextView textTitle;
    /**
     * -1 stands for no level given; it falls through to the default pleasant image.
     */
    private int level = -1;

    private ImageView imageFeelsLike;

    /**
     * Bundle key that newInstance and onCreate must share.
     */
    private static final String ARG_COMFORT_LEVEL = "comfortLevel";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public FeelsLikeConfirmationPopup() {
        // Required empty public constructor
    }

    /**
     * Passing the level through arguments keeps it when the framework recreates the fragment. For
     * example, newInstance(4) shows the warm image.
     */
    public static FeelsLikeConfirmationPopup newInstance(int comfortLevel) {
        FeelsLikeConfirmationPopup fragment = new FeelsLikeConfirmationPopup();
        Bundle args = new Bundle();
        args.putInt(ARG_COMFORT_LEVEL, comfortLevel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built directly with the constructor; level
        // then stays -1.
        if (getArguments() != null) {
            // getInt returns 0 if the key is missing, so a bundle without it gives the freezing
            // image.
            level = getArguments().getInt(ARG_COMFORT_LEVEL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_feels_like_confirmation_popup,
                container, false);
        // The typeface is loaded from assets every time the view is created.
        Typeface tfMedium = Typeface.createFromAsset(getContext().
                getAssets(), "fonts/Proxima-Nova-Soft-Medium.otf");

        textContent = (TextView) v.findViewById(R.id.textFeelsLikePopupContent);
        textTitle = (TextView) v.findViewById(R.id.textFeelsLikePopupTitle);
        imageFeelsLike = (ImageView) v.findViewById(R.id.imagePopupFeelsLikeCondition);

        textTitle.setTypeface(tfMedium);
        textContent.setTypeface(tfMedium);

        log("image type " + mParam1 + ", " + mParam2);
        // Levels 0 to 5 map to freezing, cold, chilly, pleasant, warm and hot; for example, level
        // 2 shows chilly.
        if (level == 0) {
            imageFeelsLike.setImageResource(R.drawable.how_does_it_feel_freezing);
        } else if (level == 1) {
            imageFeelsLike.setImageResource(R.drawable.how_does_it_feel_cold);
        } else if (level == 2) {
            imageFeelsLike.setImageResource(R.drawable.how_does_it_feel_chilly);
        } else if (level == 3) {
            imageFeelsLike.setImageResource(R.drawable.how_does_it_feel_pleasant);
        } else if (level == 4) {
            imageFeelsLike.setImageResource(R.drawable.how_does_it_feel_warm);
        } else if (level == 5) {
            imageFeelsLike.setImageResource(R.drawable.how_does_it_feel_hot);
        } else {
            // Any other value, including -1, shows the same image as level 3.
            imageFeelsLike.setImageResource(R.drawable.how_does_it_feel_pleasant);

        }
        return v;
    }

    private void log(String text) {
        System.out.println(text);
    }

    /**
     * Does nothing when no listener is set.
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
        // Clearing the reference means the popup holds no listener after it leaves its host.
        mListener = null;
    }

    /**
     * Allows an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the Uri passed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}
