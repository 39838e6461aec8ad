package com.norlario;

/**
 * 人脸识别授权配置：Config.licenseID为授权id，Config.licenseFileName为授权文件名。
 */
public class Config {
	// 授权的应用ID
	public static String licenseID = "YOUR_FACE_LICENSE_ID";
	// 授权文件名
	public static String licenseFileName = "idl-license.face-android";
}
