// Stand-in for the AdMob SDK's view (com.google.ads), which is not to be had here: a plain View
// that shows and fetches nothing.
package com.google.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public void destroy() {
	}
}
