/*
 * Lists the phone's contacts so the user can follow them or invite them. load() gets formatted
 * contacts from PhoneApi, sorts them, stores the list as both the full and the shown list, and
 * reports the result to the LoadingPage task. setupItem() binds each row: a contact marked local
 * gets a follow or unfollow button backed by MineFollowStore, and any other contact gets an invite
 * button that opens an SMS draft. The draft's text and link come from OnLineParams, which
 * initView() reads through initData() before the base view setup.
 */
package com.dalmelia.zmgm.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.model.domain.OpenFriends;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.model.protocol.UserProtocol;
import com.dalmelia.zmgm.model.service.MineFollowStore;
import com.dalmelia.zmgm.model.service.MineInfoStore;
import com.dalmelia.zmgm.module.OnLineParams;
import com.dalmelia.zmgm.open.phone.PhoneApi;
import com.dalmelia.zmgm.ui.widget.LoadingPage;
import com.dalmelia.zmgm.utils.ResourcesUtils;

import java.util.Collections;
import java.util.List;

public class InviteContactActivity extends InviteFriendActivity<OpenFriends>{

	/**
	 * Invite text from the online parameters. The first SMS invite writes the text with "%s"
	 * already replaced back into this field, so every later invite reuses that filled-in text.
	 */
	private String invite_friends_content;
	private String invite_friends_url;

	private UMSocialService mController;
	
	@Override
	protected void initView() {
		initData();
		super.initView();
		// This must come after super.initView(), because that is where the search field is looked
		// up.
		inviteFriendSearchEdit.setHint("输入用户昵称或手机号码");
	}
	
	
	@Override
	public void setupItem(final OpenFriends data, final Holder holder) {
		// Local contacts link the header and the title to getLocalId(), show getName() as the
		// title and show getLocalName() beneath it.
		if(data.isLocal()){
			holder.headerIV.setIntentId(data.getLocalId());
			holder.titleLabel.setIntentId(data.getLocalId());
			holder.titleLabel.setText(data.getName());
			holder.contentLabel.setText(data.getLocalName());
			holder.contentLabel.setVisibility(View.VISIBLE);

			// The follow state is read from the store each time the row is bound. The click
			// listener is replaced on every bind, so a recycled row never keeps the action of the
			// contact it showed before.
			if (!MineFollowStore.getInstance().isFollowing(data.getLocalId())) {
				holder.contactBtn.setText("关注");
				holder.contactBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MineFollowStore.getInstance().followTarget(data.getLocalId(), new CallBack<UserProtocol>() {
							@Override
							public void onSuccess(UserProtocol response) {
								// Rebinding the shown rows flips the button between follow and
								// unfollow using the store's updated state, on whichever row now
								// shows this contact.
								adapter.notifyDataSetChanged();
								Toast.makeText(InviteContactActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onFailture(ResponseProtocol response) {
								
								Toast.makeText(InviteContactActivity.this, "关注失败", Toast.LENGTH_SHORT).show();
							}
						});
						
					}
				});
			} else {
				holder.contactBtn.setText("取消关注");
				holder.contactBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// On success the same adapter refresh runs as after a follow, so the
						// button changes back to "关注".
						MineFollowStore.getInstance().canclefollowTarget(data.getLocalId(), new CallBack<UserProtocol>() {
							@Override
							public void onSuccess(UserProtocol response) {
								adapter.notifyDataSetChanged();
								Toast.makeText(InviteContactActivity.this, "取消关注成功", Toast.LENGTH_SHORT).show();
								
							}

							@Override
							public void onFailture(ResponseProtocol response) {
								Toast.makeText(InviteContactActivity.this, "取消关注失败", Toast.LENGTH_SHORT).show();
								
							}
						});
					}
				});
			}
			
		}else{
			// For an unmatched contact the id is the phone number, shown as the subtitle and used
			// as the SMS recipient. A recycled row drops the link of the user it showed before.
			holder.headerIV.setIntentId(null);
			holder.titleLabel.setIntentId(null);
			holder.titleLabel.setText(data.getLocalName());
			holder.contentLabel.setText(data.getId());
			holder.contactBtn.setText("邀请");
			holder.contactBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// An ACTION_SENDTO intent with a smsto: URI opens an SMS app addressed to this
					// number, and the body goes in the "sms_body" extra.
					Uri smsToUri = Uri.parse("smsto:" + data.getId());
					Intent it = new Intent(Intent.ACTION_SENDTO, smsToUri);
					// If the user info or its id is missing, the exception is swallowed and the
					// text is sent unchanged. For example, "code %s" with id 42 becomes "code 42".
					try {
						invite_friends_content = invite_friends_content.replace("%s", MineInfoStore.getInstance().getMineInfo().getId());
					}catch (Exception e){

					}
					// The link follows the text directly, with no space between them.
					it.putExtra("sms_body", invite_friends_content+invite_friends_url);
					startActivity(it);
				}
			});
		}
		
	}
	
	private void initData() {
		OnLineParams onLineParams = OnLineParams.getInstance();
		invite_friends_content = onLineParams.getInvite_friends_content();
		invite_friends_url = onLineParams.getInvite_friends_url();
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	}



	@Override
	public String getActionBarTitle() {
		return "通讯录好友";
	}

	@Override
	public void load(final LoadingPage.TaskResult task) {

		PhoneApi.getInstance().getFormartFriends(this, new PhoneApi.GetPhoneApiFriendsCallBack() {
			@Override
			public void onSuccess(List<OpenFriends> friends) {
				// This relies on OpenFriends being Comparable. Search results keep this order
				// because the filter walks rawData in sequence.
				Collections.sort(friends);
				// Both fields point at the same list, so clearing the search (data = rawData)
				// shows the full sorted list again.
				data = friends;
				rawData = friends;
				adapter.notifyDataSetChanged();
				task.setLoadResult(LoadingPage.LoadResult.SUCCEED);
				task.execute();
				// The adapter is attached here, after the task has run, because createLoadedView()
				// in the base class finds the list but never sets an adapter on it.
				listView = (ListView) findViewById(ResourcesUtils.id("listView"));
				listView.setAdapter(adapter);
			}

			@Override
			public void onFailed() {
				task.setLoadResult(LoadingPage.LoadResult.ERROR);
				task.execute();
			}

			@Override
			public void onNetError() {
				task.setLoadResult(LoadingPage.LoadResult.NET_ERROR);
				task.execute();
			}
		});
	}
    
    
}
