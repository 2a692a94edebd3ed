/*
 * Shows one coterie's feeds as two pager tabs, hot and latest, with the channel id and name read
 * from string intent extras. getFragments, getTitles and getBundles give PagerActivity parallel
 * arrays, where index 0 is the hot tab and index 1 is the latest tab. One action-bar button
 * switches between follow and publish through its status code, and the other opens
 * CoterieDetailActivity. The activity registers with EventBus for sticky JumpNewAndRefreshMessage
 * events in initView and onResume, and unregisters in onStop and onDestroy.
 */
package com.dalmelia.zmgm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.dalmelia.zmgm.eventmessages.JumpNewAndRefreshMessage;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.model.domain.Coterie;
import com.dalmelia.zmgm.model.protocol.BlogsListProtocol;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.model.service.ChannelService;
import com.dalmelia.zmgm.model.service.CoterieService;
import com.dalmelia.zmgm.model.service.MineInfoStore;
import com.dalmelia.zmgm.model.service.ServiceFactory;
import com.dalmelia.zmgm.ui.fragment.HotFeedByChannelWithAdapterFragment;
import com.dalmelia.zmgm.ui.fragment.LatestFeedByChannelFragment;
import com.dalmelia.zmgm.ui.widget.ActionBarHelper;
import com.dalmelia.zmgm.ui.widget.StatusImageButton;
import com.dalmelia.zmgm.utils.LogUtils;
import com.dalmelia.zmgm.utils.ResourcesUtils;
import com.dalmelia.zmgm.utils.UIUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class CoterieFeedsActivity_Bak extends PagerActivity implements View.OnClickListener {

    /**
     * Order matters: entries line up by index with titles and with the array built in getBundles.
     */
    Class[] fragmentClazzs = new Class[]{HotFeedByChannelWithAdapterFragment.class,LatestFeedByChannelFragment.class};
    private String[] titles = new String[]{"精华","最新"};
    /**
     * This default is overwritten in init by the "channel_name" extra, which may be null.
     */
    private  CharSequence title = "闺蜜圈";
    private StatusImageButton actionBarRight1Btn;
    private ImageButton actionBarRight2Btn;
    private String channelId;
    private CoterieService service;
    private Bundle[] bundles;

    @Override
    Class[] getFragments() {
        return fragmentClazzs;
    }

    @Override
    String[] getTitles() {
        return titles;
    }

    @Override
    Bundle[] getBundles() {
        // The hot tab reads the channel id as a string; the latest tab reads a Coterie under the
        // same key.
        Bundle bundle = new Bundle();
        // With channelId "42", the hot tab gets the string "42" and the latest tab gets a new
        // Coterie whose only field set here is id "42".
        bundle.putString("channel_id", channelId);
        Coterie coterie = new Coterie();
        coterie.setId(channelId);
        Bundle latest = new Bundle();
        latest.putSerializable("channel_id", coterie);
        // Rebuilt on every call, so each call returns fresh bundles for the current channelId.
        bundles = new Bundle[2];
        bundles[0] = bundle;
        bundles[1] = latest;
        return bundles;
    }

    @Override
    public void onStop() {
        // Paired with the isRegistered checks in initView and onResume, which register again after
        // the activity is stopped and comes back.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void initView() {
        super.initView();
        // The sticky registration delivers a JumpNewAndRefreshMessage even if it was posted before
        // this activity registered.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().registerSticky(this);
        }
    }

    @Override
    protected void initActionBar() {
        ActionBarHelper.ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundResid(ResourcesUtils.color("bg_common"));
        actionBar.setActionBarLayout(this,
                ResourcesUtils.layout("actionbar_edit"));
        // TextUtils.isEmpty treats null as empty, so a missing channel_name leaves the layout's
        // title unchanged.
        if (!TextUtils.isEmpty(title)) {
            actionBar.setTitle(title.toString());
        }
        actionBarRight2Btn = (ImageButton)actionBar.findViewById(ResourcesUtils.id("actionBarRight2Btn"));
        actionBarRight1Btn = (StatusImageButton)actionBar.findViewById(ResourcesUtils.id("actionBarRight1Btn"));
        // The two drawables are the icons for status 1 and status 2 described below.
        actionBarRight1Btn.initStatusResIds(ResourcesUtils.drawable("icon_edit"),ResourcesUtils.drawable("icon_userinfo_follow"));
        // status 1: publish (edit icon), status 2: follow
        if(isFloowThisCoterie(channelId)){
            actionBarRight1Btn.changeStatus(1);
        }else{
            actionBarRight1Btn.changeStatus(2);
        }
        actionBarRight2Btn.setOnClickListener(this);
        actionBarRight1Btn.setOnClickListener(this);
        actionBar.needBack();
        super.initActionBar();
    }

    @Override
    protected void init() {
        title = getIntent().getStringExtra("channel_name");
        channelId = getIntent().getStringExtra("channel_id");
        service = ServiceFactory.create(CoterieService.class);
        // finish() does not stop super.init from running, so the rest of setup still runs with an
        // empty channel id.
        if(TextUtils.isEmpty(channelId)) finish();
        super.init();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if(v.getId()== ResourcesUtils.id("actionBarRight1Btn")){
            if (MineInfoStore.getInstance().isLogined()) {
                // Status 1 means the user already follows, so the tap opens PublishActivity with
                // the string id and request code 0x10.
                if(actionBarRight1Btn.getStatusCode()==1){
                    Intent intent = new Intent(this,PublishActivity.class);
                    intent.putExtra("channel_id",channelId);
                    startActivityForResult(intent,0x10);
                }else{
                    // The button switches to publish before the request is sent and ignores taps
                    // until onFinish. A server failure or a network error puts it back to follow
                    // (status 2); a success only shows a toast.
                    actionBarRight1Btn.changeStatus(1);
                    actionBarRight1Btn.proxyInterceptClickEvent();
                    service.followCoterie(channelId, new CallBack() {

                        @Override
                        public void onSuccess(ResponseProtocol response) {
                            UIUtils.showToastSafe("成功");
                        }

                        @Override
                        public void onFailture(ResponseProtocol response) {
                            actionBarRight1Btn.changeStatus(2);
                        }

                        @Override
                        public void onNetError() {
                            actionBarRight1Btn.changeStatus(2);
                            super.onNetError();
                        }

                        @Override
                        public void onFinish() {
                            actionBarRight1Btn.proxyUninterceptClickEvent();
                            super.onFinish();
                        }
                    });
                }
            }else{

                Intent intent = new Intent(this,AuthorizeActivity.class);
                intent.putExtra("auto_finish",false);
                startActivity(intent);
                overridePendingTransition(ResourcesUtils.anim("activity_in_from_bottom"),ResourcesUtils.anim("activity_out_to_top"));
            }
        }else if(v.getId()==ResourcesUtils.id("actionBarRight2Btn")){
            // The second button needs no login; it opens the detail screen with both the id and
            // the title.
            Intent intent = new Intent(this,CoterieDetailActivity.class);
            intent.putExtra("channel_id",channelId);
            intent.putExtra("channel_name",title);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // As elsewhere, only RESULT_OK is forwarded to the pager's fragments, and other codes skip
        // super as well.
        if (resultCode == RESULT_OK) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for(Fragment fragment : fragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        // A handler is set only during an upload. It logs start as the total and end as the
        // current count for percent 0 to 3, and ignores other values.
        if(ChannelService.getInstance().isUpLoading()) {
            ChannelService.getInstance().setProgressHandler(new ChannelService.ProgressHandler() {
				@Override
				public void handleProgress(int percent,BlogsListProtocol.FeedInList protocol, int start, int end) {
					 switch (percent) {
					 case 0:
					 	LogUtils.i("total:"+start+" current:"+end);
					 	break;
					 case 1:
						 LogUtils.i("total:"+start+" current:"+end);
					 	break;
					 case 2:
						 LogUtils.i("total:"+start+" current:"+end);
					 	break;
					 case 3:
						 LogUtils.i("total:"+start+" current:"+end);
					 	break;
					}
				}
            });
        }
        // Registers again because onStop unregistered the activity. The isRegistered check stops a
        // second registration when initView has already registered in the same start.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().registerSticky(this);
        }
        super.onResume();
    }

    private void jumpToNewsAndRefresh(){

    }
    /**
     * Because of the onEventMainThread name, EventBus delivers the message on the main thread.
     * Removing the sticky event afterwards stops it from being delivered again on the next
     * registerSticky.
     */
    public void onEventMainThread(JumpNewAndRefreshMessage event){
        jumpToNewsAndRefresh();
        EventBus.getDefault().removeStickyEvent(event);
    }
    /**
     * Asks MineInfoStore whether the current user follows the channel with this id.
     */
    private boolean isFloowThisCoterie(String channelId){
        return MineInfoStore.getInstance().isFollowedTheCoterie(channelId);
    }
}
