/*
 * Stand-in for the ad SDK's set-up call: the ad service is not rebuilt here. init does nothing, so
 * that the app's code runs.
 */
package net.youmi.android;

import android.content.Context;

public class AdManager {

	public static void init(Context context, String appId, String appSecret,
			int requestInterval, boolean isTestMode) {
	}
}
