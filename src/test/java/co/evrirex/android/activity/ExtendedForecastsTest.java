/*
 * Checks that the extended forecasts screen, started on its own, inflates a layout holding both
 * the forecast list and its back button.
 */
package co.evrirex.android.activity;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import co.evrirex.android.R;

@RunWith(RobolectricTestRunner.class)
public class ExtendedForecastsTest {

    @Test
    public void opensWithTheExtendedForecastsLayout() {
        ExtendedForecasts activity = Robolectric.setupActivity(ExtendedForecasts.class);
        assertNotNull(activity.findViewById(R.id.recyclerForExtendedForecasts));
        assertNotNull(activity.findViewById(R.id.extendedButtonBack));
    }
}
