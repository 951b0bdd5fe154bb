/* Stand-in for Crashlytics NDK (native crash reporting, not served by any registry here): a kit that sends nothing. */
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
