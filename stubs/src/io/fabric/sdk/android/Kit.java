/* Stand-in for Fabric's Kit (crash reporting SDK, not served by any registry here): a kit the app hands to Fabric.with. */
package io.fabric.sdk.android;

public abstract class Kit {
}
