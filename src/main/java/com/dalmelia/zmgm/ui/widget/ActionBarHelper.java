/*
 * Builds a custom action bar from an inflated layout and lets its owner change it through a small
 * ActionBar proxy that forwards each call to the private methods here. getView must run first,
 * because it looks up and stores the bar, its content container, both title labels and the back
 * button that the other methods use. The stored title and back flag together decide which label
 * shows the title, and a tap on the back button is passed to the registered owner.
 */
package com.dalmelia.zmgm.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.dalmelia.zmgm.utils.ResourcesUtils;

public class ActionBarHelper implements View.OnClickListener {
    private ViewGroup actionBar;
    private LinearLayout container;
    private TextView titleLabel;
    private LinearLayout backBtn;
    private ActionBar actionBarProxy;
    private boolean needBack;
    private String title = "";
    private IActionBarOwner owner;
    private TextView leftTitleLabel;


    /**
     * Returns the inflated root, which the caller must add to its own view tree; the back button
     * starts hidden and the default background is applied here.
     */
    public ViewGroup getView(Context context) {
        ViewGroup rootGroup = (ViewGroup) View.inflate(context, ResourcesUtils.layout("activity_actionbar"), null);
        actionBar = (ViewGroup) rootGroup.findViewById(ResourcesUtils.id("actionBar"));
        container = (LinearLayout) actionBar.findViewById(ResourcesUtils.id("actionBarContainer"));
        titleLabel = (TextView) actionBar.findViewById(ResourcesUtils.id("actionBarTitleLabel"));
        leftTitleLabel =(TextView) actionBar.findViewById(ResourcesUtils.id("actionBarLeftTitleLabel"));
        backBtn = (LinearLayout) actionBar.findViewById(ResourcesUtils.id("actionBarBackBtn"));
        backBtn.setVisibility(View.GONE);
        backBtn.setOnClickListener(this);
        setActionBarBackground(ResourcesUtils.color("bg_common"));

        return rootGroup;
    }

    /**
     * Created on the first hide and then reused, so the slide distance is the bar height at that
     * first call; for a 56 px bar it animates translationY to -56 over 300 ms.
     */
    private ObjectAnimator animator;

    /**
     * Takes the bar out of layout at once but keeps any translation left by hide; showNow and show
     * both reset it.
     */
    private void hideNow() {
        actionBar.setVisibility(View.GONE);
    }

    private void showNow(){
        actionBar.setTranslationY(0);
        actionBar.setVisibility(View.VISIBLE);
    }
    /**
     * Slides the bar up by its height without changing visibility, so its space stays taken; a
     * call made while the animation runs is ignored.
     */
    private void hide() {
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(actionBar, "translationY", -actionBar.getHeight());
            animator.setDuration(300);
        }
        if (!animator.isRunning()) {
            animator.start();
        }
    }

    /**
     * Makes the bar visible and undoes the translation set by hide, so a bar hidden by sliding
     * comes back on screen.
     */
    private void show() {
        actionBar.setTranslationY(0);
        actionBar.setVisibility(View.VISIBLE);
    }

    private void setActionBarBackground(int resid) {
        actionBar.setBackgroundResource(resid);
    }

    public ActionBar getActionBar() {
        if (actionBarProxy == null) {
            actionBarProxy = new ActionBar();
        }
        return actionBarProxy;
    }

    private void setActionBarLayout(View view) {
        container.removeAllViews();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        container.addView(view);
    }

    private void setActionBarLayout(Context context, int layoutResId) {
        View view = View.inflate(context, layoutResId, null);

        setActionBarLayout(view);
    }

    /**
     * Also refreshes the title, because the back flag decides which label holds it.
     */
    private void needBack(boolean need) {
        needBack = need;
        backBtn.setVisibility(need ? View.VISIBLE : View.GONE);
        changeActionBarTitle();

    }

    /**
     * With a back button the title goes to the left label and the centered label is hidden,
     * otherwise the reverse; setTitle calls this too, so setTitle and needBack can come in either
     * order.
     */
    private void changeActionBarTitle() {
        if (needBack) {
            leftTitleLabel.setVisibility(View.VISIBLE);
            titleLabel.setVisibility(View.GONE);
            leftTitleLabel.setText(title);

        } else {
            leftTitleLabel.setVisibility(View.GONE);
            titleLabel.setVisibility(View.VISIBLE);
            titleLabel.setText(title);
        }
    }

    @Override
	public void onClick(View v) {
		// With no owner registered, a back tap does nothing.
		if (v.getId()==ResourcesUtils.id("actionBarBackBtn")) {
			if (owner!=null) {
                owner.backClick(v);
			}
		}
		
	}

    public void register(IActionBarOwner owner) {
        this.owner =  owner;
    }

    /**
     * The face of the helper handed to owners; findViewById searches only inside the bar.
     */
    public class ActionBar {
        public void hide() {
            ActionBarHelper.this.hide();
        }

        public void show() {
            ActionBarHelper.this.show();
        }

        public void showNow(){
            ActionBarHelper.this.showNow();
        }

        public void hideNow() {
            ActionBarHelper.this.hideNow();
        }

        public void setBackgroundResid(int resid) {
            ActionBarHelper.this.setActionBarBackground(resid);
        }

        public void setActionBarLayout(Context context, int layoutResId) {
            ActionBarHelper.this.setActionBarLayout(context, layoutResId);
        }

        public void setActionBarLayout(View view) {
            ActionBarHelper.this.setActionBarLayout(view);
        }
 
        public View findViewById(int resId){
        	
        	
        	return ActionBarHelper.this.actionBar.findViewById(resId);
        }
        
        public void needBack() {
            ActionBarHelper.this.needBack(true);
        }

        public void needBack(boolean need) {
            ActionBarHelper.this.needBack(need);
        }

        public void setTitle(String title) {
            ActionBarHelper.this.setTitle(title);
        }

    }

    public void setTitle(String title) {
        this.title = title;
        changeActionBarTitle();
    }

    /**
     * Implemented by the screen that hosts the bar, which handles back taps and exposes the proxy.
     */
    public interface IActionBarOwner {
        void backClick(View view);

        public ActionBarHelper.ActionBar getSupportActionBar();

    }

}
