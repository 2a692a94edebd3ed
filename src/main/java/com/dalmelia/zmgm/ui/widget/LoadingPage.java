/*
 * A full-screen container that swaps between a loading view, three failure views (request error,
 * network error, login needed), an empty view and the subclass's content view, all driven by one
 * integer state. show() starts a load by handing a TaskResult to the subclass's load(). The
 * subclass sets a LoadResult and calls execute(), which copies the result into mState through
 * UIUtils.runInMainThread, updates visibility and notifies the optional listener. Retry buttons on
 * the failure views call show() again, and it reloads because the failure and empty states count
 * as needing a reset.
 */
package com.dalmelia.zmgm.ui.widget;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dalmelia.zmgm.model.service.MineInfoStore;
import com.dalmelia.zmgm.utils.ResourcesUtils;
import com.dalmelia.zmgm.utils.UIUtils;

/**
 * 自定义LoadingPage 多种视图：加载中视图，请求出错视图，空视图，网络异常视图，去登录视图，
 * 数据加载后视图（需要子类指定具体的视图）
 */
public abstract class LoadingPage extends FrameLayout {

	/**
	 * State codes. The result codes are shared with the LoadResult values, so mState can be set
	 * straight from a LoadResult.
	 */
	private static final int STATE_UNLOADED = 0;
	private static final int STATE_LOADING = 1;
	private static final int STATE_REQUEST_ERROR = 3;
	private static final int STATE_RESPONSE_EMPTY = 4;
	private static final int STATE_SUCCEED = 5;
	private static final int STATE_NET_ERROR = 6;
	private static final int STATE_RELOGIN = 7;

	/**
	 * Current state. It starts at STATE_UNLOADED and is written by init, reset, show and
	 * TaskResult's main-thread callback.
	 */
	private int mState;

	private View mLoadingView;
	private View mErrorView;
	private View mEmptyView;
	private View mNetErrorView;
	private View mReloginView;
	/**
	 * Content view. showPage builds it the first time the state becomes STATE_SUCCEED and reuses
	 * it afterwards.
	 */
	private View mSucceedView;

	private onStateListener mListener;

	public LoadingPage(Context context) {
		super(context);
		init();
	}

	/**
	 * 初始化视图
	 */
	private void init() {
		this.setBackgroundColor(UIUtils.getColor(ResourcesUtils.color("bg_page")));
		mState = STATE_UNLOADED;

		// These create methods run inside the constructor, so a subclass override executes before
		// the subclass's own field initializers and constructor body. A null return leaves that
		// state without a view.
		mLoadingView = createLoadingView();
		if (mLoadingView != null) {
			addView(mLoadingView, new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}

		mErrorView = createRequestErrorView();
		if (mErrorView != null) {
			addView(mErrorView, new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}

		mEmptyView = createEmptyView();
		if (mEmptyView != null) {
			addView(mEmptyView, new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}

		mNetErrorView = createNetErrorView();
		if (mNetErrorView != null) {
			addView(mNetErrorView, new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		
		mReloginView = createReloginView();
		if (mReloginView != null) {
			addView(mReloginView, new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		
		// mState is STATE_UNLOADED here, so only the loading view ends up visible.
		showPageSafe();
	}

	private void showPageSafe() {
		UIUtils.runInMainThread(new Runnable() {
			@Override
			public void run() {
				showPage();
			}
		});
	}

	/**
	 * 基于当前状态，显示相应的视图
	 */
	private void showPage() {
		// Every child is MATCH_PARENT in the same frame, so only the one left VISIBLE is seen.
		// INVISIBLE still keeps the others laid out.
		if (mLoadingView != null) {
			mLoadingView.setVisibility((mState == STATE_UNLOADED || mState == STATE_LOADING) ? View.VISIBLE
					: View.INVISIBLE);
		}

		if (mErrorView != null) {
			mErrorView
					.setVisibility((mState == STATE_REQUEST_ERROR) ? View.VISIBLE
							: View.INVISIBLE);
		}

		if (mEmptyView != null) {
			mEmptyView
					.setVisibility(((mState == STATE_RESPONSE_EMPTY) ? View.VISIBLE
							: View.INVISIBLE));
		}

		if (mNetErrorView != null) {
			mNetErrorView.setVisibility(((mState == STATE_NET_ERROR) ? View.VISIBLE
					: View.INVISIBLE));
		}

		if (mReloginView != null) {
			mReloginView.setVisibility(((mState == STATE_RELOGIN) ? View.VISIBLE
					: View.INVISIBLE));
		}

		// The content view is added after the others, so it sits on top of them. createLoadedView
		// is called here rather than in init, so it runs after construction has finished.
		if (mState == STATE_SUCCEED && mSucceedView == null) {
			mSucceedView = createLoadedView();
			addView(mSucceedView, new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}

		if (mSucceedView != null) {
			mSucceedView
					.setVisibility((mState == STATE_SUCCEED) ? View.VISIBLE
							: View.INVISIBLE);
		}

	}

	/**
	 * Returns to the loading view without starting a load. The next show() call begins one because
	 * the state is then STATE_UNLOADED.
	 */
	public void reset() {
		mState = STATE_UNLOADED;
		showPageSafe();
	}

	/**
	 * 判断页面是否需要前端重新加载
	 */
	protected boolean needReset() {
		// These are the four end states other than success. show() retries them, but leaves
		// STATE_SUCCEED and STATE_LOADING as they are.
		return mState == STATE_REQUEST_ERROR || mState == STATE_RESPONSE_EMPTY
				|| mState == STATE_NET_ERROR || mState == STATE_RELOGIN;
	}
	
	/**
	 * 显示页面的布局，实际就是根据数据读取结果状态，将对应的视图显示
	 */
	public synchronized void show() {
		Log.e("LoadingPage", "showSafePage");

		if (needReset()) { // 若上次加载出错，则置为未加载状态
			mState = STATE_UNLOADED;
		}

		// Example: after a request error (3), needReset turns the state into 0, this branch sets
		// it to 1 and calls load. After success (5), no load starts and the content view is just
		// shown again.
		if (mState == STATE_UNLOADED) {
			mState = STATE_LOADING;
			// The subclass must call execute() or run() on this object when it is done. It reports
			// ERROR until setLoadResult is called.
			TaskResult result = new TaskResult();
			load(result);
		}

		showPageSafe();
	}
	
	protected View createLoadingView() {
		return UIUtils.inflate(ResourcesUtils.layout("loading_page_loading"));
	}

	protected View createEmptyView() {
		return UIUtils.inflate(ResourcesUtils.layout("loading_page_empty"));
	}

	/**
	 * The retry button reruns show(), which clears the error state and loads again.
	 */
	protected View createRequestErrorView() {
		View view = UIUtils.inflate(ResourcesUtils.layout("loading_page_error"));
		view.findViewById(ResourcesUtils.id("page_bt")).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				show();
			}
		});
		return view;
	}

	/**
	 * Uses the same layout as the request error view and differs only in its button text.
	 */
	protected View createNetErrorView() {
		View view = UIUtils.inflate(ResourcesUtils.layout("loading_page_error"));
		Button btn =(Button) view.findViewById(ResourcesUtils.id("page_bt"));
		btn.setText("网络异常");
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				show();
			}
		});
		return view;
	}

    /**
     * Private, so unlike the other state views a subclass cannot replace it.
     */
    private View createReloginView() {
        View view = UIUtils.inflate(ResourcesUtils.layout("loading_page_error"));
        Button btn =(Button) view.findViewById(ResourcesUtils.id("page_bt"));
        btn.setText("去登录");
        btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                relogin();
            }
        });

        return view;
    }

    /**
     * If the user is still not logged in, UIUtils starts the login flow. Otherwise show() reloads,
     * since STATE_RELOGIN counts as needing a reset.
     */
    public void relogin() {
        if(!MineInfoStore.getInstance().isLogined()) {
            UIUtils.relogin();
        } else {
            show();
        }
    }

	public onStateListener getStateListener() {
		return mListener;
	}

	public void setStateListener(onStateListener listener) {
		this.mListener = listener;
	}

	/**
	 * Each constant carries the state code that TaskResult writes into mState.
	 */
	public enum LoadResult {

		ERROR(STATE_REQUEST_ERROR), EMPTY(STATE_RESPONSE_EMPTY), SUCCEED(
				STATE_SUCCEED), NET_ERROR(STATE_NET_ERROR), RELOGIN(STATE_RELOGIN);

		int value;

		private LoadResult(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public interface onStateListener {
		void onStateChange(LoadResult result);
	}

	public class TaskResult implements Runnable {

		private LoadResult loadResult = LoadResult.ERROR;

		public TaskResult() {
		}

		public LoadResult getLoadResult() {
			return loadResult;
		}

		public void setLoadResult(LoadResult loadResult) {
			this.loadResult = loadResult;
		}

		/**
		 * The state change is handed to UIUtils.runInMainThread, so a subclass may finish loading
		 * on another thread.
		 */
		@Override
		public void run() {
			UIUtils.runInMainThread(new Runnable() {
				
				@Override
				public void run() {
					mState = TaskResult.this.loadResult.getValue();
					showPage();

					if (mListener != null) {
						// The listener fires after the views are updated, with the same LoadResult
						// that set the state.
						mListener.onStateChange(TaskResult.this.loadResult);
					}
				}
			});
		}
		
		/**
		 * Same as run().
		 */
		public void execute() {
			run();
		}
	}

	public abstract View createLoadedView();

	public abstract void load(TaskResult result);
}
