package com.syleno.tools.general.android.development;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Adds a menu button to an activity's window. With no title bar and no menu key, a tap on this
 * button is the way to open the activity's options menu.
 */
public class AndroidExt {

	private Activity m_activity;

	private ImageView m_menuBtn = null;

	public AndroidExt(Activity activity) {
		m_activity = activity;
	}

	/**
	 * Puts the menu button on the activity's window.
	 * 
	 * @param gravity
	 *            Where the button sits on the window (Gravity flags)
	 */
	public void addMenueAdLayoutBtn(int gravity) {
		m_menuBtn = new ImageView(m_activity);
		m_menuBtn.setImageResource(R.drawable.btn_m);
		m_menuBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				m_activity.openOptionsMenu();
			}
		});

		m_activity.addContentView(m_menuBtn, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity));
	}

	/**
	 * Takes the menu button off the window again.
	 */
	public void destroyMenueAdLayoutBtn() {
		if (m_menuBtn != null) {
			((ViewGroup) m_menuBtn.getParent()).removeView(m_menuBtn);
			m_menuBtn = null;
		}
	}
}
