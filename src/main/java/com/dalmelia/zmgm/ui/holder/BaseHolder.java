/*
 * Base for view holders that tie one inflated root view to one data item. The constructor builds
 * and tags the view; setData stores the item, then calls refreshView, where subclasses redraw from
 * getData.
 */
package com.dalmelia.zmgm.ui.holder;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.dalmelia.zmgm.utils.ImageUtils;

public abstract class BaseHolder<T> {
    private T mData;
    protected abstract View initView(Context context);
    private Context mContenxt;

    public Context getContenxt() {
        return mContenxt;
    }

    ImageUtils imageUtils;

	private View mRootView;




	public BaseHolder(Context context){
        // initView runs before mContenxt is set, so getContenxt() returns null inside it.
        mRootView = initView(context);
		mRootView.setTag(this);// 保存起来, 方便复用viewholder(listview优化)
        Log.e("Holder",getClass().getSimpleName());
        mContenxt = context;
	}

	public void setData(T data) {
		this.mData = data;

		// 根据数据结合刷新UI
		refreshView();
	}

	/**
	 * 获取当前加载的数据
	 */
	public T getData() {
		return mData;
	}

	/**
	 * 根据数据刷新界面
	 */
	public abstract void refreshView();

    /**
     * 获取当前holder view
     */
	public View getView() {
		return mRootView;
	}
    public void setImageUtils(ImageUtils util){
        this.imageUtils = util;
    }

}
