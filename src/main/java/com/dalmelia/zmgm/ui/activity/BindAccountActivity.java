/*
 * Account-binding settings screen that shows a RawGroupView list with four rows: Sina Weibo, QQ,
 * WeChat and phone number. initView finds the container and configures the action bar with a back
 * button and a title. initActionBar then fills the container with BindAccountRawDescriptor rows
 * and refreshes it.
 */
package com.dalmelia.zmgm.ui.activity;

import com.dalmelia.zmgm.ui.widget.ActionBarHelper;
import com.dalmelia.zmgm.ui.widget.rawgroup.RawGroupView;
import com.dalmelia.zmgm.ui.widget.rawgroup.decriptor.BindAccountRawDescriptor;
import com.dalmelia.zmgm.utils.ResourcesUtils;

public class BindAccountActivity extends ActionBarActivity {
    private RawGroupView container;
    @Override
    protected void init() {
        // The layout must be set before initView runs, because initView looks up the container in
        // it.
        setContentView(ResourcesUtils.layout("activity_bindaccount"));
        super.init();
    }

    @Override
    protected void initView() {
        container = (RawGroupView)findViewById(ResourcesUtils.id("container"));
        initContainer();
        super.initView();
    }

    private void initContainer(){
        // Despite the method name, only action-bar styling happens here: a bg_common background, a
        // back button and a title.
        ActionBarHelper.ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundResid(ResourcesUtils.color("bg_common"));
        actionBar.needBack();
        actionBar.setTitle("绑定账号");
    }

    @Override
    protected void initActionBar() {
        // This relies on initView having already assigned container. Each descriptor gets content
        // text and an icon, and the first three also get level 1.
        BindAccountRawDescriptor sina = new BindAccountRawDescriptor();
        sina.content = "新浪微博";
        sina.level = 1;
        sina.iconResId = ResourcesUtils.drawable("icon_search_weibo_small");
        container.addRawDescriptor(sina);
        BindAccountRawDescriptor qq = new BindAccountRawDescriptor();
        qq.iconResId = ResourcesUtils.drawable("icon_share_qq");
        qq.level = 1;
        qq.content = "QQ账号";
        container.addRawDescriptor(qq);
        BindAccountRawDescriptor wechat= new BindAccountRawDescriptor();
        wechat.iconResId = ResourcesUtils.drawable("icon_search_weixin_small");
        wechat.content = "微信账号";
        wechat.level = 1;
        container.addRawDescriptor(wechat);
        // No level is set for the phone row, so it keeps the descriptor's default value.
        BindAccountRawDescriptor mobile = new BindAccountRawDescriptor();
        mobile.content = "手机号";
        mobile.iconResId = ResourcesUtils.drawable("icon_search_phone");
        container.addRawDescriptor(mobile);
        // The rows are only added to the container's data, and this call makes the container
        // refresh with all four.
        container.notifyDataChange();
    }
}
