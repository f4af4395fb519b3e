/* Stand-in for AndBase's AbActivity (not served by any registry), written from the app's calls: binds @AbIocView fields when the layout is set. */
package com.ab.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.ab.view.ioc.AbIocView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AbActivity extends FragmentActivity {

	protected LayoutInflater mInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(this);
	}

	/**
	 * Unlike AndBase, where this puts the layout below the activity's title bar, this stub just
	 * calls setContentView, so no title bar appears.
	 */
	public void setAbContentView(int layoutResID) {
		setContentView(layoutResID);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		try {
			for (Class<?> c = getClass(); c != AbActivity.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					AbIocView ioc = field.getAnnotation(AbIocView.class);
					if (ioc == null) {
						continue;
					}
					View view = findViewById(ioc.id());
					field.setAccessible(true);
					field.set(this, view);
					if (view != null && !ioc.click().isEmpty()) {
						final Method method = getClass().getMethod(ioc.click(), View.class);
						view.setOnClickListener(v -> {
							try {
								method.invoke(AbActivity.this, v);
							} catch (ReflectiveOperationException e) {
								throw new RuntimeException(e);
							}
						});
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
