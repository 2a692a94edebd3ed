/*
 * Shows one feed post with its comment thread and lets the user add, mention and delete comments.
 * init sets the layout and a resize listener whose height changes travel through InputHandler to
 * keep isInputMethodShow and the emoji panel in step with the soft keyboard. initView then wires
 * the widgets, puts the post holder in as the list header and calls initData, which resolves the
 * post id and starts requestBlogDetail. The shared data list backs BlogReplyAdapter:
 * requestBlogDetail replaces it, a sent comment appends to it and a confirmed delete removes from
 * it, each followed by notifyDataSetChanged. Because the header takes list position 0, the item
 * handlers index data by row id, not by position.
 */
package com.dalmelia.zmgm.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.dalmelia.zmgm.Constants;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.http.GMClient;
import com.dalmelia.zmgm.http.JSONHandler;
import com.dalmelia.zmgm.model.domain.Comment;
import com.dalmelia.zmgm.model.domain.FeedInfo;
import com.dalmelia.zmgm.model.domain.UserInfo;
import com.dalmelia.zmgm.model.protocol.BlogDetailProtocol;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.model.service.AtFriendService;
import com.dalmelia.zmgm.model.service.CommentCtrlService;
import com.dalmelia.zmgm.model.service.MineInfoStore;
import com.dalmelia.zmgm.samples.protocals.AtFriendUrlProtocal;
import com.dalmelia.zmgm.ui.holder.BlogDetailHolder;
import com.dalmelia.zmgm.ui.holder.BlogDetailReplyHolder;
import com.dalmelia.zmgm.ui.widget.ActionBarHelper;
import com.dalmelia.zmgm.ui.widget.AtFriendsWatcher;
import com.dalmelia.zmgm.ui.widget.EmojiconWhithLinkUrlEditText;
import com.dalmelia.zmgm.ui.widget.KeyboardLayout;
import com.dalmelia.zmgm.ui.widget.LayoutWithInputMethod;
import com.dalmelia.zmgm.ui.widget.MenuHelper;
import com.dalmelia.zmgm.utils.ResourcesUtils;
import com.dalmelia.zmgm.utils.UIUtils;
import com.dalmelia.zmgm.utils.UserInfoUtil;
import com.bravilor.wmemoji.EmojiconsFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedDetailActivity extends ActionBarActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private ListView listView;
    /**
     * Wraps listView; pulling is switched off in initView, so this widget only hosts the list.
     */
    private PullToRefreshListView refreshListView;

    /**
     * toggleSoftInput flips the keyboard state rather than forcing it closed, so callers first
     * check isInputMethodShow to make sure the call hides the keyboard instead of opening it.
     */
    public void changeInputMethodState() {
        InputMethodManager mIMM = (InputMethodManager) this.getApplicationContext().getSystemService(Service.INPUT_METHOD_SERVICE);
        mIMM.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS );

    }
    /**
     * Starts true and is then kept current by InputHandler from resize events: true after the
     * layout shrinks, false after it grows or keeps its height.
     */
    protected boolean isInputMethodShow = true;

    class BlogDetailMenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }
    }

    /**
     * Backs the comment rows below the header; its count and rows come straight from the shared
     * data list, so every change to data must be followed by notifyDataSetChanged.
     */
    class BlogReplyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Returning the position as id matters: the header-wrapping adapter reports these ids
            // to the click handlers, which use them to index data directly.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is expected to carry its BlogDetailReplyHolder as the view tag; the
            // cast below depends on the holder setting it.
            BlogDetailReplyHolder blogDetailReplyHolder = null;
            if (convertView == null) {
                blogDetailReplyHolder = new BlogDetailReplyHolder(FeedDetailActivity.this);
                convertView = blogDetailReplyHolder.getView();
            } else {
                blogDetailReplyHolder = (BlogDetailReplyHolder) convertView.getTag();
            }
            // Looks up a fuller user record for the comment owner and, when one is found, writes
            // it back into the list, so later binds and the click handlers see the enriched owner;
            // a null lookup keeps the original owner.
            UserInfo info = UserInfoUtil.getFullUserInfo(data.get(position).getOwner().getId());
            if(info!=null) {
                data.get(position).setOwner(info);
            }
            blogDetailReplyHolder.setData(data.get(position));
            return convertView;
        }
    }


    private BlogReplyAdapter adapter;
    /**
     * Built once in initData from the post id; the action bar button toggles it open and closed.
     */
    private PopupWindow menu;

    private Button sendBtn;

    private BlogDetailHolder blogDetailHolder;

    private KeyboardLayout mRoot;


    /**
     * The layout must be set before the resize listener is looked up and before the base class
     * init runs.
     */
    protected void init() {
        setContentView(ResourcesUtils.layout("activity_blog_detail"));
        LayoutWithInputMethod layout = (LayoutWithInputMethod) findViewById(ResourcesUtils.id("input_root_layout"));
        layout.setOnResizeListener(new LayoutWithInputMethod.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                // Equal heights count as BIGGER, so only a real shrink is read as the keyboard
                // opening; for example a height change from 1200 to 700 sends SMALLER, while 700
                // to 1200 or 700 to 700 sends BIGGER.
                int change = BIGGER;
                if (h < oldh) {
                    change = SMALLER;
                }
                // The change is posted through mHandler so the flag and panel visibility are
                // updated in handleMessage rather than inside the layout callback.
                Message msg = new Message();
                msg.what = MSG_RESIZE;
                msg.arg1 = change;
                mHandler.sendMessage(msg);
            }
        });
        super.init();
    }

    private FrameLayout emojicons;
    private EmojiconWhithLinkUrlEditText emojIconEdit;
    private ImageView emojiShowBtn;
    private ImageButton menuBtn;

    @Override
    protected void initView() {

        sendBtn = (Button) findViewById(ResourcesUtils.id("sendBtn"));
        sendBtn.setOnClickListener(this);

        // The PullToRefreshListView wraps the real ListView; selector, header, adapter and click
        // listeners all go on the inner one.
        refreshListView = (PullToRefreshListView) findViewById(ResourcesUtils.id("listView"));
        listView = refreshListView.getRefreshableView();
        listView.setSelector(ResourcesUtils.drawable("pull_list_selector"));
        refreshListView.setOnRefreshListener(this);
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

        emojIconEdit = (EmojiconWhithLinkUrlEditText) findViewById(ResourcesUtils.id("emojIconEdit"));
        emojicons = (FrameLayout) findViewById(ResourcesUtils.id("emojicons"));

        emojiShowBtn = (ImageView) findViewById(ResourcesUtils.id("emojiShowBtn"));
        emojiShowBtn.setOnClickListener(this);
        // Gaining focus while logged out sends the user to log in and drops focus, so a comment
        // can only be typed by a logged-in user.
        emojIconEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!MineInfoStore.getInstance().isLogined()) {
                        UIUtils.relogin(FeedDetailActivity.this);
                        v.clearFocus();
                    }
                }
            }
        });
        emojIconEdit.addTextChangedListener(new AtFriendsWatcher(this));

        blogDetailHolder = new BlogDetailHolder(this);
        // The header is added before initData sets the adapter, which older Android versions
        // require; it also shifts every comment row down by one position.
        listView.addHeaderView(blogDetailHolder.getView());
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        initData();

        // The emoji picker is bound to the comment field and placed in the emojicons container,
        // whose visibility the emoji button, the back key and keyboard resizes toggle.
        EmojiconsFragment emojiconsFragment = EmojiconsFragment.newInstance();
        emojiconsFragment.setFocusEidtText(emojIconEdit);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(ResourcesUtils.id("emojicons"), emojiconsFragment)
                .commit();
    }


    /**
     * Comments shown under the post, in display order; BlogReplyAdapter reads it and the click
     * handlers index it by row id.
     */
    private List<Comment> data = new ArrayList<Comment>();

    /**
     * Id of the post shown; used for the detail request, new comments, deletions and the menu.
     */
    private String blogId;

    private void initData() {
        // The id is taken from the first source present: a serialized FeedInfo under "blog_info",
        // then a "blog_id" string extra, then the host of the intent's data URI; a missing URI
        // throws and lands in the catch, which finishes the activity.
        FeedInfo feedInfo = (FeedInfo) getIntent().getSerializableExtra("blog_info");
        data.clear();
        if (feedInfo != null) {
            blogId = feedInfo.getId();
        } else {
            blogId = getIntent().getStringExtra("blog_id");
            if (blogId == null) {
                try {
                    blogId = getIntent().getData().getHost();
                } catch (Exception e) {
                    finish();
                }
            }
            if (blogId == null) finish();
        }
        adapter = new BlogReplyAdapter();
        listView.setAdapter(adapter);
        requestBlogDetail(blogId);
        // A separate map carrying only the post id is handed to MenuHelper to build the action bar
        // menu.
        Map<String, String> data = new HashMap<String, String>();
        data.put("blog_id", blogId);
        menu = MenuHelper.initMenu(this, data, 1);
    }

    /**
     * Forwards the channel value to the post header holder.
     */
    public void setChannel(int channel) {
        blogDetailHolder.setChannl(channel);
    }

    @Override
    protected void initActionBar() {
        ActionBarHelper.ActionBar actionBar = getSupportActionBar();
        actionBar.setActionBarLayout(this, ResourcesUtils.layout("actionbar_4"));
        menuBtn = (ImageButton) actionBar.findViewById(ResourcesUtils.id("actionBarRightBtn"));
        // The menu button stays in the layout but is hidden unless the user is logged in and
        // getMineInfo reports root.
        if (!MineInfoStore.getInstance().isLogined() || !MineInfoStore.getInstance().getMineInfo().isRoot()) {
            menuBtn.setVisibility(View.INVISIBLE);
        }
        menuBtn.setImageResource(ResourcesUtils.drawable("icon_menu"));
        menuBtn.setOnClickListener(this);

        actionBar.setTitle("照片详情");
        actionBar.needBack();
        super.initActionBar();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A negative id marks the header row, which is ignored; tapping one's own comment does
        // nothing. Otherwise, for example with one header, tapping position 2 gives id 1 and
        // inserts a mention of the owner of data.get(1) into the comment field.
        if (id < 0) {
            return;
        } else if (MineInfoStore.getInstance().isLogined()&&data.get((int)id).getOwner().getId().equals(MineInfoStore.getInstance().getMineInfo().getId()))return;
        emojIconEdit.notifyUrlDataChanged("|" + data.get((int)id).getOwner().getId() + "@" + data.get((int)id).getOwner().getName() + ")", new AtFriendUrlProtocal(this), -1, -1, ResourcesUtils.dimen("myFontSize"));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, final long id) {
        // Header rows return false so the long press is not consumed.
        if (id < 0) {
            return false;
        }
        final Comment comment = data.get((int) id);
        final String ownerId = comment.getOwner().getId();
        // Deletion is offered when checkUserId returns non-null for the comment owner, or when a
        // logged-in user is root; otherwise false is returned and the press falls through.
        if (MineInfoStore.getInstance().checkUserId(ownerId) != null
                || (MineInfoStore.getInstance().isLogined() && MineInfoStore.getInstance().getMineInfo().isRoot())) {
            new AlertDialog.Builder(this)
                    .setTitle("删除")
                    .setMessage("确定要删除这条评论吗？")
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The comment is captured when the dialog opens and removed as an
                            // object, so another deletion that shifts the list in the meantime
                            // does not change which row goes.
                            CommentCtrlService.getInstance().deleteComment(blogId, comment.getId(), new CallBack<ResponseProtocol>() {
                                @Override
                                public void onSuccess(ResponseProtocol responseProtocol) {
                                    Toast.makeText(FeedDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                    // Removal by object, then notifyDataSetChanged, keeps the list
                                    // and adapter in step only after the server confirms.
                                    data.remove(comment);
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onFailture(ResponseProtocol protocol) {
                                    Toast.makeText(FeedDetailActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    })
                    .setNeutralButton("取消", null)
                    .create()
                    .show();
            // Returning true consumes the long press so the item click does not also fire.
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourcesUtils.id("emojiShowBtn")) {
            // The keyboard is hidden first so the emoji panel does not appear alongside it; the
            // panel then toggles between visible and gone.
            if (isInputMethodShow) {
                changeInputMethodState();
            }
            emojicons.setVisibility(emojicons.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (view.getId() == ResourcesUtils.id("sendBtn")) {
            // Sending needs a logged-in user and non-empty text; empty text does nothing.
            if (!MineInfoStore.getInstance().isLogined()) {
                UIUtils.relogin(this);
                return;
            } else if(!TextUtils.isEmpty(emojIconEdit.getText().toString())){
                // The emoji panel is closed before sending; the text is captured here so the
                // rebuilt comment matches what was sent even if the field changes while the
                // request is in flight.
                emojicons.setVisibility(View.GONE);
                RequestParams params = new RequestParams();
                final String content = emojIconEdit.getText().toString();
                params.put("feed_id", blogId);
                params.put("content", content);
                // The comment is created with a PUT carrying the post id as feed_id and the text
                // as content.
                GMClient.getInstance().put(Constants.Urls.API.getURL() + "/comments/", params, new JSONHandler<ResponseProtocol>() {
                    @Override
                    public void onSuccess(ResponseProtocol response) {
                        // The server returns only the new comment's id, so the comment is rebuilt
                        // locally from the current user and the text that was sent.
                        String comentId = ((JSONObject) response.getData()).getString("comment_id");
                        Comment comment = new Comment();
                        comment.setOwner(MineInfoStore.getInstance().getMineInfo());
                        comment.setCreateTime(System.currentTimeMillis());
                        comment.setContent(content);
                        comment.setId(comentId);
                        // The field is cleared only on success, so a failed send leaves the text
                        // for another try.
                        emojIconEdit.setText("");
                        data.add(comment);
                        adapter.notifyDataSetChanged();
                        if (isInputMethodShow) {
                            changeInputMethodState();
                        }
                        Toast.makeText(FeedDetailActivity.this, "评论成功！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailture(ResponseProtocol responseProtocol) {
                        // Failures show the server message only when one is present; otherwise
                        // nothing is shown and the text stays.
                        if (!TextUtils.isEmpty(responseProtocol.getMsg())) {
                            Toast.makeText(FeedDetailActivity.this, responseProtocol.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        } else if (view.getId() == ResourcesUtils.id("actionBarRightBtn")) {
            // The button toggles the menu: a second tap dismisses it, otherwise it drops down from
            // menuBtn with no offset.
            if (menu.isShowing()) {
                menu.dismiss();
            } else {
                menu.showAsDropDown(menuBtn, 0, 0);
            }
        } else if (view.getId() == ResourcesUtils.id("emojIconEdit")) {

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open emoji panel and consumes the key; only a back with the panel
        // hidden, or any other key, reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && emojicons.getVisibility() == View.VISIBLE) {
            emojicons.setVisibility(View.GONE);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {

    }

    private void requestBlogDetail(String blogId) {
        // The post id is appended as the feed_id query parameter of a GET to the feeds endpoint.
        GMClient.getInstance().get(Constants.Urls.API.getURL() + "/feeds?feed_id=" + blogId, null, new JSONHandler<BlogDetailProtocol>() {
            @Override
            public void onSuccess(BlogDetailProtocol response) {
                blogDetailHolder.setData(response.getData());
                // The comment list is replaced, not merged, so a repeated request does not
                // duplicate rows; a null or empty comment list leaves it empty.
                data.clear();
                // Posts flagged as on the home page set the header holder's channel to 1.
                if(response.getData().isInHomePage()){
                    blogDetailHolder.setChannl(1);
                }
                if(response.getData().getCommentList()!=null&&response.getData().getCommentList().size()>0) {
                    data.addAll(response.getData().getCommentList());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailture(ResponseProtocol protocol) {
                // A server message takes priority; without one, an "empty" status gets its own
                // toast. Every failure then closes the screen, since there is no post to show.
                if (!TextUtils.isEmpty(protocol.getMsg())) {
                    Toast.makeText(FeedDetailActivity.this, protocol.getMsg(), Toast.LENGTH_SHORT).show();
                } else if ("empty".equals(protocol.getStatus())) {
                    Toast.makeText(FeedDetailActivity.this, "没有相关的蜜语,或已被删除", Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result inserts the friends chosen elsewhere, formatted by AtFriendService, at
        // the start and count passed back in the result intent, each defaulting to 0; the
        // parameter here hides the data field.
        if(resultCode== Activity.RESULT_OK) {
            emojIconEdit.notifyUrlDataChanged(AtFriendService.getInstance().getFormatFirends(), new AtFriendUrlProtocal(this), data.getIntExtra("start", 0), data.getIntExtra("count", 0), ResourcesUtils.dimen("myFontSize"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs on the thread that created the activity, so it may touch views; it turns resize
     * messages into the keyboard flag and emoji panel state.
     */
    class InputHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RESIZE:
                    // Panel and keyboard are kept mutually exclusive: when the layout shrinks the
                    // emoji panel is hidden.
                    if (msg.arg1 == BIGGER) {
                        // 软键盘隐藏
                        isInputMethodShow = false;
                    } else {
                        // 软键盘弹出
                        emojicons.setVisibility(View.GONE);
                        isInputMethodShow = true;
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    }

    /**
     * Created during field setup, so it is bound to the activity's thread looper.
     */
    private InputHandler mHandler = new InputHandler();
    private static final int MSG_RESIZE = 0x1;

    /**
     * Resize directions carried in msg.arg1: BIGGER is 1 and SMALLER is 2.
     */
    private static final int BIGGER = 0x1;
    private static final int SMALLER = BIGGER + 1;
    private int mLoginBottom;
    private static final int KEYBOARD_SHOW = 0x10;
    private static final int KEYBOARD_HIDE = KEYBOARD_SHOW + 0x10;
    private boolean mGetBottom = true;
}
