/*
 * Shows two leaderboards, a weekly one and a hall of fame, in a RecyclerView, fetching each from a
 * backend with a GET request on a background task and caching the parsed list in a field. onCreate
 * wires the views and tab buttons, then fetches the weekly board. Each download's onPostExecute
 * parses the JSON into UserModel rows and stores them, then a show method calls loadDataset, which
 * builds a fresh adapter and stops the loading spinner. The adapter reads the shared activeDataset
 * field rather than its own copy, so that field must point at the list on screen whenever rows
 * bind. The current user's row is found by the userId kept in default SharedPreferences and is
 * numbered with the server's rank.
 */
package co.evrirex.android.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.evrirex.android.R;
import co.evrirex.android.models.UserModel;
import co.evrirex.android.utils.ImageUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardActivity extends ActionBarActivity {

    Typeface mediumFace;
    private TextView textLeaderboardNotice;
    private RelativeLayout shade;
    ImageView loadingSun;

    private ViewGroup parentViewGroup;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Last parsed weekly board, kept across tab switches; an empty list counts as not loaded, so
     * the weekly tab fetches again while it is empty.
     */
    private ArrayList<UserModel> weeklyUsers = new ArrayList<UserModel>();
    /**
     * Last parsed hall of fame board, cached and re-fetched under the same empty-list rule as
     * weeklyUsers.
     */
    private ArrayList<UserModel> hallOfFameUsers = new ArrayList<UserModel>();
    /**
     * The list the adapter counts and binds from; populateUserItems compares it by identity with
     * hallOfFameUsers to choose which saved rank to show.
     */
    private ArrayList<UserModel> activeDataset = new ArrayList<UserModel>();
    private TextView textClose;
    Typeface regularFace;
    Typeface semiboldFace;
    /**
     * Created with the activity on the UI thread; it holds pending spinner starts, and loadDataset
     * clears them.
     */
    private Handler animationHandler = new Handler();
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    private RelativeLayout layoutLeaderboardNotice;
    private Button buttonWeeklyLeaderboard;
    private Button buttonHallOfFameLeaderboard;
    private int weeklyCurrentUserPoints = 0;
    /**
     * Set only when the response holds all three current-user fields; it is the number shown on
     * the user's own row.
     */
    private String weeklyCurrentUserRank = "";
    private String weeklyDescription = "";
    private int hallOfFameCurrentUserPoints = 0;
    /**
     * Hall of fame counterpart of weeklyCurrentUserRank, read by populateUserItems only while
     * hallOfFameUsers is the active list.
     */
    private String hallOfFameCurrentUserRank = "";
    private String hallOfFameDescription = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboard);
        // The layout supplies its own close control, so the support action bar is hidden.
        getSupportActionBar().hide();
        // The same default store supplies userId, pictureURL, status and backendUrl to the
        // parsers, the downloaders and the adapter.
        prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        editor = prefs.edit();
        shade = (RelativeLayout) findViewById(R.id.layoutLeaderboardShade);
        // Fonts are loaded from assets once here and reused by every row and view holder.
        regularFace = Typeface.createFromAsset(getAssets(),
                "fonts/Proxima-Nova-Soft-Regular.otf");
        mediumFace = Typeface.createFromAsset(getAssets(),
                "fonts/Proxima-Nova-Soft-Medium.otf");
        semiboldFace = Typeface.createFromAsset(getAssets(),
                "fonts/Proxima-Nova-Soft-Semibold.otf");

        loadingSun = (ImageView) findViewById(R.id.imageLoadingSun);
        textLeaderboardNotice = (TextView) findViewById(R.id.textLeaderboardNotice);
        layoutLeaderboardNotice = (RelativeLayout) findViewById(R.id.layoutLeaderboardNotice);
        textLeaderboardNotice.setTypeface(regularFace);
        textClose = (TextView) findViewById(R.id.textLeaderboardClose);
        buttonWeeklyLeaderboard = (Button) findViewById(R.id.buttonWeeklyLeaderboard);
        buttonHallOfFameLeaderboard = (Button) findViewById(R.id.buttonHallOfFameLeaderboard);

        // Sets RESULT_OK with an empty Intent before onBackPressed, which starts the shade fade
        // and finishes the activity.
        textClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent returnData = new Intent();
                setResult(RESULT_OK, returnData);
                onBackPressed();
            }
        });

        buttonHallOfFameLeaderboard.setMaxHeight(10);
        buttonWeeklyLeaderboard.setMaxHeight(10);

        // Restyles both buttons, shows the notice, empties the list, then shows the cached weekly
        // board or fetches it.
        buttonWeeklyLeaderboard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                buttonWeeklyLeaderboard
                        .setBackgroundResource(R.drawable.leaderboard_button_selected);
                buttonWeeklyLeaderboard.setTextColor(getResources().getColor(
                        R.color.skyblue));
                buttonHallOfFameLeaderboard
                        .setBackgroundResource(R.drawable.leaderboard_button);
                buttonHallOfFameLeaderboard.setTextColor(Color.WHITE);
                layoutLeaderboardNotice.setVisibility(View.VISIBLE);
                // activeDataset is usually the same list object as weeklyUsers or hallOfFameUsers,
                // so it is replaced, not cleared, to keep that list cached.
                activeDataset = new ArrayList<UserModel>();
                // The adapter reads the activeDataset field, so notifying it after the swap
                // empties the visible list until the new data is loaded. mAdapter stays null until
                // the first download finishes.
                mRecyclerView.invalidate();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                // A weekly board that came back empty is fetched again on each press of this tab.
                if (weeklyUsers.size() == 0) {
                    getWeeklyLeaderboard();
                } else {
                    activeDataset = weeklyUsers;
                    showWeeklyLeaderboard();
                }
            }
        });

        // Mirror of the weekly tab, except that the notice is hidden for the hall of fame.
        buttonHallOfFameLeaderboard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                buttonHallOfFameLeaderboard
                        .setBackgroundResource(R.drawable.leaderboard_button_selected);
                buttonHallOfFameLeaderboard.setTextColor(getResources()
                        .getColor(R.color.skyblue));
                buttonWeeklyLeaderboard
                        .setBackgroundResource(R.drawable.leaderboard_button);
                buttonWeeklyLeaderboard.setTextColor(Color.WHITE);
                layoutLeaderboardNotice.setVisibility(View.GONE);
                // activeDataset is usually the same list object as weeklyUsers or hallOfFameUsers,
                // so it is replaced, not cleared, to keep that list cached.
                activeDataset = new ArrayList<UserModel>();
                mRecyclerView.invalidate();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }

                if (hallOfFameUsers.size() == 0) {
                    getHallOfFameLeaderboard();
                } else {
                    activeDataset = hallOfFameUsers;
                    showHallOfFameLeaderboard();
                }
            }
        });

        // Get a handle to the RecyclerView.
        mRecyclerView = (RecyclerView) findViewById(R.id.leaderboard_recycler);
        // The list's size changes with content, since loaded boards can differ in length.
        mRecyclerView.setHasFixedSize(false);

        // View type 1 is the only type getItemViewType returns, so detached rows are never kept in
        // the shared pool for reuse.
        mRecyclerView.getRecycledViewPool().setMaxRecycledViews(1, 0);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Starts with the weekly tab styled as selected, matching the weekly fetch that follows.
        buttonWeeklyLeaderboard
                .setBackgroundResource(R.drawable.leaderboard_button_selected);
        buttonWeeklyLeaderboard.setTextColor(getResources().getColor(
                R.color.skyblue));
        buttonHallOfFameLeaderboard
                .setBackgroundResource(R.drawable.leaderboard_button);
        buttonHallOfFameLeaderboard.setTextColor(Color.WHITE);

        // Only the weekly board is fetched at start; the hall of fame waits until its tab is
        // pressed.
        getWeeklyLeaderboard();

    }

    /**
     * Each call builds a new adapter instead of updating the old one; the adapter's constructor
     * also points activeDataset at users.
     */
    private void loadDataset(ArrayList<UserModel> users) {
        // An empty result hides the list; a later one with rows shows it again.
        if (users.size() == 0) {
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
        }
        mAdapter = new LeaderboardAdapter(users);
        mRecyclerView.setAdapter(mAdapter);
        // A spinner start still pending (a reply within 200 ms) or running would go on for ever.
        animationHandler.removeCallbacksAndMessages(null);
        // clearAnimation stops the infinite rotation; hiding the view alone would leave the
        // animation attached.
        loadingSun.clearAnimation();
        loadingSun.setVisibility(View.INVISIBLE);
    }

    /**
     * Sets activeDataset before loadDataset so any bind in between already reads the weekly list.
     */
    private void showWeeklyLeaderboard() {
        activeDataset = weeklyUsers;
        loadDataset(activeDataset);
    }

    private void showHallOfFameLeaderboard() {
        activeDataset = hallOfFameUsers;
        loadDataset(activeDataset);
    }

    /**
     * Schedules the delayed spinner first, then starts the download. The "" argument is ignored by
     * doInBackground.
     */
    private void getWeeklyLeaderboard() {
        startDelayedAnimation();
        WeeklyLeaderboardDownloader weeklyDownloader = new WeeklyLeaderboardDownloader();
        weeklyDownloader.execute("");
    }

    private void getHallOfFameLeaderboard() {
        startDelayedAnimation();
        HallOfFameLeaderboardDownloader hallOfFameDownloader = new HallOfFameLeaderboardDownloader();
        hallOfFameDownloader.execute("");
    }

    /**
     * Posted through animationHandler, so startAnimation runs on the UI thread that created the
     * handler.
     */
    class DelayedAnimationStart implements Runnable {

        @Override
        public void run() {
            startAnimation();
        }
    }

    /**
     * The spinner appears only if no result arrives within 200 ms, because loadDataset removes the
     * pending start when data is shown.
     */
    private void startDelayedAnimation() {
        DelayedAnimationStart animator = new DelayedAnimationStart();
        animationHandler.postDelayed(animator, 200);
    }

    private void startAnimation() {
        loadingSun.setVisibility(View.VISIBLE);
        // Rotates about the view's own centre (0.5 of its width and height) from 0 to 358 degrees,
        // linearly, over 3000 ms per pass, repeating until cleared.
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 358f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(3000);
        loadingSun.startAnimation(rotateAnimation);
    }

    /**
     * Expects
     * {"data":{"users":[...],"currentUserPoints":..,"currentUserRank":..,"description":..}}. A
     * JSONException from a missing or mistyped row field ends the loop, keeping the rows parsed so
     * far and skipping the current user. For example, if row 3 lacks "status", rows 0 to 2 are
     * returned.
     */
    private ArrayList<UserModel> parseWeeklyResults(String json) {

        log("weekly json results " + json);
        ArrayList<UserModel> users = new ArrayList<UserModel>();
        try {

            // A failed download returns "", which throws here, so the result is an empty list and
            // the list view is hidden.
            JSONObject topLevel = new JSONObject(json);

            if (topLevel.has("data")) {
                JSONObject dataJSON = topLevel.getJSONObject("data");

                // A "data" object without "users" throws and yields an empty list.
                JSONArray usersJSON = dataJSON.getJSONArray("users");
                for (int i = 0; i < usersJSON.length(); i++) {
                    JSONObject row = usersJSON.getJSONObject(i);
                    UserModel user = new UserModel();
                    user.setDisplayName(row.getString("displayName"));
                    user.setStatus(row.getString("status"));
                    user.setPoints(row.getInt("points"));
                    user.setUserId(row.getString("id"));
                    user.setPictureURL(row.getString("pictureURL"));
                    user.setCurrentBadge(row.getString("currentBadge"));
                    users.add(user);
                }

                // get current user
                try {
                    int currentUserPoints = dataJSON
                            .getInt("currentUserPoints");
                    String currentUserRank = dataJSON.getString("currentUserRank");
                    String description = dataJSON.getString("description");
                    // create current user model here
                    UserModel currentUser = new UserModel();
                    // This id comes from prefs, so populateUserItems matches this row to the
                    // current user and highlights it.
                    currentUser.setUserId(prefs.getString("userId", "-"));
                    currentUser.setPoints(currentUserPoints);
                    currentUser.setPictureURL(prefs.getString("pictureURL", ""));
                    currentUser.setDisplayName("You");
                    String status = prefs.getString("status", "");
                    // Status is recased, so "GOLD" or "gold" becomes "Gold"; an empty saved status
                    // leaves the status unset.
                    if (!status.equals("")) {
                    	String printStatus = status.substring(0,1).toUpperCase() + status.substring(1).toLowerCase();
                    	currentUser.setStatus(printStatus);
                    }
                    // The current user is always appended after the server's rows, numbered with
                    // the server's rank rather than its position.
                    users.add(currentUser);

                    weeklyCurrentUserPoints = currentUserPoints;
                    weeklyCurrentUserRank = currentUserRank;
                    weeklyDescription = description;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                log("no data available");
            }

        } catch (JSONException jsone) {
            log("parsing json exception " + jsone.getMessage());
        }
        return users;
    }

    /**
     * Same shape, loop and failure handling as parseWeeklyResults, but it writes the hall of fame
     * rank fields.
     */
    private ArrayList<UserModel> parseHallOfFameResults(String json) {
        log("hall of fame results json : " + json);
        ArrayList<UserModel> users = new ArrayList<UserModel>();
        try {
            JSONObject topLevel = new JSONObject(json);
            if (topLevel.has("data")) {
                JSONObject dataJSON = topLevel.getJSONObject("data");
                JSONArray usersJSON = dataJSON.getJSONArray("users");
                for (int i = 0; i < usersJSON.length(); i++) {
                    JSONObject row = usersJSON.getJSONObject(i);
                    UserModel user = new UserModel();
                    user.setDisplayName(row.getString("displayName"));
                    user.setStatus(row.getString("status"));
                    user.setPoints(row.getInt("points"));
                    user.setUserId(row.getString("id"));
                    user.setPictureURL(row.getString("pictureURL"));
                    user.setCurrentBadge(row.getString("currentBadge"));
                    users.add(user);
                }
                // get current user
                try {
                    int currentUserPoints = dataJSON
                            .getInt("currentUserPoints");
                    String currentUserRank = dataJSON.getString("currentUserRank");
                    String description = dataJSON.getString("description");
                    // create current user model here
                    UserModel currentUser = new UserModel();
                    currentUser.setUserId(prefs.getString("userId", "-"));
                    currentUser.setPoints(currentUserPoints);
                    currentUser.setPictureURL(prefs.getString("pictureURL", ""));
                    currentUser.setDisplayName("You");
                    // Unlike the weekly parser, the saved status is used as stored, with no
                    // recasing and no empty check.
                    currentUser.setStatus(prefs.getString("status", ""));
                    users.add(currentUser);

                    hallOfFameCurrentUserPoints = currentUserPoints;
                    hallOfFameCurrentUserRank = currentUserRank;
                    hallOfFameDescription = description;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                log("no data available");
            }
        } catch (JSONException jsone) {
            log("parsing json exception " + jsone.getMessage());
        }
        
        return users;
    }

    /**
     * doInBackground runs off the UI thread and returns the response body, or "" on any error;
     * onPostExecute runs on the UI thread, parses the body and shows the board.
     */
    public class WeeklyLeaderboardDownloader extends
            AsyncTask<String, String, String> {

        protected String doInBackground(String... params) {

            String responseText = "";
            DefaultHttpClient client = new DefaultHttpClient();
            try {
                // Reads the same default preference store as the prefs field.
                String userID = PreferenceManager
                        .getDefaultSharedPreferences(getApplicationContext())
                        .getString("userId", "-");

                // The base URL comes from the backendUrl preference, with a fixed fallback; userId
                // is URL-encoded, so "a b" is sent as "a+b". leaderboardType=weekly selects this
                // board.
                final String serverURL = prefs.getString("backendUrl", "https://api.leaderboard.example")
                        + "/api/v1/leaderboard.json?userId=" + URLEncoder.encode(userID, "UTF-8")
                        + "&apiKey=YOUR_API_KEY"
                        + "&gameVersion=2&appVersion=0.1&leaderboardType=weekly";

                // the api key is masked before logging
                log("weekly leaderboard server url " + serverURL.replaceAll("apiKey=[^&]*", "apiKey=***"));
                HttpGet get = new HttpGet(serverURL);

                HttpResponse getResponse = client.execute(get);
                HttpEntity responseEntity = getResponse.getEntity();

                // readLine strips line breaks, so the body is joined into one line, which the JSON
                // parser accepts. The stream is decoded with the platform default charset.
                BufferedReader r = new BufferedReader(new InputStreamReader(
                        responseEntity.getContent()));
                StringBuilder total = new StringBuilder();
                if (r != null) {
                    String line;
                    while ((line = r.readLine()) != null) {
                        total.append(line);
                    }
                    responseText = total.toString();
                }

            } catch (Exception e) {
                log("api error");
                e.printStackTrace();
            } finally {
                // Runs after success or failure and releases the client's connections.
                client.getConnectionManager().shutdown();
            }
            return responseText;
        }

        @Override
        protected void onPostExecute(String s) {
            // The cache is replaced even by an empty result, so the weekly tab fetches again
            // later.
            weeklyUsers = parseWeeklyResults(s);
            // The result is shown whichever tab is selected when it arrives.
            activeDataset = weeklyUsers;
            loadingSun.setVisibility(View.INVISIBLE);
            showWeeklyLeaderboard();
            log("weekly results data parsed " + weeklyUsers.size());
        }
    }

    /**
     * Same flow as WeeklyLeaderboardDownloader, but the request asks for
     * leaderboardType=hallOfFame and the result goes to hallOfFameUsers.
     */
    public class HallOfFameLeaderboardDownloader extends
            AsyncTask<String, String, String> {

        protected String doInBackground(String... params) {

            String responseText = "";
            DefaultHttpClient client = new DefaultHttpClient();
            try {
                String userID = PreferenceManager
                        .getDefaultSharedPreferences(getApplicationContext())
                        .getString("userId", "-");

                final String serverURL = prefs.getString("backendUrl", "https://api.leaderboard.example")
                        + "/api/v1/leaderboard.json?userId=" + URLEncoder.encode(userID, "UTF-8")
                        + "&apiKey=YOUR_API_KEY"
                        + "&gameVersion=2&appVersion=0.1&leaderboardType=hallOfFame";

                // the api key is masked before logging
                log("hall of fame leaderboard server url " + serverURL.replaceAll("apiKey=[^&]*", "apiKey=***"));
                HttpGet get = new HttpGet(serverURL);

                HttpResponse getResponse = client.execute(get);
                HttpEntity responseEntity = getResponse.getEntity();

                BufferedReader r = new BufferedReader(new InputStreamReader(
                        responseEntity.getContent()));
                StringBuilder total = new StringBuilder();
                if (r != null) {
                    String line;
                    while ((line = r.readLine()) != null) {
                        total.append(line);
                    }
                    responseText = total.toString();
                }

            } catch (Exception e) {
                log("api error");
                e.printStackTrace();
            } finally {
                client.getConnectionManager().shutdown();
            }
            return responseText;
        }

        @Override
        protected void onPostExecute(String s) {
            // showHallOfFameLeaderboard sets activeDataset, so it is not set here as in the weekly
            // task.
            hallOfFameUsers = parseHallOfFameResults(s);
            loadingSun.setVisibility(View.INVISIBLE);
            showHallOfFameLeaderboard();
            log("hall of fame results data parsed " + hallOfFameUsers.size());
        }
    }

    /**
     * Each bind and count reads the outer activeDataset field, so replacing that field changes
     * what an existing adapter shows after it is notified.
     */
    public class LeaderboardAdapter extends
            RecyclerView.Adapter<MainViewHolder> {

        @Override
        public int getItemViewType(int position) {
            // One view type for every row, matching the pool limit on type 1 set in onCreate.
            return 1;

        }

        public LeaderboardAdapter(ArrayList<UserModel> users) {
            activeDataset = users;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            parentViewGroup = parent;
            MainViewHolder vh;
            // create a new view
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflated with attachToRoot false because the RecyclerView attaches rows itself. The
            // cast picks the constructor that looks up child views, so the layout root must be a
            // RelativeLayout.
            View v = inflater.inflate(
                    R.layout.item_leaderboarduser, parent, false);
            vh = new UserLeaderboardViewHolder((RelativeLayout) v);
            return vh;
        }

        /**
         * Rows are numbered by position, so position 0 shows "1". The current user's row gets a
         * tinted background and the server's rank in place of its position.
         */
        private void populateUserItems(MainViewHolder holder, int position) {
            UserLeaderboardViewHolder activeHolder = (UserLeaderboardViewHolder) holder;
            UserModel user = activeDataset.get(position);

            activeHolder.textLeaderboardNumber.setText("" + (position + 1));
            activeHolder.textLeaderboardPoints.setText("" + user.getPoints());
            activeHolder.textLeaderboardStatus.setText(user.getStatus());
            activeHolder.textLeaderboardUsername.setText(user.getDisplayName());

            // Compares against the saved userId. The appended "You" row carries that id, and a
            // server row with the same id is highlighted too.
            if (user.getUserId().equals(prefs.getString("userId", ""))) {

                activeHolder.layoutItemLeaderboardUser
                        .setBackgroundColor(Color.argb(255, 219, 237, 243));

                // set rank from the board on screen, as the server gave it (such as "57" or "100+")
                String currentUserRank = activeDataset == hallOfFameUsers
                        ? hallOfFameCurrentUserRank : weeklyCurrentUserRank;
                if (!currentUserRank.equals("")) {
                    activeHolder.textLeaderboardNumber.setText(currentUserRank);
                } else {
                    // With no saved rank, the appended row falls back to its position, such as
                    // "11" after ten server rows.
                    activeHolder.textLeaderboardNumber.setText("" + (position + 1));
                }
            } else {
                // Rows are reused, so the background is reset for other users as well as set for
                // the current one.
                activeHolder.layoutItemLeaderboardUser
                        .setBackgroundColor(Color.WHITE);
            }

            // Each bind starts its own download. Its result goes into whatever row the holder
            // shows when it finishes, even after the holder has been rebound.
            ProfileImageDownloader profileImageDownloader = new ProfileImageDownloader();
            profileImageDownloader.setImageURL(user.getPictureURL());
            profileImageDownloader.setUserLeaderboardViewHolder(activeHolder);
            profileImageDownloader.execute("");

            // These fonts are also set in the holder constructor; setting them again on each bind
            // keeps reused rows consistent.
            activeHolder.textLeaderboardNumber.setTypeface(semiboldFace);
            activeHolder.textLeaderboardPoints.setTypeface(semiboldFace);
            activeHolder.textLeaderboardUsername.setTypeface(semiboldFace);
            activeHolder.textLeaderboardStatus.setTypeface(semiboldFace);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(MainViewHolder holder, int position) {
            log("binding. position is " + position + " size is "
                    + activeDataset.size());

            populateUserItems(holder, position);

        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return activeDataset.size();
        }

        /**
         * Loads one profile picture off the UI thread. Any exception becomes a null bitmap, and
         * onPostExecute sets the circle-cropped result on the holder's image view.
         */
        public class ProfileImageDownloader extends
                AsyncTask<String, String, Bitmap> {

            /**
             * Set before execute from the row's UserModel; doInBackground reads it instead of the
             * execute arguments.
             */
            private String imageURL;
            private UserLeaderboardViewHolder userLeaderboardViewHolder;

            public String getImageURL() {
                return imageURL;
            }

            public void setImageURL(String imageURL) {
                this.imageURL = imageURL;
            }

            public UserLeaderboardViewHolder getUserLeaderboardViewHolder() {
                return userLeaderboardViewHolder;
            }

            public void setUserLeaderboardViewHolder(
                    UserLeaderboardViewHolder userLeaderboardViewHolder) {
                this.userLeaderboardViewHolder = userLeaderboardViewHolder;
            }

            @Override
            protected Bitmap doInBackground(String... params) {
                Bitmap bitmap = null;
                try {
                    bitmap = ImageUtils.bitmapFromUrl(imageURL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap result) {

                userLeaderboardViewHolder.imageLeaderboardImage
                        .setImageBitmap(ImageUtils.getCircleCroppedBitmap(
                                result, 8, 3));

            }
        }
    }

    /**
     * Base holder type named in the adapter's signature; the adapter only creates
     * UserLeaderboardViewHolder.
     */
    public class MainViewHolder extends RecyclerView.ViewHolder {

        public MainViewHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * Looks up a row's child views once, in the RelativeLayout constructor, so binding does not
     * repeat findViewById.
     */
    public class UserLeaderboardViewHolder extends MainViewHolder {

        public TextView textLeaderboardNumber;
        public ImageView imageLeaderboardImage;
        public TextView textLeaderboardUsername;
        public ImageView imageLeaderboardBadge;
        public TextView textLeaderboardStatus;
        public TextView textLeaderboardPoints;
        public RelativeLayout layoutItemLeaderboardUser;

        /**
         * This constructor leaves every child view field null; onCreateViewHolder uses the
         * RelativeLayout one.
         */
        public UserLeaderboardViewHolder(View itemView) {
            super(itemView);
        }

        public UserLeaderboardViewHolder(RelativeLayout v) {
            super(v);
            textLeaderboardNumber = (TextView) v
                    .findViewById(R.id.textLeaderboardNumber);
            imageLeaderboardImage = (ImageView) v
                    .findViewById(R.id.imageLeaderboardImage);
            textLeaderboardUsername = (TextView) v
                    .findViewById(R.id.textLeaderboardUsername);
            imageLeaderboardBadge = (ImageView) v
                    .findViewById(R.id.imageLeaderboardBadge);
            textLeaderboardStatus = (TextView) v
                    .findViewById(R.id.textLeaderboardStatus);
            textLeaderboardPoints = (TextView) v
                    .findViewById(R.id.textLeaderboardPoints);
            layoutItemLeaderboardUser = (RelativeLayout) v
                    .findViewById(R.id.layoutItemLeaderboardUser);

            textLeaderboardNumber.setTypeface(semiboldFace);
            textLeaderboardUsername.setTypeface(semiboldFace);
            textLeaderboardStatus.setTypeface(semiboldFace);
            textLeaderboardPoints.setTypeface(semiboldFace);
        }
    }

    /**
     * Starts the view one screen height below its place and slides it back to 0 in 50 ms.
     */
    private void runEnterAnimation(View view) {
        view.setTranslationY(getHeight(getApplicationContext()));
        view.animate().translationY(0).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(50).start();
    }

    /**
     * Returns the default display's height in pixels. Point-based getSize is used above API level
     * 12, and the older getHeight below it.
     */
    public static int getHeight(Context mContext) {
        int height;
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
            Point size = new Point();
            display.getSize(size);
            height = size.y;
        } else {
            height = display.getHeight();  // deprecated
        }
        return height;
    }

    /**
     * Prints to standard output, which Android routes to the system log.
     */
    private void log(String text) {
        System.out.println(text);
    }

    /**
     * Fades the shade in from transparent to opaque over 50 ms; super.onBackPressed then finishes
     * the activity at once, and the listener's callbacks do nothing.
     */
    @Override
    public void onBackPressed() {
        ObjectAnimator shadeAnimator = ObjectAnimator.ofFloat(shade, "alpha", 0f, 1f);
        shadeAnimator.setDuration(50);
        shadeAnimator.start();
        shadeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        
        super.onBackPressed();
    }
}
