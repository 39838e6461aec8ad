/*
 * Carries one place record, with identifiers, name, address, coordinates and a time value, as
 * plain getters and setters; it is Serializable, so it can be written whole through Java
 * serialization.
 */
package com.db.DBEntity;

import java.io.Serializable;

public class RentTipEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The capitalized fields PoiID and District are assigned without this in the constructor and
	 * setters; that works because the parameter names are lower-case and do not shadow them.
	 */
	private String PoiID;//地点id
	private String name;//地点名称
	private String District;//所在城市
	private String adCode;//区域码
	private String address;
	private String typeCode;
	/**
	 * Coordinates are doubles with no range check, and the empty constructor leaves both at 0.0.
	 */
	private double longitude;
	private double latitude;
	/**
	 * A plain long with no unit enforced here.
	 */
	private long time;

	public RentTipEntity() {
	}

	public RentTipEntity(String poiID, String name, String district, String adCode, String address, String typeCode,
			double longitude, double latitude, long time) {
		PoiID = poiID;
		this.name = name;
		District = district;
		this.adCode = adCode;
		this.address = address;
		this.typeCode = typeCode;
		this.longitude = longitude;
		this.latitude = latitude;
		this.time = time;
	}

	public String getAdCode() {
		return adCode;
	}

	public String getAddress() {
		return address;
	}

	public String getDistrict() {
		return District;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getName() {
		return name;
	}

	public String getPoiID() {
		return PoiID;
	}

	public long getTime() {
		return time;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public void setAdCode(String adCode) {
		this.adCode = adCode;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setDistrict(String district) {
		District = district;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPoiID(String poiID) {
		PoiID = poiID;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

}
