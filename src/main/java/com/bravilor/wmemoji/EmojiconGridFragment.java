/*
 * Shows one page of emoji in a grid and passes taps to a listener. The static factories put the
 * emoji array into the fragment's arguments bundle under "emojicons". onViewCreated reads that
 * array back into mData, hands it to EmojiAdapter and registers the fragment as the grid's click
 * handler. newInstances splits a long list into pages of at most 20, one fragment per page. The
 * listener is held only in a field set by the factories or the setter, so taps are dropped while
 * it is null.
 */
package com.bravilor.wmemoji;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bravilor.wmemoji.emoji.Emoji;
import com.bravilor.wmemoji.emoji.EmojiAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmojiconGridFragment extends Fragment implements AdapterView.OnItemClickListener
{
    private OnEmojiconClickedListener mOnEmojiconClickedListener;
    private Emoji[] mData;

    /**
     * Builds the fragment with the one-argument factory, then attaches the listener to that
     * instance.
     */
    public static EmojiconGridFragment newInstance(Emoji[] emojicons,OnEmojiconClickedListener listener)
    {
        EmojiconGridFragment instance=newInstance(emojicons);
        instance.setOnEmojiconClickedListener(listener);
        return instance;
    }
    /**
     * Pages start every 20 items and the last page takes the remainder: for 45 emoji, i runs 0, 20
     * and 40, giving pages of 20, 20 and 5, because end is capped at 45. An empty list yields an
     * empty fragment list.
     */
    public static List<EmojiconGridFragment> newInstances(List<Emoji> emojicons,OnEmojiconClickedListener listener)
    {
    	List<EmojiconGridFragment> fragments=new ArrayList<EmojiconGridFragment>();
    	for(int i=0;i<emojicons.size();i+=20){
    		int end=(i+20<=emojicons.size())?(i+20):emojicons.size();
			EmojiconGridFragment instance=EmojiconGridFragment.newInstance(emojicons.subList(i, end).toArray(new Emoji[end-i-1]));
			instance.setOnEmojiconClickedListener(listener);
			fragments.add(instance);
		}
		return fragments;
    }
    public static EmojiconGridFragment newInstance(Emoji[] emojicons)
    {
        EmojiconGridFragment fragment=new EmojiconGridFragment();
        Bundle args=new Bundle();
        args.putSerializable("emojicons", emojicons);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.emojicon_grid, container,false);
    }
    @Override
    public void onViewCreated(View view,Bundle savedInstanceState)
    {
        GridView gridEmoji=(GridView)view.findViewById(R.id.Emoji_GridView);
        // The arguments are read as a plain Object array and copied into a new Emoji array through
        // Arrays.asList(...).toArray, which gives mData the Emoji[] type the adapter takes. An
        // element that is not an Emoji would throw ArrayStoreException here.
        Object[] objs= (Object[]) getArguments().getSerializable("emojicons");
        mData=Arrays.asList(objs).toArray(new Emoji[objs.length]);
        EmojiAdapter emojiAdapter=new EmojiAdapter(view.getContext(),mData);
        gridEmoji.setAdapter(emojiAdapter);
        gridEmoji.setOnItemClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current page under the same key the arguments use.
        outState.putSerializable("emojicons", mData);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The grid's last position acts as the delete key, whatever the adapter shows there. With
		// 21 items, a tap at position 20 calls onDelClicked, and positions 0 to 19 pass their
		// Emoji to onEmojiconClicked.
		if(parent.getCount()-1==position){
			if(mOnEmojiconClickedListener!=null){
				mOnEmojiconClickedListener.onDelClicked();
			}
		}else if(mOnEmojiconClickedListener!=null){
			mOnEmojiconClickedListener.onEmojiconClicked((Emoji) parent.getItemAtPosition(position));
		}
		
	}
    public OnEmojiconClickedListener getOnEmojiconClickedListener() {
        return mOnEmojiconClickedListener;
    }
    public void setOnEmojiconClickedListener(OnEmojiconClickedListener listener) {
        this.mOnEmojiconClickedListener = listener;
    }
    
    /**
     * Callback interface for usage
     * 点击回调接口
     *
     */
    public interface OnEmojiconClickedListener
    {
        void onEmojiconClicked(Emoji emojicon);

        void onDelClicked();
    }

}
