/*
 * Binds one feed entry from a list into a card showing the author, text, city, time, like and
 * reply counts, images, a delete button, a like button and a coterie label. initView inflates the
 * card once, caches its child views and wires the share button. refreshView rebinds everything
 * from getData() and fills the shared paths list, which the grid adapter and the picture-viewer
 * click handlers read later. A like tap sends a request and, on success, updates the feed object
 * in place and calls refreshView again. Any exception thrown inside the main binding block hides
 * the whole card rather than showing it half-filled.
 */
package com.dalmelia.zmgm.ui.holder;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalmelia.zmgm.Constants;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.http.GMClient;
import com.dalmelia.zmgm.http.JSONHandler;
import com.dalmelia.zmgm.model.domain.Coterie;
import com.dalmelia.zmgm.model.domain.FeedInfo;
import com.dalmelia.zmgm.model.domain.UserInfo;
import com.dalmelia.zmgm.model.protocol.BlogsListProtocol;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.model.service.BlogCtrlService;
import com.dalmelia.zmgm.model.service.FeedsService;
import com.dalmelia.zmgm.model.service.MineInfoStore;
import com.dalmelia.zmgm.model.service.ServiceFactory;
import com.dalmelia.zmgm.model.service.ShowPicService;
import com.dalmelia.zmgm.ui.activity.CoterieFeedsActivity;
import com.dalmelia.zmgm.ui.activity.FeedDetailActivity;
import com.dalmelia.zmgm.ui.activity.ShareActivity;
import com.dalmelia.zmgm.ui.activity.ShowPicActivity;
import com.dalmelia.zmgm.ui.spanable.AtFriendImageSpanHelper;
import com.dalmelia.zmgm.ui.widget.HeadIconView;
import com.dalmelia.zmgm.ui.widget.MyGridView;
import com.dalmelia.zmgm.ui.widget.NameTextView;
import com.dalmelia.zmgm.utils.DateUtils;
import com.dalmelia.zmgm.utils.ImageUtils;
import com.dalmelia.zmgm.utils.ResourcesUtils;
import com.dalmelia.zmgm.utils.UIUtils;
import com.dalmelia.zmgm.utils.UserInfoUtil;

import java.util.ArrayList;

/**
 * @description 圈子动态列表，带九宫格图片的item holder
 */
@SuppressLint("InflateParams")
public class ThumbBlogHolder extends BaseHolder<BlogsListProtocol.FeedInList> implements
        OnClickListener {
    private HeadIconView updatesCardUserIcon;
    private NameTextView updatesCardUserName;
    private TextView updatesContentLabel;
    private TextView updatesPicCardBlogReplyCountLabel;
    private TextView updatesPicCardBlogLikeCountLabel;
    /**
     * Shown to the feed's owner or an admin, INVISIBLE otherwise, so the card layout does not
     * shift between the two cases.
     */
    private LinearLayout updatesPicCardBlogDelBtn;
    /**
     * Looked up with the same id as updatesPicCardBlogLikeCountLabel, so both fields refer to one
     * TextView and both writes in refreshView land on the same label.
     */
    private TextView blogDetailLikeCountLabel;
    private TextView updatesLocalCity;
    private LinearLayout updatesLocalCityRoot;
    private TextView updatesTimeLabel;
    private LinearLayout updatesFromCoterieRoot;
    private TextView updatesFromCoterieBtn;
    private View like;
    /**
     * Drawable id chosen in refreshView from the liked state: the filled icon if liked, the
     * outline icon if not.
     */
    private int resId;
    private ImageView iv_like;
    private MyGridView gridView;
    private ImageView imageView;
    private ThumbnailAdapter thumbnailAdapter;
    /**
     * Image URLs of the feed currently bound; cleared and refilled on every refreshView and read
     * by ThumbnailAdapter and both picture click handlers, so they all see the latest feed's
     * images.
     */
    private ArrayList<String> paths = new ArrayList<String>();
    private boolean isLiked = false;
    private boolean isCommented = false;
    private OnClickListener goToDetail;
    private FeedsService feedsService;
    private DeleteBlogListener deleteBlogListener;

    /**
     * Passed unchanged as the "mode" extra to ShowPicActivity; 0 unless setShowPicMode is called.
     */
    private int showPicMode = 0;
    private boolean isShowCoterieLabel = true; // 是否显示栏目标签,有的页面比如栏目页，动态页是不要显示栏目标签的
    /**
     * Text and first image URL of the last bound feed, kept so the share button can send them
     * without rereading the data.
     */
    private String content;
    private String image_url;

    public ThumbBlogHolder(Context context) {
        super(context);
    }

    protected View initView(final Context context) {
        feedsService = ServiceFactory.create(FeedsService.class);

        // A null parent is passed, so the card's root layout params are not applied until the
        // holder's view is attached by its caller.
        View root = View.inflate(context, ResourcesUtils.layout("view_updates_card"), null);
        updatesCardUserIcon = (HeadIconView) root.findViewById(ResourcesUtils.id("updatesCardUserIcon"));
        updatesCardUserName = (NameTextView) root.findViewById(ResourcesUtils.id("updatesCardUserName"));
        updatesContentLabel = (TextView) root.findViewById(ResourcesUtils.id("updatesContentLabel"));
        updatesPicCardBlogReplyCountLabel = (TextView) root.findViewById(ResourcesUtils.id("updatesPicCardBlogReplyCountLabel"));
        updatesPicCardBlogLikeCountLabel = (TextView) root.findViewById(ResourcesUtils.id("updatesPicCardBlogLikeCountLabel"));
        updatesPicCardBlogDelBtn = (LinearLayout) root.findViewById(ResourcesUtils.id("updatesPicCardBlogDelBtn"));
        blogDetailLikeCountLabel = (TextView) root.findViewById(ResourcesUtils.id("updatesPicCardBlogLikeCountLabel"));
        updatesLocalCity = (TextView) root.findViewById(ResourcesUtils.id("updatesLocalCity"));
        updatesTimeLabel = (TextView) root.findViewById(ResourcesUtils.id("updatesTimeLabel"));
        updatesFromCoterieRoot = (LinearLayout) root.findViewById(ResourcesUtils.id("updatesFromCoterieRoot"));
        updatesLocalCityRoot = (LinearLayout) root.findViewById(ResourcesUtils.id("updatesLocalCityRoot"));
        updatesFromCoterieBtn = (TextView) root.findViewById(ResourcesUtils.id("updatesFromCoterieBtn"));
        // The coterie label and the like view both route to this class's onClick, which tells them
        // apart by view id.
        updatesFromCoterieBtn.setOnClickListener(this);

        like = root.findViewById(ResourcesUtils.id("like"));
        iv_like = (ImageView) root.findViewById(ResourcesUtils.id("iv_like"));
        imageUtils = ImageUtils.getInstance();
        paths = new ArrayList<String>();
        gridView = (MyGridView) root.findViewById(ResourcesUtils.id("gridView"));
        imageView = (ImageView) root.findViewById(ResourcesUtils.id("iv_pic"));
        // The row limit is fixed here; only the column count changes per feed, so up to nine
        // images fit, e.g. five images give 3 columns and 2 rows.
        gridView.setNumRow(3);
        thumbnailAdapter = new ThumbnailAdapter(context);
        gridView.setAdapter(thumbnailAdapter);
        goToDetail = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FeedDetailActivity.class);
                intent.putExtra("blog_id", getData().getId());
                context.startActivity(intent);
            }
        };
        root.findViewById(ResourcesUtils.id("ibt_share")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // content and image_url come from the most recent refreshView, so a tap before any
                // binding sends null values.
                Intent i = new Intent(getContenxt(), ShareActivity.class);
                i.putExtra("content", content);
                i.putExtra("image_url", image_url);
                i.putExtra("blog_id", getData().getId());
                getContenxt().startActivity(i);
            }
        });
        return root;
    }

    public void refreshView() {
        if (getData() == null) return;
        getView().setVisibility(View.VISIBLE);
        final FeedInfo data = getData();
        // Swaps in the cached full profile for the owner when there is one; data and getData() are
        // the same object here, so the lines below read the fuller record. This line sits outside
        // the try, so a null owner is not caught by it.
        UserInfo fullUserInfo = UserInfoUtil.getFullUserInfo(data.getOwner().getId());
        if (fullUserInfo != null) getData().setOwner(fullUserInfo);
        updatesCardUserIcon.setIntentId(data.getOwner().getId());
        updatesCardUserName.setIntentId(data.getOwner().getId());

        content = data.getContent();
        try {
            // get(0) throws when the list is null or empty; the catch turns both cases into an
            // empty string for the share extra.
            image_url = data.getImageUrls().get(0);
        } catch (Exception e) {
            image_url = "";
        }
        try {
            // Half the icon width is used as the corner radius, which makes the avatar round, e.g.
            // width 80 gives radius 40.
            int width = updatesCardUserIcon.getLayoutParams().width;
            try {
                imageUtils.load(data.getOwner().getHeaderUrl())
                        .placeholder(ResourcesUtils.drawable("icon_header_default"))
                        .setSquareSize(width)
                        .roundCorner(width / 2)
                        .error(ResourcesUtils.drawable("icon_header_default"))
                        .into(updatesCardUserIcon);
            } catch (Exception e) {
            } // 有可能url是空

            updatesCardUserName.setText(data.getOwner().getName());

            if (!TextUtils.isEmpty(content)) {
                updatesContentLabel.setVisibility(View.VISIBLE);
                updatesContentLabel.setText(AtFriendImageSpanHelper.getTextUseATString(content));
            } else {
                updatesContentLabel.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(data.getLocalCity())) {
                updatesLocalCity.setText(data.getLocalCity());
                updatesLocalCityRoot.setVisibility(View.VISIBLE);
            } else {
                updatesLocalCityRoot.setVisibility(View.GONE);
            }

            updatesTimeLabel.setText(DateUtils.getFormatTimestamp(data.getCreateTime()));
            updatesPicCardBlogLikeCountLabel.setText(String.valueOf(data.getLikeCount()));
            updatesPicCardBlogReplyCountLabel.setText(String.valueOf(data.getCommentCount()));

            final ArrayList<String> imageUrls = data.getImageUrls();
            // Cleared first because the holder may be rebound to a different feed; without it the
            // old feed's images would remain in the grid.
            paths.clear();
            if (null != imageUrls && imageUrls.size() > 0) {
                for (int i = 0; i < imageUrls.size(); i++) {
                    paths.add(imageUrls.get(i));
                }
                gridView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                // One image is shown large in imageView instead of the grid. Two or four images
                // use 2 columns (one row or a 2x2 block), and any other count uses 3 columns.
                if (imageUrls.size() == 1) {
                    gridView.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Intent i = new Intent(getContenxt(), ShowPicActivity.class);
                            // Resetting before adding keeps the viewer from appending this feed's
                            // images to a list left from an earlier tap.
                            ShowPicService.getInstance().reset();
                            ShowPicService.getInstance().addPiclist(paths);
                            i.putExtra("mode", showPicMode);
                            // This is built the same way as the load below, so the URL
                            // matches the image shown in imageView.
                            String smallUrl = imageUtils.load(paths.get(0))
                                    .setLongSizeByNumerator(1).getUrl();
                            ArrayList<String> smallUrls = new ArrayList<String>();
                            smallUrls.add(smallUrl);
                            i.putExtra("smallUrls", smallUrls);
                            getContenxt().startActivity(i);
                        }
                    });
                    imageUtils.load(paths.get(0)).setLongSizeByNumerator(1).into(imageView);
                } else if (imageUrls.size() == 2) {
                    gridView.setNumColumns(2);
                } else if (imageUrls.size() == 4) {
                    gridView.setNumColumns(2);
                } else {
                    gridView.setNumColumns(3);
                }

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        Intent i = new Intent(getContenxt(), ShowPicActivity.class);
                        ShowPicService.getInstance().reset();
                        ShowPicService.getInstance().addPiclist(paths);
                        i.putExtra("index", arg2);
                        i.putExtra("mode", showPicMode);

                        // 用于计算imageview的边长，然后对原始大图裁切出合适的宽度
                        int width;
                        // 180 dip is split by image count with integer division: 90 dip for two or
                        // four images, 60 dip otherwise. These are the same sizes ThumbnailAdapter
                        // uses, so each smallUrl matches a thumbnail that was already loaded.
                        int sidelength = 180;
                        if (paths.size() == 1) {
                            width = UIUtils.dip2px(sidelength);
                        } else if (paths.size() == 2 || paths.size() == 4) {
                            width = UIUtils.dip2px(sidelength / 2);
                        } else {
                            width = UIUtils.dip2px(sidelength / 3);
                        }

                        ArrayList<String> smallUrls = new ArrayList<String>();
                        for (int ii = 0; ii < paths.size(); ii++) {
                            String smallUrl = imageUtils.load(paths.get(ii))
                                    .setSquareSize(width).getUrl();
                            smallUrls.add(smallUrl);
                        }

                        i.putExtra("smallUrls", smallUrls);
                        getContenxt().startActivity(i);
                    }
                });
                // The adapter reads paths directly, so it has to be told to redraw after paths was
                // refilled.
                thumbnailAdapter.notifyDataSetChanged();
            } else {
                gridView.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
            }

            // feed的用户是当前登录用户或管理员时显示删除
            if (null != MineInfoStore.getInstance().checkUserId(data.getOwner().getId())
                    || MineInfoStore.getInstance().isRoot()) {
                updatesPicCardBlogDelBtn.setVisibility(View.VISIBLE);
                updatesPicCardBlogDelBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(getContenxt()).setTitle("删除")
                                .setMessage("确定要删除这条状态吗？")
                                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // The id is read from getData() when the dialog is
                                        // confirmed, while the listener below is given the data
                                        // captured at bind time.
                                        BlogCtrlService.getInstance().deleteFeed(getData().getId(), new CallBack<ResponseProtocol>() {
                                                    public void onSuccess(ResponseProtocol response) {
                                                        Toast.makeText(getContenxt(), "删除成功", Toast.LENGTH_SHORT).show();
                                                        // The listener is optional; without one the toast is
                                                        // the only result and the card stays in the list.
                                                        if (null != deleteBlogListener)
                                                            deleteBlogListener.onDelete(data);
                                                    }

                                                    public void onFailture(ResponseProtocol response) {
                                                        Toast.makeText(getContenxt(), "删除失败", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                    }
                                }).setNeutralButton("取消", null).create().show();
                    }
                });
            } else {
                updatesPicCardBlogDelBtn.setVisibility(View.INVISIBLE);
                // Cleared so a reused card bound to someone else's feed does not keep the previous
                // delete handler.
                updatesPicCardBlogDelBtn.setOnClickListener(null);
            }

            if (getData().isIsliked()) {
                resId = ResourcesUtils.drawable("icon_liked");
                // Once the feed is liked, the handler is removed so further taps do nothing; the
                // like cannot be undone from this card.
                like.setOnClickListener(null);
            } else {
                resId = ResourcesUtils.drawable("icon_like");
                like.setOnClickListener(this);
            }

            blogDetailLikeCountLabel.setText("" + getData().getLikeCount());
            iv_like.setImageResource(resId);

            // The label appears only when the page allows it and the feed has a coterie with a
            // non-empty name.
            if (isShowCoterieLabel) {
                Coterie coterie = data.getCoterie();
                if (coterie != null && !TextUtils.isEmpty(coterie.getName())) {
                    updatesFromCoterieRoot.setVisibility(View.VISIBLE);
                    updatesFromCoterieBtn.setText(coterie.getName());
                } else {
                    updatesFromCoterieRoot.setVisibility(View.GONE);
                }
            } else {
                updatesFromCoterieRoot.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Hides the card when any step in the try throws, e.g. a failing image load or date
            // format, so a broken entry does not show partial data.
            e.printStackTrace();
            getView().setVisibility(View.GONE);
        }
    }

    public void setShowPicMode(int mode) {
        this.showPicMode = mode;
    }

    public void setDeleteBlogListener(DeleteBlogListener deleteBlogListener) {
        this.deleteBlogListener = deleteBlogListener;
    }

    /**
     * Grid adapter over the outer paths list; it holds no copy, so its count and images follow
     * whatever refreshView last stored.
     */
    class ThumbnailAdapter extends BaseAdapter {
        private int sidelength = 180;
        private Context context;

        public ThumbnailAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return paths == null ? 0 : paths.size();
        }

        @Override
        public Object getItem(int position) {
            // Items are not looked up through the adapter; getView and the click handler read
            // paths by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled views are reused and only their image is reloaded, so each cell keeps the
            // view_square_pic layout.
            if (convertView == null) {
                convertView = View.inflate(context, ResourcesUtils.layout("view_square_pic"), null);
            }
            ImageView pic = (ImageView) convertView.findViewById(ResourcesUtils.id("pic"));
            // 用于计算imageview的边长，然后对原始大图裁切出合适的宽度
            int width;
            // Same size rule as the grid click handler: 180, 90 or 60 dip by image count, so the
            // thumbnail URLs here and in the viewer extras match.
            if (paths.size() == 1) {
                width = UIUtils.dip2px(sidelength);
            } else if (paths.size() == 2 || paths.size() == 4) {
                width = UIUtils.dip2px(sidelength / 2);
            } else {
                width = UIUtils.dip2px(sidelength / 3);
            }

            imageUtils.load(paths.get(position)).setSquareSize(width).into(pic);
            return convertView;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourcesUtils.id("like")) {
            RequestParams params = new RequestParams();
            // Kept as it was at the tap: the row may be rebound to another feed before the answer.
            final FeedInfo feed = getData();
            params.put("feed_id", feed.getId());
            // Sends the like to the server with a PUT carrying feed_id; the card changes only
            // after a successful answer, not at the moment of the tap.
            GMClient.getInstance().put(Constants.Urls.API.getURL() + "/feeds/Like/", params,
                    new JSONHandler<ResponseProtocol>() {
                        @Override
                        public void onSuccess(ResponseProtocol response) {
                            // The feed is updated locally rather than fetched again: liked flag,
                            // current user added to the like list when known, count raised by one,
                            // e.g. 4 becomes 5.
                            feed.setIsliked(true);
                            UserInfo mineInfo = MineInfoStore.getInstance().getMineInfo();
                            if (null != mineInfo) {
                                // A feed with no likes yet may come without a like-user list.
                                if (feed.getLikeUserList() == null)
                                    feed.setLikeUserList(new ArrayList<UserInfo>());
                                feed.getLikeUserList().add(mineInfo);
                            }
                            feed.setLikeCount(feed.getLikeCount() + 1);
                            // Rebinds whatever feed the holder shows now; if the row was rebound
                            // meanwhile, the liked feed's object is still updated for when it is
                            // shown again.
                            refreshView();
                            UIUtils.showToastSafe("赞+1");
                        }

                        @Override
                        public void onFailture(ResponseProtocol response) {
                            // Only a "duplicate" status produces a message; other failures leave
                            // the card as it was without notice.
                            if ("duplicate".equals(response.getStatus()))
                                UIUtils.showToastSafe("已点赞");
                        }
                    });
        } else if (v.getId() == ResourcesUtils.id("updatesFromCoterieBtn")) {
            Intent i = new Intent(getContenxt(), CoterieFeedsActivity.class);
            // The Coterie object itself is passed under the "channel_id" key for
            // CoterieFeedsActivity to read.
            i.putExtra("channel_id", getData().getCoterie());
            getContenxt().startActivity(i);
        }
    }

    /**
     * 是否显示栏目标签
     *
     * @param show 通常在feed动态页面，栏目动态页面不显示栏目标签了
     */
    public void isShowCoterieLabel(boolean show) {
        // Takes effect on the next refreshView; a card already bound keeps its current label until
        // it is rebound.
        isShowCoterieLabel = show;
    }

    /**
     * Called once the server confirms a delete, with the feed captured when the card was bound, so
     * the owner of the list can remove that entry.
     */
    public interface DeleteBlogListener {
        void onDelete(FeedInfo data);
    }
}
