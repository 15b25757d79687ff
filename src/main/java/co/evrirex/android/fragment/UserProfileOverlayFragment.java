/*
 * Draws a user's face image at a given point over the activity's map and, when tapped, opens a
 * ProfilePopupFragment for that user. The coordinates travel in the arguments bundle, while
 * newInstance sets the bitmap and UserReport directly on the instance. onActivityCreated places
 * the image and wires the click, which builds the popup with fresh arguments and adds it to the
 * activity's popup container on the back stack; onPause removes the popup again. The host activity
 * must implement OnProfileLoadedListener, or attaching fails.
 */
package co.evrirex.android.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.evrirex.android.R;
import co.evrirex.android.models.UserReport;

public class UserProfileOverlayFragment extends Fragment {
    private static final String ARG_IMAGE_X = "x";
    private static final String ARG_IMAGE_Y = "y";
    private static final String ARG_IMAGE_NAME = "name";

    private int imageX;
    private int imageY;
    /**
     * Each face's own photo and report, not restored from arguments.
     */
    private Bitmap imageBitmap;
    /**
     * Supplies name, status, coordinates and user id to the popup; the click handler reads it, so
     * newInstance needs a non-null report.
     */
    private UserReport report;

    private OnProfileLoadedListener mListener;

    ImageView profileImage;
    ViewGroup viewContainer;
    /**
     * Starts as an unattached instance so onPause always has a fragment to pass to remove; each
     * click replaces it with the popup that is actually added.
     */
    ProfilePopupFragment profilePopupFragment = new ProfilePopupFragment();

    /**
     * image must not be null, since its width and height are logged.
     */
    public static UserProfileOverlayFragment newInstance(int x, int y, Bitmap image, UserReport userReport) {
        log("userprofileoverlayfragment newinstance " + image.getWidth() + ", " + image.getHeight());
        UserProfileOverlayFragment fragment = new UserProfileOverlayFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_IMAGE_X, x);
        args.putInt(ARG_IMAGE_Y, y);
        fragment.imageBitmap = image;
        fragment.report = userReport;
        fragment.setArguments(args);
        return fragment;
    }

    public UserProfileOverlayFragment() {
        // Required empty public constructor
    }

    /**
     * Removes the latest popup when this overlay pauses; any exception from building or committing
     * the transaction is printed and otherwise ignored.
     */
    @Override
    public void onPause() {

        super.onPause();
        try {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.remove(profilePopupFragment);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments imageX and imageY stay 0, placing the image at -90, -90.
        if (getArguments() != null) {
            imageX = getArguments().getInt(ARG_IMAGE_X);
            imageY = getArguments().getInt(ARG_IMAGE_Y);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Kept so onActivityCreated can find the overlay image in the parent container.
        viewContainer = container;

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_user_profile_overlay, container, false);

        return v;


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        profileImage = (ImageView) viewContainer.findViewById(R.id.imageProfileFaceOverlay);
        profileImage.setImageBitmap(imageBitmap);
        // Shifts the view 90 pixels left and up from the given point, e.g. x = 300, y = 200 puts
        // its top-left corner at 210, 110.
        profileImage.setX(imageX - 90);
        profileImage.setY(imageY - 90);

        log("image x y " + imageX + "," + imageY);

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ViewCompat.setTransitionName(getActivity().findViewById(R.id.mapview), "imageProfileOverlayTransition");


                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

                // The placeholder strings are replaced at once by setArguments below. newInstance
                // is still needed to hand over the bitmap.
                profilePopupFragment = ProfilePopupFragment.newInstance("name", "location", "status", imageBitmap, report.getLatitude(), report.getLongitude(), report.getUserId());

                // The keys must equal ProfilePopupFragment's ARG_ values; userLocation becomes
                // text such as "51.5, -0.12", though the popup shows the geocoded place name
                // instead.
                Bundle args = new Bundle();
                args.putString("userName", report.getDisplayName());
                args.putString("userLocation", report.getLatitude() + ", " + report.getLongitude());
                args.putString("userStatus", report.getStatus());
                args.putDouble("userLatitude", report.getLatitude());
                args.putDouble("userLongitude", report.getLongitude());
                args.putString("targetId", report.getUserId());
                profilePopupFragment.setArguments(args);

                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                // Adds the popup to the container that ProfilePopupFragment shows and hides;
                // addToBackStack lets Back, or a tap on the card, remove it.
                transaction.add(R.id.layoutPopoutProfileContainer, profilePopupFragment, "MyStringIdentifierTag");
                transaction.addToBackStack(null);
                transaction.commit();

            }
        });

        super.onActivityCreated(savedInstanceState);
    }

    private static void log(String logLine) {
        System.out.println(logLine);
    }

    /**
     * Forwards the uri only while attached; after onDetach mListener is null and the call does
     * nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onProfileLoaded(uri);
        }
    }

    /**
     * Attaching to a context that does not implement OnProfileLoadedListener throws a
     * RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnProfileLoadedListener) {
            mListener = (OnProfileLoadedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * The host activity implements this to receive the uri passed to onButtonPressed.
     */
    public interface OnProfileLoadedListener {
        void onProfileLoaded(Uri uri);
    }
}
