/*
 * Shows a chat thread with a text field, a send button and an emoji panel. Letters arrive through
 * update() as an observer and are appended to data. ConversationAdapter reads data back through
 * getData(), because this activity is its data source. load reports success at once, so the layout
 * from createLoadedView is used straight away. The emoji button toggles the panel, while send and
 * the back key only hide it.
 */
package com.dalmelia.zmgm.ui.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalmelia.zmgm.model.domain.conversation.Letter;
import com.dalmelia.zmgm.module.IMessageObserver;
import com.dalmelia.zmgm.ui.adapter.ConversationAdapter;
import com.dalmelia.zmgm.ui.adapter.IDataSource;
import com.dalmelia.zmgm.ui.widget.ActionBarHelper;
import com.dalmelia.zmgm.ui.widget.LoadingPage;
import com.dalmelia.zmgm.utils.ResourcesUtils;
import com.bravilor.wmemoji.EmojiconsFragment;
import com.bravilor.wmemoji.emoji.EmojiconEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class ConversationActivity extends LoadingActivity implements IMessageObserver , View.OnClickListener ,IDataSource<Letter> {


	private ListView listView ;
	private Button sendBtn ;
	private FrameLayout emojicons;
	private EmojiconEditText emojIconEdit;
	private ImageView emojiShowBtn;
	private ConversationAdapter adapter ;
	/**
	 * Shared with ConversationAdapter through getData(); it only grows, by one Letter per update()
	 * call.
	 */
	private List<Letter> data =  new ArrayList<Letter>();
	@Override
	public View createLoadedView() {
		
		View root = View.inflate(this, ResourcesUtils.layout("activity_conversation"), null);
		PullToRefreshListView mPullToRefreshListView = (PullToRefreshListView)root.findViewById(ResourcesUtils.id("listView"));
		// Only pulling from the top of the list is enabled.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// The inner ListView holds the adapter, and update() scrolls this view.
		listView =  mPullToRefreshListView.getRefreshableView();
		sendBtn = (Button) root.findViewById(ResourcesUtils.id("sendBtn"));
		sendBtn.setOnClickListener(this);
		emojIconEdit = (EmojiconEditText) root.findViewById(ResourcesUtils.id("emojIconEdit"));
		emojicons = (FrameLayout) root.findViewById(ResourcesUtils.id("emojicons"));
		emojiShowBtn = (ImageView) root.findViewById(ResourcesUtils.id("emojiShowBtn"));
		emojiShowBtn.setOnClickListener(this);
		adapter = new ConversationAdapter(this);
		adapter.setDataSource(this);
		listView.setAdapter(adapter);
		EmojiconsFragment emojiconsFragment = EmojiconsFragment.newInstance();
		emojiconsFragment.setFocusEidtText(emojIconEdit);
		// Places the emoji picker in the emojicons container after handing it emojIconEdit.
		this.getSupportFragmentManager().beginTransaction().replace(ResourcesUtils.id("emojicons"), emojiconsFragment).commit();
		return root;
	}

	@Override
	protected void initActionBar() {
		ActionBarHelper.ActionBar actionBar = getSupportActionBar();
		actionBar.setActionBarLayout(this, ResourcesUtils.layout("actionbar_3"));
		ImageButton actionBarRightBtn = (ImageButton) actionBar.findViewById(ResourcesUtils.id("actionBarRightBtn"));
		actionBarRightBtn.setImageResource(ResourcesUtils.drawable("tab_user"));
		actionBar.setTitle("花开成海");

		actionBar.needBack();

		super.initActionBar();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void load(LoadingPage.TaskResult task) {
		// Nothing to fetch: letters arrive through update().
		task.setLoadResult(LoadingPage.LoadResult.SUCCEED);
		task.execute();
	}

	@Override
	public void update(Observable observable, Object data) {
		// The Observable must pass a Letter as the argument; any other type fails this cast.
		this.data.add((Letter) data);
		adapter.notifyDataSetChanged();
		// The target index lies past the end of data; for example, with 5 letters it asks for
		// position 6.
		listView.smoothScrollToPosition(this.data.size()+1);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == ResourcesUtils.id("emojiShowBtn")){
			// VISIBLE becomes GONE, and any other state becomes VISIBLE.
			emojicons.setVisibility(emojicons.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		}else if(v.getId() == ResourcesUtils.id("sendBtn")){
			// Pressing send only hides the emoji panel here.
			emojicons.setVisibility(View.GONE);
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the emoji panel first
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (emojicons.getVisibility() == View.VISIBLE) {
				emojicons.setVisibility(View.GONE);
				return true;
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public List<Letter> getData() {
		return data;
	}
}
