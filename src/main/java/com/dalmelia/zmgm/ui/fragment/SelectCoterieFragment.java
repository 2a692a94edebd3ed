/*
 * Lists coteries in a pull-to-refresh list, with a banner pager added as the list's header.
 * Banners are parsed from online params JSON into a list that backs the pager adapter. Coteries
 * load in two ordered steps through a SyncTask: a cached query fills the list and reports success
 * to the LoadingPage, then a network query replaces the rows. Pull-down repeats that network
 * query. Tapping a row opens CoterieFeedsActivity, and a logged-in root user can delete a coterie
 * with a long press. Pager pages are ImageViews kept on a stack when destroyed and popped for
 * reuse.
 */
package com.dalmelia.zmgm.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.viewpagerindicator.CirclePageIndicator;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.model.domain.Banner;
import com.dalmelia.zmgm.model.domain.Coterie;
import com.dalmelia.zmgm.model.protocol.CoteriesProtocol;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.model.service.CoterieService;
import com.dalmelia.zmgm.model.service.MineInfoStore;
import com.dalmelia.zmgm.model.service.ServiceFactory;
import com.dalmelia.zmgm.module.OnLineParams;
import com.dalmelia.zmgm.ui.activity.CoterieFeedsActivity;
import com.dalmelia.zmgm.ui.activity.WebViewActivity;
import com.dalmelia.zmgm.ui.widget.LoadingPage;
import com.dalmelia.zmgm.ui.widget.MyViewPager;
import com.dalmelia.zmgm.utils.ImageUtils;
import com.dalmelia.zmgm.utils.ResourcesUtils;
import com.dalmelia.zmgm.utils.SyncTask;
import com.dalmelia.zmgm.utils.UIUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Stack;

/**
 * 逛圈子/找圈子
 */
public class SelectCoterieFragment extends PullListWithAdapterFragment<Coterie>
        implements AdapterView.OnItemClickListener {
    /**
     * Created in initView before any query or delete can run.
     */
    private CoterieService coterieService;
    private ImageUtils imageUtils;

    /**
     * Header row holding the pager and its indicator; the network query and pull-down attach it
     * only when getParent() is null, so it is added once.
     */
    private RelativeLayout relativeLayout;
    private MyViewPager viewPager;
    private CirclesViewPagerAdapter circlesViewPagerAdapter;
    /**
     * Backs CirclesViewPagerAdapter; getCount returns its size.
     */
    private List<Banner> banners = new ArrayList<Banner>();
    /**
     * Each newly created page ImageView is added here, and destroyItem removes it.
     */
    private List<ImageView> pagerViewLists = new ArrayList<ImageView>();
    /**
     * Detached page views wait here; instantiateItem pops one before creating a new ImageView, so
     * the number of views stays near the number of pages alive at once.
     */
    private Stack<ImageView> removedpagerViewLists = new Stack<ImageView>();

    /**
     * Rebuilds the banner list from the online params JSON. JSONArray.parseArray returns null for
     * a null or empty string, which leaves no banners. circlesViewPagerAdapter must already
     * exist, so initViewPager has to run first.
     */
    private void initData() {
        banners.clear();


        String bannersJson = OnLineParams.getInstance().getBanners();
        List<Banner> array = JSONArray.parseArray(bannersJson, Banner.class);
        if (array != null) {
            for (Banner banner:array) {
                banners.add(banner);
            }
        }

        circlesViewPagerAdapter.notifyDataSetChanged();

    }

    private void notifyViewPager() {
    }

    @Override
    public void onResume() {
        if (circlesViewPagerAdapter != null) {
            notifyViewPager();
        }
        super.onResume();
    }

    @Override
    public void initView(LayoutInflater inflater) {
        setContentView(inflater, ResourcesUtils.layout("fragment_circles"));
        imageUtils = ImageUtils.getInstance();
        coterieService = ServiceFactory.create(CoterieService.class);
        initViewPager();
        super.initView(inflater);

        initData();
    }

    /**
     * Pairs a page ImageView with its pager position.
     */
    class PagerView {
        ImageView imageView;
        int position;

        PagerView(ImageView imageView, int position) {
            this.imageView = imageView;
            this.position = position;
        }

        public ImageView getImageView() {
            return imageView;
        }

        public void setImageView(ImageView imageView) {
            this.imageView = imageView;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }



    /**
     * Builds a 160 dp header: the pager fills the width, and a circle indicator with 10 dp padding
     * and a 3 dp radius sits at the bottom, grey for the current page and white for the others.
     * The header takes AbsListView.LayoutParams because it sits in the ListView, while its
     * children take RelativeLayout params.
     */
    private void initViewPager() {
        viewPager = new MyViewPager(getActivity());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UIUtils.dip2px(160));
        viewPager.setLayoutParams(layoutParams);
        circlesViewPagerAdapter = new CirclesViewPagerAdapter();
        viewPager.setAdapter(circlesViewPagerAdapter);

        relativeLayout = new RelativeLayout(getActivity());
        AbsListView.LayoutParams relativeLayoutParams =
                new AbsListView.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UIUtils.dip2px(160));
        relativeLayout.setLayoutParams(relativeLayoutParams);

        CirclePageIndicator indicator = new CirclePageIndicator(getActivity());
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        indicator.setLayoutParams(relativeParams);
        indicator.setPadding(UIUtils.dip2px(10),UIUtils.dip2px(10),UIUtils.dip2px(10),UIUtils.dip2px(10));
        indicator.setFillColor(Color.parseColor("#FF888888"));
        indicator.setPageColor(Color.parseColor("#FFFFFF"));
        indicator.setRadius(UIUtils.dip2px(3));
        indicator.setViewPager(viewPager);
        indicator.setStrokeColor(Color.parseColor("#00000000"));

        relativeLayout.addView(viewPager);
        relativeLayout.addView(indicator);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int p = (int) id;

        if (p >= 0) {
            Intent intent = new Intent(getActivity(), CoterieFeedsActivity.class);
            intent.putExtra("channel_id", data.get(p));
            startActivity(intent);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean rst = false;
        // The long-press delete is offered only to a logged-in root user, and only on a coterie
        // row: a header row's id is -1. p is captured now and used after the server replies, so it
        // assumes data was not reordered while the request was pending.
        final int p = (int) id;
        if (p >= 0 && MineInfoStore.getInstance().isLogined() && MineInfoStore.getInstance().getMineInfo()
                .isRoot()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Deletion starts only from the button labelled "确定", set here as the negative button;
            // the neutral button only closes the dialog.
            builder.setTitle("删除")
                    .setMessage("确定要删除这个圈子吗？")
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            coterieService.delCoterieById(data.get(p).getId(),
                                    new CallBack<ResponseProtocol>() {
                                        @Override
                                        public void onSuccess(ResponseProtocol response) {
                                            Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                                            // The row is removed only after the server confirms
                                            // the delete, using the index captured at the long
                                            // press.
                                            data.remove(p);
                                            adapter.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onFailture(ResponseProtocol response) {
                                            Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        }
                    })
                    .setNeutralButton("取消", null)
                    .create().show();
            // Returning true consumes the long press; false leaves it to normal handling.
            rst = true;
        }

        return rst;
    }



    @Override
    public void load(final LoadingPage.TaskResult task) {
        SyncTask syncTask = new SyncTask();

        syncTask.add(new SyncTask.Task() {
            @Override
            protected void run(Object... objs) {
                coterieService.queryCoteriesSPCache(new CallBack<CoteriesProtocol>() {
                    @Override
                    public void onSuccess(CoteriesProtocol response) {
                        // Cached rows are in data before task.execute(), so the list has them when
                        // the page switches to its loaded view.
                        data.addAll(response.getData());
                        task.setLoadResult(LoadingPage.LoadResult.SUCCEED);
                        task.execute();

                        pullListView.addHeaderView(relativeLayout);
                        next();
                    }

                    @Override
                    public void onFailture(ResponseProtocol response) {
                        // A cache failure still reports SUCCEED, so the page shows an empty list
                        // while the network query runs.
                        task.setLoadResult(LoadingPage.LoadResult.SUCCEED);
                        task.execute();
                        next();
                    }
                });
            }
        });


        syncTask.add(new SyncTask.Task() {
            @Override
            protected void run(Object... objs) {
                coterieService.queryCotereis(new CallBack<CoteriesProtocol>() {
                    @Override
                    public void onSuccess(CoteriesProtocol response) {
                        // Network rows replace the cached ones instead of being appended.
                        data.clear();
                        data.addAll(response.getData());

                        if (adapter != null){
                            adapter.notifyDataSetChanged();
                        }

                        // The header is added here only if the cache step did not already attach
                        // it, for example when the cached query failed.
                        ViewParent parent = relativeLayout.getParent();
                        if (parent==null){
                            pullListView.addHeaderView(relativeLayout);
                        }
                    }

                    @Override
                    public void onFailture(ResponseProtocol response) {
                        if (!TextUtils.isEmpty(response.getMsg())) {
                            UIUtils.showToastSafe(response.getMsg());
                        }
                    }
                });
            }
        });

        syncTask.execute();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(getActivity(), ResourcesUtils.layout("item_coteries"), null);
            convertView.setBackgroundResource(ResourcesUtils.drawable("pull_list_selector"));
        }

        Coterie coterie = data.get(position);

        TextView title = (TextView) convertView.findViewById(ResourcesUtils.id("circlesItemTitleLabel"));
        title.setText(coterie.getName());

        TextView feedsCount = (TextView) convertView.findViewById(ResourcesUtils.id("circlesItemFeedsCountLabel"));
        // A coterie with 12 feeds shows " 已产生了12 条内容".
        feedsCount.setText(" 已产生了"+coterie.getFeedsCount()+" 条内容");

        String url = coterie.getIcon();
        ImageView icon = (ImageView) convertView.findViewById(ResourcesUtils.id("circlesItemIcon"));

        try {
            // The icon is loaded as a square the width of its layout params; any exception, such
            // as missing layout params, is swallowed so the row still shows its text.
            imageUtils.load(url).setSquareSize(icon.getLayoutParams().width).placeholder(ResourcesUtils.drawable("circles_xiezhen")).into(icon);
        } catch (Exception e) {

        }

        //圈子分类icon处理
        ImageView typeIcon = (ImageView) convertView.findViewById(ResourcesUtils.id("circlesItemTypeIcon"));
        // Types 3, 0 and 1 each map to their own drawable; any other type sets nothing on
        // typeIcon.
        if (coterie.getType() == 3) {
            imageUtils.load(ResourcesUtils.drawable("icon_coterie_read")).into(typeIcon);
        } else if (coterie.getType() == 0) {
            imageUtils.load(ResourcesUtils.drawable("icon_coterie_text_pic")).into(typeIcon);
        } else if (coterie.getType() == 1) {
            imageUtils.load(ResourcesUtils.drawable("icon_coterie_text")).into(typeIcon);
        }

        return convertView;
    }

    @Override
    public void initActionBar() {
        getSupportActionBar().setTitle("闺蜜圈");
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        coterieService.queryCotereis(new CallBack<CoteriesProtocol>() {
            @Override
            public void onSuccess(CoteriesProtocol response) {
                data.clear();
                data.addAll(response.getData());
                if (adapter != null){
                    adapter.notifyDataSetChanged();
                }

                ViewParent parent = relativeLayout.getParent();
                if (parent==null){
                    pullListView.addHeaderView(relativeLayout);
                }
                pullListSwipeReflush.onRefreshComplete();
            }

            @Override
            public void onFailture(ResponseProtocol response) {
                if (!TextUtils.isEmpty(response.getMsg())) {
                    UIUtils.showToastSafe(response.getMsg());
                }
                pullListSwipeReflush.onRefreshComplete();
            }

            @Override
            public void onNetError() {
                pullListSwipeReflush.onRefreshComplete();
                super.onNetError();
            }
        });
    }

    /**
     * Pages are the ImageViews themselves, so isViewFromObject compares identity and destroyItem
     * treats the object as the view.
     */
    class CirclesViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            pagerViewLists.remove(object);
            removedpagerViewLists.add((ImageView) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView=null;

            // reuse a previously destroyed page view if one is available
            if (!removedpagerViewLists.isEmpty()){
                 imageView = removedpagerViewLists.pop();
            }

            if (imageView==null){
                imageView = new ImageView(getActivity());
                RelativeLayout.LayoutParams relativeLayoutParams =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                imageView.setLayoutParams(relativeLayoutParams);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                pagerViewLists.add(imageView);
            }

            container.addView(imageView);

            // The banner image is loaded again each time a page is instantiated, including into a
            // reused view.
            imageUtils.load(banners.get(position).getImg_url()).setLongSizeByNumerator(1).into(imageView);

            // A click listener that opens WebViewActivity is set only when the banner has a
            // non-empty link_url.
            if (!TextUtils.isEmpty(banners.get(position).getLink_url())){
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        // The banner is read from banners at click time, using the position
                        // captured when the page was instantiated.
                        intent.putExtra("banner", banners.get(position));
                        startActivity(intent);
                    }
                });
            }

            if (!TextUtils.isEmpty(banners.get(position).getLink_url())){
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("banner", banners.get(position));
                        startActivity(intent);
                    }
                });
            }



            return imageView;
        }

    }
}
