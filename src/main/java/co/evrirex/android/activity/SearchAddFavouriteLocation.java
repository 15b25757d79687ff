/*
 * Lets the user type a place name and pick one of Google Places' autocomplete suggestions,
 * returning the chosen place id to the calling activity. Each edit longer than two characters
 * starts a GooglePlacesRunner, which runs getAutocomplete off the main thread using the shared
 * activeSearchText and then swaps the results into places and the adapter's list together. The
 * Places client is connected in onStart and disconnected in onStop; queries made while it is not
 * connected yield null and clear the list. Tapping a row returns that row's placeId in the result
 * intent and finishes.
 */
package co.evrirex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.evrirex.android.R;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class SearchAddFavouriteLocation extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

    //Google Locations helper fields
    private GoogleApiClient mGoogleApiClient;
    /**
     * Written on the main thread by the text watcher and read later in doInBackground, so a queued
     * task uses whatever text is current when it actually runs.
     */
    private String activeSearchText;
    /**
     * Null until a query finishes, and null again after a failed or unconnected query; index i
     * always matches adapter row i.
     */
    ArrayList<PlaceAutocomplete> places = null;

    //UI components
    ImageButton back;
    EditText searchField;
    RecyclerView recyclerForSearchResults;

    //Recycler Stuff
    private RecyclerView.LayoutManager mLayoutManager;
    private MyAdapter mAdapter;
    /**
     * The same list object the adapter reads; MyAdapter's constructor assigns its argument back to
     * this field, so activity and adapter share one list.
     */
    private ArrayList<String> mDataset;

    /**
     * Views and the adapter are set up before the client is built; the client is only built here
     * and is not connected until onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_add_favourite_location);
        tintStatusBar();
        setUpUIListeners();
        setUpGoogleAPIClient();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connection is asynchronous, so text typed before it completes hits the isConnected check
        // in getAutocomplete and produces no results.
        mGoogleApiClient.connect();

    }

    @Override
    protected void onStop() {
        // Pairs with connect in onStart so the client is connected only while the activity is
        // visible.
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    private void setUpGoogleAPIClient(){
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    /**
     * Connection state is not tracked here; getAutocomplete checks isConnected at query time
     * instead.
     */
    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
        //Leave empty

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * setStatusBarColor exists only from API 21, and it takes effect only with
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the translucent status flag cleared.
     */
    private void tintStatusBar(){
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.BLACK);
        }
    }

    private void setUpUIListeners(){
        this.back = (ImageButton) findViewById(R.id.imageLocationSearchGoBack);
        this.searchField = (EditText) findViewById(R.id.editLocationSearchForNewFav);
        this.recyclerForSearchResults = (RecyclerView) findViewById(R.id.recyclerForSearchResults);

        this.recyclerForSearchResults.setHasFixedSize(true);
        this.mLayoutManager = new LinearLayoutManager(this);
        this.recyclerForSearchResults.setLayoutManager(mLayoutManager);
        mDataset = new ArrayList<>();
        //Set the adapter
        mAdapter = new MyAdapter(mDataset);
        this.recyclerForSearchResults.setAdapter(mAdapter);


        this.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No intent data is attached here, so the caller can tell a plain back press from
                // a pick by the missing placeId extra.
                setResult(RESULT_OK);
                onBackPressed(); //Use this to trigger the close animation, calling finish() will not trigger it
            }
        });

        this.activeSearchText = this.searchField.getText().toString();

        this.searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example "ab" is ignored while "abc" starts a query; each further keystroke
                // starts another task. Shortening the text to two characters or fewer leaves the
                // previous results on screen.
                if(s.length() <= 2) {
                    log("too short, do nothing");
                } else{
                    log( "call Google Places here");
                    activeSearchText = s.toString();
                    GooglePlacesRunner newQueryForPlaces = new GooglePlacesRunner();
                    newQueryForPlaces.execute(""); //Empty parameter because we use the existing activeSearchText property
                }
            }
        });
        //force focus on the text area
        this.searchField.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Blocks for up to 60 seconds in await, so it must only be called off the main thread, as
     * doInBackground does. Returns null when the client is not connected or the status is
     * unsuccessful, otherwise a list that may be empty; the prediction buffer is released in both
     * outcomes after its ids and descriptions have been copied out.
     */
    private ArrayList<PlaceAutocomplete> getAutocomplete(CharSequence constraint) {
        ArrayList<PlaceAutocomplete> resultList = null;
        if (mGoogleApiClient.isConnected()) {
            Log.i("Sunshine", "Starting autocomplete query for: " + constraint);

            LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();
            //Bias the results to a fixed box of coordinates
            LatLng topLeft = new LatLng(52.563441,-129.342094);
            // The builder yields the smallest box holding both points: latitudes 24.197134 to
            // 52.563441 and longitudes -129.342094 to -62.153202. The bounds only bias the
            // results, and the null last argument applies no filter.
            LatLng bottomRight = new LatLng(24.197134,-62.153202);
            //Build a box around this area
            boundBuilder.include(topLeft);
            boundBuilder.include(bottomRight);
            LatLngBounds boundaryRestriction = boundBuilder.build();

            // Submit the query to the autocomplete API and retrieve a PendingResult that will
            // contain the results when the query completes.
            PendingResult<AutocompletePredictionBuffer> results =
                    Places.GeoDataApi
                            .getAutocompletePredictions(mGoogleApiClient, constraint.toString(),
                                    boundaryRestriction, null);


            // Wait for predictions, set the timeout.
            AutocompletePredictionBuffer autocompletePredictions = results
                    .await(60, TimeUnit.SECONDS);
            final Status status = autocompletePredictions.getStatus();
            if (!status.isSuccess()) {
                Log.e("Sunshine", "Error getting autocomplete prediction API call: " + status.toString());
                // Released here too, so the buffer is freed on the error path as well.
                autocompletePredictions.release();
            } else {
                Log.i("Sunshine", "Query completed. Received " + autocompletePredictions.getCount()
                        + " predictions.");
                Iterator<AutocompletePrediction> iterator = autocompletePredictions.iterator();
                resultList = new ArrayList<>(autocompletePredictions.getCount());
                AutocompletePrediction tempItem;
                while (iterator.hasNext()) {
                    tempItem = iterator.next();
                    resultList.add(new PlaceAutocomplete(tempItem.getPlaceId(),tempItem.getDescription()));
                }

                autocompletePredictions.release();
            }
        } else {
            Log.e("Sunshine", "Google API client is not connected for autocomplete query.");
        }

        return resultList;
    }

    //Click event listener for each item from the recycler view
    class SearchLocationOnClickListener implements View.OnClickListener{

        /**
         * Looked up once per listener; onCreateViewHolder creates one listener for each inflated
         * row view.
         */
        RecyclerView myRecycler = (RecyclerView) findViewById(R.id.recyclerForSearchResults);

        @Override
        public void onClick(View v) {
            int itemPosition = myRecycler.getChildPosition(v);
            // A row tapped as newer results replace it has no position any more, so the tap is
            // ignored. Otherwise the position indexes places directly: GooglePlacesRunner changes
            // places and the adapter list together, on the main thread.
            if (itemPosition == RecyclerView.NO_POSITION) {
                return;
            }
            PlaceAutocomplete place = places.get(itemPosition);
            Log.d("Clicked and Position is", String.valueOf(itemPosition) + "placeid "+place.placeId);

            Intent returnData = new Intent();
            // The caller reads the chosen place under the "placeId" key.
            returnData.putExtra("placeId", place.placeId.toString());
            setResult(Activity.RESULT_OK, returnData);
            finish();
        }
    }

    private void log(String toLog){
        Log.d("Sunshine",toLog);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // super.onBackPressed finishes the activity, and calling overridePendingTransition right
        // after applies these animations to that exit.
        overridePendingTransition(R.anim.anim_fav_search_to_list_open, R.anim.anim_fav_search_to_list_close);
    }

    //Methods here are for the auto complete as you type functionality for search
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

    public class GooglePlacesRunner extends AsyncTask<String,String,String> {
        // Filled off the main thread; places and the adapter list change only in onPostExecute.
        private ArrayList<PlaceAutocomplete> foundPlaces;

        @Override
        protected String doInBackground(String... params) {
            // The execute argument is ignored; the query text comes from activeSearchText. The
            // returned string is not used by onPostExecute.
            foundPlaces = getAutocomplete(activeSearchText);
            return "";
        }

        protected void onPostExecute(String result) {
            // Runs on the main thread after doInBackground, so the rows are redrawn only once per
            // query. The places list and mDataset are filled in the same order, so adapter row i
            // always matches places.get(i), which the click listener relies on.
            mDataset.clear();
            places = foundPlaces;
            if(places != null) {
                for (PlaceAutocomplete item : places) {
                    // addItemToList appends to mDataset, keeping row order identical to places.
                    mAdapter.addItemToList(item.description.toString());
                }
            } else{
                log("places is null");
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Displays the strings in mDataset, one row per entry, each row wired to return its place when
     * tapped.
     */
    public class MyAdapter extends RecyclerView.Adapter<MainViewHolder> {
        public MyAdapter(ArrayList<String> myDataset) {
            mDataset = myDataset;
        }

        @Override
        public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row gets its own click listener here, so views that are recycled keep their
            // listener.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_search_result_item, parent, false);
            SearchResultViewHolder vh = new SearchResultViewHolder((RelativeLayout)v);
            v.setOnClickListener(new SearchLocationOnClickListener());

            return vh;
        }

        @Override
        public void onBindViewHolder(MainViewHolder holder, int position) {

            SearchResultViewHolder activeHolder = (SearchResultViewHolder) holder;

            // Apply fonts
            Typeface proximaNovaSoftRegular = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Proxima-Nova-Soft-Regular.otf");
            activeHolder.mTextSearchResult.setTypeface(proximaNovaSoftRegular);

            // getItemCount is mDataset.size(), so any bound position is already within the list;
            // this check only skips binding when the list is empty.
            if (mDataset.size() > 0) {
                activeHolder.mTextSearchResult.setText(mDataset.get(position));
            }
        }

        public void addItemToList(String itemName){
            mDataset.add(itemName);
        }

        @Override
        public int getItemCount() {
            return mDataset.size();
        }
    }

    // For the main UI
    public class SearchResultViewHolder extends MainViewHolder {
        // each data item is just a string in this case
        public TextView mTextSearchResult;
        /**
         * Looks up the row's text view once, when the holder is created, so binding needs no
         * further lookups.
         */
        public SearchResultViewHolder(RelativeLayout v) {
            super(v);
            this.mTextSearchResult = (TextView) v.findViewById(R.id.textAddSearchResult);
        }

    }

    /**
     * Base holder type for the adapter; onBindViewHolder casts to SearchResultViewHolder, which
     * holds because onCreateViewHolder creates only that type.
     */
    public class MainViewHolder extends RecyclerView.ViewHolder {
        public MainViewHolder(View itemView) {
            super(itemView);
        }
    }

}
