/*
 * Shows the user's recent activity notifications from a local database in a RecyclerView, under a
 * header built from a stored "best of the day" text and user, whose place name is found by reverse
 * geocoding on a background thread. onCreate opens the database, finds the views and sets
 * listeners, builds a Google API client, loads the rows into notificationDataSet and marks them
 * read locally, then sends a PUT so the backend marks them read too. The adapter picks one of
 * three row layouts by notification type. Like-report rows start an image download on each bind
 * and store the bitmap on the list item, and a later tap on that row uses it for a profile popup
 * fragment. The profileVisible flag makes taps, scrolls and the back key close an open popup
 * before they do anything else.
 */
package co.evrirex.android.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.evrirex.android.R;
import co.evrirex.android.fragment.ProfilePopupFragment;
import co.evrirex.android.models.ActivityNotification;
import co.evrirex.android.utils.ImageUtils;
import co.evrirex.android.utils.RecyclerItemClickListener;
import co.evrirex.android.utils.SunshineDatabase;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Activity for showing user activity within Sunshine (daily summaries, likes, system messages)
 */
public class ActivityActivity extends ActionBarActivity implements
		GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener  {
	/**
	 * Built in setUpGoogleAPIClient, connected in onStart and disconnected in onStop; the callback
	 * methods below do nothing with the connection.
	 */
	private GoogleApiClient mGoogleApiClient;
	private RecyclerView mRecyclerView;
	private RecyclerView.Adapter mAdapter;
	private RecyclerView.LayoutManager mLayoutManager;
	/**
	 * The one list read by the adapter, the click listener and every image download. It is filled
	 * from the database in loadDataset, and adapter positions are used directly as indexes into
	 * it.
	 */
	private ArrayList<ActivityNotification> notificationDataSet = new ArrayList<ActivityNotification>();

	// typefaces
	Typeface regularFace;
	Typeface mediumFace;
	Typeface semiboldFace;

	/**
	 * openProfilePopup replaces this with a new instance on each tap; closeProfile and onPause
	 * remove whichever instance the field holds at that moment.
	 */
	ProfilePopupFragment profilePopupFragment = new ProfilePopupFragment();

	// stored preferences
	SharedPreferences prefs;
	SharedPreferences.Editor editor;

	/**
	 * Header area; a tap on it closes the profile popup.
	 */
	private RelativeLayout layoutBestOfTheDay;
	private ViewGroup parentViewGroup;
	/**
	 * True while a popup is shown. Set after openProfilePopup returns, and cleared only when a
	 * remove transaction commits without throwing.
	 */
	private boolean profileVisible = false;
	/**
	 * Overlay whose alpha onBackPressed animates from 0 to 1 when leaving.
	 */
	private RelativeLayout shade;
	/**
	 * Set from preferences and the geocoder reply in GeocoderHandler, then joined into the
	 * header's user and location line.
	 */
	String bestOfTheDayUserName = "";
	String bestOfTheDayLocation = "";
	
	TextView textBestOfTheDayTitle;
	TextView textBestOfTheDayText;
	TextView textNoActivity;
	TextView textUserAndLocation;
	Button buttonCloseActivity;
	/**
	 * Shown instead of the list when the database returns no rows.
	 */
	private RelativeLayout layoutEmptyAcitivyActivity;

	SunshineDatabase sunshineDatabase;
	
	/**
	 * Order matters: prefs must be set before setUpUIListeners and loadDataset, which read stored
	 * values. setUpUIListeners must run before loadDataset, which uses mRecyclerView and the
	 * empty-state layout it finds. The database must be open before loadDataset queries it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity);
		getSupportActionBar().hide();
		
		sunshineDatabase = new SunshineDatabase(this.getApplicationContext());
		sunshineDatabase.open();
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = prefs.edit();
		
		setUpUIListeners();
		setUpGoogleAPIClient();
		loadDataset();
		markAllNotificationsAsReadForUser();
	}
	
	/**
	 * Reads the stored user id, an empty string if none is stored, and starts a NotificationsRead
	 * task. By then loadDataset has already flagged the local rows as read.
	 */
	private void markAllNotificationsAsReadForUser(){
		String userID = prefs.getString("userId", "");
		NotificationsRead notificationsRead = new NotificationsRead();
		notificationsRead.setUserID(userID);
		notificationsRead.execute("");
	}
	
	/**
	 * Appends to notificationDataSet rather than replacing its contents, and closes the cursor
	 * once its rows are copied. On the call from loadDataset the adapter is still null, so no
	 * change notice is sent.
	 */
	private void getRecentNotificationsFromDatabase(){
		Cursor c = sunshineDatabase.fetchRecentNotifications();
		ArrayList<ActivityNotification> dbNotifications = notificationsListFromCursor(c);
		c.close();
		notificationDataSet.addAll(dbNotifications);
		if (mAdapter!=null){
			mAdapter.notifyDataSetChanged();
		}
		log("got notifications from db for list, added "+dbNotifications.size()+" total "+notificationDataSet.size());
	}
	
	/**
	 * Reads columns by fixed index 1 to 14, so the query behind fetchRecentNotifications must
	 * return them in this order; column 0 is not read. The read flag is true only when column 7
	 * equals exactly 1. An empty cursor gives an empty list.
	 */
	private ArrayList<ActivityNotification> notificationsListFromCursor(Cursor cursor){
		ArrayList<ActivityNotification> notifications = new ArrayList<ActivityNotification>(); 
		while (cursor.moveToNext()) { // Loop until we have no more rows
			ActivityNotification notification = new ActivityNotification();
			notification.setNotificationType(cursor.getInt(1)); // stored as int
			notification.setWeatherType(cursor.getInt(2)); // int
			notification.setDailySummaryText(cursor.getString(3));
			notification.setUserName(cursor.getString(4));
			notification.setNotificationImageURL(cursor.getString(5));
			notification.setTimeDelivered(cursor.getInt(6)); // int
			notification.setRead(cursor.getLong(7)==1);
			notification.setRawDateTime(cursor.getString(8));
			notification.setNotificationImageType(cursor.getString(9));
			notification.setLatitude(cursor.getDouble(10));
			notification.setLongitude(cursor.getDouble(11));
			notification.setSystemMessageText(cursor.getString(12));
			notification.setSystemMessageURL(cursor.getString(13));
			notification.setUserId(cursor.getString(14));
			notifications.add(notification);
		}
		return notifications;
	}

	@Override
	protected void 	onDestroy(){
		super.onDestroy();
		// Closes the database only if onCreate got far enough to create it.
		if (sunshineDatabase!=null){
			sunshineDatabase.close();
		}
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		// Closes the database each time the activity leaves the foreground.
		if (sunshineDatabase!=null){
			sunshineDatabase.close();
		}
		// Removes the popup when the activity pauses, so none is open on return. Errors from the
		// transaction are printed and ignored.
		try {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.remove(profilePopupFragment);
			ft.commit();
			profileVisible = false;
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Besides the listeners, this loads the three typefaces from assets, finds every view used
	 * later, fills the header from preferences and starts the place lookup. It must run before any
	 * view holder is created, because the holder constructors apply these typefaces.
	 */
	private void setUpUIListeners(){
		regularFace = Typeface.createFromAsset(getAssets(),
				"fonts/Proxima-Nova-Soft-Regular.otf");
		mediumFace = Typeface.createFromAsset(getAssets(),
				"fonts/Proxima-Nova-Soft-Medium.otf");
		semiboldFace = Typeface.createFromAsset(getAssets(),
				"fonts/Proxima-Nova-Soft-Semibold.otf");
		
		textBestOfTheDayTitle = (TextView) findViewById(R.id.textBestOfTheDayTitle);
		textBestOfTheDayText = (TextView) findViewById(R.id.textBestOfTheDayText);
		textUserAndLocation = (TextView) findViewById(R.id.textBestOfTheDayUserAndLocation);
		textNoActivity = (TextView) findViewById(R.id.textNoActivity);
		shade = (RelativeLayout) findViewById(R.id.layoutActivityShade);
		layoutBestOfTheDay = (RelativeLayout) findViewById(R.id.layoutBestOfTheDay);
		
		
		textBestOfTheDayTitle.setTypeface(semiboldFace);
		textBestOfTheDayText.setTypeface(regularFace);
		textUserAndLocation.setTypeface(regularFace);
		textNoActivity.setTypeface(mediumFace);
		// A missing key gives an empty string, so the header text stays blank until these values
		// are stored.
		String bestText = prefs.getString("bestOfTheDayText", "");
		String bestUser = prefs.getString("bestOfTheDayUser", "");
		
		// assemble the latitude and longitude to do reverse geocoding
		float latitude = prefs.getFloat("bestOfTheDayUserLatitude", 0);
		float longitude = prefs.getFloat("bestOfTheDayUserLongitude", 0);
		// A latitude of exactly 0, which is also the default for a missing key, counts as no
		// stored location. For example, latitude 0 with longitude 30 skips the lookup, and the
		// header keeps the user name alone.
		if (latitude != 0) {
			Location androidLocation = new Location(LocationManager.NETWORK_PROVIDER);
			androidLocation.setLatitude(latitude);
			androidLocation.setLongitude(longitude);
			// The Handler is created here on the main thread, so its handleMessage runs there and
			// may update the header, even though the lookup runs on a new thread.
			getAddressFromLocation(androidLocation, getApplicationContext(), new GeocoderHandler());
		}
		
		textBestOfTheDayText.setText(bestText);
		// Shows only the name at first; GeocoderHandler rewrites this line when the lookup
		// replies.
		textUserAndLocation.setText(bestUser);
		buttonCloseActivity = (Button) findViewById(R.id.buttonCloseActivity);
		layoutEmptyAcitivyActivity = (RelativeLayout) findViewById(R.id.layoutEmptyAcitivyActivity);
		
		layoutBestOfTheDay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Any tap on the header closes the popup, even when none is open.
				closeProfile();
			}
		});
		
		buttonCloseActivity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The result is set first so the caller receives RESULT_OK. If a popup is open,
				// onBackPressed only closes it and the activity stays.
				setResult(RESULT_OK);
				onBackPressed();
			}
		});

		mRecyclerView = (RecyclerView) findViewById(R.id.activity_recycler);
		mRecyclerView.setHasFixedSize(false);
		
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Scrolling by any amount closes an open popup.
				if (profileVisible){
					closeProfile();
				}
			}
		});
		
		mRecyclerView.addOnItemTouchListener(
			    new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
			        @Override public void onItemClick(View view, int position) {
			        	// While the popup is open, a tap only closes it, and the next tap opens a
			        	// profile.
			        	if (profileVisible){
			        		closeProfile();
			        	} else {
				            // position is the touched adapter position, used as an index into
				            // notificationDataSet.
				            ActivityNotification notification = notificationDataSet.get(position);
				            log("clicked on "+position+"for "+notification.getUserName()+", "+notification.getLongitude()+", "+notification.getLongitude());
				            // TODO: make these fade in or something
				            Bitmap bitmap = ImageUtils.getCircleCroppedBitmap(notification.getUserProfileBitmap(), 12, 5);
				            openProfilePopup(bitmap, notification.getLatitude(), notification.getLongitude(), notification.getUserName(), notification.getUserStatus(), notification.getUserId());
			        		// Set after the add transaction is committed in openProfilePopup.
			        		profileVisible = true;
			        	}
			        }
			    })
			);

		// Vertical linear layout for the activity list.
		mLayoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(mLayoutManager);

	}

	/**
	 * Removes the current popup fragment and hides its container. The container is hidden even if
	 * the transaction throws, but then profileVisible keeps its old value.
	 */
	private void closeProfile(){
		try {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.remove(profilePopupFragment);
			ft.commit();
			profileVisible = false;
		} catch (Exception e){
			e.printStackTrace();
		}
		((RelativeLayout) findViewById(R.id.layoutPopoutProfileContainer)).setVisibility(View.GONE);
	}
	
	@Override
	public void onBackPressed(){
		if (!profileVisible){
			// fade the shade in
		    ObjectAnimator shadeAnimator = ObjectAnimator.ofFloat(shade, "alpha", 0f, 1f);
		    shadeAnimator.setDuration(50);
		    shadeAnimator.start();
		    shadeAnimator.addListener(new Animator.AnimatorListener() {
		        @Override
		        public void onAnimationStart(Animator animation) {}

		        @Override
		        public void onAnimationRepeat(Animator animation) {}

		        @Override
		        public void onAnimationEnd(Animator animation) {}

		        @Override
		        public void onAnimationCancel(Animator animation) {}
		    });
			super.onBackPressed();
		} else {
			closeProfile();
		}
	}
	
	/**
	 * When the database returns no rows, the list is hidden and the empty-state layout is shown,
	 * but the adapter is still attached. After the adapter is set, the database is asked to mark
	 * all notifications read.
	 */
	private void loadDataset(){
		getRecentNotificationsFromDatabase();
		if (notificationDataSet.size()==0){
			mRecyclerView.setVisibility(View.GONE);
			layoutEmptyAcitivyActivity.setVisibility(View.VISIBLE);
		}
		// specify an adapter
		mAdapter = new MyAdapter(notificationDataSet);
		mRecyclerView.setAdapter(mAdapter);
		sunshineDatabase.setAllNotificationsRead();
	}

	/**
	 * Makes a new popup fragment with a 112 by 112 copy of the bitmap and the coordinates, and
	 * gives it a bundle with the target id, a "latitude, longitude" string, the status and the raw
	 * coordinates. For example, latitude 51.5 and longitude -0.12 give userLocation "51.5, -0.12".
	 * The fragment is added, not replaced, into layoutPopoutProfileContainer with fade in and fade
	 * out animations.
	 */
	private void openProfilePopup(Bitmap imageBitmap, final double latitude, final double longitude,
			final String userName, final String status, final String userId){
		ViewCompat.setTransitionName(findViewById(R.id.activity_recycler),"imageProfileOverlayTransition");

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		profilePopupFragment = ProfilePopupFragment.newInstance("name", "location",
				"status", Bitmap.createScaledBitmap(imageBitmap, 112, 112, false), latitude, longitude, userId);

		Bundle args = new Bundle();
		args.putString("targetId", userId);
		args.putString("userLocation", latitude+", "+longitude);
		args.putString("userStatus", status);
		args.putDouble("userLatitude", latitude);
		args.putDouble("userLongitude", longitude);
		profilePopupFragment.setArguments(args);

		transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);

		transaction.add(R.id.layoutPopoutProfileContainer, profilePopupFragment, "MyStringIdentifierTag");

		transaction.commit();
	}

	/**
	 * Moves the view one full display height down, then slides it back to its place over 50 ms
	 * with ease-in-out timing.
	 */
	private void runEnterAnimation(View view){
		view.setTranslationY(getHeight(getApplicationContext()));
		view.animate()
				.translationY(0)
				.setInterpolator(new AccelerateDecelerateInterpolator())
				.setDuration(50)
				.start();
	}

	/**
	 * Returns the default display height in pixels. It uses getSize above API level 12 and the
	 * older getHeight call on earlier levels.
	 */
	public static int getHeight (Context mContext) {
		int height = 0;
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1){
			Point size = new Point();
			display.getSize(size);
			height = size.y;
		}else{
			height = display.getHeight();
		}
		return height;
	}


	/**
	 * Sorts minutes into English text. Below 1, including negative values, gives "just now". From
	 * 2 to 59 it gives "N mins ago", and from 60 to 119 "1 hour ago". Below 1440 it gives whole
	 * hours, below 10080 whole days with one day as "yesterday", and below 43200 whole weeks.
	 * Example: 3000 gives 3000/60/24 = 2, so "2 days ago"; 25000 gives 25000/60/24/7 = 2, so "2
	 * weeks ago". At 30 days or more the result is an empty string.
	 */
	public String getEnglishTimeAgo(int minutesAgo){
		String timeText = "";
		if (minutesAgo<1){
			timeText = "just now";
		} else if (minutesAgo == 1){
			timeText = "1 min ago";
		} else if (minutesAgo>1 && minutesAgo <60){
			timeText = minutesAgo+" mins ago";
		} else if (minutesAgo >= 60 && minutesAgo < 120){
			timeText = "1 hour ago";
		} else if (minutesAgo >=120 && minutesAgo < 24*60){
			timeText = (minutesAgo/60)+" hours ago";
		} else if (minutesAgo >=24*60 && minutesAgo <7*24*60){
			int daysAgo = minutesAgo/60/24;
			if (daysAgo==1){
				timeText = "yesterday";
			} else {
				timeText = daysAgo+" days ago";
			}
		} else if (minutesAgo >=7*24*60 && minutesAgo < 30*24*60){
			int weeksAgo = minutesAgo/60/24/7;
			timeText = weeksAgo+" weeks ago";
		}
		return timeText;
	}

	/**
	 * Parses the raw time as UTC in the form yyyy-MM-dd'T'HH:mm. SimpleDateFormat.parse reads only
	 * a leading match, so trailing seconds are ignored. Both calendars reduce to epoch
	 * milliseconds, so the local zone of "now" does not change the difference. The whole minutes
	 * are truncated, so a time 90 seconds ago gives 1. A ParseException is printed and gives 0,
	 * which shows as "just now".
	 */
	public int getNotificationMinsAgo(ActivityNotification notification){
		int difference = 0;
		try {
			String dateString = notification.getRawDateTime();
			// make a date object for that time
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date d = df.parse(dateString);

			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			cal.setTime(d);

			Calendar now = Calendar.getInstance();
			long nowMs = now.getTimeInMillis();
			long thenMs = cal.getTimeInMillis();

			long differenceMs = nowMs-thenMs;

			difference = (int) (differenceMs/1000/60);

		} catch (ParseException pe){
			pe.printStackTrace();
		}
		return difference;
	}

	private void log(String text){
		// Prints to standard output, not to the Android log.
		System.out.println(text);
	}

	/**
	 * Registers the Places geo data and place detection APIs, with this activity receiving both
	 * kinds of callback. Only onStart connects the client.
	 */
	private void setUpGoogleAPIClient(){
		mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
		.addApi(Places.GEO_DATA_API)
        .addApi(Places.PLACE_DETECTION_API)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .build();
	}

    @Override
    public void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }

	@Override
	public void onConnected(Bundle bundle) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}
	
	/**
	 * Takes the lookup reply on the main thread. what 1 carries the place name under "address",
	 * and any other value means no place was found. The user name is read again from preferences
	 * instead of being taken from the header text.
	 */
	private class GeocoderHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			String result;
			switch (message.what) {
			case 1:
				Bundle bundle = message.getData();
				result = bundle.getString("address");
				break;
			default:
				result = null;
			}
			bestOfTheDayLocation = result;
			bestOfTheDayUserName = prefs.getString("bestOfTheDayUser", "");
			// With no place found, only the name is shown.
			textUserAndLocation.setText(bestOfTheDayLocation == null ? bestOfTheDayUserName
					: bestOfTheDayUserName+" • "+bestOfTheDayLocation);

		}
	}

	/**
	 * Runs a lookup on a new thread for one address and keeps the most local field present:
	 * sub-locality, then locality, admin area and country, with a fixed fallback text when all
	 * four are null. The finally block sends one message to the handler whether the lookup
	 * succeeded, returned no address or threw. That message has what 1 and the text when there is
	 * a result, and what 0 otherwise.
	 */
	public static void getAddressFromLocation(final Location location, final Context context, final Handler handler) {
	    Thread thread = new Thread() {
	        @Override public void run() {
	            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
	            String result = null;
	            try {
	                List<Address> list = geocoder.getFromLocation(
	                        location.getLatitude(), location.getLongitude(), 1);
	                if (list != null && list.size() > 0) {
	                    Address address = list.get(0);
	                    if (address.getSubLocality()!=null){
		                    result = address.getSubLocality();
	                    } else if (address.getLocality()!=null){
		                    result = address.getLocality();
	                    } else if (address.getAdminArea()!=null){
		                    result = address.getAdminArea();
	                    } else if (address.getCountryName()!=null){
		                    result = address.getCountryName();
	                    } else {
		                    result = "No Man's Land";
	                    }
	                }
	            } catch (IOException e) {
	                Log.e("Sunshine", "Impossible to connect to Geocoder", e);
	            } finally {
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
	
	/**
	 * Binds notificationDataSet to three row layouts. The constants below must equal the stored
	 * notification type values, because getItemViewType returns that value unchanged.
	 */
	public class MyAdapter extends RecyclerView.Adapter<MainViewHolder> {
		public static final int NOTIFICATION_TYPE_DAILY_SUMMARY = 1;
		public static final int NOTIFICATION_TYPE_LIKE_REPORT = 2;
		public static final int NOTIFICATION_TYPE_SYSTEM_MESSAGE = 3;

		// the view type is the notification type
		@Override
		public int getItemViewType(int position) {
			
			ActivityNotification notification = notificationDataSet.get(position);
			return notification.getNotificationType();
		}

		// Provide a suitable constructor (depends on the kind of dataset)
		public MyAdapter(ArrayList<ActivityNotification> dataset) {
			// Stores the given list in the activity field. loadDataset passes that same field, so
			// the adapter and the activity read one list.
			notificationDataSet = dataset;
		}

		// Create new views (invoked by the layout manager)
		@Override
		public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Keeps the parent most recently passed in by the RecyclerView.
			parentViewGroup = parent;
			RelativeLayout v;
			MainViewHolder mainViewHolder;
			if (viewType == NOTIFICATION_TYPE_DAILY_SUMMARY){
				v = (RelativeLayout) LayoutInflater.from(parent.getContext())
						.inflate(R.layout.item_daily_summary, parent, false);
				mainViewHolder = new DailySummaryViewHolder(v);
			} else if (viewType == NOTIFICATION_TYPE_LIKE_REPORT){
				v = (RelativeLayout) LayoutInflater.from(parent.getContext())
						.inflate(R.layout.item_like_report, parent, false);
				mainViewHolder = new LikeReportViewHolder(v);
			} else if (viewType == NOTIFICATION_TYPE_SYSTEM_MESSAGE){
				v = (RelativeLayout) LayoutInflater.from(parent.getContext())
						.inflate(R.layout.item_alert, parent, false);
				mainViewHolder = new SystemMessageViewHolder(v);
			} else {
				// A type other than 1, 2 or 3 gets a plain MainViewHolder with no fields, and
				// onBindViewHolder fills nothing for it.
				mainViewHolder = new MainViewHolder(parent);
			}
			return mainViewHolder;
		}

		/**
		 * Sets the message text and makes a tap on it open the message URL with an ACTION_VIEW
		 * intent. The URL is captured at bind time, so a reused holder opens the URL of the row it
		 * last bound.
		 */
		private final void populateSystemReportItems(MainViewHolder activeViewHolder, int position){
			SystemMessageViewHolder systemMessageViewHolder = (SystemMessageViewHolder) activeViewHolder;
			final ActivityNotification activityNotification = notificationDataSet.get(position);
			systemMessageViewHolder.textItemSystemMessageText.setTypeface(regularFace);
			final String systemMessageText = activityNotification.getSystemMessageText();
			final String systemMessageURL = activityNotification.getSystemMessageURL();
			systemMessageViewHolder.textItemSystemMessageText.setText(systemMessageText);
			systemMessageViewHolder.textItemSystemMessageText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(systemMessageURL));
					startActivity(browserIntent);
				}
			});
			String timeText = getEnglishTimeAgo(getNotificationMinsAgo(activityNotification));
			systemMessageViewHolder.textItemSystemMessageTime.setText(timeText);
		}
		
		/**
		 * Each bind starts a new image download. When it finishes, the result is written to the
		 * list item at this position, and to the holder captured here if it still shows it.
		 */
		private void populateLikeReportItems(MainViewHolder activeViewHolder, int position){
			LikeReportViewHolder likeReportViewHolder = (LikeReportViewHolder) activeViewHolder;
			final ActivityNotification activityNotification = notificationDataSet.get(position);
			likeReportViewHolder.textItemLikeReportMessage.setTypeface(regularFace);
			likeReportViewHolder.textItemLikeReportTime.setTypeface(regularFace);
			// The message text is the user's name alone.
			String likeMessage = activityNotification.getUserName();
			String notificationTimeText = activityNotification.getRawDateTime();
			double latitude = activityNotification.getLatitude();
			double longitude = activityNotification.getLatitude();
			String imageURL = activityNotification.getNotificationImageURL();
			// fire the task to get the image
			ProfileImageDownloader profileImageDownloader = new ProfileImageDownloader();
			profileImageDownloader.setImageURL(imageURL);
			profileImageDownloader.setPosition(position);
			profileImageDownloader.setLikeReportViewHolder(likeReportViewHolder);
			// The result can only arrive later on the main thread, after this method returns, so
			// setting the text after execute is not a race.
			profileImageDownloader.execute("");
			likeReportViewHolder.textItemLikeReportMessage.setText(likeMessage);
			String timeText = getEnglishTimeAgo(getNotificationMinsAgo(activityNotification));
			likeReportViewHolder.textItemLikeReportTime.setText(timeText);
		}

		/**
		 * Sets the summary text and relative time, then picks a weather icon from the stored
		 * weather type. A value with no case below sets no icon here.
		 */
		private void populateDailySummaryItems(MainViewHolder activeViewHolder, int position){
			DailySummaryViewHolder dailySummaryViewHolder = (DailySummaryViewHolder) activeViewHolder;
			ActivityNotification activityNotification = notificationDataSet.get(position);
			dailySummaryViewHolder.textItemDailySummary.setText(activityNotification.getDailySummaryText());
			String timeText = getEnglishTimeAgo(getNotificationMinsAgo(activityNotification));
			dailySummaryViewHolder.textItemDailySummaryTime.setText(timeText);
			dailySummaryViewHolder.textItemDailySummary.setTypeface(regularFace);
			dailySummaryViewHolder.textItemDailySummaryTime.setTypeface(regularFace);

			int weatherType = activityNotification.getWeatherType();
			// Several values share one icon: 0 and 1 both use the sun, and 3, 17, 18 and 19 all
			// use the rainy icon.
			switch (weatherType) {
			case 0:
				dailySummaryViewHolder.imageItemDailySummaryWeatherIcon.setImageResource(R.drawable.search_sun);
				break;
			case 1:
				dailySummaryViewHolder.imageItemDailySummaryWeatherIcon.setImageResource(R.drawable.search_sun);
				break;
			case 2:
				// night time clear
				dailySummaryViewHolder.imageItemDailySummaryWeatherIcon.setImageResource(R.drawable.search_clear_night);
				break;
			case 3:
				// rain
				dailySummaryViewHolder.imageItemDailySummaryWeatherIcon.setImageResource(R.drawable.search_rainy);
				break;
			case 6:
				// wind
				dailySummaryViewHolder.imageItemDailySummaryWeatherIcon.setImageResource(R.drawable.search_wind);
				break;

			case 7:
				// fog
				dailySummaryViewHolder.imageItemDailySummaryWeatherIcon.setImageResource(R.drawable.search_foggy);
				break;

			case 8:
				// cloudy
				dailySummaryViewHolder.imageItemDailySummaryWeatherIcon.setImageResource(R.drawable.search_cloudy);
				break;
			case 9:
				// partly cloudy, day
				dailySummaryViewHolder.imageItemDailySummaryWeatherIcon.setImageResource(R.drawable.search_partly_cloudy);
				break;
			case 10:
				// partly cloudy, night
				dailySummaryViewHolder.imageItemDailySummaryWeatherIcon.setImageResource(R.drawable.search_cloudy_night);
				break;
			case 12:
				// thunderstorm
				dailySummaryViewHolder.imageItemDailySummaryWeatherIcon.setImageResource(R.drawable.search_thunder);
				break;
			case 14:
				dailySummaryViewHolder.imageItemDailySummaryWeatherIcon.setImageResource(R.drawable.search_partly_cloudy);
				break;
			case 15:
				dailySummaryViewHolder.imageItemDailySummaryWeatherIcon.setImageResource(R.drawable.search_cloudy_night);
				break;
			case 16:
				dailySummaryViewHolder.imageItemDailySummaryWeatherIcon.setImageResource(R.drawable.search_drizzle);
				break;
			case 17:
				dailySummaryViewHolder.imageItemDailySummaryWeatherIcon.setImageResource(R.drawable.search_rainy);
				break;
			case 18:
				dailySummaryViewHolder.imageItemDailySummaryWeatherIcon.setImageResource(R.drawable.search_rainy);
				break;
			case 19:
				dailySummaryViewHolder.imageItemDailySummaryWeatherIcon.setImageResource(R.drawable.search_rainy);
				break;
			default:
				break;
			}
		}
		
		// Replace the contents of a view (invoked by the layout manager)
		@Override
		public void onBindViewHolder(MainViewHolder activeViewHolder, int position) {
			log("binding. position is "+position+" size is "+notificationDataSet.size());

			// get element from your dataset at this position
			// replace the contents of the view with that element
			ActivityNotification activityNotification = notificationDataSet.get(position);

			if (activityNotification.getNotificationType() == NOTIFICATION_TYPE_DAILY_SUMMARY){
				populateDailySummaryItems(activeViewHolder, position);

			} else if (activityNotification.getNotificationType() == NOTIFICATION_TYPE_LIKE_REPORT){
				populateLikeReportItems(activeViewHolder, position);

			} else if (activityNotification.getNotificationType() == NOTIFICATION_TYPE_SYSTEM_MESSAGE){
				populateSystemReportItems(activeViewHolder, position);
			}
		}

		// Return the size of your dataset (invoked by the layout manager)
		@Override
		public int getItemCount() {
			// Size of the shared list; zero when the database returned nothing.
			return notificationDataSet.size();
		}
	}

	/**
	 * Common base for the three row holders and the holder for unknown types.
	 */
	public class MainViewHolder extends RecyclerView.ViewHolder {

		public MainViewHolder(View itemView) {
			super(itemView);
		}
	}

	public class SystemMessageViewHolder extends MainViewHolder {

		public TextView textItemSystemMessageText;
		public TextView textItemSystemMessageTime;

		/**
		 * Needs regularFace to be loaded already, which setUpUIListeners does before the adapter
		 * exists.
		 */
		public SystemMessageViewHolder(RelativeLayout v) {
			super(v);
			textItemSystemMessageText = (TextView) v.findViewById(R.id.textItemSystemMessageText);
			textItemSystemMessageTime = (TextView) v.findViewById(R.id.textItemSystemMessageTime);
			textItemSystemMessageText.setTypeface(regularFace);
			textItemSystemMessageTime.setTypeface(regularFace);
		}
	}

	public class LikeReportViewHolder extends MainViewHolder {

		public ImageView imageItemUserAvatarIcon;
		public ImageView imageItemLikeReportIcon;
		public TextView textItemLikeReportMessage;
		public TextView textItemLikeReportTime;
		
		public LikeReportViewHolder(RelativeLayout v) {
			super(v);
			imageItemLikeReportIcon = (ImageView) v.findViewById(R.id.imageItemLikeReportIcon);
			imageItemUserAvatarIcon = (ImageView) v.findViewById(R.id.imageItemUserAvatarIcon);
			textItemLikeReportMessage = (TextView) v.findViewById(R.id.textItemLikeReportMessage);
			textItemLikeReportTime = (TextView) v.findViewById(R.id.textItemLikeReportTime);
			textItemLikeReportMessage.setTypeface(regularFace);
			textItemLikeReportTime.setTypeface(regularFace);
		}
	}
	
	public class DailySummaryViewHolder extends MainViewHolder {

		public ImageView imageItemDailySummaryIcon;
		public TextView textItemDailySummary;
		public TextView textItemDailySummaryTime;
		public ImageView imageItemDailySummaryWeatherIcon;
		
		/**
		 * Besides the typeface, it gives both texts the list_text_color resource color.
		 */
		public DailySummaryViewHolder(RelativeLayout v) {
			super(v);
			imageItemDailySummaryIcon = (ImageView) v.findViewById(R.id.imageItemDailySummaryIcon);
			imageItemDailySummaryWeatherIcon = (ImageView) v.findViewById(R.id.imageItemDailySummaryWeatherIcon);
			textItemDailySummary = (TextView) v.findViewById(R.id.textItemDailySummary);
			textItemDailySummaryTime = (TextView) v.findViewById(R.id.textItemDailySummaryTime);
			textItemDailySummary.setTypeface(regularFace);
			textItemDailySummaryTime.setTypeface(regularFace);
			textItemDailySummary.setTextColor(getResources().getColor(R.color.list_text_color));
			textItemDailySummaryTime.setTextColor(getResources().getColor(R.color.list_text_color));
		}
		/**
		 * Leaves every field null; onCreateViewHolder always uses the RelativeLayout constructor.
		 */
		public DailySummaryViewHolder(View itemView) {
			super(itemView);
		}
	}
	
	/**
	 * Each instance runs once. The URL, position and holder must be set before execute, because
	 * the background and completion methods read them without checks.
	 */
	public class ProfileImageDownloader extends AsyncTask<String, String, Bitmap> {
		private String imageURL;
		private int position;
		private LikeReportViewHolder likeReportViewHolder;

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public String getImageURL() {
			return imageURL;
		}

		public void setImageURL(String imageURL) {
			this.imageURL = imageURL;
		}

		public LikeReportViewHolder getLikeReportViewHolder() {
			return likeReportViewHolder;
		}

		public void setLikeReportViewHolder(LikeReportViewHolder likeReportViewHolder) {
			this.likeReportViewHolder = likeReportViewHolder;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			try {
				log("downloaded profile image url "+imageURL);
				bitmap = ImageUtils.bitmapFromUrl(imageURL);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// position is the adapter position at bind time, so the bitmap is stored on whichever
			// item holds that index when the download ends. A holder reused for another row since
			// then keeps that row's picture.
			notificationDataSet.get(position).setUserProfileBitmap(result);
			// The avatar is cropped with arguments 8 and 3, while the popup path uses 12 and 5.
			if (likeReportViewHolder.getAdapterPosition() == position) {
				likeReportViewHolder.imageItemUserAvatarIcon.setImageBitmap(ImageUtils.getCircleCroppedBitmap(result, 8, 3));
			}
		}
	}
	
	/**
	 * Sends one PUT with no body to a per-user notifications path under the backendUrl preference,
	 * or a built-in base when that key is missing. It reads the whole response into one string
	 * with line breaks dropped. Protocol and I/O errors are logged and give an empty string, and
	 * the connection manager is shut down in finally either way.
	 */
	public class NotificationsRead extends AsyncTask<String, String, String> {
		private String userID;
		
		public String getUserID() {
			return userID;
		}

		public void setUserID(String userID) {
			this.userID = userID;
		}

		@Override
		protected String doInBackground(String... params) {
			String readNotificationsUrl = prefs.getString("backendUrl", "https://api.weatherapp.example")+"/app/api/v1/users/"+userID+"/notifications.json";
			log("sending notifications read to "+readNotificationsUrl);
			
			HttpClient httpclient = new DefaultHttpClient();
			HttpPut httpput = new HttpPut(readNotificationsUrl);
 
			String responseText = "";
			try {
				HttpResponse response = httpclient.execute(httpput);
				HttpEntity responseEntity = response.getEntity();
				log("notifications read sender response "+responseEntity.getContentLength());
				
				BufferedReader r = new BufferedReader(new InputStreamReader(responseEntity.getContent()));
				  StringBuilder total = new StringBuilder();
				  String line;
				  if (r!=null){
					  while ((line = r.readLine()) != null) {
					    total.append(line);
					  }
					  responseText = total.toString();
				  }
				  log("notifications read sender response "+responseText);
				
			} catch (ClientProtocolException e) {
				log("notifications read sender cpe e: "+ e.getMessage());

			} catch (IOException e) {
				log("notifications read sender  ioe e: "+ e.getMessage());
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			return responseText;
		}
		@Override
		protected void onPostExecute(String result) {
			// The result is only logged; nothing in the interface depends on it.
			log("notifications read result "+result);
		}
	}

}
