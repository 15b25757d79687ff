package co.evrirex.android.extended;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import co.evrirex.android.R;
import co.evrirex.android.models.ExtendedForecastItem;

import java.util.List;

/**
 * Binds ExtendedForecastItem rows to extended_list_item views: day name, temperature range,
 * description and weather icon.
 */
public class ExtendedForecastAdapter extends RecyclerView.Adapter<ExtendedForecastAdapter.ViewHolder>  {
    private List<ExtendedForecastItem> forecastList;
    Context context;

    // Provide a direct reference to each of the views within a data item
    // Used to cache the views within the item layout for fast access
    public class ViewHolder extends RecyclerView.ViewHolder {
        // Your holder should contain a member variable
        // for any view that will be set as you render a row
        public TextView dayOfWeek;
        public TextView temperatureRange;
        public ImageView imageIcon;
        public TextView forecastDescription;

        /**
         * Field initializers run right after super(itemView) and before the rest of the
         * constructor, so the fonts are ready when setTypeface is called. Each holder calls
         * createFromAsset three times.
         */
        Typeface regularFace = Typeface.createFromAsset(context.getAssets(), "fonts/Proxima-Nova-Soft-Regular.otf");
        Typeface mediumFace = Typeface.createFromAsset(context.getAssets(), "fonts/Proxima-Nova-Soft-Medium.otf");
        Typeface semiboldFace = Typeface.createFromAsset(context.getAssets(), "fonts/Proxima-Nova-Soft-Semibold.otf");

        // We also create a constructor that accepts the entire item row
        // and does the view lookups to find each subview
        public ViewHolder(View itemView) {
            // Stores the itemView in a public final member variable that can be used
            // to access the context from any ViewHolder instance.
            super(itemView);

            dayOfWeek = (TextView) itemView.findViewById(R.id.textExtendedItemWeekdayName);
            temperatureRange = (TextView) itemView.findViewById(R.id.textExtendedItemTemperature);
            imageIcon = (ImageView) itemView.findViewById(R.id.imageExtendedItemWeatherIcon);
            forecastDescription = (TextView) itemView.findViewById(R.id.textExtendedItemForecastDescription);
            dayOfWeek.setTypeface(semiboldFace);
            temperatureRange.setTypeface(regularFace);
            forecastDescription.setTypeface(mediumFace);




        }
    }

    // Pass in the forecast list into the constructor
    public ExtendedForecastAdapter(List<ExtendedForecastItem> forecasts) {
        // Keeps the list passed in rather than a copy; changes to it show up at the next bind, and
        // a null list fails in getItemCount.
        forecastList = forecasts;
    }

    // Sets the background drawable matching the given weather type code
    private void setWeatherIcon(ImageView imageWeatherIcon, int weatherType){

            // Codes with no case here (4, 5, 11, 13, above 19 or negative) clear the background, so
            // a recycled view does not keep the icon of the row it showed before.
            switch (weatherType) {
                case 0:
                    imageWeatherIcon.setBackground(context.getResources().getDrawable(R.drawable.dashboard_sunny2));

                    break;
                case 1:
                    imageWeatherIcon.setBackground(context.getResources().getDrawable(R.drawable.dashboard_sunny2));
                    break;
                case 2:
                    imageWeatherIcon.setBackground(context.getResources().getDrawable(R.drawable.dashboard_clear_night2));
                    break;
                case 3:
                    imageWeatherIcon.setBackground(context.getResources().getDrawable(R.drawable.dashboard_rainy2));
                    break;
                case 6:
                    imageWeatherIcon.setBackground(context.getResources().getDrawable(R.drawable.dashboard_windy2));
                    break;
                case 7:
                    imageWeatherIcon.setBackground(context.getResources().getDrawable(R.drawable.dashboard_fog2));
                    break;
                case 8:
                    imageWeatherIcon.setBackground(context.getResources().getDrawable(R.drawable.dashboard_cloudy2));
                    break;
                case 9:
                    imageWeatherIcon.setBackground(context.getResources().getDrawable(R.drawable.dashboard_partly_cloudy2));
                    break;
                case 10:
                    imageWeatherIcon.setBackground(context.getResources().getDrawable(R.drawable.dashboard_cloudy_night2));
                    break;
                case 12:
                    imageWeatherIcon.setBackground(context.getResources().getDrawable(R.drawable.dashboard_thunder2));
                    break;
                case 14:
                    imageWeatherIcon.setBackground(context.getResources().getDrawable(R.drawable.dashboard_partly_cloudy2));
                    break;
                case 15:
                    imageWeatherIcon.setBackground(context.getResources().getDrawable(R.drawable.dashboard_cloudy_night2));
                    break;
                case 16:
                    imageWeatherIcon.setBackground(context.getResources().getDrawable(R.drawable.dashboard_drizzle2));
                    break;
                case 17:
                    imageWeatherIcon.setBackground(context.getResources().getDrawable(R.drawable.dashboard_drizzle2));
                    break;
                case 18:
                    imageWeatherIcon.setBackground(context.getResources().getDrawable(R.drawable.dashboard_rainy2));
                    break;
                case 19:
                    imageWeatherIcon.setBackground(context.getResources().getDrawable(R.drawable.dashboard_rainy2));
                    break;
                default:
                    imageWeatherIcon.setBackground(null);
                    break;
            }


    }


    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // context is set here before the ViewHolder is built, because the holder's typeface field
        // initializers read it. onBindViewHolder, setWeatherIcon and runEnterAnimation also rely
        // on it being set first.
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout
        View itemView = inflater.inflate(R.layout.extended_list_item, parent, false);

        // Return a new holder instance
        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }


    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();

        // Get the data model based on position
        ExtendedForecastItem forecast = forecastList.get(position);

        // Set item views based on your views and data model
        TextView dayOfWeek = viewHolder.dayOfWeek;
        TextView temperatureRange = viewHolder.temperatureRange;
        TextView forecastDescription = viewHolder.forecastDescription;
        ImageView imageWeatherIcon = viewHolder.imageIcon;

        dayOfWeek.setText(forecast.getDayOfTheWeek());
        temperatureRange.setText(forecast.getTemperatureRange());
        forecastDescription.setText(forecast.getForecastDescription());
        log("Setting image icon using "+forecast.getWeatherIconType());
        // parseInt throws NumberFormatException when the icon type is null or not a whole decimal
        // number, which fails the bind.
        setWeatherIcon(imageWeatherIcon, Integer.parseInt(forecast.getWeatherIconType()));


        long currentTime = System.currentTimeMillis();
        // With no stored value the default is now, so the very first bind measures a gap of 0 and
        // logs the not-running branch.
        long lastBind = prefs.getLong("lastExtendedBind", currentTime);
        // The threshold is 10*1000 ms, i.e. 10 seconds: a bind 12000 ms after the previous one
        // logs the running branch, one 4000 ms later does not. The result is only logged.
        if(currentTime - lastBind > 10*1000 ){
            log("running extended bind animation "+(currentTime - lastBind));
        }else {
            log("not running extended bind animation "+(currentTime - lastBind));
        }

        lastBind = System.currentTimeMillis();
        // Every bind rewrites the timestamp with a synchronous commit, so rows bound in quick
        // succession while scrolling each see a gap near zero.
        editor.putLong("lastExtendedBind", lastBind);
        editor.commit();



    }


    private void runEnterAnimation(View view) {
        // Starts one full screen height below its place, in pixels, and slides up to 0 over 700
        // ms, slowing sharply near the end with a decelerate factor of 3.
        view.setTranslationY(getHeight(context));
        view.animate()
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator(3.f))
                .setDuration(700)
                .start();

    }

    public static int getHeight(Context mContext) {
        int height = 0;
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Display.getSize exists from API 13, so SDK_INT above 12 uses it; older versions fall
        // back to getHeight.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
            Point size = new Point();
            display.getSize(size);
            height = size.y;
        } else
            height = display.getHeight(); // deprecated

        return height;
    }

    @Override
    public int getItemCount() {
        return forecastList.size();
    }

    private void log(String text){
        System.out.println(text);
    }
    
}
