// Stand-in for Fabric (not served): starting kits records them and sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static final List<Kit> started = new ArrayList<>();

    public static synchronized void with(Context context, Kit... kits) {
        started.addAll(Arrays.asList(kits));
    }
}
