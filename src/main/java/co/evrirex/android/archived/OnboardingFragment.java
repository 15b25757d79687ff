/*
 * A fragment that walks the user through six onboarding steps by showing and hiding stacked
 * RelativeLayouts over one inflated view. The counter currentStep records progress: taps on the
 * main layout go through goToNextStep, which picks the next show method from it, while some
 * buttons and labels call a show method directly. Each show method increments the counter. The
 * name typed on step one is saved to default SharedPreferences under "displayName", and the colour
 * stored under "colorTo" tints the step backgrounds. Leaving step six hides the whole overlay and
 * notifies the host through OnOnboardingDone if one is attached.
 */
package co.evrirex.android.archived;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.evrirex.android.R;
import co.evrirex.android.activity.NotificationSettingsActivity;

public class OnboardingFragment extends Fragment {
    Button findMe;
    Button goodToGo;
    Button buttonOnboardingActivateNotifications;
    TextView textWelcome;
    TextView textOnboardingNiceToMeetYou;
    TextView onboardingTextAdjustTemp;
    TextView onboardingTextSendReport;
    EditText editName;
    RelativeLayout layoutOnboardingAdjust;
    RelativeLayout layoutOnboardingReports;
    RelativeLayout mainLayout;
    RelativeLayout stepOne;
    RelativeLayout stepTwo;
    RelativeLayout stepThree;
    RelativeLayout stepFour;
    RelativeLayout stepFive;
    RelativeLayout stepSix;
    TextView textSweet;
    /**
     * Starts at 1, and each show method and hideStepSix add one. After hideStepSix it reaches 7,
     * which matches no branch in goToNextStep, so later taps do nothing.
     */
    int currentStep = 1;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    private OnOnboardingDone mDoneListener;

    OnNightModeUpdate mNightModeCallback;
    /**
     * ARGB background colour reapplied by the show methods. The default of 0 is fully transparent.
     */
    int colorTo = 0;


    /**
     * Callback contract that receives an ARGB colour. onAttach keeps a host implementing it in
     * mNightModeCallback.
     */
    public interface OnNightModeUpdate {
        public void onNightModeUpdate(int colorTo);
    }





    /**
     * The view fields are only assigned in onCreateView, so calling this earlier throws a
     * NullPointerException. Storing colorTo first lets steps shown later pick up the new colour.
     * stepThree and stepFive are not repainted here.
     */
    public void updateNightMode(int colorTo) {
        this.colorTo = colorTo;
        stepOne.setBackgroundColor(colorTo);
        stepTwo.setBackgroundColor(colorTo);
        stepFour.setBackgroundColor(colorTo);
        stepSix.setBackgroundColor(colorTo);
        layoutOnboardingReports.setBackgroundColor(colorTo);
        layoutOnboardingAdjust.setBackgroundColor(colorTo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_onboarding, container, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        editor = prefs.edit();
        colorTo = prefs.getInt("colorTo", 0);


        mainLayout = (RelativeLayout) v.findViewById(R.id.fragmentOnboardingInternalLayout);
        stepOne = (RelativeLayout)v.findViewById(R.id.layoutOnboardingStepOne);
        stepTwo = (RelativeLayout)v.findViewById(R.id.layoutOnboardingStepTwo);
        stepThree = (RelativeLayout)v.findViewById(R.id.layoutOnboardingStepThree);
        stepFour = (RelativeLayout)v.findViewById(R.id.layoutOnboardingStepFour);
        stepFive = (RelativeLayout)v.findViewById(R.id.layoutOnboardingStepFive);
        stepSix = (RelativeLayout)v.findViewById(R.id.layoutOnboardingStepSix);

        // Only steps one, two, four and six get the colour here. The adjust and reports layouts
        // are painted further down, once they are looked up.
        stepOne.setBackgroundColor(colorTo);
        stepTwo.setBackgroundColor(colorTo);
        stepFour.setBackgroundColor(colorTo);
        stepSix.setBackgroundColor(colorTo);

        editName = (EditText)v.findViewById(R.id.editOnboardingName);
        textWelcome = (TextView)v.findViewById(R.id.textOnboardingWelcome);
        textOnboardingNiceToMeetYou = (TextView)v.findViewById(R.id.textOnboardingNiceToMeetYou);
        findMe = (Button)v.findViewById(R.id.buttonOnboardingFindMe);
        layoutOnboardingAdjust = (RelativeLayout)v.findViewById(R.id.layoutOnboardingAdjust);
        layoutOnboardingAdjust.setBackgroundColor(colorTo);
        onboardingTextAdjustTemp = (TextView)v.findViewById(R.id.onboardingTextAdjustTemp);
        buttonOnboardingActivateNotifications = (Button)v.findViewById(R.id.buttonOnboardingActivateNotifications);

        layoutOnboardingReports = (RelativeLayout)v.findViewById(R.id.layoutOnboardingReports);
        onboardingTextSendReport = (TextView)v.findViewById(R.id.onboardingTextSendReport);
        layoutOnboardingReports.setBackgroundColor(colorTo);
        textSweet = (TextView)v.findViewById(R.id.textOnboardingSweet);
        goodToGo = (Button)v.findViewById(R.id.buttonOnboardingGoodToGo);

        // Prefills a name saved earlier, or an empty field when the key is absent.
        editName.setText(prefs.getString("displayName", ""));
        // mutate() gives this EditText its own drawable state, so the white SRC_ATOP tint on the
        // underline does not leak to other views sharing that drawable.
        editName.getBackground().mutate().setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);


        // The font is loaded from assets again each time the view is created.
        Typeface mediumFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/Proxima-Nova-Soft-Medium.otf");

        editName.setTypeface(mediumFace);
        textWelcome.setTypeface(mediumFace);
        textOnboardingNiceToMeetYou.setTypeface(mediumFace);
        findMe.setTypeface(mediumFace);
        onboardingTextAdjustTemp.setTypeface(mediumFace);
        buttonOnboardingActivateNotifications.setTypeface(mediumFace);
        onboardingTextSendReport.setTypeface(mediumFace);
        textSweet.setTypeface(mediumFace);
        goodToGo.setTypeface(mediumFace);


        // A tap anywhere on the overlay advances one step, following the counter.
        mainLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToNextStep();
                    }
                });

        onboardingTextSendReport.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showStepSix();
                    }
                });

        goodToGo.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideStepSix();
                    }
                });

        // Opens notification settings and moves on to step five at once, without waiting for any
        // result from that screen.
        buttonOnboardingActivateNotifications.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), NotificationSettingsActivity.class);
                        startActivity(intent);
                        showStepFive();
                    }
                });

        editName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both Done and Next try to advance, and showStepTwo still enforces the
                // two-character minimum. Returning false leaves the default editor-action handling
                // in place.
                if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT) ) {
                    hideKeyboard();
                    showStepTwo();
                } else{
                    log(actionId+"actionid");
                }

                return false;
            }
        });

        findMe.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showStepThree();
                    }
                });

        onboardingTextAdjustTemp.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showStepFour();
                    }
                });

        return v;
    }


    /**
     * Example: at step 1 with "Al" typed, showStepTwo runs and the counter becomes 2. With only
     * "A" typed it stays at 1, so the tap has no effect.
     */
    private void goToNextStep(){
        if (currentStep == 1) {
            showStepTwo();
        }else if (currentStep == 2){
            showStepThree();
        }else if (currentStep == 3){
            showStepFour();
        }else if (currentStep == 4){
            showStepFive();
        }else if (currentStep == 5){
            showStepSix();
        }else if (currentStep == 6){
            hideStepSix();
        }
    }

    /**
     * Needs an attached activity, because getActivity() is dereferenced without a check.
     */
    public void hideKeyboard(){
        Activity activity = getActivity();
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The listener is null when the host does not implement OnOnboardingDone or after onDetach,
     * and then finishing is silent.
     */
    private void finishOnboarding(){
        if(mDoneListener!=null){
            mDoneListener.onOnboardingDone();
        }
    }

    /**
     * Setting mainLayout to GONE removes the overlay from layout and input. The counter moves past
     * 6, so goToNextStep stops reacting.
     */
    private void hideStepSix(){
        stepSix.setVisibility(View.INVISIBLE);
        mainLayout.setVisibility(View.GONE);
        currentStep++;
        finishOnboarding();
    }

    /**
     * Hides step five together with its reports layout and label before revealing step six.
     */
    private void showStepSix(){
        stepFive.setVisibility(View.INVISIBLE);
        layoutOnboardingReports.setVisibility(View.INVISIBLE);
        onboardingTextSendReport.setVisibility(View.INVISIBLE);
        stepSix.setBackgroundColor(colorTo);
        stepSix.setVisibility(View.VISIBLE);
        currentStep++;
    }



    /**
     * Hides steps one to four together, because this step can be entered from the notifications
     * button as well as from the counter at step 4.
     */
    private void showStepFive(){
        stepOne.setVisibility(View.INVISIBLE);
        stepTwo.setVisibility(View.INVISIBLE);
        stepThree.setVisibility(View.INVISIBLE);
        stepFour.setVisibility(View.INVISIBLE);
        layoutOnboardingReports.setBackgroundColor(colorTo);
        stepFive.setVisibility(View.VISIBLE);
        layoutOnboardingReports.setVisibility(View.VISIBLE);
        onboardingTextSendReport.setVisibility(View.VISIBLE);
        currentStep++;
    }



    /**
     * Hides step three and its adjust views, then shows step four with the current colour.
     */
    private void showStepFour(){
        stepThree.setVisibility(View.INVISIBLE);
        layoutOnboardingAdjust.setVisibility(View.INVISIBLE);
        onboardingTextAdjustTemp.setVisibility(View.INVISIBLE);
        stepFour.setBackgroundColor(colorTo);
        stepFour.setVisibility(View.VISIBLE);
        currentStep++;
    }

    /**
     * Applies the colour to the adjust label rather than to stepThree itself.
     */
    private void showStepThree(){
        stepOne.setVisibility(View.INVISIBLE);
        stepTwo.setVisibility(View.INVISIBLE);
        onboardingTextAdjustTemp.setBackgroundColor(colorTo);
        stepThree.setVisibility(View.VISIBLE);
        layoutOnboardingAdjust.setVisibility(View.VISIBLE);
        onboardingTextAdjustTemp.setVisibility(View.VISIBLE);
        currentStep++;
    }

    private void showStepTwo(){
        // Names shorter than two characters are ignored: nothing is saved, no view changes and the
        // counter stays put.
        if (editName.getText().toString().length() >= 2){
            editor.putString("displayName", editName.getText().toString());
            // commit() writes synchronously, so the name is stored before the step changes.
            editor.commit();
            stepOne.setVisibility(View.INVISIBLE);
            stepTwo.setBackgroundColor(colorTo);
            // Prepends the typed name to whatever the label currently shows. The label's own text
            // is read back, so each extra call adds the name again.
            textOnboardingNiceToMeetYou.setText(""+editName.getText()+textOnboardingNiceToMeetYou.getText());
            stepTwo.setVisibility(View.VISIBLE);
            currentStep++;
        }
    }


    // newInstance constructor for creating fragment with arguments
    public static OnboardingFragment newInstance(String text) {
        // The value is kept in the arguments Bundle, which the framework keeps when it recreates
        // the fragment.
        OnboardingFragment f = new OnboardingFragment();
        Bundle b = new Bundle();
        b.putString("text", text);
        f.setArguments(b);
        return f;
    }

    public interface OnOnboardingDone {
        void onOnboardingDone();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The if-else means a host implementing both interfaces gets only mDoneListener.
        // mNightModeCallback is set only for a host that implements OnNightModeUpdate alone. A
        // host implementing neither causes an exception.
        if (context instanceof OnOnboardingDone) {
            mDoneListener = (OnOnboardingDone) context;
        }else if (context instanceof OnNightModeUpdate) {
            mNightModeCallback = (OnNightModeUpdate) context;
        }
        else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Only the done listener is cleared. mNightModeCallback keeps its reference to the host.
        mDoneListener = null;
    }

    /**
     * Prints to standard output, which Android normally routes to logcat.
     */
    private void log(String text){
        System.out.println(text);
    }


}
