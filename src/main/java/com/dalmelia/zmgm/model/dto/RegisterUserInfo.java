/*
 * Gathers a third-party sign-up's details in two stages through setters, then turns them into the
 * request parameters of the platform registration call. Only the nickname, header url and age have
 * getters; the rest are write-only until getRequestParams copies them out.
 */
package com.dalmelia.zmgm.model.dto;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.dalmelia.zmgm.utils.SysInfoUtils;

import java.io.Serializable;
import java.util.Calendar;

/**
 * 第三方账号（qq/sina/wx）注册时的资料：登录时从第三方取得，注册第二步补上手机号、密码、昵称和年龄
 */
public class RegisterUserInfo implements Serializable {

	/** qq / sina / wx */
	private String type;
	private String open_id;
	/** 第三方的 access token */
	private String token;
	/** 只有 qq 有 */
	private String pf;
	private String gender;
	private String nickName;
	/** 第三方头像地址，选了新头像时提交上传后的 key */
	private String header_url;
	private int age;
	private String password;
	private String phonenum;

	public void setType(String type) {
		this.type = type;
	}

	public void setOpen_id(String open_id) {
		this.open_id = open_id;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setPf(String pf) {
		this.pf = pf;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeader_url() {
		return header_url;
	}

	public void setHeader_url(String header_url) {
		this.header_url = header_url;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}

	/**
	 * /users/registerPlatform 的参数；生日同普通注册，由年龄算出年份，定为1月1日。null 的项不提交
	 */
	public RequestParams getRequestParams(Context context) {
		// A new RequestParams is built on every call, so two calls give two independent objects
		// with the same values.
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("open_id", open_id);
		params.put("token", token);
		params.put("pf", pf);
		params.put("phonenum", phonenum);
		params.put("password", password);
		params.put("gender", gender);
		params.put("nickName", nickName);
		// age is an int, so it is always sent, as 0 if it was never set.
		params.put("age", age);
		// The birth year is the current calendar year minus the entered age. Age 25 gives the
		// current year minus 25, and age 0 gives the current year itself.
		int year = Calendar.getInstance().get(Calendar.YEAR) - age;
		params.put("birthYear", year);
		params.put("birthMonth", 1);
		params.put("birthDay", 1);
		params.put("header_url", header_url);
		// Sends the app's version name with each registration.
		params.put("version", SysInfoUtils.getVersionName(context));
		return params;
	}
}
