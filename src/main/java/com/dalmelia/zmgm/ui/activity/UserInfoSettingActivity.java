/*
 * Lets the logged-in user edit their own profile. initView reads the stored own UserInfo from
 * MineInfoStore, shows the avatar and faith text, and builds a row list with an editable nickname,
 * a read-only gender, a birth-date row and a read-only id. Tapping the avatar opens
 * SelectImageAcitivity for one image; the returned path is previewed and kept in newUserInfo. "完成"
 * sends the nickname, the date parts, the faith text and any new avatar path through
 * MineInfoStore.updateUserInfo. On success it shows a toast and closes; on failure it shows the
 * server's message or a default one.
 */
package com.dalmelia.zmgm.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmelia.zmgm.Constants;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.model.domain.UserInfo;
import com.dalmelia.zmgm.model.dto.UpdateUserInfo;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.model.protocol.UserProtocol;
import com.dalmelia.zmgm.model.service.MineInfoStore;
import com.dalmelia.zmgm.ui.widget.ActionBarHelper;
import com.dalmelia.zmgm.ui.widget.rawgroup.RawGroupView;
import com.dalmelia.zmgm.ui.widget.rawgroup.decriptor.SelectDateRawDescriptor;
import com.dalmelia.zmgm.ui.widget.rawgroup.decriptor.UserSettingEditRawDescriptor;
import com.dalmelia.zmgm.ui.widget.rawgroup.decriptor.UserSettingLabelRawDescriptor;
import com.dalmelia.zmgm.utils.ImageUtils;
import com.dalmelia.zmgm.utils.ResourcesUtils;
import com.dalmelia.zmgm.utils.UIUtils;

public class UserInfoSettingActivity extends ActionBarActivity implements View.OnClickListener {


    private RawGroupView container;

    private UserSettingEditRawDescriptor descriptorNickName;

    private SelectDateRawDescriptor descriptorAge;

    private UserInfo userinfo;

    private ImageView headerImageView;

    private ImageUtils imageUtils;

    /**
     * Holds only the newly picked avatar path. It stays null until an image is picked.
     */
    private UserInfo newUserInfo;

    private EditText  ed_faith;

    @Override
    protected void init() {
        setContentView(ResourcesUtils.layout("activitry_userinfo_setting"));
        super.init();
    }


    @Override
    protected void initView() {
        super.initView();
        headerImageView = (ImageView)findViewById(ResourcesUtils.id("iv_head_icon"));
        // Every line after this one dereferences userinfo, so this screen needs stored info for a
        // logged-in user.
        userinfo = MineInfoStore.getInstance().getMineInfo();


        ed_faith = (EditText) findViewById(ResourcesUtils.id("ed_faith"));
        ed_faith.setText(userinfo.getFaith() != null ? userinfo.getFaith() : "");
        headerImageView.setOnClickListener(this);
        imageUtils = ImageUtils.getInstance();
        imageUtils.load(userinfo.getHeaderUrl()).setSquareSize(headerImageView.getLayoutParams().width)
                .placeholder(ResourcesUtils.drawable("icon_header_default"))
                .roundCorner(UIUtils.dip2px(45) / 2)
                .error(ResourcesUtils.drawable("icon_header_default")).into(headerImageView);

        container = (RawGroupView)findViewById(ResourcesUtils.id("container"));

        initContainer();
    }

    /**
     * Rows appear in the order they are added, and the list is redrawn once after all four are in
     * place.
     */
    private void initContainer() {
        container.setMode(RawGroupView.MODE_BOTTOM);

        descriptorNickName = new UserSettingEditRawDescriptor();
        descriptorNickName.content = userinfo.getName();
        descriptorNickName.level = 1;
        descriptorNickName.title = "昵称";
        descriptorNickName.needArrow = false;
        container.addRawDescriptor(descriptorNickName);

        UserSettingLabelRawDescriptor descriptor2 = new UserSettingLabelRawDescriptor();
        descriptor2.content = userinfo.getGenderStr();
        descriptor2.level = 1;
        descriptor2.title = "性别";
        descriptor2.needArrow = false;
        container.addRawDescriptor(descriptor2);

        descriptorAge = new SelectDateRawDescriptor();
        // The birth date is stored as "year:month:day", for example "1995:6:12".
        // requestUpdateUserInfo splits it back apart on ":".
        descriptorAge.content = userinfo.getBirthYear()+":"+userinfo.getBirthMonth()+":"+userinfo.getBirthDay();
        descriptorAge.level = 1;
        descriptorAge.title = "年龄";
        descriptorAge.needArrow = false;
        container.addRawDescriptor(descriptorAge);

        UserSettingLabelRawDescriptor descriptor4 = new UserSettingLabelRawDescriptor();
        descriptor4.content = userinfo.getZgmId();
        descriptor4.title = "闺蜜号";
        descriptor4.needArrow = false;
        container.addRawDescriptor(descriptor4);
        container.notifyDataChange();
    }

    @Override
    protected void initActionBar() {
        ActionBarHelper.ActionBar actionBar = getSupportActionBar();
        actionBar.setActionBarLayout(this, ResourcesUtils.layout("actionbar_2"));
        TextView actionBarRightBtn = (TextView)actionBar.findViewById(ResourcesUtils.id("actionBarRightBtn"));
        actionBar.setTitle("个人设置");
        actionBarRightBtn.setText("完成");
        actionBarRightBtn.setOnClickListener(this);
        actionBar.needBack();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourcesUtils.id("actionBarRightBtn")) {
            requestUpdateUserInfo();
        }else if (v.getId() == ResourcesUtils.id("iv_head_icon")){
            Intent intent = new Intent(this, SelectImageAcitivity.class);
            // The picker is limited to a single image and is passed type 1. Its result comes back
            // through onActivityResult with REQUEST_PATHS.
            intent.putExtra(SelectImageAcitivity.MAX_SELECT_NUM, 1);
            intent.putExtra("type", 1);
            startActivityForResult(intent, SelectImageAcitivity.REQUEST_PATHS);
        }
    }



    /**
     * Expects the date row to return at least three ":"-separated parts. For example, "1995:6:12"
     * gives year "1995", month "6" and day "12".
     */
    private void requestUpdateUserInfo() {
        String year = descriptorAge.getData().split(":")[0];
        String month = descriptorAge.getData().split(":")[1];
        String day = descriptorAge.getData().split(":")[2];

        UpdateUserInfo updateUserInfo = new UpdateUserInfo();
        updateUserInfo.setBirthDay(day);
        updateUserInfo.setBirthMonth(month);
        updateUserInfo.setBirthYear(year);
        updateUserInfo.setNickName(descriptorNickName.getData());
        updateUserInfo.setFaith(ed_faith.getText().toString());
        // An avatar path is sent only when an image was picked during this visit. Otherwise null
        // is passed.
        MineInfoStore.getInstance().updateUserInfo(updateUserInfo, (newUserInfo != null && newUserInfo.getHeaderUrl() != null) ? newUserInfo.getHeaderUrl() : null, new CallBack<UserProtocol>() {
            @Override
            public void onSuccess(UserProtocol response) {
                Toast.makeText(UserInfoSettingActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFailture(ResponseProtocol response) {
                // Falls back to a default text when the server sends no message.
                String msg = "修改失败请重试！";
                if (!TextUtils.isEmpty(response.getMsg())){
                    msg = response.getMsg();
                }
                Toast.makeText(UserInfoSettingActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an accepted result from the image picker that carries data is handled. Every other
        // result is passed straight to super.
        if (resultCode == Activity.RESULT_OK && requestCode == SelectImageAcitivity.REQUEST_PATHS &&
                null != data) {
            String path = data.getStringExtra(Constants.URL);
            imageUtils.load(path).setSquareSize(headerImageView.getLayoutParams().width)
                    .placeholder(ResourcesUtils.drawable("icon_header_default"))
                    .roundCorner(UIUtils.dip2px(45) / 2)
                    .error(ResourcesUtils.drawable("icon_header_default")).into(headerImageView);
            // Only a non-empty path is remembered. newUserInfo is created on the first pick, and
            // later picks overwrite its header URL.
            if (!TextUtils.isEmpty(path)) {
                if (newUserInfo == null) {
                    newUserInfo = new UserInfo();
                    newUserInfo.setHeaderUrl(path);
                } else {
                    newUserInfo.setHeaderUrl(path);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that no child view consumes redraws the rows and removes focus from the faith
        // field.
        container.notifyDataChange();
        ed_faith.clearFocus();
        return super.onTouchEvent(event);
    }

}
