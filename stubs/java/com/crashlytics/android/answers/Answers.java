// Stand-in for Answers (not served): analytics kit that reports nowhere.
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {
}
