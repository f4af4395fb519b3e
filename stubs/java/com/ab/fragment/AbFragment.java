/* Stand-in for AndBase's AbFragment (not served by any registry), written from the app's calls: content view behind a loading / retry message, first load on first resume. */
package com.ab.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public abstract class AbFragment extends Fragment {

	public interface AbFragmentOnLoadListener {
		void onLoad();
	}

	private AbFragmentOnLoadListener mListener;
	private boolean mLoaded;
	private View mContent;
	private TextView mMessage;

	/** The fragment's own content, shown once showContentView() is called. */
	public abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());
		mContent = onCreateContentView(inflater, container, savedInstanceState);
		mContent.setVisibility(View.GONE);
		root.addView(mContent);
		mMessage = new TextView(getActivity());
		mMessage.setGravity(Gravity.CENTER);
		root.addView(mMessage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setLoadMessage("正在加载...");
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!mLoaded && mListener != null) {
			mLoaded = true;
			mListener.onLoad();
		}
	}

	public void setAbFragmentOnLoadListener(AbFragmentOnLoadListener listener) {
		mListener = listener;
	}

	public void showContentView() {
		mContent.setVisibility(View.VISIBLE);
		mMessage.setVisibility(View.GONE);
	}

	/** Shows a failure text; tapping it shows the loading text again and calls onLoad(). */
	public void showRefreshView() {
		setLoadMessage("加载失败，点击重试");
		mMessage.setVisibility(View.VISIBLE);
		mMessage.setOnClickListener(v -> {
			v.setOnClickListener(null);
			v.setClickable(false);
			setLoadMessage("正在加载...");
			mListener.onLoad();
		});
	}

	public void setLoadMessage(String message) {
		mMessage.setText(message);
	}
}
