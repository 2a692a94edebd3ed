/*
 * Lets the user pick friends on three ViewPager tabs and then invites them all at once when the
 * action-bar button is pressed. The tab labels and the action-bar button share one click handler,
 * which either switches the pager page or calls submit. Picks are collected in the AtFriendService
 * singleton, which initView resets and submit reads. In submit, the Weibo picks become one posted
 * status, each contact gets an SMS compose screen, and the activity returns RESULT_OK before
 * finishing.
 */
package com.dalmelia.zmgm.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.openapi.StatusesAPI;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.viewpagerindicator.UnderlinePageIndicator;
import com.dalmelia.zmgm.model.domain.OpenFriends;
import com.dalmelia.zmgm.model.service.AtFriendService;
import com.dalmelia.zmgm.module.OnLineParams;
import com.dalmelia.zmgm.open.sina.AccessTokenKeeper;
import com.dalmelia.zmgm.open.sina.SinaOpenApi;
import com.dalmelia.zmgm.ui.adapter.FragmentViewPagerAdapter;
import com.dalmelia.zmgm.ui.fragment.ListAtFriendFollowingWithAdapterFragment;
import com.dalmelia.zmgm.ui.fragment.ListAtFriendPhoneWithAdapterFragment;
import com.dalmelia.zmgm.ui.fragment.ListAtFriendWeiboWithAdapterFragment;
import com.dalmelia.zmgm.ui.widget.ActionBarHelper;
import com.dalmelia.zmgm.utils.ResourcesUtils;

import java.util.List;

public class AtFriendsActivity extends ActionBarActivity implements View.OnClickListener {
    private TextView atFriendsTabFollowBtn;
    private TextView atFriendsTabWeiboBtn;
    private TextView atFriendsTabPhoneBtn;
    private ViewPager viewPager;
    private FragmentViewPagerAdapter fragmentViewPagerAdapter;
    /**
     * The order matters: index 0, 1 and 2 are the pages that onClick selects for the follow, Weibo
     * and phone tab labels.
     */
    private Class[] fragmentClazzs = new Class[]{
            ListAtFriendFollowingWithAdapterFragment.class,
            ListAtFriendWeiboWithAdapterFragment.class,
            ListAtFriendPhoneWithAdapterFragment.class
    };
    public static final int REQUEST_AT_FRIENDS = 111;
    @Override
    protected void initView() {
        setContentView(ResourcesUtils.layout("activity_at_friends"));
        atFriendsTabFollowBtn = (TextView) findViewById(ResourcesUtils.id("atFriendsTabFollowBtn"));
        atFriendsTabWeiboBtn = (TextView) findViewById(ResourcesUtils.id("atFriendsTabWeiboBtn"));
        atFriendsTabPhoneBtn = (TextView) findViewById(ResourcesUtils.id("atFriendsTabPhoneBtn"));
        atFriendsTabWeiboBtn.setOnClickListener(this);
        atFriendsTabPhoneBtn.setOnClickListener(this);
        atFriendsTabFollowBtn.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(ResourcesUtils.id("atFriendsViewPager"));
        // The adapter is given the fragment classes, not instances, so FragmentViewPagerAdapter
        // creates the pages itself.
        fragmentViewPagerAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), fragmentClazzs);
        viewPager.setAdapter(fragmentViewPagerAdapter);
        UnderlinePageIndicator viewPagerIndicator = (UnderlinePageIndicator) findViewById(ResourcesUtils.id("viewPagerIndicator"));
        // The underline indicator follows the pager's scroll position. With fading off, the
        // underline stays visible, and it is tinted with the bg_common colour.
        viewPagerIndicator.setViewPager(viewPager);
        viewPagerIndicator.setFades(false);
        viewPagerIndicator.setSelectedColor(getResources().getColor(ResourcesUtils.color("bg_common")));
        // Resets the shared AtFriendService singleton, which submit later reads for both the Weibo
        // friends list and the contacts list.
        AtFriendService.getInstance().reset();
        super.initView();
    }

    @Override
    protected void initActionBar() {
        ActionBarHelper.ActionBar actionBar = getSupportActionBar();
        actionBar.setActionBarLayout(AtFriendsActivity.this, ResourcesUtils.layout("actionbar_2"));
        actionBar.setBackgroundResid(ResourcesUtils.color("bg_common"));
        TextView actionBarRightBtn = (TextView) actionBar.findViewById(ResourcesUtils.id("actionBarRightBtn"));
        // The right-hand action-bar button is routed to onClick, which sends it to submit.
        actionBarRightBtn.setText("完成");
        actionBarRightBtn.setOnClickListener(this);
        actionBar.needBack();
        actionBar.setTitle("@一些蜜友");
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name through ResourcesUtils at click time, so each branch compares
        // the clicked view's id against a looked-up value.
        if (v.getId() == ResourcesUtils.id("actionBarRightBtn")) {
            submit();
        } else if (v.getId() == ResourcesUtils.id("atFriendsTabFollowBtn")) {
            viewPager.setCurrentItem(0);
        } else if (v.getId() == ResourcesUtils.id("atFriendsTabWeiboBtn")) {
            viewPager.setCurrentItem(1);
        } else if (v.getId() == ResourcesUtils.id("atFriendsTabPhoneBtn")) {
            viewPager.setCurrentItem(2);
        }
    }

    /**
     * Runs two independent channels in sequence, a Weibo status and SMS compose screens, and then
     * always ends the activity with RESULT_OK, whether or not either channel had anything to send.
     */
    private void submit() {
        List<OpenFriends> sinaList = AtFriendService.getInstance().getWeibofriends();
        SinaOpenApi api = new SinaOpenApi(this);
        OnLineParams params = OnLineParams.getInstance();
        // The Weibo post is skipped when the Sina API cannot be used or when no Weibo friend was
        // picked. The SMS loop below runs in either case.
        if (api.canUse(this) && sinaList.size() != 0) {
            StatusesAPI statusesAPI = new StatusesAPI(AccessTokenKeeper.readAccessToken(this));
            StringBuilder sb = new StringBuilder();
            for (OpenFriends friend : sinaList) {
                // Each friend adds a full segment with its own content and URL, so friends A and B
                // give "@A    " + content + "   " + url + "@B    " + content + "   " + url, with
                // nothing between the segments.
                sb.append("@" + friend.getLocalName() + "    " + params.getAt_friends_content() + "   " + params.getAt_friends_url());
            }
            // The coordinates are sent as the strings "0.0". The request is asynchronous, and only
            // its success path gives feedback, in the form of a toast.
            statusesAPI.update(sb.toString(), "0.0", "0.0", new RequestListener() {
                @Override
                public void onComplete(String s) {
                    Toast.makeText(AtFriendsActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onWeiboException(WeiboException e) {

                }
            });
        }
        List<OpenFriends> phoneList = AtFriendService.getInstance().getContacts();
        for (OpenFriends friends : phoneList) {
            // Contacts with an empty id are skipped. The id serves as the phone number in the
            // smsto: URI, and startActivity is called once per contact, so several compose screens
            // can be launched.
            if (!TextUtils.isEmpty(friends.getId())) {
                Intent mIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + friends.getId()));
                mIntent.putExtra("sms_body", params.getAt_friends_content() + "   " + params.getAt_friends_url());
                startActivity(mIntent);
            }
        }
        Intent i = new Intent();
        // Copies the start and count extras from the launching intent back to the caller, using 0
        // for any that are absent.
        i.putExtra("start",getIntent().getIntExtra("start",0));
        i.putExtra("count",getIntent().getIntExtra("count",0));
        setResult(RESULT_OK,i);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only ListAtFriendWeiboWithAdapterFragment instances among the attached fragments are
        // given the result. The other tabs never receive it.
        List<Fragment> list = getSupportFragmentManager().getFragments();
        for(Fragment fragment : list){
            if(fragment instanceof ListAtFriendWeiboWithAdapterFragment)
                fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
