// Stand-in for the AppService SDK, which is not to be had here: it only logs the call and
// sends nothing anywhere.
package net.frontapp.international;

import android.content.Context;
import android.util.Log;

public final class AppService {

	public static void initSDK(Context context) {
		Log.i("AppService", "initSDK");
	}
}
