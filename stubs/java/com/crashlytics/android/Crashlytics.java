// Stand-in for Crashlytics (not served): crash reporting kit that reports nowhere.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
