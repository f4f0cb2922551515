// Stand-in for the MoPub ad SDK's view, which is not to be had here: a plain View that shows
// and fetches nothing.
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;

public class MoPubView extends View {

	public MoPubView(Context context) {
		super(context);
	}
}
