/*
 * Second registration step, which collects a nickname, a fixed female gender, an age and an
 * optional head picture, then registers with the phone number and password passed in from the
 * previous screen. With register_type 1 it sends a plain registration built here. Any other type
 * fills the RegisterUserInfo passed as "three_party_data" and sends a platform registration.
 * Third-party data also pre-fills the nickname, age and head picture. Success sets RESULT_OK and
 * finishes, and failure shows the server message or a default.
 */
package com.dalmelia.zmgm.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalmelia.zmgm.Constants;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.model.dto.RegisterUserInfo;
import com.dalmelia.zmgm.model.protocol.LoginProtocol;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.model.service.LoginService;
import com.dalmelia.zmgm.model.service.MineInfoStore;
import com.dalmelia.zmgm.ui.widget.ActionBarHelper;
import com.dalmelia.zmgm.ui.widget.rawgroup.RawGroupView;
import com.dalmelia.zmgm.ui.widget.rawgroup.decriptor.RegisterEditRawDescriptor;
import com.dalmelia.zmgm.ui.widget.rawgroup.decriptor.RegisterLabelRawDescriptor;
import com.dalmelia.zmgm.utils.ImageUtils;
import com.dalmelia.zmgm.utils.ResourcesUtils;
import com.dalmelia.zmgm.utils.SysInfoUtils;
import com.dalmelia.zmgm.utils.UIUtils;

import java.util.Calendar;

public class Register2Activity extends ActionBarActivity implements
		RawGroupView.OnItemClickListener, View.OnClickListener {

	private RawGroupView container;

	private String phoneNum;
	private String passWrod;

	private RegisterEditRawDescriptor nicknameDescriptor;
	private RegisterEditRawDescriptor ageDescriptor;
	private ImageView headIcon;
	private ImageUtils imageUtils;
	private String headIconPath;
	private int registerType;
	private RegisterUserInfo registerUserInfo;
	@Override
	protected void init() {
		setContentView(ResourcesUtils.layout("activity_register2"));
		phoneNum = getIntent().getStringExtra("phoneNum");
		passWrod = getIntent().getStringExtra("password");
		// Defaults to 1, the plain phone and password path; other values route to
		// registerThreeParty, which writes into registerUserInfo and so needs three_party_data
		// present.
		registerType = getIntent().getIntExtra("register_type", 1);
		registerUserInfo = (RegisterUserInfo) getIntent().getSerializableExtra("three_party_data");
		imageUtils = ImageUtils.getInstance();
		super.init();
	}

	@Override
	protected void initView() {
		container = (RawGroupView) findViewById(ResourcesUtils.id("container"));
		container.setOnItemClickListener(this);
		
		findViewById(ResourcesUtils.id("register_btn")).setOnClickListener(this);
		
		headIcon = (ImageView) findViewById(ResourcesUtils.id("iv_head_icon"));
		headIcon.setOnClickListener(this);
		// refreshView builds the form rows, so container must already be found and wired before
		// this call.
		refreshView(registerUserInfo);
		super.initView();
	}
 
	/**
	 * Adds rows in the order nickname, gender, age; the gender row is a fixed "女" label with its
	 * own id so onItemClick can recognize it.
	 */
	private void initContiner(RegisterUserInfo registerUserInfo) {
		nicknameDescriptor = new RegisterEditRawDescriptor();
		nicknameDescriptor.title = "昵称";
		nicknameDescriptor.hintContent = "请输入昵称";
		container.addRawDescriptor(nicknameDescriptor);
		
		if(registerUserInfo != null) {
			nicknameDescriptor.setData(registerUserInfo.getNickName());
		}
		
		RegisterLabelRawDescriptor sexDescriptor = new RegisterLabelRawDescriptor();
		sexDescriptor.title = "性别";
		sexDescriptor.content = "女";
		sexDescriptor.needArrow = false;
		sexDescriptor.setId(ResourcesUtils.id("registerSexLabel"));
		
		container.addRawDescriptor(sexDescriptor);
		
		ageDescriptor = new RegisterEditRawDescriptor();
		ageDescriptor.title = "年龄";
		ageDescriptor.hintContent = "请输入年龄";
		container.addRawDescriptor(ageDescriptor);
		// A third-party age of 0 is treated as unknown and leaves the field empty for the user.
		if(registerUserInfo != null && registerUserInfo.getAge() != 0) {
			ageDescriptor.setData(registerUserInfo.getAge() + "");
		}
		
		container.notifyDataChange();
	}
	@Override
	protected void initActionBar() {
		ActionBarHelper.ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("完善基本资料");
		actionBar.needBack();
		
	}

	@Override
	public void onItemClick(View view) {
		 if(view.getId() == ResourcesUtils.id("registerSexLabel")) {
			Toast.makeText(this, "目前只接受女性用户", Toast.LENGTH_SHORT).show(); 
		}
	}

	public void refreshView(RegisterUserInfo registerUserInfo) {
		initContiner(registerUserInfo);
		// With third-party data, the header URL is loaded as a rounded square at the view's layout
		// width.
		if(registerUserInfo != null) {
			imageUtils.load(registerUserInfo.getHeader_url())
					.setSquareSize(headIcon.getLayoutParams().width)
					.placeholder(ResourcesUtils.drawable("icon_header_default"))
					.roundCorner(UIUtils.dip2px(45)/2)
					.error(ResourcesUtils.drawable("icon_header_default"))
					.into(headIcon);
		}
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == ResourcesUtils.id("register_btn")) {
			// Checks short-circuit left to right, so later ones do not run after a failure, and
			// the password check is skipped for non-plain registration.
			if(MineInfoStore.checkMobelNumber(this, phoneNum)
					&& (registerType == 1 ? MineInfoStore.checkPassWord(this, passWrod) : true)
					&& MineInfoStore.checkNickName(this, nicknameDescriptor.getData())
					&& MineInfoStore.checkAge(this, ageDescriptor.getData()))
			{
				if(registerType == 1) {
					registerCommon();
				}else {
					registerThreeParty();
				}
				
				
			}
		} else if(view.getId() == ResourcesUtils.id("iv_head_icon")) {
			Intent intent = new Intent(this, SelectImageAcitivity.class);
			// Limits the picker to a single image.
			intent.putExtra(SelectImageAcitivity.MAX_SELECT_NUM, 1);
			intent.putExtra("type", 1);
			startActivityForResult(intent,
					SelectImageAcitivity.REQUEST_PATHS);
		}
		
	}

	private void registerCommon() {
		RequestParams params = new RequestParams();
		params.put("phonenum", phoneNum);
		params.put("password", passWrod);
		// Gender is always sent as "f", matching the fixed label.
		params.put("gender", "f");
		params.put("nickName", nicknameDescriptor.getData());
		Calendar cal = Calendar.getInstance();
		// Turns age into a birth year by subtracting it from the current calendar year, with month
		// and day fixed at 1; age 25 gives the current year minus 25. parseInt relies on checkAge
		// having accepted the text.
		int year = cal.get(Calendar.YEAR) - Integer.parseInt(ageDescriptor.getData());
		params.put("birthYear", year);
		params.put("birthMonth", 1);
		params.put("birthDay", 1);
		params.put("version", SysInfoUtils.getVersionName(this));
		// headIconPath stays null when no picture was picked and is passed as is.
		LoginService.getInstance().register(params, headIconPath, new CallBack<LoginProtocol>() {

			@Override
			public void onSuccess(LoginProtocol response) {
				setResult(RESULT_OK);
				Toast.makeText(Register2Activity.this, "注册成功", Toast.LENGTH_SHORT).show();
				finish();
			}

			@Override
			public void onFailture(ResponseProtocol response) {
				String msg = "注册失败，请重试";
				if(!TextUtils.isEmpty(response.getMsg())) {
					msg = response.getMsg();
				}
				Toast.makeText(Register2Activity.this , msg , Toast.LENGTH_SHORT).show();
			}

		});
		
	}
	
	private void registerThreeParty() {
		// Writes the form values into the third-party object, which then builds the request
		// parameters itself.
		registerUserInfo.setPassword(passWrod);
		registerUserInfo.setPhonenum(phoneNum);
		registerUserInfo.setNickName(nicknameDescriptor.getData());
		registerUserInfo.setAge(Integer.parseInt(ageDescriptor.getData()));
		RequestParams params = registerUserInfo.getRequestParams(this);
		LoginService.getInstance().registerPlatform(params , headIconPath , new CallBack<LoginProtocol>() {

			@Override
			public void onSuccess(LoginProtocol response) {
				setResult(RESULT_OK);
				Toast.makeText(Register2Activity.this, "注册成功", Toast.LENGTH_SHORT).show();
				finish();
				
			}
			@Override
			public void onFailture(ResponseProtocol response) {
				String msg = "注册失败，请重试";
				if(!TextUtils.isEmpty(response.getMsg())) {
					msg = response.getMsg();
				}
				Toast.makeText(Register2Activity.this , msg , Toast.LENGTH_SHORT).show();
			}

		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK
				&& requestCode == SelectImageAcitivity.REQUEST_PATHS && data != null) {
			// The chosen picture's path arrives under Constants.URL and is kept for the
			// registration request as well as shown.
			headIconPath = data.getStringExtra(Constants.URL);
			headIcon.getLayoutParams();
			imageUtils.load(headIconPath)
					.setSquareSize(headIcon.getLayoutParams().width)
					.placeholder(ResourcesUtils.drawable("icon_header_default"))
					.roundCorner(UIUtils.dip2px(45)/2)
					.error(ResourcesUtils.drawable("icon_header_default"))
					.into(headIcon);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
