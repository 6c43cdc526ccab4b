package com.wc.lxc.duoshanutils.utils;

import android.view.View;
import android.view.ViewGroup;

public class MyViewUtils {

	/**
	 * 添加onClickListener到所有子View
	 * 
	 * @param rootView
	 */
	public static void addListenerToSubView(View rootView,
			Object l) {
		// A clickable view gets the listener and its children are skipped. Non-clickable groups
		// are searched recursively, so only the topmost clickable view on each branch receives it.
		if (rootView != null) {
			if (rootView.isClickable()) {
				addListener(rootView, l);
			} else {
				if (rootView instanceof ViewGroup) {
					for (int i = 0; i < ((ViewGroup) rootView).getChildCount(); i++) {
						View subView = ((ViewGroup) rootView).getChildAt(i);
						if (subView.isClickable()) {
							addListener(subView, l);
						} else if (subView instanceof ViewGroup) {
							addListenerToSubView(subView, l);
						}
					}
				}
			}
		}
	}

	/**
	 * 添加监听对象
	 * 
	 * @param view
	 * @param l
	 */
	public static void addListener(View view, Object l) {
		if (view != null) {
			// If l implements both interfaces, OnClickListener wins. Any other type is ignored.
			if (l instanceof View.OnClickListener) {
				view.setOnClickListener((View.OnClickListener) l);
			} else if (l instanceof View.OnTouchListener) {
				view.setOnTouchListener((View.OnTouchListener) l);
			}
		}
	}

}
