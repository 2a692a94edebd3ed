/*
 * Shows another user's profile. init sets the layout and calls initData, which reads "user_id"
 * from the launching intent, closes the screen when it is empty, and otherwise asks
 * MineFollowStore for that user's info. initView relies on the userId that initData sets, so it
 * has to run after init. A successful reply goes through reflushView, which fills the header
 * views, the follow state, the admin-only role label and the popup menu; a failed reply closes the
 * screen. After that, the follow button changes the follower count locally, other code can wait
 * for the loaded record through setFinishRequestUserInfo, and setUserType and setUserBanned patch
 * that record and redraw.
 */
package com.dalmelia.zmgm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestHandle;
import com.dalmelia.zmgm.Constants;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.model.domain.UserInfo;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.model.protocol.UserProtocol;
import com.dalmelia.zmgm.model.service.GalleryService;
import com.dalmelia.zmgm.model.service.MineFollowStore;
import com.dalmelia.zmgm.model.service.MineInfoStore;
import com.dalmelia.zmgm.ui.fragment.PicListOrGridFragment;
import com.dalmelia.zmgm.ui.widget.MenuHelper;
import com.dalmelia.zmgm.ui.widget.StickyLayout;
import com.dalmelia.zmgm.utils.ImageUtils;
import com.dalmelia.zmgm.utils.ResourcesUtils;
import com.dalmelia.zmgm.utils.UIUtils;

import java.util.HashMap;
import java.util.Map;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener{
    private String userId;
    private PicListOrGridFragment picListOrGridFragment;
    private UserInfo data;

    private ImageView iconIV;
    private View userInfoToFollowBtn;
    private ImageButton userInfoMenuBtn;

    private TextView user_name, user_age, user_id, tv_role, user_faith,tv_toFloow;
    private ImageView iv_follow;

    private ImageButton userInfoBackBtn;
    private TextView userinfoFollowTitle;
    private TextView userinfoFollowContent;

    private TextView userinfoFollowingTitle;
    private TextView userinfoFollowingContent;

    private RelativeLayout userinfoFollowBtn;

    private RelativeLayout userinfoFollowingBtn;
    private PopupWindow menu;

    private StickyLayout stickyLayout;
    private ImageUtils imageUtils;

    private RequestHandle initHandle;//用来判断用户信息请求是否完成
    /**
     * Listener that gets the loaded profile. initData's success callback calls it, or
     * setFinishRequestUserInfo calls it straight away if the request has already finished.
     */
    private FinishRequestUserInfoListener finishRequestUserInfoTask;


    /**
     * Callback for code that needs the viewed user's info but may ask for it before or after the
     * profile request completes.
     */
    public interface FinishRequestUserInfoListener{
        public void onFinishRequset(UserInfo data);
    }

    @Override
    protected void init() {
        setContentView(ResourcesUtils.layout("activity_userinfo"));
        initData();
    }

    @Override
    protected void initView() {
        user_name = (TextView) findViewById(ResourcesUtils.id("tv_username"));
        user_age = (TextView) findViewById(ResourcesUtils.id("tv_age"));
        user_id = (TextView) findViewById(ResourcesUtils.id("tv_id"));
        user_faith = (TextView) findViewById(ResourcesUtils.id("tv_faith"));
        iv_follow = (ImageView) findViewById(ResourcesUtils.id("iv_follow"));
        iconIV = (ImageView) findViewById(ResourcesUtils.id("userInfoIcon"));
        tv_role = (TextView) findViewById(ResourcesUtils.id("tv_isRole"));

        userinfoFollowBtn = (RelativeLayout)findViewById(ResourcesUtils.id("userInfoFollowBtn"));
        userinfoFollowBtn.setOnClickListener(this);
        userinfoFollowTitle = (TextView)userinfoFollowBtn.findViewById(ResourcesUtils.id("userInfoTabTitle"));
        userinfoFollowContent = (TextView)userinfoFollowBtn.findViewById(ResourcesUtils.id("userInfoTabContent"));
        userinfoFollowTitle.setText("粉丝");

        userinfoFollowingBtn = (RelativeLayout)findViewById(ResourcesUtils.id("userInfoFollowingBtn"));
        userinfoFollowingBtn.setOnClickListener(this);
        userinfoFollowingTitle = (TextView)userinfoFollowingBtn.findViewById(ResourcesUtils.id("userInfoTabTitle"));
        userinfoFollowingContent = (TextView)userinfoFollowingBtn.findViewById(ResourcesUtils.id("userInfoTabContent"));
        userinfoFollowingTitle.setText("关注");


        stickyLayout = (StickyLayout) findViewById(ResourcesUtils.id("stickyLayout"));

        GalleryService.getInstance().reset();
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The fragment gets the viewed user's id under "user_id", the same key this activity reads
        // from its intent.
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        picListOrGridFragment = new PicListOrGridFragment();
        picListOrGridFragment.setArguments(bundle);
        transaction.replace(ResourcesUtils.id("content"), picListOrGridFragment);
        transaction.commit();
        // The sticky header asks the picture fragment when it should give up touch events, so the
        // fragment has to exist before this line.
        stickyLayout.setOnGiveUpTouchEventListener(picListOrGridFragment);

        imageUtils = ImageUtils.getInstance();

        userInfoToFollowBtn = findViewById(ResourcesUtils.id("userInfoToFollowBtn"));

        userInfoBackBtn = (ImageButton)findViewById(ResourcesUtils.id("userInfoBackBtn"));
        userInfoBackBtn.setOnClickListener(this);

        // The follow button is hidden when the viewed id equals the logged-in user's id. Any
        // exception thrown during this check, for example a null userId, skips the visibility
        // change but still wires the click.
        try {
            if (MineInfoStore.getInstance().getMineInfo() != null && userId.equals(MineInfoStore.getInstance().getMineInfo().getId())){
                userInfoToFollowBtn.setVisibility(View.INVISIBLE);
            }else{
                userInfoToFollowBtn.setVisibility(View.VISIBLE);
                userInfoToFollowBtn.setOnClickListener(this);
            }
        } catch (Exception e) {
            userInfoToFollowBtn.setOnClickListener(this);
        }

        userInfoMenuBtn = (ImageButton)findViewById(ResourcesUtils.id("userInfoMenuBtn"));
        userInfoMenuBtn.setOnClickListener(this);
        // The menu button stays visible only for a logged-in super-root viewer. Because of
        // short-circuiting, getMineInfo is read only when a user is logged in.
        if (!MineInfoStore.getInstance().isLogined()
                || !MineInfoStore.getInstance().getMineInfo().isSuperRoot()) {
            userInfoMenuBtn.setVisibility(View.INVISIBLE);
        }
        tv_toFloow = (TextView) findViewById(ResourcesUtils.id("userInfoToFollowTv"));
    }

    /**
     * Redraws every profile view from the given record and stores it as the current data. It runs
     * after the request succeeds and again after setUserType or setUserBanned.
     */
    private void reflushView(UserInfo data) {
        this.data = data;
        user_name.setText(String.valueOf(data.getName()));
        // The age is shown with a "岁" suffix, so an age of 23 reads "23岁".
        user_age.setText(String.valueOf(data.getAge()) + "岁");
        user_id.setText(data.getZgmId());
        // String.valueOf(null) gives "null", so the second test catches a missing faith as well as
        // an empty one. Both cases show the placeholder sentence.
        if (TextUtils.isEmpty(String.valueOf(data.getFaith())) || String.valueOf(data.getFaith()).equals("null")) {
            user_faith.setText("这家伙很懒，什么都没留下");
        } else {
            user_faith.setText(String.valueOf(data.getFaith()));
        }

        userinfoFollowingContent.setText(String.valueOf(data.getFollowingCount()));
        userinfoFollowContent.setText(String.valueOf(data.getFollowerCount()));

        // The avatar is loaded as a square sized to the ImageView's layout width. Its corner
        // radius is half of 45 dp converted to pixels, using integer division.
        imageUtils.load(data.getHeaderUrl()).setSquareSize(iconIV.getLayoutParams().width)
                .placeholder(ResourcesUtils.drawable("icon_header_default"))
                .roundCorner(UIUtils.dip2px(45) / 2)
                .error(ResourcesUtils.drawable("icon_header_default")).into(iconIV);
        if (MineFollowStore.getInstance().isFollowing(userId)) {//先判断是否是已关注状态
            tv_toFloow.setText("已关注");
            iv_follow.setImageResource(ResourcesUtils.drawable("icon_userinfo_cancle_follow"));
        } else {
            tv_toFloow.setText("+ 加闺蜜");
            iv_follow.setImageResource(ResourcesUtils.drawable("icon_userinfo_follow"));
        }

        // The only thing the popup menu is given is the viewed user's id.
        Map<String, String> map = new HashMap<>();
        map.put("user_id", data.getId());
        //只有管理员才能看到角色和封号状态
        if (MineInfoStore.getInstance().isLogined() && MineInfoStore.getInstance().getMineInfo().isRoot()){
            String role = "";
            String banned = "";
            // A super admin is also root, so the super role is tested first.
            if (data.isSuperRoot()){
                role = "超级管理员";
            }else if (data.isRoot()){
                role = "普通管理员";
            }
            // A banned value of 1 means a seven-day ban and 2 means a permanent one. Any other
            // value adds no label.
            if (data.getBanned() == 1){
                banned = "[封号7天]";
            }else if (data.getBanned() == 2){
                banned = "[永久封号]";
            }
            tv_role.setText(role + banned);
        }
        // A new PopupWindow is built on every refresh and replaces the previous one.
        menu = MenuHelper.initMenu(this, map,0);
    }

    @Override
    public void onClick(View v) {
        // Clicks are routed by view id. The following and follower lists both open in guest mode
        // for the viewed user.
        if (v.getId() == ResourcesUtils.id("userInfoFollowingBtn") ) {
            Intent intent = new Intent(this, FollowingActivity.class);
            intent.putExtra(Constants.IS_GUEST, true);
            intent.putExtra("user_id", userId);
            startActivity(intent);
        }else if (v.getId() == ResourcesUtils.id("userInfoFollowBtn")){
            Intent intent = new Intent(this, FollowersActivity.class);
            intent.putExtra(Constants.IS_GUEST, true);
            intent.putExtra("user_id", userId);
            startActivity(intent);
        }else if (v.getId() == ResourcesUtils.id("userInfoBackBtn")) {
            finish();
        }else if (v.getId() == ResourcesUtils.id("userInfoToFollowBtn")) {
            // Whether to follow or unfollow is decided by MineFollowStore's following state, not
            // by the current button text.
            if (MineFollowStore.getInstance().isFollowing(userId)) {
                //先判断是否是已关注状态
                MineFollowStore.getInstance().canclefollowTarget(userId, new CallBack<UserProtocol>() {
                    @Override
                    public void onSuccess(UserProtocol response) {
                        Toast.makeText(UserInfoActivity.this, "取消成功", Toast.LENGTH_SHORT).show();
                        tv_toFloow.setText("+ 关注");
                        iv_follow.setImageResource(ResourcesUtils.drawable("icon_userinfo_follow"));
                        // The stored count goes down by one, so later toggles count from it; it is
                        // not read back from the server. Before the profile has loaded there is
                        // no count yet.
                        if (data != null) {
                            data.setFollowerCount(data.getFollowerCount() - 1);
                            userinfoFollowContent.setText(String.valueOf(data.getFollowerCount()));
                        }
                    }
                    @Override
                    public void onFailture(ResponseProtocol response) {
                        // Only a failure with status "duplicate" is shown. It uses the server's
                        // message, or "已关注" when that message is empty.
                        if ("duplicate".equals(response.getStatus())) {
                            if (!TextUtils.isEmpty(response.getMsg())){
                                Toast.makeText(UserInfoActivity.this,response.getMsg()  , Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(UserInfoActivity.this, "已关注", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }else{
                // On success the follower count goes up by one locally, the mirror of the cancel
                // branch.
                MineFollowStore.getInstance().followTarget(userId, new CallBack<UserProtocol>() {
                    @Override
                    public void onSuccess(UserProtocol response) {
                        tv_toFloow.setText("已关注");
                        iv_follow.setImageResource(ResourcesUtils.drawable("icon_userinfo_cancle_follow"));//取消关注
                        // Same rule as on cancel: the stored follower count plus one.
                        if (data != null) {
                            data.setFollowerCount(data.getFollowerCount() + 1);
                            userinfoFollowContent.setText(String.valueOf(data.getFollowerCount()));
                        }
                    }
                    @Override
                    public void onFailture(ResponseProtocol response) {

                    }
                });
            }
        }else if (v.getId() == ResourcesUtils.id("userInfoMenuBtn") && menu != null){
            // menu is created in reflushView, so a tap before the user info has loaded does
            // nothing.
            if (menu.isShowing()){
                menu.dismiss();
            }else{
                int []location = new int[2];
                userInfoBackBtn.getLocationOnScreen(location);
                menu.showAsDropDown(userInfoMenuBtn,0,0);
            }
        }
    }

    /**
     * Reads the target id and starts the profile request. The returned handle is kept so
     * setFinishRequestUserInfo can tell whether the reply has already arrived.
     */
    public void initData() {
        userId = getIntent().getStringExtra("user_id");
        if (TextUtils.isEmpty(userId)){
            finish();
            return ;
        }
        initHandle = MineFollowStore.getInstance().getUserInfoById(userId, new CallBack<UserProtocol>() {
            @Override
            public void onSuccess(UserProtocol response) {
                // The views are refreshed before the listener is told, so getUserInfo already
                // returns the new record inside the listener.
                reflushView(response.getData());
                if (finishRequestUserInfoTask != null){
                    finishRequestUserInfoTask.onFinishRequset(response.getData());
                }
            }

            @Override
            public void onFailture(ResponseProtocol response) {
                finish();
            }
        });



    }

    /**
     * Returns null until the profile request succeeds.
     */
    public UserInfo getUserInfo(){
        return data;
    }


    /**
     * Registers a single listener, replacing any earlier one. It needs the initHandle that
     * initData sets. If the request is already finished, the listener is called at once with the
     * stored data, because the success callback will not fire again.
     */
    public void setFinishRequestUserInfo(FinishRequestUserInfoListener task){
        this.finishRequestUserInfoTask = task;
        if (initHandle.isFinished()){
            finishRequestUserInfoTask.onFinishRequset(data);
        }
    }

    /**
     * Changes the role in the loaded record and redraws, so the role label is recomputed from the
     * record.
     */
    public void setUserType(int role) {
        if(data != null) {
            data.setRole(role);
        }

        reflushView(data);
    }

    /**
     * Changes the ban state in the loaded record and redraws, so the ban suffix shows the new
     * value, such as 2 for "[永久封号]".
     */
    public void setUserBanned(int banned) {
        if(data != null) {
            data.setBanned(banned);
        }

        reflushView(data);
    }
}
