/*
 * Lists the deleted coteries and lets a root user restore them. load fetches the whole list in one
 * queryDeletedCoterie call, so pull-down refresh and load-more are both turned off. getView binds
 * each Coterie's icon, name and type badge. A long press by a logged-in root user asks for
 * confirmation, calls reCoverCoterie and removes the row when it succeeds. A tap opens
 * CreateCoterieActivity in edit mode, prefilled from the coterie; the action-bar button opens it
 * with no extras to create a new one.
 */
package com.dalmelia.zmgm.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.model.domain.Coterie;
import com.dalmelia.zmgm.model.protocol.CoteriesProtocol;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.model.service.CoterieService;
import com.dalmelia.zmgm.model.service.MineInfoStore;
import com.dalmelia.zmgm.model.service.ServiceFactory;
import com.dalmelia.zmgm.ui.widget.ActionBarHelper;
import com.dalmelia.zmgm.ui.widget.LoadingPage;
import com.dalmelia.zmgm.utils.ImageUtils;
import com.dalmelia.zmgm.utils.ResourcesUtils;

public class CoterieManageActivity extends ListActivity<Coterie> {

    private CoterieService service;
    private ImageUtils imageUtils;

    @Override
    protected void init() {
        service = ServiceFactory.create(CoterieService.class);
        imageUtils = ImageUtils.getInstance();
        // Pulling is disabled before super.init, matching the empty refresh callbacks below.
        setMode(PullToRefreshBase.Mode.DISABLED);
        super.init();
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void initActionBar() {
        ActionBarHelper.ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("管理圈子");
        actionBar.setActionBarLayout(this, ResourcesUtils.layout("actionbar_2"));

        // The button starts CreateCoterieActivity with no "type" extra, unlike the edit path in
        // onItemClick.
        TextView button = (TextView) actionBar.findViewById(ResourcesUtils.id("actionBarRightBtn"));
        button.setText("创建圈子");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CoterieManageActivity.this, CreateCoterieActivity.class);
                startActivity(i);
            }
        });
        super.initActionBar();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        // A recycled row is reused as is, and every field below is set again so no stale values
        // from an earlier coterie remain.
        if (convertView != null) {
            v = convertView;
        }
        else
            v = View.inflate(this, ResourcesUtils.layout("item_manage_coterie"), null);

        ImageView coterieIcon = (ImageView) v.findViewById(ResourcesUtils.id("iv_coterie_icon"));
        TextView coterieName = (TextView) v.findViewById(ResourcesUtils.id("tv_coterie_name"));
        ImageView coterieType = (ImageView) v.findViewById(ResourcesUtils.id("iv_coterie_type"));

        Coterie coterie = data.get(position);

        // A null or empty icon URL falls back to the app logo drawable.
        if(TextUtils.isEmpty(coterie.getIcon()))
            imageUtils.load(ResourcesUtils.drawable("icon_logo")).into(coterieIcon);
        else
            imageUtils.load(coterie.getIcon()).into(coterieIcon);


        coterieName.setText(coterie.getName());

        // Badge mapping: type 3 gets the read icon and type 0 gets the text-and-picture icon. Type
        // 1 and every other value get the text icon.
        if(coterie.getType() == 3)
            imageUtils.load(ResourcesUtils.drawable("icon_coterie_read")).into(coterieType);
        else if(coterie.getType() == 0)
            imageUtils.load(ResourcesUtils.drawable("icon_coterie_text_pic")).into(coterieType);
        else if(coterie.getType() == 1)
            imageUtils.load(ResourcesUtils.drawable("icon_coterie_text")).into(coterieType);
        else
            imageUtils.load(ResourcesUtils.drawable("icon_coterie_text")).into(coterieType);


        return v;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        //此页面不支持下拉刷新
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        //一次加载全部被删除的圈子，因此不支持加载更多
    }

    @Override
    public void load(final LoadingPage.TaskResult task) {
        service.queryDeletedCoterie(new CallBack<CoteriesProtocol>() {

            @Override
            public void onSuccess(CoteriesProtocol response) {
                // A null data list keeps whatever rows were already shown instead of clearing
                // them.
                if (response.getData() != null) {
                    data.clear();
                    data.addAll(response.getData());
                }
                task.setLoadResult(LoadingPage.LoadResult.SUCCEED);
                task.execute();
            }

            @Override
            public void onFailture(ResponseProtocol response) {
                // A failure is also reported as SUCCEED, so the page shows the current list, which
                // may be empty, rather than an error state.
                task.setLoadResult(LoadingPage.LoadResult.SUCCEED);
                task.execute();
            }

        });
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        if(MineInfoStore.getInstance().isLogined() &&
                MineInfoStore.getInstance().getMineInfo().isRoot()){
            // 只有ROOT可以长按恢复圈子
            AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(this);
            // List positions are one more than data indexes, as in onItemClick, so position 1 maps
            // to data.get(0).
            final int finalPosition = position - 1;
            // The confirm action sits on the negative button and cancel on the neutral button.
            // Cancel passes a null listener, so it only closes the dialog.
            deleteBuilder.setTitle("删除")
                    .setMessage("确定要恢复这个圈子吗？")
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            service.reCoverCoterie(data.get(finalPosition).getId(), new CallBack<ResponseProtocol>() {

                                @Override
                                public void onSuccess(ResponseProtocol response) {
                                    Toast.makeText(CoterieManageActivity.this, "恢复成功", Toast.LENGTH_SHORT).show();
                                    // Once a coterie is restored it is no longer deleted, so its
                                    // row is dropped and the adapter is refreshed to show the
                                    // shorter list.
                                    data.remove(finalPosition);
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onFailture(ResponseProtocol response) {
                                    Toast.makeText(CoterieManageActivity.this, "恢复失败", Toast.LENGTH_SHORT).show();

                                }
                            });
                        }
                    })
                    .setNeutralButton("取消", null).create().show();
            // Returning true consumes the long press so no item click follows it. Returning false
            // for other users leaves the gesture unhandled here.
            return true;
        }else{
            return false;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // "type" set to "change" opens the editor in edit mode. Each field is read at position -
        // 1, so position 1 edits data.get(0).
        Intent i = new Intent(CoterieManageActivity.this, CreateCoterieActivity.class);
        i.putExtra("type", "change");//此处为修改圈子
        i.putExtra("name", data.get(position - 1).getName());
        i.putExtra("description", data.get(position - 1).getDescription());
        i.putExtra("icon", data.get(position - 1).getIcon());
        i.putExtra("channelType", data.get(position - 1).getType());
        i.putExtra("channelId", data.get(position - 1).getId());
        startActivity(i);

        // The base class click handling still runs after the editor has been started.
        super.onItemClick(parent, view, position, id);
    }
}
