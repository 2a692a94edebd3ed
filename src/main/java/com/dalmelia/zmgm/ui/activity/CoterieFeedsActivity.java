/*
 * Shows the latest feeds of one coterie, which arrives as a serialized Coterie in the intent extra
 * "channel_id". init reads that object and sets the single-fragment layout. initView hosts a
 * LatestFeedByChannelFragment that gets the same object, and initActionBar wires two buttons:
 * right 1 follows the coterie and right 2 publishes to it. Users who are not logged in are sent to
 * AuthorizeActivity by either button. Publish results with RESULT_OK go to the hosted fragments,
 * and each onResume shows or hides the follow button from the follow state held in MineInfoStore.
 */
package com.dalmelia.zmgm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;

import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.model.domain.Coterie;
import com.dalmelia.zmgm.model.protocol.BlogsListProtocol;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.model.service.ChannelService;
import com.dalmelia.zmgm.model.service.CoterieService;
import com.dalmelia.zmgm.model.service.MineInfoStore;
import com.dalmelia.zmgm.model.service.ServiceFactory;
import com.dalmelia.zmgm.ui.fragment.LatestFeedByChannelFragment;
import com.dalmelia.zmgm.ui.widget.ActionBarHelper;
import com.dalmelia.zmgm.utils.LogUtils;
import com.dalmelia.zmgm.utils.ResourcesUtils;
import com.dalmelia.zmgm.utils.UIUtils;

import java.util.List;

public class CoterieFeedsActivity extends ActionBarActivity implements View.OnClickListener{

    /**
     * actionBarRight1Btn is the follow button and actionBarRight2Btn is the publish button; both
     * are looked up in initActionBar and stay null until it runs.
     */
    private ImageButton actionBarRight2Btn,actionBarRight1Btn;
    private boolean canPublishFeed;
    private CoterieService service;
    private Coterie coterie;
    private Bundle[] bundles;

    /**
     * Builds the fragment arguments and puts the whole Coterie under the same "channel_id" key the
     * activity was started with, so the fragment gets the object itself rather than only its id.
     */
    Bundle getBundle(){
        Bundle bundle = new Bundle();
        bundle.putSerializable("channel_id",coterie);
        return bundle;
    }

    @Override
    protected void init() {
        // Callers must pass a Serializable Coterie here; a missing extra leaves coterie null.
        coterie = (Coterie) getIntent().getSerializableExtra("channel_id");
        // finish() does not return, so the rest of init still runs with a null coterie; initView
        // and initActionBar, which read it, skip their work then.
        if (coterie == null) finish();
        // The service is created before super.init so that it exists before any button can be
        // tapped.
        service = ServiceFactory.create(CoterieService.class);
        setContentView(ResourcesUtils.layout("activity_single_fragment"));
        super.init();
    }

    @Override
    protected void initView() {
        if (coterie == null) return;
        // The fragment goes into the fragmentContainer view of the layout set in init, and the
        // transaction is committed straight away.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        LatestFeedByChannelFragment fragment = new LatestFeedByChannelFragment();
        fragment.setArguments(getBundle());
        transaction.add(ResourcesUtils.id("fragmentContainer"),fragment);
        transaction.commit();
        super.initView();
    }

    @Override
    protected void initActionBar() {
        if (coterie == null) return;
        ActionBarHelper.ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundResid(ResourcesUtils.color("bg_common"));
        actionBar.setActionBarLayout(this,ResourcesUtils.layout("actionbar_edit"));
        actionBar.setTitle("闺蜜圈");

        actionBarRight2Btn = (ImageButton)actionBar.findViewById(ResourcesUtils.id("actionBarRight2Btn"));
        actionBarRight1Btn = (ImageButton)actionBar.findViewById(ResourcesUtils.id("actionBarRight1Btn"));
        // For a type 3 coterie the publish button is hidden unless the current user is root. Any
        // other type keeps it visible for every user.
        if(coterie.getType() == 3 && !MineInfoStore.getInstance().isRoot()){
            actionBarRight2Btn.setVisibility(View.GONE);
        }
        actionBarRight1Btn.setOnClickListener(this);
        actionBarRight2Btn.setOnClickListener(this);
        actionBar.needBack();
        super.initActionBar();
    }

    @Override
    public void onClick(View v) {
        // A successful follow hides the follow button at once, without waiting for the next
        // onResume. A failure only shows a toast and leaves the button visible so the user can
        // retry.
        if(v.getId()== ResourcesUtils.id("actionBarRight1Btn")){
            if (MineInfoStore.getInstance().isLogined()) {
                service.followCoterie(coterie.getId(), new CallBack() {

                    @Override
                    public void onSuccess(ResponseProtocol response) {
                        UIUtils.showToastSafe("关注成功");
                        actionBarRight1Btn.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailture(ResponseProtocol response) {
                        UIUtils.showToastSafe("关注失败");
                    }
                });
            }else{

                // auto_finish false is passed to AuthorizeActivity, and the screen slides in from
                // the bottom. Nothing here waits for the login to finish; onResume updates the
                // follow button when the user comes back.
                Intent intent = new Intent(this,AuthorizeActivity.class);
                intent.putExtra("auto_finish",false);
                startActivity(intent);
                overridePendingTransition(ResourcesUtils.anim("activity_in_from_bottom"),ResourcesUtils.anim("activity_out_to_top"));
            }
        }else if(v.getId()==ResourcesUtils.id("actionBarRight2Btn")){
            if(MineInfoStore.getInstance().isLogined()){
                    // The Coterie object is passed on under "channel_id". Request code 0x10 brings
                    // the result back through onActivityResult below.
                    Intent intent = new Intent(this, PublishActivity.class);
                    intent.putExtra("channel_id", coterie);
                    startActivityForResult(intent, 0x10);
            }else{
                Intent intent = new Intent(this,AuthorizeActivity.class);
                intent.putExtra("auto_finish",false);
                startActivity(intent);
                overridePendingTransition(ResourcesUtils.anim("activity_in_from_bottom"),ResourcesUtils.anim("activity_out_to_top"));
            }
        }
    }


    /**
     * Replaces the coterie used by onClick and onResume. It does not rebuild the fragment or the
     * action bar.
     */
    public void setCoterie(Coterie coterie) {
        this.coterie = coterie;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only RESULT_OK results are forwarded to every fragment the support manager holds. Any
        // other result code also skips super.onActivityResult.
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
        // A handler is installed only while an upload is running. For percent values 0 to 3 it
        // logs start as the total and end as the current count, and it ignores any other value.
        if(ChannelService.getInstance().isUpLoading()) {
            ChannelService.getInstance().setProgressHandler(new ChannelService.ProgressHandler() {
                @Override
                public void handleProgress(int percent,BlogsListProtocol.FeedInList protocol, int start, int end) {
                    switch (percent) {
                        case 0:
                            LogUtils.i("total:" + start + " current:" + end);
                            break;
                        case 1:
                            LogUtils.i("total:" + start + " current:" + end);
                            break;
                        case 2:
                            LogUtils.i("total:" + start + " current:" + end);
                            break;
                        case 3:
                            LogUtils.i("total:" + start + " current:" + end);
                            break;
                    }
                }
            });
        }
        // Checked on every resume, so following from another screen or logging in while away is
        // shown when the user returns.
        if(isFollowThisCoterie(coterie.getId())){
            actionBarRight1Btn.setVisibility(View.GONE);
        }else{
            actionBarRight1Btn.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    /**
     * Asks MineInfoStore whether the current user follows the coterie with this id.
     */
    private boolean isFollowThisCoterie(String channelId) {
        return MineInfoStore.getInstance().isFollowedTheCoterie(channelId);
    }
}
