/*
 * Keeps one root view per fragment instance and reuses it across onCreateView calls. The first
 * call builds it through initView, which subclasses implement by calling a setContentView
 * overload. Later calls detach the cached view from its old parent before returning it.
 */
package com.dalmelia.zmgm.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseFragment extends Fragment {

	protected View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			initView(inflater);
		} else {
			ViewGroup vg = (ViewGroup) rootView.getParent();
			// A cached rootView already detached from its old parent has no group to leave.
			if (vg != null) {
				vg.removeView(rootView);
			}
		}
		return rootView;
	}

	public void initView(LayoutInflater inflater) {

	}

	public void setContentView(LayoutInflater inflater, int layoutResId) {
		rootView = inflater.inflate(layoutResId, null);
	}
	
	public void setContentView(View view) {
		rootView = view;
	}

	/**
	 * Returns null instead of throwing while no root view has been set.
	 */
	public View findViewById(int id) {
		return rootView != null ? rootView.findViewById(id) : null;
	}
}
