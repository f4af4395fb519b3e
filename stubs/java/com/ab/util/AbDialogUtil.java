/* Stand-in for AndBase's AbDialogUtil (not served by any registry), written from the app's calls: shows the Ab dialog fragments and removes those shown for a context. */
package com.ab.util;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.ab.fragment.AbAlertDialogFragment;
import com.ab.fragment.AbProgressDialogFragment;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class AbDialogUtil {

	/** dialogs shown, with the context each was shown for */
	private static final Map<DialogFragment, Context> SHOWN = new WeakHashMap<>();

	public static AbProgressDialogFragment showProgressDialog(Context context, int indeterminateDrawable, String message) {
		return show(context, AbProgressDialogFragment.newInstance(indeterminateDrawable, message));
	}

	public static AbAlertDialogFragment showAlertDialog(View view) {
		return show(view.getContext(), AbAlertDialogFragment.newInstance(view));
	}

	public static AbAlertDialogFragment showAlertDialog(Context context, String title, String message,
			AbAlertDialogFragment.AbDialogOnClickListener listener) {
		return show(context, AbAlertDialogFragment.newInstance(title, message, listener));
	}

	public static void removeDialog(Context context) {
		for (Iterator<Map.Entry<DialogFragment, Context>> it = SHOWN.entrySet().iterator(); it.hasNext();) {
			Map.Entry<DialogFragment, Context> e = it.next();
			if (e.getValue() == context) {
				e.getKey().dismiss();
				it.remove();
			}
		}
	}

	private static <T extends DialogFragment> T show(Context context, T dialog) {
		FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
		fm.beginTransaction().add(dialog, "AbDialog").commitAllowingStateLoss();
		// added at once, so a dismiss() right after this finds it
		fm.executePendingTransactions();
		SHOWN.put(dialog, context);
		return dialog;
	}
}
