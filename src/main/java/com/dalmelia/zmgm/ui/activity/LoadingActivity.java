/*
 * Sets a LoadingPage as the content view and forwards its two hooks, createLoadedView and load, to
 * abstract methods that subclasses implement. The page is shown before super.initView() runs.
 */
package com.dalmelia.zmgm.ui.activity;

import android.view.View;

import com.dalmelia.zmgm.ui.widget.LoadingPage;

public abstract class LoadingActivity extends ActionBarActivity {
    @Override
    protected void initView() {
        LoadingPage loadingPage = new LoadingPage(this) {
            @Override
            public View createLoadedView() {
                return LoadingActivity.this.createLoadedView();
            }

            @Override
            public void load(TaskResult task) {
                LoadingActivity.this.load(task);
            }

        };
        setContentView(loadingPage);
        loadingPage.show();
        super.initView();
    }

    public abstract View createLoadedView();

    public abstract void load(LoadingPage.TaskResult task);
}
