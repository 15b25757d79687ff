/*
 * Inflates the favourite-location search layout into the container without attaching it, and adds
 * no behaviour of its own.
 */
package co.evrirex.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.evrirex.android.R;

public class SearchAddFavouriteLocationFragment extends Fragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_add_favourite_location, container, false);
    }
}
