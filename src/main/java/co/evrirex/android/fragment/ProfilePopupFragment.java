/*
 * Shows a popup card with a user's name, status, photo and place name, filling it first from the
 * fragment arguments and then refreshing it from the backend. onCreate copies the arguments into
 * fields; onActivityCreated finds the views in the parent container, makes the activity's popup
 * container visible, starts the profile download and a reverse-geocoding thread, and shows the
 * argument values. The download is an AsyncTask whose onPostExecute overwrites the name and
 * status, while the geocoding thread posts one Message to GeocoderHandler, which sets the location
 * text. The photo lives in a static field set by newInstance, so every instance shares it and it
 * is not part of the arguments. onPause hides the popup container again.
 */
package co.evrirex.android.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.evrirex.android.R;
import co.evrirex.android.models.UserModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfilePopupFragment extends Fragment {
    /**
     * The overlay fragment writes these same key strings literally when it replaces the arguments,
     * so changing a value here breaks that call.
     */
    private static final String ARG_USERNAME = "userName";
    private static final String ARG_USERLOCATION = "userLocation";
    private static final String ARG_USERSTATUS = "userStatus";
    private static final String ARG_USERLATITUDE = "userLatitude";
    private static final String ARG_USERLONGITUDE = "userLongitude";
    private static final String ARG_USERID = "targetId";

    private String userName;
    private String userLocation;
    private String userStatus;
    /**
     * These coordinates are used only for reverse geocoding and stay 0.0 when no arguments were
     * set.
     */
    private double userLatitude;
    private double userLongitude;
    private String userId;

    private RelativeLayout layoutProfilePopupInternalContainer;
    private TextView textUserName;
    private TextView textUserLocation;
    private TextView textUserStatus;
    private ImageView imageUserPhoto;
    /**
     * This is the parent passed to onCreateView; the view lookups in onActivityCreated search it
     * rather than the inflated view, so they rely on the returned view having been added to it by
     * then.
     */
    ViewGroup viewContainer;

    /**
     * Because it is static, a later newInstance call replaces the photo for any instance that has
     * not yet reached onActivityCreated.
     */
    private static Bitmap userPhoto;

    /**
     * Packs the text and coordinates into the arguments bundle and stores the bitmap in the static
     * field; the log call reads the bitmap's size, so userPhotoBitmap must not be null.
     */
    public static ProfilePopupFragment newInstance(String userName, String userLocation, String userStatus, Bitmap userPhotoBitmap, double userLatitude, double userLongitude, String userId) {
        log("profilepopupfragment newinstance " + userPhotoBitmap.getWidth() + "," + userPhotoBitmap.getHeight()+" "+userId);
        ProfilePopupFragment fragment = new ProfilePopupFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USERNAME, userName);
        args.putString(ARG_USERLOCATION, userLocation);
        args.putString(ARG_USERSTATUS, userStatus);
        args.putDouble(ARG_USERLATITUDE, userLatitude);
        args.putDouble(ARG_USERLONGITUDE, userLongitude);
        args.putString(ARG_USERID, userId);
        userPhoto = userPhotoBitmap;
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Prints to standard output, not the Android log.
     */
    private static void log(String logLine) {
        System.out.println(logLine);
    }

    public ProfilePopupFragment() {
        // Required empty public constructor
    }

    /**
     * Undoes the setVisibility(VISIBLE) from onActivityCreated, so the whole popup area disappears
     * whenever this fragment pauses; it relies on the activity layout having that container.
     */
    @Override
    public void onPause() {
        RelativeLayout thisContainer = (RelativeLayout) getActivity().findViewById(R.id.layoutPopoutProfileContainer);
        thisContainer.setVisibility(View.GONE);
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the strings stay null and the coordinates 0.0, so onActivityCreated
        // skips the name and status and geocodes the point 0.0, 0.0.
        if (getArguments() != null) {
            userName = getArguments().getString(ARG_USERNAME);
            userLocation = getArguments().getString(ARG_USERLOCATION);
            userStatus = getArguments().getString(ARG_USERSTATUS);
            userLatitude = getArguments().getDouble(ARG_USERLATITUDE);
            userLongitude = getArguments().getDouble(ARG_USERLONGITUDE);
            userId = getArguments().getString(ARG_USERID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With attachToRoot false, the fragment manager adds the returned view to the container.
        viewContainer = container;
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile_popup, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both faces are loaded from the app assets each time the view is set up; semibold goes to
        // the name, medium to location and status.
        Typeface tfMedium = Typeface.createFromAsset(getContext().getAssets(), "fonts/Proxima-Nova-Soft-Medium.otf");
        Typeface tfSemibold = Typeface.createFromAsset(getContext().getAssets(), "fonts/Proxima-Nova-Soft-Semibold.otf");

        layoutProfilePopupInternalContainer = (RelativeLayout) viewContainer.findViewById(R.id.layoutProfilePopupInternalContainer);
        imageUserPhoto = (ImageView) viewContainer.findViewById(R.id.imagePopupUserPhoto);
        textUserStatus = (TextView) viewContainer.findViewById(R.id.textPopupUserStatus);
        textUserName = (TextView) viewContainer.findViewById(R.id.textPopupUserName);
        textUserLocation = (TextView) viewContainer.findViewById(R.id.textPopupUserLocation);

        textUserName.setTypeface(tfSemibold);
        textUserLocation.setTypeface(tfMedium);
        textUserStatus.setTypeface(tfMedium);

        // onPause sets this container back to GONE.
        RelativeLayout thisContainerLayout = (RelativeLayout) getActivity().findViewById(R.id.layoutPopoutProfileContainer);
        thisContainerLayout.setVisibility(View.VISIBLE);

        // A tap anywhere on the card acts as Back, which removes the popup when it was added with
        // addToBackStack, as the overlay fragment does.
        layoutProfilePopupInternalContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // The download starts before the argument values are shown, but its onPostExecute runs
        // later on the main thread, so its name and status overwrite the ones set below.
        downloadUserProfile(userId);


        if (userName != null) {
            textUserName.setText(userName);
        }
        if (userStatus != null) {
            // Only the first character is upper-cased and the rest lower-cased, e.g. "aWAY"
            // becomes "Away".
            userStatus = userStatus.substring(0, 1).toUpperCase() + userStatus.substring(1).toLowerCase();
            textUserStatus.setText(userStatus);
        }

        // Shows the photo from the most recent newInstance call; a null bitmap leaves the
        // ImageView empty.
        imageUserPhoto.setImageBitmap(userPhoto);

        // Location needs a provider name, but the geocoding thread reads only its latitude and
        // longitude.
        Location userLocationObj = new Location("network");
        userLocationObj.setLatitude(userLatitude);
        userLocationObj.setLongitude(userLongitude);

        // The handler is created here on the main thread, so it binds to the main looper and its
        // handleMessage may update the views.
        getAddressFromLocation(userLocationObj, getContext(), new GeocoderHandler());

    }

    /**
     * A fresh task is built on each call because an AsyncTask runs only once; prefs and targetId
     * must be set before execute, and the single empty parameter is not read by doInBackground.
     */
    private void downloadUserProfile(String userId) {
        log("popup profile downloading userid"+userId);
        UserProfileDownloader userProfileDownloader = new UserProfileDownloader();
        userProfileDownloader.setContext(getContext());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        userProfileDownloader.setPrefs(prefs);
        userProfileDownloader.setTargetId(userId);
        userProfileDownloader.execute("");

    }

    /**
     * Geocoder.getFromLocation blocks on I/O, so it runs on a plain background thread and reports
     * back through the handler. The finally block sends exactly one message per call: what = 1
     * with the place name under "address", or what = 0 when there was no result or the lookup
     * failed.
     */
    public void getAddressFromLocation(final Location location, final Context context, final Handler handler) {
        Thread thread = new Thread() {

            @Override
            public void run() {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                String result = null;
                try {
                    List<Address> list = geocoder.getFromLocation(
                            location.getLatitude(), location.getLongitude(), 1);
                    // Only one result is requested; an empty or null list leaves result null,
                    // which becomes what = 0.
                    if (list != null && list.size() > 0) {
                        Address address = list.get(0);
                        // use the most specific place name available
                        if (address.getSubLocality() != null) {
                            result = address.getSubLocality();
                        } else if (address.getLocality() != null) {
                            result = address.getLocality();
                        } else if (address.getAdminArea() != null) {
                            result = address.getAdminArea();
                        } else if (address.getCountryName() != null) {
                            result = address.getCountryName();
                        } else {
                            // Fallback when the address has none of the four fields, so the
                            // handler still receives what = 1 and a visible text.
                            result = "No Man's Land";
                        }
                    }
                } catch (IOException e) {
                    // The failure is only logged; result stays null, so the finally block sends
                    // what = 0.
                    Log.e("Sunshine", "Impossible to connect to Geocoder", e);
                } finally {
                    // This runs after an exception too, so the location text is always updated,
                    // possibly to empty.
                    Message msg = Message.obtain();
                    msg.setTarget(handler);
                    if (result != null) {
                        msg.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("address", result);
                        msg.setData(bundle);
                    } else
                        msg.what = 0;
                    msg.sendToTarget();
                }
            }
        };
        thread.start();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Runs on the main thread here; any what other than 1 passes null to setText, which shows an
     * empty location.
     */
    private class GeocoderHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            String locationAddress;
            switch (message.what) {
                case 1:
                    Bundle bundle = message.getData();
                    locationAddress = bundle.getString("address");
                    break;
                default:
                    locationAddress = null;
            }
            textUserLocation.setText(locationAddress);
        }
    }

    /**
     * Fetches the target user's profile JSON on a worker thread and, back on the main thread,
     * writes the display name and status into the enclosing fragment's fields and views. As a
     * non-static inner class it updates the views of the fragment that started it. doInBackground
     * reads prefs and targetId, so both setters must be called before execute.
     */
    public class UserProfileDownloader extends AsyncTask<String, String, String> {
        private SharedPreferences prefs;
        Context context;
        private String targetId;

        public SharedPreferences getPrefs() {
            return prefs;
        }

        public void setPrefs(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public Context getContext() {
            return context;
        }

        public void setContext(Context context) {
            this.context = context;
        }

        public String getTargetId() {
            return targetId;
        }

        public void setTargetId(String targetId) {
            this.targetId = targetId;
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays empty on any failure; new JSONObject then throws in parseProfileJSON, so no
            // view changes.
            String text = "";
            BufferedReader reader;
            DefaultHttpClient httpClient = new DefaultHttpClient();
            try {
                String apiKey = "YOUR_API_KEY";
                String appVersion = "0.1";
                String gameVersion = "2";
                // "-" is sent as fromUser when no user id has been stored.
                String userId = prefs.getString("userId", "-");
                // The URL is plain string concatenation: backendUrl from preferences or the
                // default, targetId in the path, then key, versions and the caller's id as query
                // parameters.
                String apiURL = prefs.getString("backendUrl", "https://api.backend.example") + "/app/api/v1/" + "/users/"+targetId+".json?" + "apiKey=" + apiKey + "&appVersion=" + appVersion + "&gameVersion=" + gameVersion + "&fromUser=" + userId;
                HttpGet httpGet = new HttpGet(apiURL);

                HttpResponse httpResponse = httpClient.execute(httpGet);

                HttpEntity entity = httpResponse.getEntity();
                // The body is read with the default charset and its lines joined without
                // separators; JSON parsing does not need the line breaks.
                reader = new BufferedReader(new InputStreamReader(entity.getContent()));
                StringBuilder total = new StringBuilder();
                String line;
                if (reader != null) {
                    while (((line = reader.readLine()) != null)) {
                        total.append(line);
                    }
                    text = total.toString();
                }
            } catch (Exception e) {
                log("api error " + e.getMessage());
                e.printStackTrace();
            } finally {
                // Releases the client's connections whether the request succeeded or not.
                httpClient.getConnectionManager().shutdown();
            }
            return text;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            log("post execute for user profile download");
            parseProfileJSON(jsonString);
        }

        /**
         * Needs a top-level "data" object with status, id, displayName, pictureURL and points. All
         * five are read before any view changes, so a missing key or non-JSON text ends in the
         * caught JSONException and the views keep the argument values.
         */
        private void parseProfileJSON(String jsonString) {
            log("user profile downloader json " + jsonString);
            UserModel userProfile = new UserModel();

            try {
                JSONObject overallJSON = new JSONObject(jsonString);
                if (overallJSON.has("data")) {
                    JSONObject rootJSON = overallJSON.getJSONObject("data");
                    userProfile.setStatus(rootJSON.getString("status"));
                    userProfile.setUserId(rootJSON.getString("id"));
                    userProfile.setDisplayName(rootJSON.getString("displayName"));
                    userProfile.setPictureURL(rootJSON.getString("pictureURL"));
                    userProfile.setPoints(rootJSON.getInt("points"));

                    // Both the field and the view are updated, so the field matches what is shown.
                    userName = userProfile.getDisplayName();
                    textUserName.setText(userName);

                    // Same capitalisation as in onActivityCreated; an empty status is shown as is,
                    // since substring(0, 1) throws on it.
                    userStatus = userProfile.getStatus();
                    if (!userStatus.equals("")) {
                        userStatus = userStatus.substring(0, 1).toUpperCase() + userStatus.substring(1).toLowerCase();
                    }
                    textUserStatus.setText(userStatus);

                }
            } catch (JSONException e) {

            }


        }

        /**
         * Shadows the outer static log; both print to standard output.
         */
        private void log(String logLine) {
            System.out.println(logLine);
        }
    }

}
