/*
 * Builds the user profile screen: a header with avatar, nickname, account id and following and
 * follower counts read from MineInfoStore, plus a RawGroupView menu of rows. initView looks up the
 * views, wires their clicks, adds the menu rows and fills the header, and only then hands over to
 * ActionBarFragment's initView. onResume refills the header so edits made on other screens show on
 * return. Header buttons and menu rows share one onClick that dispatches on the view id, each id
 * starting its own activity.
 */
package com.dalmelia.zmgm.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmelia.zmgm.model.domain.UserInfo;
import com.dalmelia.zmgm.model.service.MineInfoStore;
import com.dalmelia.zmgm.ui.activity.BindAccountActivity;
import com.dalmelia.zmgm.ui.activity.CoterieManageActivity;
import com.dalmelia.zmgm.ui.activity.DynamicActivity;
import com.dalmelia.zmgm.ui.activity.FollowersActivity;
import com.dalmelia.zmgm.ui.activity.FollowingActivity;
import com.dalmelia.zmgm.ui.activity.MainActivity;
import com.dalmelia.zmgm.ui.activity.MyCoterieActivity;
import com.dalmelia.zmgm.ui.activity.PhotosActivity;
import com.dalmelia.zmgm.ui.activity.SettingActivity;
import com.dalmelia.zmgm.ui.activity.UserInfoSettingActivity;
import com.dalmelia.zmgm.ui.widget.ActionBarHelper;
import com.dalmelia.zmgm.ui.widget.rawgroup.RawGroupView;
import com.dalmelia.zmgm.ui.widget.rawgroup.decriptor.UserCenterRawDescriptor;
import com.dalmelia.zmgm.utils.ImageUtils;
import com.dalmelia.zmgm.utils.ResourcesUtils;
import com.dalmelia.zmgm.utils.UIUtils;

public class UserCenterFragment extends ActionBarFragment implements
        RawGroupView.OnItemClickListener, View.OnClickListener {
    /**
     * Menu container filled by initRawGroup; its row clicks arrive through onItemClick.
     */
    private RawGroupView rawGroupView;
    private ImageView userCenterHeaderIcon;

    private TextView userCenterAccount;
    private TextView userCenterNickname;
    private TextView userCenterFollowingCountLabel;
    private TextView userCenterFollowCountLabel;

    /**
     * Latest profile read from MineInfoStore; when it is null the header views keep their layout
     * defaults.
     */
    private UserInfo userinfo;
    private ImageUtils imageUtils;

    public UserCenterFragment() {
        super();
    }

    @Override
    public void initView(LayoutInflater inflater) {
        setContentView(inflater, ResourcesUtils.layout("fragment_usercenter"));

        rawGroupView = (RawGroupView) findViewById(ResourcesUtils.id("container"));

        // These three containers serve only as click targets, so they stay local instead of
        // becoming fields.
        LinearLayout userCenterFollowingBtn = (LinearLayout) findViewById(ResourcesUtils.id("userCenterFollowingBtn"));
        LinearLayout userCenterUserInfoSettingBtn = (LinearLayout) findViewById(ResourcesUtils.id("userCenterUserInfoSettingBtn"));
        LinearLayout userCenterFollowBtn = (LinearLayout) findViewById(ResourcesUtils.id("userCenterFollowBtn"));
        userCenterHeaderIcon = (ImageView) this.findViewById(ResourcesUtils
                .id("userCenterHeaderIcon"));
        userCenterAccount = (TextView) findViewById(ResourcesUtils.id("userCenterAccount"));
        userCenterNickname = (TextView) findViewById(ResourcesUtils.id("userCenterNickname"));
        userCenterFollowingCountLabel = (TextView) this
                .findViewById(ResourcesUtils.id("userCenterFollowingCountLabel"));
        userCenterFollowCountLabel = (TextView) this
                .findViewById(ResourcesUtils.id("userCenterFollowCountLabel"));

        userCenterFollowingBtn.setOnClickListener(this);
        userCenterFollowBtn.setOnClickListener(this);
        userCenterUserInfoSettingBtn.setOnClickListener(this);
        imageUtils = ImageUtils.getInstance();
        initRawGroup();
        initData();
        // The base action-bar setup runs last, after the content view is set and all views are
        // bound and filled.
        super.initView(inflater);

    }

    private void initData() {
        // Read again on each call, so the header reflects the store both at creation and on every
        // resume.
        userinfo = MineInfoStore.getInstance().getMineInfo();

        if (userinfo != null) {

            if (!TextUtils.isEmpty(userinfo.getHeaderUrl())) {
                // The avatar loads only when a header URL exists; the request size is the icon's
                // layout width, and the corner radius is half of 45 dp in pixels, e.g. 45 px where
                // 1 dp is 2 px, which turns a 45 dp wide icon into a circle.
                imageUtils
                        .load(userinfo.getHeaderUrl())
                        .setSquareSize(
                                userCenterHeaderIcon.getLayoutParams().width)
                        .placeholder(
                                ResourcesUtils.drawable("icon_header_default"))
                        .roundCorner(UIUtils.dip2px(45) / 2)
                        .error(ResourcesUtils.drawable("icon_header_default"))
                        .into(userCenterHeaderIcon);
            }
            userCenterNickname.setText(userinfo.getName());

            userCenterAccount.setText(userinfo.getZgmId());
            // The counts come from MineInfoStore's proxy getters rather than from userinfo; string
            // concatenation turns them into text for setText.
            userCenterFollowingCountLabel
                    .setText(MineInfoStore.getInstance()
                            .getFollowingCountProxy() + "");
            userCenterFollowCountLabel.setText(MineInfoStore.getInstance()
                    .getFollowerCountProxy() + "");
        }

    }

    @Override
    public void onResume() {
        // Refreshes the header before the base onResume on every return to this screen.
        initData();
        super.onResume();
    }

    @Override
    public void initActionBar() {
        ActionBarHelper.ActionBar actionBar = getSupportActionBar();
        // Gives the action bar the common background color and a fixed title before the base setup
        // applies it.
        actionBar.setBackgroundResid(ResourcesUtils.color("bg_common"));
        actionBar.setTitle("我");
        super.initActionBar();
    }

    private void initRawGroup() {
        // Each row gets an icon, a view id that onClick matches and a label; the variable is then
        // reused for the next row.
        UserCenterRawDescriptor userCenterRawDescriptor = new UserCenterRawDescriptor();
        userCenterRawDescriptor.iconResId = ResourcesUtils.drawable("icon_usercenter_picture");
        userCenterRawDescriptor.setId(ResourcesUtils.id("userCenterPicGallery"));
        userCenterRawDescriptor.content = "我的相册";
        rawGroupView.addRawDescriptor(userCenterRawDescriptor);

        userCenterRawDescriptor = new UserCenterRawDescriptor();
        userCenterRawDescriptor.iconResId = ResourcesUtils.drawable("icon_usercenter_join");
        userCenterRawDescriptor.setId(ResourcesUtils.id("userCenterJoined"));
        userCenterRawDescriptor.content = "我的参与";
        rawGroupView.addRawDescriptor(userCenterRawDescriptor);

        userCenterRawDescriptor = new UserCenterRawDescriptor();
        userCenterRawDescriptor.iconResId = ResourcesUtils.drawable("icon_my_coteries");
        userCenterRawDescriptor.setId(ResourcesUtils.id("userCenterJoinedCoterie"));
        userCenterRawDescriptor.content = "我的圈子";
        rawGroupView.addRawDescriptor(userCenterRawDescriptor);

        userCenterRawDescriptor = new UserCenterRawDescriptor();
        userCenterRawDescriptor.iconResId = ResourcesUtils.drawable("icon_usercenter_account");
        userCenterRawDescriptor.setId(ResourcesUtils.id("userCenterAccount"));
        userCenterRawDescriptor.content = "账号绑定";

        userCenterRawDescriptor = new UserCenterRawDescriptor();
        userCenterRawDescriptor.iconResId = ResourcesUtils.drawable("icon_usercenter_setting");
        userCenterRawDescriptor.setId(ResourcesUtils.id("userCenterSetting"));
        userCenterRawDescriptor.content = "系统设置";


        rawGroupView.addRawDescriptor(userCenterRawDescriptor);

        // The coterie management row is added only for a logged-in user whose stored info marks
        // them as root, and it reuses the settings icon.
        if (MineInfoStore.getInstance().isLogined()) {
            if (MineInfoStore.getInstance().getMineInfo().isRoot()) {
                userCenterRawDescriptor = new UserCenterRawDescriptor();
                userCenterRawDescriptor.iconResId = ResourcesUtils.drawable("icon_usercenter_setting");
                userCenterRawDescriptor.setId(ResourcesUtils.id("userCenterCreateCoterie"));
                userCenterRawDescriptor.content = "圈子管理";
                rawGroupView.addRawDescriptor(userCenterRawDescriptor);
            }
        }
        rawGroupView.notifyDataChange();
        rawGroupView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(View view) {
        // Menu rows are routed into onClick so header buttons and rows share one id dispatch.
        onClick(view);

    }

    @Override
    public void onClick(View v) {
        // Ids are looked up by name through ResourcesUtils at run time, so they are not constants
        // a switch could use, and the branches are tested in order with if-else.
        if (v.getId() == ResourcesUtils.id("userCenterJoined")) {
            Intent intent = new Intent(getActivity(), DynamicActivity.class);
            startActivity(intent);

        } else if (v.getId() == ResourcesUtils.id("userCenterSetting")) {
            Intent intent = new Intent(getActivity(), SettingActivity.class);
            // Settings starts from the host activity with MainActivity.REQUEST_LOGOUT, so the
            // result goes to that activity's onActivityResult rather than to this fragment;
            // nothing starts while the fragment is detached.
            if (getActivity() != null) {
                getActivity().startActivityForResult(intent,
                        MainActivity.REQUEST_LOGOUT);
            }
        } else if (v.getId() == ResourcesUtils.id("userCenterFollowingBtn")) {
            Intent intent = new Intent(getActivity(), FollowingActivity.class);
            startActivity(intent);
        } else if (v.getId() == ResourcesUtils.id("userCenterFollowBtn")) {
            Intent intent = new Intent(getActivity(), FollowersActivity.class);
            startActivity(intent);
        } else if (v.getId() == ResourcesUtils.id("userCenterPicGallery")) {
            Intent intent = new Intent(getActivity(), PhotosActivity.class);
            startActivity(intent);
        } else if (v.getId() == ResourcesUtils.id("userCenterUserInfoSettingBtn")) {
            Intent intent = new Intent(getActivity(),
                    UserInfoSettingActivity.class);
            startActivity(intent);
        } else if (v.getId() == ResourcesUtils.id("userCenterAccount")) {
            Intent intent = new Intent(getActivity(), BindAccountActivity.class);
            startActivity(intent);

        } else if (v.getId() == ResourcesUtils.id("userCenterJoinedCoterie")) {
            Intent intent = new Intent(getActivity(), MyCoterieActivity.class);
            startActivity(intent);

        } else if (v.getId() == ResourcesUtils.id("userCenterCreateCoterie")) {
            Intent intent = new Intent(getActivity(), CoterieManageActivity.class);
            startActivity(intent);

        }
    }

}
