/* Stand-in for AndBase's AbProgressDialogFragment (not served by any registry), written from the app's calls: a spinner beside a message. */
package com.ab.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class AbProgressDialogFragment extends DialogFragment {

	private int mDrawable;
	private String mMessage;
	private boolean mDismissed;

	/** indeterminateDrawable: a drawable resource for the spinner, 0 for the default one. */
	public static AbProgressDialogFragment newInstance(int indeterminateDrawable, String message) {
		AbProgressDialogFragment f = new AbProgressDialogFragment();
		f.mDrawable = indeterminateDrawable;
		f.mMessage = message;
		f.setStyle(STYLE_NO_TITLE, 0);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context c = getActivity();
		int pad = (int) (16 * c.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(c);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		ProgressBar bar = new ProgressBar(c);
		if (mDrawable != 0) {
			bar.setIndeterminateDrawable(c.getResources().getDrawable(mDrawable));
		}
		layout.addView(bar);
		TextView text = new TextView(c);
		text.setText(mMessage);
		text.setPadding(pad, 0, 0, 0);
		layout.addView(text);
		return layout;
	}

	/** Safe before the dialog shows, after the activity saved its state, and when called twice. */
	@Override
	public void dismiss() {
		if (isAdded() && !mDismissed) {
			mDismissed = true;
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}
}
