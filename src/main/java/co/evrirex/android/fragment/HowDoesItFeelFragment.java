/*
 * Shows six buttons asking how the weather feels, from freezing to hot. A tap sets that button's
 * background to the selected drawable and sends a broadcast with action
 * "evrirex.co.sunshine.ACTION_SEND_FEELS_LIKE" and an "action" extra naming the feeling. onCreate
 * keeps the arguments bundle and onCreateView keeps the parent container. onActivityCreated then
 * finds the views through that container, wires the buttons and applies an optional "bgColor"
 * argument as the background. Tapping a button does not reset the others, so several can look
 * selected after several taps.
 */
package co.evrirex.android.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.evrirex.android.R;

/**
 * Fragment that displays six buttons asking the user how it feels outside,
 * i.e. feels freezing.
 *
 */
public class HowDoesItFeelFragment extends Fragment {

    RelativeLayout layoutHowDoesItFeelParent;
    /**
     * Captured in onCreate; only its "bgColor" entry is read, in onActivityCreated.
     */
    Bundle args;
    TextView howDoesItFeelText;
    /**
     * Parent container saved from onCreateView; every view lookup in onActivityCreated searches it
     * rather than the inflated view that was returned.
     */
    ViewGroup viewContainer;
    ImageButton feelsFreezing;
    ImageButton feelsCold;
    ImageButton feelsCool;
    ImageButton feelsPleasant;
    ImageButton feelsWarm;
    ImageButton feelsHot;

    public HowDoesItFeelFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        args = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        viewContainer = container;
        return inflater.inflate(R.layout.fragment_how_does_it_feel, container, false);

    }

    /**
     * All setup happens before super.onActivityCreated, which is called last.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Typeface tfSemibold = Typeface.createFromAsset(getActivity().
                getAssets(), "fonts/Proxima-Nova-Soft-Semibold.otf");
        howDoesItFeelText = (TextView) viewContainer.findViewById(R.id.howDoesItFeelText);
        layoutHowDoesItFeelParent = (RelativeLayout) viewContainer.findViewById(R.id.layoutHowDoesItFeelParent);
        feelsFreezing = (ImageButton) viewContainer.findViewById(R.id.buttonFeelsFreezing);
        feelsCold = (ImageButton) viewContainer.findViewById(R.id.buttonFeelsCold);
        // The cool button sends "cool" as its extra.
        feelsCool = (ImageButton) viewContainer.findViewById(R.id.buttonFeelsCool);
        feelsPleasant = (ImageButton) viewContainer.findViewById(R.id.buttonFeelsPleasant);
        feelsWarm = (ImageButton) viewContainer.findViewById(R.id.buttonFeelsWarm);
        feelsHot = (ImageButton) viewContainer.findViewById(R.id.buttonFeelsHot);
        feelsFreezing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected background stays until the view is recreated, because no code here
                // restores it.
                feelsFreezing.setBackground(getResources().getDrawable(R.drawable.submit_report_background_selected));
                // An implicit broadcast identified only by its action string; receivers registered
                // for that action read the "action" extra.
                Intent intent = new Intent();
                intent.setAction("evrirex.co.sunshine.ACTION_SEND_FEELS_LIKE");
                intent.putExtra("action", "freezing");
                getActivity().sendBroadcast(intent);
            }
        });
        feelsCold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feelsCold.setBackground(getResources().getDrawable(R.drawable.submit_report_background_selected));
                Intent intent = new Intent();
                intent.setAction("evrirex.co.sunshine.ACTION_SEND_FEELS_LIKE");
                intent.putExtra("action", "cold");
                getActivity().sendBroadcast(intent);
            }
        });
        feelsCool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feelsCool.setBackground(getResources().getDrawable(R.drawable.submit_report_background_selected));
                Intent intent = new Intent();
                intent.setAction("evrirex.co.sunshine.ACTION_SEND_FEELS_LIKE");
                intent.putExtra("action", "cool");
                getActivity().sendBroadcast(intent);
            }
        });
        feelsPleasant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feelsPleasant.setBackground(getResources().getDrawable(R.drawable.submit_report_background_selected));
                Intent intent = new Intent();
                intent.setAction("evrirex.co.sunshine.ACTION_SEND_FEELS_LIKE");
                intent.putExtra("action", "pleasant");
                getActivity().sendBroadcast(intent);
            }
        });
        feelsWarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feelsWarm.setBackground(getResources().getDrawable(R.drawable.submit_report_background_selected));
                Intent intent = new Intent();
                intent.setAction("evrirex.co.sunshine.ACTION_SEND_FEELS_LIKE");
                intent.putExtra("action", "warm");
                getActivity().sendBroadcast(intent);
            }
        });
        feelsHot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feelsHot.setBackground(getResources().getDrawable(R.drawable.submit_report_background_selected));
                Intent intent = new Intent();
                intent.setAction("evrirex.co.sunshine.ACTION_SEND_FEELS_LIKE");
                intent.putExtra("action", "hot");
                getActivity().sendBroadcast(intent);
            }
        });
        // The font is applied to the prompt text only; the buttons are images.
        howDoesItFeelText.setTypeface(tfSemibold);
        // Without arguments the background keeps its layout value. With arguments but no "bgColor"
        // key, getInt returns 0, which as a color is fully transparent.
        if (args != null) {
            int bgColor = args.getInt("bgColor");
            layoutHowDoesItFeelParent.setBackgroundColor(bgColor);
        }
        super.onActivityCreated(savedInstanceState);
    }

}
