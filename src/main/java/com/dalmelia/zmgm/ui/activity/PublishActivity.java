/*
 * Lets the user compose a post for the channel given by the Coterie that arrives in the launching
 * intent. A post holds text with emoji, up to nine pictures, an optional title and link for type
 * 3, and a city that can be hidden. Picking and previewing pictures go through
 * startActivityForResult with request codes 1 and 2, and their results rewrite the shared paths
 * list and refresh the thumbnail grid. Sending runs publish, then background image compression
 * when there are pictures, then upload on the UI thread and ChannelService.publishFeed, with
 * isSubmitting blocking repeat sends. A resize listener on the root layout posts messages to
 * InputHandler, which tracks whether the soft keyboard is up so the emoji panel and keyboard are
 * not shown together.
 */
package com.dalmelia.zmgm.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmelia.zmgm.Constants;
import com.dalmelia.zmgm.commen.bitmap.ImageAwareHelper;
import com.dalmelia.zmgm.controller.ModuleController;
import com.dalmelia.zmgm.eventmessages.JumpNewAndRefreshMessage;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.model.domain.Coterie;
import com.dalmelia.zmgm.model.protocol.BlogsListProtocol;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.model.service.AtFriendService;
import com.dalmelia.zmgm.model.service.ChannelService;
import com.dalmelia.zmgm.module.BaiDuModule;
import com.dalmelia.zmgm.samples.protocals.AtFriendUrlProtocal;
import com.dalmelia.zmgm.ui.widget.ActionBarHelper;
import com.dalmelia.zmgm.ui.widget.AtFriendsWatcher;
import com.dalmelia.zmgm.ui.widget.EmojiconWhithLinkUrlEditText;
import com.dalmelia.zmgm.ui.widget.LayoutWithInputMethod;
import com.dalmelia.zmgm.ui.widget.MyGridView;
import com.dalmelia.zmgm.utils.BitmapUtils;
import com.dalmelia.zmgm.utils.ImageUtils;
import com.dalmelia.zmgm.utils.ResourcesUtils;
import com.dalmelia.zmgm.utils.UIUtils;
import com.bravilor.wmemoji.EmojiconsFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 发布动态
 */
@SuppressWarnings("deprecation")
public class PublishActivity extends ActionBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Message code and arg1 values passed from the resize listener to InputHandler; arg1 holds
     * BIGGER or SMALLER.
     */
    private static final int MSG_RESIZE = 1;//布局尺寸改变消息
    private static final int BIGGER = 1;//布局变大
    private static final int SMALLER = 2;//布局变小

    private MyGridView gridView;
    private FrameLayout emojicons;

    private ThumbnailAdapter adapter;
    /**
     * Picture paths shown in the grid and compressed on publish; request 1 appends to this list
     * and request 2 replaces its contents.
     */
    public ArrayList<String> paths = new ArrayList<String>();
    private String filePath;
    private EmojiconWhithLinkUrlEditText emojIconEdit;
    private TextView publishAtBtn;
    private ImageButton publishEmojiBtn;
    private TextView regionLabel;
    private EditText publishTitleEdit;
    private EditText publishUrlEdit;

    private String region; //当前地点

    private ImageUtils imageUtils;
    /**
     * Starts true, so the first emoji-button press toggles the soft input even before any resize
     * message has arrived; after that only InputHandler updates it.
     */
    protected boolean isInputMethodShow = true;
    /**
     * Created as a field while the activity is built, so it binds to the UI thread's looper and
     * its handleMessage can change views.
     */
    private InputHandler mHandler = new InputHandler();
    private View ll_publish_position;

    private Coterie coterie;//圈子对象
    private String channelId;//圈子id
    private int feedType;//发布的类型
    /**
     * Toggled by the position row; when false, publish leaves the city unset on the feed.
     */
    private boolean showPosition = true;//是否显示位置
    /**
     * Set once validation passes and cleared only in the callback's onFinish, so taps on send
     * during compression or the request get a toast instead of a second post.
     */
    private boolean isSubmitting = false;//是否正在提交

    @Override
    protected void init() {
        setContentView(ResourcesUtils.layout("activity_publish"));
        // The "channel_id" extra carries a whole Coterie object; its type decides which inputs
        // appear and which checks publish applies.
        coterie = (Coterie) getIntent().getSerializableExtra("channel_id");
        feedType = coterie.getType();
        channelId = coterie.getId();

        LayoutWithInputMethod layout = (LayoutWithInputMethod) findViewById(ResourcesUtils.id("input_root_layout"));
        layout.setOnResizeListener(new LayoutWithInputMethod.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                // A shrinking height, as when the keyboard opens, becomes SMALLER; equal or
                // growing height counts as BIGGER.
                int change=BIGGER;
                if(h<oldh){
                    change=SMALLER;
                }
                // Posting through the handler defers the flag and panel change to a later UI-loop
                // pass instead of changing views inside the layout callback.
                Message msg= new Message();
                msg.what=MSG_RESIZE;
                msg.arg1=change;
                mHandler.sendMessage(msg);
            }});

    }

    @Override
    protected void initView() {
        gridView = (MyGridView) findViewById(ResourcesUtils.id("gridView"));
        emojicons = (FrameLayout) findViewById(ResourcesUtils.id("emojicons"));
        ll_publish_position = findViewById(ResourcesUtils.id("ll_publish_position"));
        adapter = new ThumbnailAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setNumRow(3);
        emojIconEdit = (EmojiconWhithLinkUrlEditText) findViewById(ResourcesUtils.id("emojIconEdit"));
        emojIconEdit.addTextChangedListener(new AtFriendsWatcher(this));
        publishAtBtn = (TextView) findViewById(ResourcesUtils.id("publishAtBtn"));
        publishTitleEdit = (EditText) findViewById(ResourcesUtils.id("publishTitleEdit"));
        publishUrlEdit = (EditText) findViewById(ResourcesUtils.id("publishUrlEdit"));
        // Type 3 is the only type that shows the title and link fields, and upload reads them only
        // for that type.
        if(feedType == 3){
            publishTitleEdit.setVisibility(View.VISIBLE);
            publishUrlEdit.setVisibility(View.VISIBLE);
        }
        publishAtBtn.setOnClickListener(this);
        publishEmojiBtn = (ImageButton) findViewById(ResourcesUtils.id("publishEmojiBtn"));
        publishEmojiBtn.setOnClickListener(this);
        regionLabel = (TextView) findViewById(ResourcesUtils.id("regionLabel"));
        BaiDuModule module =(BaiDuModule) ModuleController.getModule(BaiDuModule.class);
        // The city is read once here; the position toggle swaps the label between this value and
        // the hidden text.
        region = BaiDuModule.getCity();
        regionLabel.setText(region);
        imageUtils =ImageUtils.getInstance();

        //加载表情
        EmojiconsFragment emojiconsFragment = EmojiconsFragment.newInstance();
        // The emoji fragment writes picked emoji into the content field.
        emojiconsFragment.setFocusEidtText(emojIconEdit);
        getSupportFragmentManager().beginTransaction().replace(ResourcesUtils.id("emojicons"), emojiconsFragment).commit();

        // Type 1 hides the picture grid, so such posts carry text only, which publish also
        // requires.
        switch (feedType) {
            case 1:
                gridView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        ll_publish_position.setOnClickListener(this);
    }

    @Override
    protected void initActionBar() {
        ActionBarHelper.ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundResid(ResourcesUtils.color("bg_common"));
        actionBar.setActionBarLayout(this, ResourcesUtils.layout("actionbar_3"));
        actionBar.setTitle("发布内容");

        View actionBarSend = actionBar.findViewById(ResourcesUtils.id("actionBarRightBtn"));
        actionBarSend.setOnClickListener(this);
        actionBar.needBack();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourcesUtils.id("publishEmojiBtn")) {
            // Hides the keyboard first when it is believed up, because toggleSoftInput flips its
            // state; the panel is toggled either way.
            if (isInputMethodShow) {
                changeInputMethodState();
            }
            emojicons.setVisibility(emojicons.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (v.getId() == ResourcesUtils.id("publishAddPicBtn")) {
            Intent intent = new Intent(this, SelectImageAcitivity.class);
            // Passes the number of pictures already chosen to the picker; the grid stops offering
            // the add cell at nine.
            intent.putExtra("selectNum", paths.size());
            startActivityForResult(intent, 1);
        } else if (v.getId() == ResourcesUtils.id("actionBarRightBtn")) {
            publish();
        } else if (v.getId() == ResourcesUtils.id("ll_publish_position")) {
            // Only the label and the flag change; region is kept, so showing the position again
            // restores the city.
            if (showPosition) {
            	showPosition = false;
            	regionLabel.setText("位置保密");
            } else {
            	showPosition = true;
            	regionLabel.setText(region);
            }
        } else if (v.getId() == ResourcesUtils.id("publishAtBtn")) {

        }
    }

    /**
     * 发布动态
     */
    private void publish() {
    	if(isSubmitting) {
    		Toast.makeText(this, "正在提交中", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	
        // Type 0 needs text or at least one picture, and type 1 needs text; every other type,
        // including 3, passes with no check.
        switch (feedType) {
            case 0:
                if (TextUtils.isEmpty(emojIconEdit.getText().toString()) && paths.size() == 0) {
                    Toast.makeText(this, "至少要有一张图片或文字哟~", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case 1:
                if (TextUtils.isEmpty(emojIconEdit.getText().toString())) {
                    Toast.makeText(this, "留下一些蜜语吧~~^ — ^", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            default:
                break;
        }
        
        // Set only after validation, so a rejected attempt leaves sending available.
        isSubmitting = true;
        
        // Ordered broadcast opening the loading state; onFinish sends the matching finish action.
        Intent i = new Intent();
        i.setAction("action_start_load_activity");
        sendOrderedBroadcast(i, null);
        //content imageUrls channelId feedType  title url
        final BlogsListProtocol.FeedInList blogInfo = new BlogsListProtocol.FeedInList();
        blogInfo.setContent(emojIconEdit.getText().toString());

        blogInfo.setChannelId(channelId);
        
        // When the position is hidden, the city field stays unset rather than carrying the hidden
        // label text.
        if(showPosition) {
            blogInfo.setLocalCity(region);
        }
        
        if(paths.size()!=0) {
            // Compression runs off the UI thread, and upload is posted back with runOnUiThread
            // because it reads EditText fields and shows toasts.
            new Thread() {
                public void run() {
                    blogInfo.setImageUrls(BitmapUtils.compressBitmaps(paths));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            upload(blogInfo);
                        }
                    });
                }
            }.start();

        }else {
        	upload(blogInfo);
        }
        
    }

    /**
     * Fills in the feed type, plus the title and link for type 3, at send time, then hands the
     * feed to ChannelService; each callback acts on this activity.
     */
    private void upload(final BlogsListProtocol.FeedInList blogInfo) {
    	
        blogInfo.setFeedType(feedType);
        // Title and URL are read here rather than in publish, so they reflect the fields as they
        // are when compression finishes.
        if(feedType==3){

            blogInfo.setTitle(publishTitleEdit.getText().toString());
            blogInfo.setUrl(publishUrlEdit.getText().toString());
        }
        ChannelService.getInstance().publishFeed(blogInfo, new CallBack<ResponseProtocol>() {
            @Override
            public void onSuccess(ResponseProtocol response) {
            	Toast.makeText(PublishActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
            	Intent i = new Intent();
            	i.putExtra("channel_id", coterie);
				// The caller gets the same Coterie back.
				setResult(RESULT_OK, i);
				finish();
				// Posted as sticky, so a subscriber that registers after this activity closes
				// still receives the jump-and-refresh event.
				sendJumpNewAndRefreshMessage();
            }
            @Override
            public void onFailture(ResponseProtocol response) {
            	// Shows the server's message and falls back to a generic failure text when that
            	// message is empty or null.
            	if(!TextUtils.isEmpty(response.getMsg())) {
            		Toast.makeText(PublishActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
            	} else {
            		Toast.makeText(PublishActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
            	}
            }
            
            @Override
            public void onFinish() {
            	// Re-enables sending and sends the finish broadcast that pairs with the start
            	// broadcast from publish.
            	isSubmitting = false;
                Intent i = new Intent();
                i.setAction("action_finish_load_activity");
                sendOrderedBroadcast(i, null);
            	super.onFinish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the picker. A camera result carries one raw path that gets the sdcard
        // scheme prefixed, while other results carry a list that is appended as is.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            if (data.getBooleanExtra("isCamera", false)) {
                filePath = data.getStringExtra("path");
                paths.add(Constants.SCHEME_SDCARD + filePath);
                adapter.notifyDataSetChanged();
                return;
            }
            ArrayList<String> pathList = data.getStringArrayListExtra("path");
            paths.addAll(pathList);
            adapter.notifyDataSetChanged();
        }else if(requestCode == 2 && resultCode == RESULT_OK){
            ArrayList<String> pathList = data.getStringArrayListExtra("path");
            paths.clear();
            paths.addAll(pathList);
            adapter.notifyDataSetChanged();

        }else if(requestCode == AtFriendsActivity.REQUEST_AT_FRIENDS && resultCode == RESULT_OK){
            // Hands the edit text the friend list from AtFriendService, plus the start and count
            // returned by the friends screen, each 0 when absent.
            emojIconEdit.notifyUrlDataChanged(AtFriendService.getInstance().getFormatFirends(),
    				new AtFriendUrlProtocal(PublishActivity.this),
    				data.getIntExtra("start", 0),
    				data.getIntExtra("count", 0), 
                    ResourcesUtils.dimen("myFontSize"));
    	}
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
    	// Back first closes an open emoji panel, and only a further press leaves the activity.
    	if(emojicons.getVisibility() == View.VISIBLE) {
    		emojicons.setVisibility(View.GONE);
    	} else {
    		super.onBackPressed();
    	}
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position past the last picture is the add cell; giving it the add-button id and
        // reusing onClick routes it to the picker.
        if (position >= paths.size()) {
            view.setId(ResourcesUtils.id("publishAddPicBtn"));
            onClick(view);
        } else {
            // 显示大图
            Intent intent = new Intent(this, PicturesDetileActivity.class);
            // The whole list and the tapped index go to the preview, which is opened with request
            // 2.
            intent.putStringArrayListExtra("path", paths);
            intent.putExtra("index", position);
            startActivityForResult(intent, 2);
        }
    }

    class ThumbnailAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Adds one cell for the add button while there are fewer than nine pictures; for
            // example, 3 paths give 4 cells and 9 paths give 9 cells with no add button.
            return paths.size() < 9 ? paths.size() + 1 : paths.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh view is inflated for every position and convertView is not reused, so an add
            // cell and a picture cell never share leftover content.
            View view = View.inflate(PublishActivity.this, ResourcesUtils.layout("view_square_pic"), null);
           
            ImageView pic = (ImageView) view.findViewById(ResourcesUtils.id("pic"));
            ImageAwareHelper imageAwareHelper = new ImageAwareHelper(pic);
            // Pictures are decoded at a 60dp square.
            imageAwareHelper.setSpecialHeight(UIUtils.dip2px(60));
            imageAwareHelper.setSpecialWidth(UIUtils.dip2px(60));
            if (position >= paths.size()) {
                pic.setImageResource(ResourcesUtils.drawable("btn_add_pic_bg"));
            } else {
                String uri = paths.get(position);
                imageUtils.load(uri).placeholder(ResourcesUtils.drawable("pic_loading")).error(ResourcesUtils.drawable("pic_loading")).into(pic);
            }
            
            return view;
        }
    }

    /**
     * toggleSoftInput flips the keyboard either way, so callers check isInputMethodShow first when
     * they want to hide it.
     */
    public void changeInputMethodState() {
        InputMethodManager inputManager = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // 显示或者隐藏输入法
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    class InputHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_RESIZE:
                    // A growing layout means the keyboard closed. A shrinking one means it opened,
                    // so the emoji panel is hidden to keep the two from stacking.
                    if(msg.arg1 == BIGGER){
                        isInputMethodShow = false;
                    }else{
                        emojicons.setVisibility(View.GONE);
                        isInputMethodShow = true;
                    }
                    break;
            }
            super.handleMessage(msg);
        }

    }

    /**
     * 发布成功时发送跳转并刷新的通知
     */
    private void sendJumpNewAndRefreshMessage() {
        EventBus.getDefault().postSticky(new JumpNewAndRefreshMessage());
    }

}
