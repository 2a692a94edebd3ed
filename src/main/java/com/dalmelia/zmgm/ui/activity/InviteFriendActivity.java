/*
 * Provides the shared base for friend-invite screens: a search field above a list, with the title,
 * the loading and the row binding left to subclasses. A subclass's load() fills rawData with the
 * full list and data with the list to show. The adapter only ever reads data, and the text watcher
 * rebuilds data from rawData on each edit. setContentView(View) puts whatever content view it
 * receives under the invite header layout, so the search bar sits above the loaded list.
 */
package com.dalmelia.zmgm.ui.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmelia.zmgm.model.domain.IContactSearch;
import com.dalmelia.zmgm.ui.widget.ActionBarHelper;
import com.dalmelia.zmgm.ui.widget.HeadIconView;
import com.dalmelia.zmgm.ui.widget.NameTextView;
import com.dalmelia.zmgm.utils.ResourcesUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class InviteFriendActivity<T extends IContactSearch> extends LoadingActivity{
	
	protected EditText inviteFriendSearchEdit;
	private ImageView clearEditBtn;
	protected ListView listView;
	
	/**
	 * Full result of the last load, and the source the search filter reads from.
	 */
	protected List<T> rawData = new ArrayList<T>();
	/**
	 * The rows the adapter shows: either the same list object as rawData, or a new filtered list.
	 */
	protected List<T> data = new ArrayList<T>();
	/**
	 * Created together with the activity, so load callbacks can notify it before the list view
	 * exists.
	 */
	protected InviteAdapter adapter = new InviteAdapter();
	
	@Override
	protected void initView() {
		super.initView();
		inviteFriendSearchEdit = (EditText)findViewById(ResourcesUtils.id("inviteFriendSearchEdit"));
		clearEditBtn = (ImageView) findViewById(ResourcesUtils.id("clearEditBtn"));
		inviteFriendSearchEdit.addTextChangedListener(mTextWatcher);
		inviteFriendSearchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean b) {
			}
		});
	}
	
	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			
			// A non-empty query over loaded data builds a new list. An empty query, or no loaded
			// data, points data back at rawData.
			if (!TextUtils.isEmpty(arg0) && rawData != null && rawData.size() != 0) {
				data = new ArrayList<>();
				for (T contact:rawData) {
					// A contact is added once, on the first of three checks that matches. Local
					// name and name are compared ignoring case, and the id is compared as typed.
					// For example, the query "an" matches local name "Anna", and "800" matches the
					// id "13800".
					if (!TextUtils.isEmpty(contact.getLocalName()) && contact.getLocalName().toLowerCase().contains(arg0.toString().toLowerCase())){
						data.add(contact);
					}else if (!TextUtils.isEmpty(contact.getName()) && contact.getName().toLowerCase().contains(arg0.toString().toLowerCase())){
						data.add(contact);
					}else if (!TextUtils.isEmpty(contact.getId()) && contact.getId().contains(arg0.toString())){
						data.add(contact);
					}
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}else {
				data = rawData;
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void afterTextChanged(Editable arg0) {
			// The clear button shows only while there is text. INVISIBLE keeps its space in the
			// layout, so the row does not shift.
			clearEditBtn.setVisibility(inviteFriendSearchEdit.getText().length() > 0? View.VISIBLE : View.INVISIBLE);
		}
	};
	
	@Override
	protected void initActionBar() {
		ActionBarHelper.ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundResid(ResourcesUtils.color("bg_common"));
		actionBar.needBack();
		actionBar.setTitle(getActionBarTitle());
		super.initActionBar();
	}
	
	public abstract String getActionBarTitle();

	@Override
	public View createLoadedView() {
		
		
		// Only finds the list; subclasses attach the adapter once their data has loaded.
		View view = View.inflate(this, ResourcesUtils.layout("activity_list"), null);
		listView = (ListView) view.findViewById(ResourcesUtils.id("listView"));
		
		return view;
	}
	
	@Override
	public void setContentView(View view) {
		
		// Each call builds a fresh header layout and appends the given view as its last child, so
		// the content always appears below the search bar.
		LinearLayout rootView = (LinearLayout) View.inflate(this, ResourcesUtils.layout("activity_invite_friend"), null);
		rootView.addView(view);
		super.setContentView(rootView);
	}
	
	class InviteAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return data == null ? 0 :data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// The row view is inflated once and its child views are cached in a Holder kept in the
			// tag. A recycled view reuses them, so setupItem must reset every field it touches.
			if (convertView == null) {
				convertView = View.inflate(InviteFriendActivity.this, ResourcesUtils.layout("item_invite_friends"), null);
				holder = new Holder();
				holder.headerIV = (HeadIconView) convertView.findViewById(ResourcesUtils.id("contactHeaderIcon"));
				holder.titleLabel = (NameTextView) convertView.findViewById(ResourcesUtils.id("contactTitleLabel"));
				holder.contentLabel = (TextView) convertView.findViewById(ResourcesUtils.id("contactContentLabel"));
				holder.contactBtn = (Button) convertView.findViewById(ResourcesUtils.id("contactBtn"));
				convertView.setTag(holder);
			}else {
				holder = (Holder) convertView.getTag();
			}
			
			setupItem(data.get(position), holder);
			
			return convertView;
		}
		
	}
	
	/**
	 * This has the public void (View) shape that a layout onClick handler needs. Clearing the text
	 * fires the watcher, which restores the full list and hides the clear button.
	 */
	public void clearEditText(View view) {
		this.inviteFriendSearchEdit.setText("");
	}
		
	/**
	 * Binds one contact to a row view that may be recycled. Implementations must overwrite every
	 * label, visibility setting and listener the row could have kept from a previous contact.
	 */
	public abstract void setupItem(T data, Holder holder);

	/**
	 * Caches the row's child views so getView does not look them up again on every bind.
	 */
	class Holder {
		HeadIconView headerIV;
		NameTextView titleLabel;
		TextView contentLabel;
		Button contactBtn;
	}
	
	
}
