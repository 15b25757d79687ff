/*
 * Shows the user's saved locations from SunshineDatabase in one RecyclerView. The same view
 * switches to Google Places autocomplete results while the search box holds three or more
 * characters. locationDataSet keeps a fixed layout: home at index 0, school/work at 1, other
 * favourites after, and an add-new dummy last; placeholders with latitude 0 fill empty home or
 * work slots. Tapping a saved row or a search result finishes with a result for the caller. The
 * add rows start SearchAddFavouriteLocation, then store the returned place and reload.
 * Autocomplete runs in an AsyncTask over a GoogleApiClient connected in onStart and disconnected
 * in onStop.
 */
package co.evrirex.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.evrirex.android.R;
import co.evrirex.android.models.SunshineFavouriteLocation;
import co.evrirex.android.utils.SunshineDatabase;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class LocationsActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request codes passed to startActivityForResult by the three add-row listeners.
     * onActivityResult uses them to decide whether the returned place is stored as a normal
     * favourite, as home or as school/work.
     */
    public static final int REQUEST_CODE_NEW_LOCATION = 1;
    public static final int REQUEST_CODE_NEW_HOME = 2;
    public static final int REQUEST_CODE_NEW_WORK = 3;
    /**
     * Shared by both adapters. loadDataset sets a MyAdapter on it, and the search box swaps
     * SearchAdapter in and out.
     */
    private RecyclerView mRecyclerView;
    /**
     * The saved-locations adapter. loadDataset replaces it with a new MyAdapter on each reload,
     * and the text watcher restores it when the search text drops below three characters.
     */
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Built in setUpGoogleAPIClient with the Places geo data and place detection APIs.
     * getAutocomplete and the place lookups in onActivityResult both use it.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Latest autocomplete results, set by GooglePlacesRunner.onPostExecute. Index i here matches
     * row i of mDataset, which SearchLocationOnClickListener relies on. It is null before any
     * search and after a query that failed or ran while the client was disconnected.
     */
    ArrayList<PlaceAutocomplete> places = null;
    /**
     * Default shared preferences. getTemperatureDisplay reads the temperature unit from them when
     * saved rows are bound.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Loaded from assets in setUpUIListeners. The view holder constructors apply these faces, so
     * they must be loaded before any adapter creates holders.
     */
    Typeface regularFace;
    Typeface mediumFace;
    Typeface semiboldFace;
    /**
     * Text of the most recent search longer than two characters. GooglePlacesRunner reads this
     * field in the background instead of taking its execute argument.
     */
    private String activeSearchText;

    /**
     * Display strings of the search results, one per entry of places and in the same order.
     * SearchAdapter binds from this very list.
     */
    private ArrayList<String> mDataset = new ArrayList<String>();
    private SearchAdapter searchAdapter;
    private RecyclerView.LayoutManager searchResultLayoutManager;
    private EditText editLocationSearch;
    private Button buttonClose;
    private ViewGroup parentViewGroup;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locations);
        setUpPrefs();
        tintStatusBar();
        // The client is only built here; onStart connects it.
        setUpGoogleAPIClient();
        // setUpUIListeners must run before loadDataset. It assigns mRecyclerView and loads the
        // typefaces that loadDataset's adapter and its view holders use.
        setUpUIListeners();
        loadDataset();
    }

    private void setUpPrefs() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the database again each time the activity comes to the foreground, so the list
        // matches the stored rows. This also replaces the search adapter if it was showing.
        loadDataset();
    }

    /**
     * Rows of the saved-locations list. loadDataset and onSwiped keep index 0 for home, index 1
     * for school/work and the last index for the add-new dummy, and MyAdapter picks view types
     * from those positions.
     */
    private ArrayList<SunshineFavouriteLocation> locationDataSet = new ArrayList<>();

    /**
     * Rebuilds locationDataSet from the database in slot order and installs a fresh MyAdapter.
     * Cursor columns are read by index: 0 row id, 1 name, 2 address, 3 latitude, 4 longitude, 5
     * weather type, 6 temperature. Home and work rows get fixed titles instead of column 1, and
     * only the first row of each of their cursors is used.
     */
    private void loadDataset() {
        locationDataSet = new ArrayList<>();

        SunshineDatabase db = new SunshineDatabase(this.getApplicationContext());
        db.open();

        Cursor homeCursor = db.fetchHomeLocation();
        if(homeCursor.moveToNext()) {
            int rowId = homeCursor.getInt(0);
            String locationAddress = homeCursor.getString(2);
            double latitude = homeCursor.getDouble(3);
            double longitude = homeCursor.getDouble(4);
            int currentWeatherType = homeCursor.getInt(5);
            int currentTemperature = homeCursor.getInt(6);
            SunshineFavouriteLocation homeLocation = new SunshineFavouriteLocation("Home", locationAddress, latitude, longitude);
            homeLocation.setCurrentWeather(currentWeatherType);
            homeLocation.setCurrentTemperature(currentTemperature);
            homeLocation.setRowId(rowId);
            locationDataSet.add(homeLocation);
        } else {
             // Without a home row, a placeholder with latitude 0.0 keeps index 0 filled.
             // MyAdapter.getItemViewType turns that latitude into the add-home row.
             locationDataSet.add(new SunshineFavouriteLocation("Home", "Home details", 0.0, 0.0));
        }
        Cursor workCursor = db.fetchWorkLocation();
        if(workCursor.moveToNext()) {
            int rowId = workCursor.getInt(0);
            String locationAddress = workCursor.getString(2);
            double latitude = workCursor.getDouble(3);
            double longitude = workCursor.getDouble(4);
            int currentWeatherType = workCursor.getInt(5);
            int currentTemperature = workCursor.getInt(6);
            SunshineFavouriteLocation workLocation = new SunshineFavouriteLocation("School/Work", locationAddress, latitude, longitude);
            workLocation.setCurrentWeather(currentWeatherType);
            workLocation.setCurrentTemperature(currentTemperature);
            workLocation.setRowId(rowId);
            locationDataSet.add(workLocation);
        } else {
            // Same placeholder rule for index 1, which gives the add-work row.
            locationDataSet.add(new SunshineFavouriteLocation("School/Work", "School/Work details", 0.0, 0.0));
        }
        // Every normal favourite follows the two fixed slots, in cursor order.
        Cursor cursor = db.fetchAllNormalLocations();
        while (cursor.moveToNext()) {
            int rowId = cursor.getInt(0);
            String locationName = cursor.getString(1);
            String locationAddress = cursor.getString(2);
            double latitude = cursor.getDouble(3);
            double longitude = cursor.getDouble(4);
            int currentWeatherType = cursor.getInt(5);
            int currentTemperature = cursor.getInt(6);
            SunshineFavouriteLocation location = new SunshineFavouriteLocation(locationName, locationAddress, latitude, longitude);
            location.setCurrentWeather(currentWeatherType);
            location.setCurrentTemperature(currentTemperature);
            location.setRowId(rowId);
            locationDataSet.add(location);

        }
        // The cursors are closed only after all rows have been copied into model objects, and
        // before the database itself is closed.
        homeCursor.close();
        workCursor.close();
        cursor.close();

        db.close();

        // The dummy must be appended last, because MyAdapter treats the final index as the add-new
        // row whatever it holds. Example: no home, one work row and two favourites give size 5,
        // with the dummy at index 4.
        locationDataSet.add(new SunshineFavouriteLocation("AddNew", "AddNewDummy", 0.0, 0.0));
        // A new adapter is created on each load instead of notifying the old one. Its constructor
        // points locationDataSet at this same list.
        mAdapter = new MyAdapter(locationDataSet);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Loads the fonts, wires the close button and the search box, and sets up mRecyclerView with a
     * linear layout and the swipe-to-delete helper.
     */
    private void setUpUIListeners() {
        regularFace = Typeface.createFromAsset(getApplicationContext().getAssets(),
                "fonts/Proxima-Nova-Soft-Regular.otf");
        mediumFace = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Proxima-Nova-Soft-Medium.otf");
        semiboldFace = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Proxima-Nova-Soft-Semibold.otf");

        editLocationSearch = (EditText) findViewById(R.id.editLocationSearch);
        buttonClose = (Button) findViewById(R.id.buttonCloseLocations);

        buttonClose.setTypeface(mediumFace);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close behaves like Back and sets no result of its own.
                onBackPressed();
            }
        });

        // SearchAdapter's constructor assigns its argument back to mDataset, so the adapter and
        // GooglePlacesRunner work on one list.
        searchAdapter = new SearchAdapter(mDataset);

        editLocationSearch.setTypeface(regularFace);
        editLocationSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Three or more characters start a query: "Par" queries, while "Pa" shows the
                // saved locations again. Each qualifying change starts its own GooglePlacesRunner,
                // and each runner reads activeSearchText when its background step runs.
                if (s.toString().length() > 2) {
                    mRecyclerView.setAdapter(searchAdapter);
                    activeSearchText = s.toString();
                    GooglePlacesRunner runner = new GooglePlacesRunner();
                    // doInBackground ignores the execute argument.
                    runner.execute("");
                } else {
                    mRecyclerView.setAdapter(mAdapter);
                }
            }
        });

        // The watcher only reads mRecyclerView when the text changes, and loadDataset needs the
        // field set before it calls setAdapter.
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);

        // The item count changes with every reload and search, so the view is not told its size is
        // fixed.
        mRecyclerView.setHasFixedSize(false);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Attaches simpleItemTouchCallback, which allows left swipes only and no dragging.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);


    }

    /**
     * Registers this activity as connection and failure listener. Elsewhere the connection state
     * is only checked through isConnected in getAutocomplete.
     */
    private void setUpGoogleAPIClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    protected void onStart() {
        super.onStart();
        // Paired with disconnect in onStop. getAutocomplete returns null while the client is not
        // connected.
        mGoogleApiClient.connect();
    }

    protected void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Hides the keyboard on return from any child activity, before the request code is
        // examined.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);


        // The three branches differ only in the final addLocation argument: -1 for a normal
        // favourite, 2 for home and 3 for school/work. Each resolves the returned placeId with
        // getPlaceById asynchronously. The database write and the reload happen in the callback,
        // after this method has returned.
        if (requestCode == REQUEST_CODE_NEW_LOCATION) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    final String placeId = data.getStringExtra("placeId");
                    PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi.getPlaceById(mGoogleApiClient, placeId);
                    placeResult.setResultCallback(new ResultCallback<PlaceBuffer>() {
                        @Override
                        public void onResult(PlaceBuffer places) {
                            // On failure nothing is written and the list is not reloaded, but the
                            // buffer is still released below.
                            if (places.getStatus().isSuccess()) {
                                final Place myPlace = places.get(0);
                                Log.i("Sunshine", "Place found: " + myPlace.getName());

                                SunshineDatabase db = new SunshineDatabase(getApplicationContext());
                                db.open();
                                long dbRow =  db.addLocation(myPlace.getName().toString(), myPlace.getAddress().toString(), myPlace.getLatLng().latitude,myPlace.getLatLng().longitude, -1);
                                db.close();
                                log("added to db "+dbRow);
                                // loadDataset re-reads every row, so the new entry appears in its
                                // slot and a stored home or work replaces its placeholder.
                                loadDataset();


                            }
                            // Runs whether or not the lookup succeeded. The Place is not used
                            // after its values have been passed to addLocation.
                            places.release();
                        }
                    });
                }
            }

        } else if (requestCode == REQUEST_CODE_NEW_HOME) {
            if (resultCode == RESULT_OK && data != null) {

                final String placeId = data.getStringExtra("placeId");
                PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi.getPlaceById(mGoogleApiClient, placeId);
                placeResult.setResultCallback(new ResultCallback<PlaceBuffer>() {
                    @Override
                    public void onResult(PlaceBuffer places) {
                        if (places.getStatus().isSuccess()) {
                            final Place myPlace = places.get(0);
                            Log.i("Sunshine", "Place found: " + myPlace.getName());
                            SunshineDatabase db = new SunshineDatabase(getApplicationContext());
                            db.open();
                            long dbRow =  db.addLocation(myPlace.getName().toString(), myPlace.getAddress().toString(), myPlace.getLatLng().latitude,myPlace.getLatLng().longitude, 2);
                            db.close();
                            log("added to db "+dbRow);
                            loadDataset();


                        }
                        places.release();
                    }
                });
            }

        } else if (requestCode == REQUEST_CODE_NEW_WORK) {
            if (resultCode == RESULT_OK && data != null) {

                final String placeId = data.getStringExtra("placeId");
                PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi.getPlaceById(mGoogleApiClient, placeId);
                placeResult.setResultCallback(new ResultCallback<PlaceBuffer>() {
                    @Override
                    public void onResult(PlaceBuffer places) {
                        if (places.getStatus().isSuccess()) {
                            final Place myPlace = places.get(0);
                            Log.i("Sunshine", "Place found: " + myPlace.getName());
                            SunshineDatabase db = new SunshineDatabase(getApplicationContext());
                            db.open();
                            long dbRow =  db.addLocation(myPlace.getName().toString(), myPlace.getAddress().toString(), myPlace.getLatLng().latitude,myPlace.getLatLng().longitude, 3);
                            db.close();
                            log("added to db "+dbRow);
                            loadDataset();


                        }
                        places.release();
                    }
                });
            }

        }

        // Called after the branches. The place lookups started above may still complete after this
        // returns.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs a blocking Places autocomplete query and copies the predictions into PlaceAutocomplete
     * objects. It returns null when the client is not connected or the query status is not
     * success, and an empty list when the query succeeds with no predictions. The await call means
     * it must run off the UI thread, so GooglePlacesRunner calls it from doInBackground.
     */
    private ArrayList<PlaceAutocomplete> getAutocomplete(CharSequence constraint) {
        ArrayList<PlaceAutocomplete> resultList = null;
        if (mGoogleApiClient.isConnected()) {


            Log.i("Sunshine", "Starting autocomplete query for: " + constraint);
            // The bounds built from these two corners go to getAutocompletePredictions to bias the
            // results. The null filter applies no type restriction.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            LatLng topLeft = new LatLng(52.563441,-129.342094);
            LatLng bottomRight = new LatLng(24.197134, -62.153202);

            builder.include(topLeft);
            builder.include(bottomRight);

            LatLngBounds bounds = builder.build();

            // Submit the query to the autocomplete API and retrieve a PendingResult that will
            // contain the results when the query completes.
            PendingResult<AutocompletePredictionBuffer> results =
                    Places.GeoDataApi
                            .getAutocompletePredictions(mGoogleApiClient, constraint.toString(),
                                    bounds, null);

            // This method should have been called off the main UI thread. Block and wait for at most 60s
            // for a result from the API.
            AutocompletePredictionBuffer autocompletePredictions = results
                    .await(60, TimeUnit.SECONDS);

            // Confirm that the query completed successfully, otherwise return null
            final Status status = autocompletePredictions.getStatus();
            // A failed status releases the buffer and leaves resultList null.
            if (!status.isSuccess()) {
                Log.e("Sunshine", "Error getting autocomplete prediction API call: " + status.toString());
                autocompletePredictions.release();
            } else {


                Log.i("Sunshine", "Query completed. Received " + autocompletePredictions.getCount()
                        + " predictions.");

                Iterator<AutocompletePrediction> iterator = autocompletePredictions.iterator();
                // Each prediction's place id and description are copied out because the buffer is
                // released before returning.
                resultList = new ArrayList<>(autocompletePredictions.getCount());
                while (iterator.hasNext()) {
                    AutocompletePrediction prediction = iterator.next();
                    resultList.add(new PlaceAutocomplete(prediction.getPlaceId(),
                            prediction.getDescription()));
                }
                // The guard keeps get(0) from being called on an empty buffer.
                if (autocompletePredictions.getCount() > 0) {
                    log("returning list starting with "+autocompletePredictions.get(0).getDescription());
                }
                // Buffer release
                autocompletePredictions.release();
            }

        } else {
            Log.e("Sunshine", "Google API client is not connected for autocomplete query.");
        }
        return resultList;
    }

    /**
     * Formats a whole-degree string from a Fahrenheit value. Unit "c" converts with (F - 32) /
     * 1.8; "f", a missing setting and any other value keep Fahrenheit. The int cast truncates
     * toward zero: 68 F gives "20°" in Celsius, 20 F gives -6.67 and so "-6°", and 72.9 F gives
     * "72°" in Fahrenheit.
     */
    public static String getTemperatureDisplay(SharedPreferences prefs, double temperatureInF) {
        String temperature = "";

        String prefUnit = prefs.getString("temperatureUnit", "f");
        if (prefUnit.equals("f")) {
            int temp = (int) temperatureInF;
            temperature = Integer.toString(temp) + "°";
        } else if (prefUnit.equals("c")) {
            double temperatureInC = (temperatureInF - 32) / 1.8;
            int temp = (int) temperatureInC;
            temperature = Integer.toString(temp) + "°";
        } else {
            int temp = (int) temperatureInF;
            temperature = Integer.toString(temp) + "°";
        }

        return temperature;

    }

    /**
     * Maps the tapped row's position to the same index in places. This only works because
     * GooglePlacesRunner fills mDataset in the same order as places. A row tapped as newer text
     * or results replace it has no position any more, and the tap is ignored.
     */
    class SearchLocationOnClickListener implements View.OnClickListener {
        /**
         * Looked up when SearchAdapter.onCreateViewHolder creates the listener, after
         * setContentView, so the list view exists by then.
         */
        RecyclerView myRecycler = (RecyclerView) findViewById(R.id.my_recycler_view);

        @Override
        public void onClick(View v) {
            int itemPosition = myRecycler.getChildPosition(v);
            if (itemPosition == RecyclerView.NO_POSITION) {
                return;
            }
            PlaceAutocomplete place = places.get(itemPosition);
            Log.d("Clicked and Position is", String.valueOf(itemPosition)+"placeid "+place.placeId);

            Intent returnedData = new Intent();
            returnedData.putExtra("placeId", place.placeId.toString());

            // The caller gets RESULT_OK with a "placeId" extra, the same key onActivityResult here
            // reads from its own child screen.
            setResult(Activity.RESULT_OK, returnedData);

            finish();
        }
    }

    /**
     * Opens SearchAddFavouriteLocation. Its result comes back with REQUEST_CODE_NEW_LOCATION and
     * is stored as a normal favourite.
     */
    class AddNewFavouriteLocationOnClickListener implements View.OnClickListener {
        RecyclerView myRecycler = (RecyclerView) findViewById(R.id.my_recycler_view);

        @Override
        public void onClick(View v) {
            // The position is only logged; the request code alone decides where the new place is
            // stored.
            Log.d("Clicked and Position is", String.valueOf(myRecycler.getChildPosition(v)));

            Intent intent = new Intent(getApplicationContext(), SearchAddFavouriteLocation.class);
            startActivityForResult(intent, REQUEST_CODE_NEW_LOCATION);
            overridePendingTransition(R.anim.anim_add_new_favourite_open, R.anim.anim_add_new_favourite_close);
        }
    }


    /**
     * Same flow as the add-favourite row, but REQUEST_CODE_NEW_HOME makes onActivityResult store
     * the place as home. MyAdapter attaches it only to the add-home row at index 0.
     */
    class AddNewHomeLocationOnClickListener implements View.OnClickListener {
        RecyclerView myRecycler = (RecyclerView) findViewById(R.id.my_recycler_view);

        @Override
        public void onClick(View v) {
            Log.d("Clicked and Position is", String.valueOf(myRecycler.getChildPosition(v)));

            Intent intent = new Intent(getApplicationContext(), SearchAddFavouriteLocation.class);
            startActivityForResult(intent, REQUEST_CODE_NEW_HOME);
            overridePendingTransition(R.anim.anim_add_new_favourite_open, R.anim.anim_add_new_favourite_close);
        }
    }

    /**
     * Same flow again with REQUEST_CODE_NEW_WORK. MyAdapter attaches it only to the add-work row
     * at index 1.
     */
    class AddNewWorkLocationOnClickListener implements View.OnClickListener {
        RecyclerView myRecycler = (RecyclerView) findViewById(R.id.my_recycler_view);

        @Override
        public void onClick(View v) {
            Log.d("Clicked and Position is", String.valueOf(myRecycler.getChildPosition(v)));

            Intent intent = new Intent(getApplicationContext(), SearchAddFavouriteLocation.class);
            startActivityForResult(intent, REQUEST_CODE_NEW_WORK);
            overridePendingTransition(R.anim.anim_add_new_favourite_open, R.anim.anim_add_new_favourite_close);
        }
    }

    /**
     * Returns the tapped saved location's title and coordinates to the caller and finishes.
     * MyAdapter attaches it only to TYPE_LOCATION rows, so the add rows and the latitude-0
     * placeholders never reach it.
     */
    class FavouriteLocationOnClickListener implements View.OnClickListener {
        RecyclerView myRecycler = (RecyclerView) findViewById(R.id.my_recycler_view);

        @Override
        public void onClick(View v) {
            int itemPosition = myRecycler.getChildPosition(v);
            // The position indexes locationDataSet directly, because saved rows have the same
            // adapter positions as their entries in that list.
            Log.d("Clicked and Position is", String.valueOf(itemPosition)+ " location name is "+locationDataSet.get(itemPosition).getLocationTitle());

            SunshineFavouriteLocation location = locationDataSet.get(itemPosition);

                   Intent returnIntent = new Intent();
            returnIntent.putExtra("placeName",location.getLocationTitle());
            returnIntent.putExtra("latitude",location.getLatitude());
            returnIntent.putExtra("longitude",location.getLongitude());

                    setResult(Activity.RESULT_OK,returnIntent);
            supportFinishAfterTransition();

        }
    }

    /**
     * Enables left swipes only. The drag argument 0 and onMove returning false rule out
     * reordering.
     */
    ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }


        @Override
        public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

            // The home, work and add-new placeholder rows and search results return 0, so they
            // cannot be swiped. Only rows showing a real location can be deleted.
            if (!(viewHolder instanceof AddFavViewHolder) && !(viewHolder instanceof AddHomeViewHolder) && !(viewHolder instanceof AddWorkViewHolder) && !(viewHolder instanceof SearchResultViewHolder)) {
                return super.getSwipeDirs(recyclerView, viewHolder);
            } else {
                return 0;
            }
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return super.isItemViewSwipeEnabled();
        }

        @Override
        public void onSwiped(final RecyclerView.ViewHolder viewHolder, final int swipeDir) {
            log("swiped on "+viewHolder.getAdapterPosition()+" "+viewHolder.getItemViewType()+" "+viewHolder.getItemId() +" "+swipeDir);

            // If it's the home or work positions, we need to handle that differently

            // If it's the first item
            if (viewHolder.getAdapterPosition()==0) {
                log("swiped on a populated home item");

                // we're deleting it from the database
                SunshineDatabase db = new SunshineDatabase(LocationsActivity.this.getApplicationContext());
                db.open();
                log("database deleting row id "+locationDataSet.get(viewHolder.getAdapterPosition()).getRowId());
                // The row id is the value loadDataset read from cursor column 0.
                db.deleteLocation(locationDataSet.get(viewHolder.getAdapterPosition()).getRowId());
                db.close();

                // and removing it from our current dataset
                locationDataSet.remove(viewHolder.getAdapterPosition());
                mAdapter.notifyDataSetChanged();

                // regenerate the home location with the placeholder
                locationDataSet.add(0, new SunshineFavouriteLocation("Home", "Home details", 0.0, 0.0));


            // if it's the second item
            } else if (viewHolder.getAdapterPosition()==1) {
                log("swiped on a populated work item");

                SunshineDatabase db = new SunshineDatabase(LocationsActivity.this.getApplicationContext());
                db.open();
                log("database deleting row id "+locationDataSet.get(viewHolder.getAdapterPosition()).getRowId());
                db.deleteLocation(locationDataSet.get(viewHolder.getAdapterPosition()).getRowId());
                db.close();

                locationDataSet.remove(viewHolder.getAdapterPosition());
                mAdapter.notifyDataSetChanged();
                // The placeholder keeps index 1 occupied, so later rows and the add-new dummy keep
                // their positions.
                locationDataSet.add(1, new SunshineFavouriteLocation("Work", "Work details", 0.0, 0.0));
            // it's a normal favourite position
            } else {
                log("swiped on a normal, populated favourite item");

                SunshineDatabase db = new SunshineDatabase(LocationsActivity.this.getApplicationContext());
                db.open();
                log("database deleting row id "+locationDataSet.get(viewHolder.getAdapterPosition()).getRowId());
                db.deleteLocation(locationDataSet.get(viewHolder.getAdapterPosition()).getRowId());
                db.close();
                // For a normal row the list just shrinks by one, and the add-new dummy stays last.
                locationDataSet.remove(viewHolder.getAdapterPosition());
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Common base type, so both adapters share one holder type and getSwipeDirs can tell row kinds
     * apart with instanceof.
     */
    public class MainViewHolder extends RecyclerView.ViewHolder{


        public MainViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Row for one autocomplete description. The text view is found once here and filled on bind.
     */
    public class SearchResultViewHolder extends MainViewHolder {
        public TextView mTextSearchResult;

        public SearchResultViewHolder(RelativeLayout v) {
            super(v);
            mTextSearchResult = (TextView) v.findViewById(R.id.textAddSearchResult);
        }
    }



    /**
     * Row for the add-new dummy at the last position; onBindViewHolder sets its label.
     */
    public class AddFavViewHolder extends MainViewHolder {
        public TextView mTextAddFavourite;

        public AddFavViewHolder(RelativeLayout v) {
            super(v);
            mTextAddFavourite = (TextView) v.findViewById(R.id.textAddFavourite);
            mTextAddFavourite.setTypeface(semiboldFace);
        }
    }

    /**
     * Row for a populated saved location, including a stored home or work. Typefaces and text
     * colour are applied once here, so binding only sets content.
     */
    public class FavouriteLocationViewHolder extends MainViewHolder {
        public TextView mTextLocationTitle;
        public TextView mTextLocationLocation;
        public TextView mTextFavouriteLocationTemperature;
        public ImageView mImageLocationWeatherIcon;
        public ImageView mHomeWorkIcon;

        public FavouriteLocationViewHolder(RelativeLayout v) {
            super(v);
            mTextLocationTitle = (TextView) v.findViewById(R.id.textFavouriteLocationTitle);
            mTextLocationLocation = (TextView) v.findViewById(R.id.textFavouriteLocationLocation);
            mTextFavouriteLocationTemperature = (TextView) v.findViewById(R.id.textFavouriteLocationTemperature);
            mImageLocationWeatherIcon = (ImageView) v.findViewById(R.id.imageLocationWeatherIcon);
            mHomeWorkIcon = (ImageView) v.findViewById(R.id.imageLocationItemHomeWorkIcon);

            mTextLocationTitle.setTypeface(semiboldFace);
            mTextLocationLocation.setTypeface(regularFace);
            mTextFavouriteLocationTemperature.setTypeface(regularFace);

            mTextLocationTitle.setTextColor(getResources().getColor(R.color.list_text_color));
            mTextLocationLocation.setTextColor(getResources().getColor(R.color.list_text_color));
            mTextFavouriteLocationTemperature.setTextColor(getResources().getColor(R.color.list_text_color));

        }

        /**
         * This constructor leaves all view fields null. populateStandardFavouriteLocationItems
         * needs holders built with the RelativeLayout constructor, which is the one MyAdapter
         * uses.
         */
        public FavouriteLocationViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Shown at index 1 while the work slot holds a placeholder. Binding sets nothing, so its text
     * comes from the inflated layout.
     */
    public class AddWorkViewHolder extends MainViewHolder {
        public TextView mTextAddWork;

        public AddWorkViewHolder(RelativeLayout v) {
            super(v);
            mTextAddWork = (TextView) v.findViewById(R.id.textAddWork);
            mTextAddWork.setTypeface(semiboldFace);
            mTextAddWork.setTextColor(getResources().getColor(R.color.list_text_color));

        }
    }

    /**
     * Shown at index 0 while the home slot holds a placeholder. Like the work row, it keeps the
     * text from its layout.
     */
    public class AddHomeViewHolder extends MainViewHolder {
        public TextView mTextAddHome;

        public AddHomeViewHolder(RelativeLayout v) {
            super(v);
            mTextAddHome = (TextView) v.findViewById(R.id.textAddHome);
            mTextAddHome.setTypeface(semiboldFace);
            mTextAddHome.setTextColor(getResources().getColor(R.color.list_text_color));

        }
    }

    /**
     * Adapter for autocomplete results with a single view type. It binds the strings in mDataset,
     * and every row gets a SearchLocationOnClickListener.
     */
    public class SearchAdapter extends RecyclerView.Adapter<MainViewHolder> {


        public SearchAdapter(ArrayList<String> myDataset) {
            // Points mDataset at the given list. setUpUIListeners passes mDataset itself, so the
            // field keeps the same list.
            mDataset = myDataset;
        }

        @Override
        public MainViewHolder onCreateViewHolder(ViewGroup parent,
                                                 int viewType) {
            // create a new view
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v;
            MainViewHolder holder;

            v = inflater.inflate(R.layout.layout_search_result_item, parent, false);
            holder = new SearchResultViewHolder((RelativeLayout) v);
            v.setOnClickListener(new SearchLocationOnClickListener());


            return holder;
        }

        @Override
        public void onBindViewHolder(MainViewHolder holder, final int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            switch (holder.getItemViewType()) {

                default:
                    // Every holder here is a SearchResultViewHolder, so the cast in the default
                    // branch matches what onCreateViewHolder builds.
                    SearchResultViewHolder activeHolder = (SearchResultViewHolder) holder;
                    activeHolder.mTextSearchResult.setTypeface(regularFace);
                    activeHolder.mTextSearchResult.setText(mDataset.get(position));
                    break;
            }
        }

        /**
         * Appends without notifying. GooglePlacesRunner calls notifyDataSetChanged once, after
         * adding all items.
         */
        public void addItemToList(String item) {
            mDataset.add(item);
        }

        @Override
        public int getItemCount() {
            return mDataset.size();
        }
    }

    /**
     * Adapter for locationDataSet. getItemViewType picks a row kind from the position and the
     * slot's latitude, and onCreateViewHolder inflates the layout and click listener for that
     * kind. onBindViewHolder then fills the populated rows.
     */
    public class MyAdapter extends RecyclerView.Adapter<MainViewHolder> {
        /**
         * View types: 0 for a populated row and 1 for the add-new row. The literals 2 and 3 mark
         * the add-home and add-work rows.
         */
        private static final int TYPE_LOCATION = 0;
        private static final int TYPE_ADD_NEW = 1;

        @Override
        public int getItemViewType(int position) {
            // Defaults to TYPE_ADD_NEW, which only the last position keeps. Index 0 or 1 with
            // latitude exactly 0 becomes 2 or 3, and anything else is TYPE_LOCATION. Example:
            // placeholder home, stored work, one favourite and the dummy give size 4, so positions
            // 0 to 3 return 2, 0, 0 and 1.
            int viewType = TYPE_ADD_NEW;

            int lastItemPosition = locationDataSet.size() - 1;

            log("viewtype position "+position+", last item pos "+lastItemPosition);

            // if it's not the last position yet
            if (position != lastItemPosition) {

                // if it's the first position
                if (position == 0) {
                    SunshineFavouriteLocation homeLocation = locationDataSet.get(position);
                    if (homeLocation.getLatitude() == 0) {
                        viewType = 2;
                    } else {
                        viewType = TYPE_LOCATION;
                    }
                // if it's the second record
                } else if (position == 1) {
                    SunshineFavouriteLocation workLocation = locationDataSet.get(position);
                    if (workLocation.getLatitude() == 0) {
                        viewType = 3;
                    } else {
                        viewType = TYPE_LOCATION;
                    }
                } else {
                    viewType = TYPE_LOCATION;
                }
            }



            return viewType;
        }

        // Provide a suitable constructor (depends on the kind of dataset)
        public MyAdapter(ArrayList<SunshineFavouriteLocation> myDataset) {
            // Reassigns the activity's field, so the adapter and the activity share one list.
            locationDataSet = myDataset;
        }


        // Create new views (invoked by the layout manager)
        @Override
        public MainViewHolder onCreateViewHolder(ViewGroup parent,
                                                 int viewType) {
            // create a new view
            parentViewGroup = parent;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v;
            MainViewHolder holder;
            // Each type gets its own layout and listener. Populated rows return data to the
            // caller, and the add rows open the search screen with their request codes.
            // getItemViewType only returns 0 to 3, so the final branch is not reached from this
            // adapter.
            if (viewType == TYPE_LOCATION) {
                v = inflater.inflate(R.layout.favourite_location_layout, parent, false);
                holder = new FavouriteLocationViewHolder((RelativeLayout) v);
                v.setOnClickListener(new FavouriteLocationOnClickListener());
            } else if (viewType==TYPE_ADD_NEW) {
                v = inflater.inflate(R.layout.layout_add_new_favourite_item, parent, false);
                holder = new AddFavViewHolder((RelativeLayout) v);
                v.setOnClickListener(new AddNewFavouriteLocationOnClickListener());
            } else if (viewType==2) {
                v = inflater.inflate(R.layout.layout_add_home_item, parent, false);
                holder = new AddHomeViewHolder((RelativeLayout) v);
                v.setOnClickListener(new AddNewHomeLocationOnClickListener());
            } else if (viewType==3) {
                v = inflater.inflate(R.layout.layout_add_work_item, parent, false);
                holder = new AddWorkViewHolder((RelativeLayout) v);
                v.setOnClickListener(new AddNewWorkLocationOnClickListener());
            } else {
                v = inflater.inflate(R.layout.favourite_location_layout, parent, false);
                holder = new FavouriteLocationViewHolder((RelativeLayout) v);
            }

            return holder;
        }

        /**
         * Fills a populated row with its title and address, a home or office icon at positions 0
         * and 1, and then the temperature and weather icon.
         */
        private void populateStandardFavouriteLocationItems(MainViewHolder holder, int position) {
            FavouriteLocationViewHolder activeHolder = (FavouriteLocationViewHolder) holder;
            SunshineFavouriteLocation favouriteLocation = locationDataSet.get(position);

            activeHolder.mTextLocationTitle.setText(favouriteLocation.getLocationTitle());
            activeHolder.mTextLocationLocation.setText(favouriteLocation.getLocationAddress());

            // if it's home
            if (position == 0) {
                activeHolder.mHomeWorkIcon.setImageResource(R.drawable.map_icon_home);

                activeHolder.mHomeWorkIcon.setVisibility(View.VISIBLE);
            } else if (position == 1) {
                activeHolder.mHomeWorkIcon.setImageResource(R.drawable.map_icon_office);
                activeHolder.mHomeWorkIcon.setVisibility(View.VISIBLE);
            } else {
                // Recycled holders can come from position 0 or 1, so the icon must be hidden here
                // explicitly. INVISIBLE keeps its layout space.
                activeHolder.mHomeWorkIcon.setVisibility(View.INVISIBLE);
            }

            // A stored temperature of exactly 0 counts as no reading, so the text is cleared and
            // the icon removed. Any other value is passed as Fahrenheit to getTemperatureDisplay.
            if(!(favouriteLocation.getCurrentTemperature() == 0)) {
                activeHolder.mTextFavouriteLocationTemperature.setText(getTemperatureDisplay(prefs, favouriteLocation.getCurrentTemperature()));
                // Weather type codes not listed in this switch leave the icon view as it was.
                switch (favouriteLocation.getCurrentWeather()) {
                    case 0:
                    case 1:
                        activeHolder.mImageLocationWeatherIcon.setImageResource(R.drawable.search_sun);
                        break;
                    case 2:
                        activeHolder.mImageLocationWeatherIcon.setImageResource(R.drawable.search_clear_night);
                        break;
                    case 3:
                        activeHolder.mImageLocationWeatherIcon.setImageResource(R.drawable.search_rainy);
                        break;
                    case 6:
                        activeHolder.mImageLocationWeatherIcon.setImageResource(R.drawable.search_wind);
                        break;
                    case 7:
                        activeHolder.mImageLocationWeatherIcon.setImageResource(R.drawable.search_foggy);
                        break;
                    case 8:
                        activeHolder.mImageLocationWeatherIcon.setImageResource(R.drawable.search_cloudy);
                        break;
                    case 9:
                        activeHolder.mImageLocationWeatherIcon.setImageResource(R.drawable.search_partly_cloudy);
                        break;
                    case 10:
                        activeHolder.mImageLocationWeatherIcon.setImageResource(R.drawable.search_cloudy_night);
                        break;
                    case 12:
                        activeHolder.mImageLocationWeatherIcon.setImageResource(R.drawable.search_thunder);
                        break;
                    case 14:
                        activeHolder.mImageLocationWeatherIcon.setImageResource(R.drawable.search_partly_cloudy);
                        break;
                    case 15:
                        activeHolder.mImageLocationWeatherIcon.setImageResource(R.drawable.search_cloudy_night);
                        break;
                    case 16:
                        activeHolder.mImageLocationWeatherIcon.setImageResource(R.drawable.search_drizzle);
                        break;
                    case 17:
                    case 18:
                    case 19:
                        activeHolder.mImageLocationWeatherIcon.setImageResource(R.drawable.search_rainy);
                        break;
                }
            } else {
                activeHolder.mTextFavouriteLocationTemperature.setText("");
                activeHolder.mImageLocationWeatherIcon.setImageDrawable(null);
            }
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(MainViewHolder holder, int position) {

            int lastItemPosition = locationDataSet.size() - 1;

            if (position<lastItemPosition) {
                log("binding. position is "+position+" size is "+locationDataSet.size());
                // At index 2 and above, only a FavouriteLocationViewHolder can be filled. Any
                // other holder type is logged and left as it is.
                if (position>=2) {

                    // check the type of viewholder
                    if (holder instanceof FavouriteLocationViewHolder) {
                        populateStandardFavouriteLocationItems(holder, position);
                    } else {
                        log("holder delete type?");
                    }
                }

                // if it's the home piece
                if (position==0) {
                    // if we don't actually have home data
                    if (locationDataSet.get(0).getLatitude()==0) {
                        // The cast matches getItemViewType, which gives a latitude-0 home slot
                        // type 2 and so an AddHomeViewHolder. Nothing is bound to it.
                        AddHomeViewHolder holder1 = (AddHomeViewHolder) holder;
                    } else {
                        populateStandardFavouriteLocationItems(holder, position);
                    }
                }

                // if it's the pseudo-work piece
                if (position==1) {
                    // if we don't actually have work data
                    if (locationDataSet.get(1).getLatitude()==0) {
                        AddWorkViewHolder holder1 = (AddWorkViewHolder) holder;
                    } else {
                        populateStandardFavouriteLocationItems(holder, position);
                    }
                }

            } else if (position==lastItemPosition) {

                log("binding. position is "+position+" size is "+locationDataSet.size());
                // This cast relies on getItemViewType giving the last position TYPE_ADD_NEW, which
                // creates an AddFavViewHolder.
                AddFavViewHolder activeHolder = (AddFavViewHolder) holder;
                activeHolder.mTextAddFavourite.setText("Add New Favourite");
            }

        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // Includes the add-new dummy, so an empty database still yields three rows: two
            // placeholders and the dummy.
            return locationDataSet.size();
        }
    }

    /**
     * Pairs a prediction's place id with its description; toString returns the description.
     */
    class PlaceAutocomplete {
        public CharSequence placeId;
        public CharSequence description;

        PlaceAutocomplete(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        @Override
        public String toString() {
            return description.toString();
        }
    }

    /**
     * Runs the blocking autocomplete query off the main thread. The adapter's list and places are
     * changed, and the change announced, only in onPostExecute, which runs on the UI thread.
     */
    public class GooglePlacesRunner extends AsyncTask<String, String, String> {
        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs after it on the UI
         * thread.
         */
        private ArrayList<PlaceAutocomplete> foundPlaces;

        @Override
        protected String doInBackground(String... params) {

            // Runs on a background thread, where getAutocomplete may block for up to 60 seconds.
            foundPlaces = getAutocomplete(activeSearchText);


            // The String result carries nothing, because onPostExecute reads foundPlaces instead.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // Clears and refills mDataset from the new places in one step, so row i and
            // places.get(i) keep referring to the same prediction. A null result leaves the search
            // list empty.
            mDataset.clear();
            places = foundPlaces;

            if (places != null) {
                for (PlaceAutocomplete place : places) {
                    searchAdapter.addItemToList(place.description.toString());
                }
            } else {
                log("places is null");
            }

            //Update the UI
            searchAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Connection events are not acted on; getAutocomplete checks isConnected itself.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * All debug output goes under the "Sunshine" tag.
     */
    private void log(String message) {
        Log.d("Sunshine", message);
    }

    /**
     * Hides the action bar and, on API levels from LOLLIPOP up, paints the status bar black.
     * setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
     * FLAG_TRANSLUCENT_STATUS cleared, so those flags are changed first.
     */
    private void tintStatusBar() {

        getSupportActionBar().hide();


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.BLACK);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);

    }
}
