/*
 * Shows one form that either creates a circle (Coterie) or edits an existing one; edit mode
 * applies only when the "type" intent extra is "change". In edit mode, init fills the fields from
 * intent extras and keeps the circle id, and initActionBar reads the resulting isChange flag to
 * pick the title. The action bar's done button collects the form into a Coterie and sends it
 * through createCoterie or updateCoterie. Success closes the screen and failure shows a toast. The
 * add-image button opens an image picker, and onActivityResult stores the picked path in iconPath
 * and previews it.
 */
package com.dalmelia.zmgm.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmelia.zmgm.Constants;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.model.domain.Coterie;
import com.dalmelia.zmgm.model.protocol.CoterieProtocol;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.model.service.CoterieService;
import com.dalmelia.zmgm.model.service.ServiceFactory;
import com.dalmelia.zmgm.ui.widget.ActionBarHelper;
import com.dalmelia.zmgm.ui.widget.MyGridView;
import com.dalmelia.zmgm.utils.ImageUtils;
import com.dalmelia.zmgm.utils.ResourcesUtils;

/**
 * 创建和修改圈子
 *
 */
public class CreateCoterieActivity extends ActionBarActivity implements View.OnClickListener{

    /**
     * Title, description and type inputs; on submit they become the Coterie's name, description
     * and type.
     */
    private EditText coreateCoterieTitleEdit;
    private EditText coreateCoterieContentEdit;
    private RadioGroup coreateCoterieTypeEdit;
    private CoterieService coterieService;
    private ImageButton addImageBtn;

    private ImageUtils imageUtils;
    /**
     * Icon location sent with the Coterie, set from the intent in edit mode or from the picker
     * result; it stays null if neither sets it.
     */
    private String iconPath;
    private MyGridView gridView;
    private ImageView iconView;

    @Override
    protected void init() {
        super.init();
        setContentView(ResourcesUtils.layout("activity_create_coterie"));
        coterieService = ServiceFactory.create(CoterieService.class);
        imageUtils = ImageUtils.getInstance();

        coreateCoterieTitleEdit = (EditText) findViewById(ResourcesUtils.id("coreateCoterieTitleEdit"));
        coreateCoterieContentEdit = (EditText) findViewById(ResourcesUtils.id("coreateCoterieContentEdit"));
        coreateCoterieTypeEdit = (RadioGroup) findViewById(ResourcesUtils.id("coreateCoterieTypeEdit"));
        iconView = (ImageView) findViewById(ResourcesUtils.id("iconView"));
        // Only the exact value "change" turns on edit mode; a missing or different value leaves an
        // empty create form.
        String type = getIntent().getStringExtra("type");

        if (! TextUtils.isEmpty(type) && "change".equals(type)){
            isChange = true;
            Intent data = getIntent();
            coreateCoterieTitleEdit.setText(data.getStringExtra("name"));
            coreateCoterieContentEdit.setText(data.getStringExtra("description"));
            // A missing channelType defaults to 0, which selects the picture-text option.
            setRadioGroupValue(data.getIntExtra("channelType", 0));
            iconPath = data.getStringExtra("icon");
            imageUtils.load(iconPath).into(iconView);
            // Kept so the update request can name the circle being edited.
            coterieId = data.getStringExtra("channelId");
        }

    }
    protected void initView(){
        addImageBtn = (ImageButton) findViewById(ResourcesUtils.id("addImageBtn"));
        addImageBtn.setOnClickListener(this);
        super.initView();
    }


    /**
     * Maps the checked radio button to the type code: url gives 3, picture-text gives 0, and
     * anything else, including no selection (-1), gives 1.
     */
    private int getRadioGroupValue(){
        int type = coreateCoterieTypeEdit.getCheckedRadioButtonId();
        if (type ==  ResourcesUtils.id("radio_url")){
            return 3;
        }else if (type ==  ResourcesUtils.id("radio_picture_text")){
            return 0;
        }else {
            return 1;
        }
    }

    /**
     * Inverse of getRadioGroupValue: 3 selects url, 0 selects picture-text, and any other code
     * selects text, so a stored 2 shows as text and is saved back as 1.
     */
    private void setRadioGroupValue(int type){
        int id ;
        if (type == 3){
            id = ResourcesUtils.id("radio_url");
        }else if (type == 0){
            id = ResourcesUtils.id("radio_picture_text");
        }else {
            id = ResourcesUtils.id("radio_text");
        }
        coreateCoterieTypeEdit.check(id);
    }

    /**
     * Starts false and becomes true only in init's edit branch; it selects both the title and the
     * create-or-update call.
     */
    private boolean isChange = false;
    private String coterieId;

    @Override
    protected void initActionBar() {
        super.initActionBar();
        ActionBarHelper.ActionBar supportActionBar = getSupportActionBar();

        if (isChange){
            supportActionBar.setTitle("修改我的圈子");
        }else {
            supportActionBar.setTitle("创建我的圈子");
        }

        // Uses a custom action bar layout whose right button, labelled "完成", sends clicks to this
        // activity's onClick.
        supportActionBar.setActionBarLayout(this, ResourcesUtils.layout("actionbar_2"));
        TextView actionBarRightBtn = (TextView) supportActionBar.findViewById(ResourcesUtils.id("actionBarRightBtn"));
        actionBarRightBtn.setText("完成");
        actionBarRightBtn.setOnClickListener(this);
        supportActionBar.needBack();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() ==  ResourcesUtils.id("actionBarRightBtn")){
            Coterie coterie = new Coterie();
            coterie.setName(coreateCoterieTitleEdit.getText().toString());
            // If reading the type throws, the circle falls back to type 0.
            try {
                coterie.setType(getRadioGroupValue());
            }catch (Exception e){
                coterie.setType(0);
            }
            coterie.setDescription(coreateCoterieContentEdit.getText().toString());
            coterie.setIcon(iconPath);

            if (! isChange){
                // Create mode sends no id. On success the activity closes.
                coterieService.createCoterie(coterie, new CallBack<CoterieProtocol>() {
                    @Override
                    public void onSuccess(CoterieProtocol response) {
                        Toast.makeText(CreateCoterieActivity.this, "创建成功", Toast.LENGTH_SHORT).show();
                        CreateCoterieActivity.this.finish();
                    }

                    @Override
                    public void onFailture(ResponseProtocol response) {
                        String msg = "创建异常";
                        // Uses the server's message when it has one, otherwise the default failure
                        // text.
                        if (! TextUtils.isEmpty(response.getMsg())){
                            msg = response.getMsg();
                        }
                        Toast.makeText(CreateCoterieActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }else {
                // Edit mode adds the id taken from the "channelId" extra, so the update targets
                // that circle.
                coterie.setId(coterieId);
                coterieService.updateCoterie(coterie, new CallBack<CoterieProtocol>() {
                    @Override
                    public void onSuccess(CoterieProtocol response) {
                        Toast.makeText(CreateCoterieActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                        CreateCoterieActivity.this.finish();
                    }

                    @Override
                    public void onFailture(ResponseProtocol response) {
                        String msg = "修改异常";
                        if (! TextUtils.isEmpty(response.getMsg())){
                            msg = response.getMsg();
                        }
                        Toast.makeText(CreateCoterieActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

        }else if (v.getId() ==  ResourcesUtils.id("addImageBtn")){
            // Asks the picker for one image with picker type 2, under request code 1, which
            // onActivityResult checks.
            Intent intent = new Intent(this, SelectImageAcitivity.class);
            intent.putExtra("max_select_num", 1);
            intent.putExtra("type", 2);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Ignores any other request, a cancelled pick and a result without data, so iconPath keeps
        // its previous value.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null)
        {
            boolean isCamera = data.getBooleanExtra("isCamera", false);
            if (isCamera){//获取拍摄图片
                String filePath = data.getStringExtra(Constants.URL);
                // A camera result holds a bare file path, so SCHEME_SDCARD is put in front before
                // loading; a picker result is used as given.
                iconPath = Constants.SCHEME_SDCARD + filePath;
                imageUtils.load(iconPath).into(iconView);
            }else {//获取图片选择器回调
                iconPath = data.getStringExtra(Constants.URL);
                imageUtils.load(iconPath).into(iconView);
            }

        }

    }
}
