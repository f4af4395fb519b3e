/* Stand-in for AndBase's AbAlertDialogFragment (not served by any registry), written from the app's calls: a dialog holding a given view, or a title/message with OK and cancel. */
package com.ab.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AbAlertDialogFragment extends DialogFragment {

	public interface AbDialogOnClickListener {
		void onPositiveClick();

		void onNegativeClick();
	}

	private View mView;
	private String mTitle;
	private String mMessage;
	private AbDialogOnClickListener mListener;
	private boolean mDismissed;

	/** A non-cancelable dialog showing view. */
	public static AbAlertDialogFragment newInstance(View view) {
		AbAlertDialogFragment f = new AbAlertDialogFragment();
		f.mView = view;
		f.setStyle(STYLE_NO_TITLE, 0);
		f.setCancelable(false);
		return f;
	}

	/** An alert whose "确定" calls onPositiveClick and "取消" onNegativeClick. */
	public static AbAlertDialogFragment newInstance(String title, String message, AbDialogOnClickListener listener) {
		AbAlertDialogFragment f = new AbAlertDialogFragment();
		f.mTitle = title;
		f.mMessage = message;
		f.mListener = listener;
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (mView != null) {
			return super.onCreateDialog(savedInstanceState);
		}
		return new AlertDialog.Builder(getActivity()).setTitle(mTitle).setMessage(mMessage)
				.setPositiveButton("确定", (d, which) -> mListener.onPositiveClick())
				.setNegativeButton("取消", (d, which) -> mListener.onNegativeClick())
				.create();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return mView;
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
