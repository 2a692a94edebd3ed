/*
 * Wraps a fragment's content in a view group supplied by ActionBarHelper, so the helper's action
 * bar sits with the page. Both setContentView overloads create a fresh helper, register this
 * fragment as its owner, add the content to the helper's group and store that group as the
 * rootView that BaseFragment.onCreateView returns. initView runs the initActionBar hook before the
 * base initView. getSupportActionBar reads the helper, so it needs a setContentView call to have
 * run first.
 */
package com.dalmelia.zmgm.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalmelia.zmgm.ui.widget.ActionBarHelper;

public class ActionBarFragment extends BaseFragment implements ActionBarHelper.IActionBarOwner {
	private ActionBarHelper actionBarHelper;
	
	@Override
	public void setContentView(LayoutInflater inflater, int layoutResID) {
		actionBarHelper = new ActionBarHelper();
		actionBarHelper.register(this);
		ViewGroup viewGroup = actionBarHelper.getView(getActivity());
		viewGroup.addView(inflater.inflate(layoutResID, null));
		rootView = viewGroup;
	}
	
	@Override
	public void setContentView(View view) {
		actionBarHelper = new ActionBarHelper();
		actionBarHelper.register(this);
		ViewGroup viewGroup = actionBarHelper.getView(getActivity());
		// The passed view fills the wrapper in both directions; the layout-resource overload adds
		// its inflated view without explicit params.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		viewGroup.addView(view, lp);
		rootView = viewGroup;
	}

	@Override
	public ActionBarHelper.ActionBar getSupportActionBar() {
		return actionBarHelper.getActionBar();
	}

	@Override
	public void backClick(View target) {
	}
	
	public void initActionBar() {
	}
	
	@Override
	public void initView(LayoutInflater inflater) {
		initActionBar();
		super.initView(inflater);
	};
}
