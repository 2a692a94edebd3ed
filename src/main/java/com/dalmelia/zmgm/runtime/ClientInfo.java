/*
 * Serializable bag of public fields describing the client and device. AppRuntime.initClientInfo
 * fills version, platform, osVersion, model, screensize, channel and appname. local starts as an
 * empty Location.
 */
package com.dalmelia.zmgm.runtime;

import java.io.Serializable;

public class ClientInfo implements Serializable{

	private static final long serialVersionUID = -8781990290935651443L;
	public String version;//客户端版本
	public Location local = new Location();
	public String osVersion;
	public String model;
	public String deviceid;
	public String screensize;
	public String imsi;
	public String channel;
	public String platform;
	public String appname;
	
	/**
	 * As an inner (non-static) class, each Location keeps a reference to its enclosing ClientInfo.
	 */
	public class Location implements Serializable{
		public String latitude;
		public String longitude;
		public String province;
		public String city;
		public String district;
		public String nearByHasAirportCity;
	}

}
