/*
 * Holds a set of device, network, screen and location details, all as plain strings with no
 * parsing. Every field is public and also has a setter and a getter that only assign or return it,
 * so writing a field directly and calling its setter do the same thing. Only Mobile_code and
 * Mobile_Product_Id start with values; the rest are null until set.
 */
package cn.cyrenia.findnatural.bean;

public class UserInfo {
	/**
	 * Defaults to the string "0" rather than null, so a bean whose code was never set still
	 * carries a value.
	 */
	public String Mobile_code = "0";
	public String Mobile_Company;
	public String Mobile_Type;
	public String Mobile_Mimi;
	public String Mobile_IMSI;
	public String Mobile_gps;
	public String Mobile_System;
	public String Mobile_Product_Name;
	public String Mobile_Mac;
	public String Mobile_IP;
	/**
	 * Height and width are kept as strings, so any numeric use needs parsing by the caller.
	 */
	public String Mobile_Height;
	public String Mobile_Width;
	/**
	 * Starts as "4" until setMobile_Product_Id replaces it, and that setter will also accept null.
	 */
	public String Mobile_Product_Id = "4";
    public String Address;
    public String Addtime;

	/**
	 * Each setter stores its argument as given. Passing null clears a field, including the two
	 * defaulted ones.
	 */
	public void setMobile_code(String mobile_code) {
		Mobile_code = mobile_code;
	}

	public void setMobile_Company(String mobile_Company) {
		Mobile_Company = mobile_Company;
	}

	public void setMobile_Type(String mobile_Type) {
		Mobile_Type = mobile_Type;
	}

	public void setMobile_Mimi(String mobile_Mimi) {
		Mobile_Mimi = mobile_Mimi;
	}

	public void setMobile_IMSI(String mobile_IMSI) {
		Mobile_IMSI = mobile_IMSI;
	}

	public void setMobile_gps(String mobile_gps) {
		Mobile_gps = mobile_gps;
	}

	public void setMobile_System(String mobile_System) {
		Mobile_System = mobile_System;
	}

	public void setMobile_Product_Name(String mobile_Product_Name) {
		Mobile_Product_Name = mobile_Product_Name;
	}

	public void setMobile_Mac(String mobile_Mac) {
		Mobile_Mac = mobile_Mac;
	}

	public void setMobile_IP(String mobile_IP) {
		Mobile_IP = mobile_IP;
	}

	public void setMobile_Height(String mobile_Height) {
		Mobile_Height = mobile_Height;
	}

	public void setMobile_Width(String mobile_Width) {
		Mobile_Width = mobile_Width;
	}

	public void setMobile_Product_Id(String mobile_Product_Id) {
		Mobile_Product_Id = mobile_Product_Id;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public void setAddtime(String addtime) {
		Addtime = addtime;
	}

	public String getMobile_code() {
		return Mobile_code;
	}

	public String getMobile_Company() {
		return Mobile_Company;
	}

	public String getMobile_Type() {
		return Mobile_Type;
	}

	public String getMobile_Mimi() {
		return Mobile_Mimi;
	}

	public String getMobile_IMSI() {
		return Mobile_IMSI;
	}

	public String getMobile_gps() {
		return Mobile_gps;
	}

	public String getMobile_System() {
		return Mobile_System;
	}

	public String getMobile_Product_Name() {
		return Mobile_Product_Name;
	}

	public String getMobile_Mac() {
		return Mobile_Mac;
	}

	public String getMobile_IP() {
		return Mobile_IP;
	}

	public String getMobile_Height() {
		return Mobile_Height;
	}

	public String getMobile_Width() {
		return Mobile_Width;
	}

	public String getMobile_Product_Id() {
		return Mobile_Product_Id;
	}

	public String getAddress() {
		return Address;
	}

	public String getAddtime() {
		return Addtime;
	}
}
