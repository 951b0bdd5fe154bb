/* Stand-in for Crashlytics (crash reporting, not served by any registry here): a kit that sends nothing. */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
