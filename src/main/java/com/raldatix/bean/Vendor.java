/*
 * Holds one vendor record as a serializable bean: an integer key, display text and link strings, a
 * nullable type code and member count, and an update timestamp. Values go in through the full
 * constructor or the setters and come back out through getters. isEnterprise is the only method
 * that interprets a value, testing the type code against the class constants.
 */
package com.raldatix.bean;

import java.io.Serializable;
import java.util.Date;

public class Vendor implements Serializable {

	/**
	 * Type codes for the type field; within this class only VENDOR_TYPE_ENTERPRISE is read, by
	 * isEnterprise.
	 */
	public static final int VENDOR_TYPE_NORMAL = 1;
	public static final int VENDOR_TYPE_BRAND = 2;
	public static final int VENDOR_TYPE_ENTERPRISE = 3;
	public static final int VENDOR_TYPE_BRAND_RANGE = 100;

	/**
	 * Primitive int, so a Vendor built with the no-argument constructor has vendorNo 0 rather than
	 * null.
	 */
	private int vendorNo;
	private String name;
	private String bannerUrl;
	private String iconUrl;
	private String webUrl;
	/**
	 * Boxed, so it is null when no type was set; comparisons must check for null first, as
	 * isEnterprise does.
	 */
	private Integer type;
	private String note;
	private Integer member;
	private Date updateTime;
	private String privatePolicy;
	private String scoreUrl;
	
	// Constructors
	/** default constructor */
	public Vendor() {
	}

	/** minimal constructor */
	public Vendor(int vendorNo) {
		// Only the key is set; every other field stays null until a setter runs.
		this.vendorNo = vendorNo;
	}

	/** full constructor */
	public Vendor(int vendorNo, String name, String bannerUrl, String iconUrl,String webUrl, 
			Integer type, String note, Integer member, Date updateTime, String privatePolicy ,String scoreUrl) {
		this.vendorNo = vendorNo;
		this.name = name;
		this.bannerUrl = bannerUrl;
		this.iconUrl = iconUrl;
		this.webUrl = webUrl;
		this.type = type;
		this.note = note;
		this.member = member;
		this.updateTime = updateTime;
		this.privatePolicy = privatePolicy;
		this.scoreUrl = scoreUrl;
	}

	// Property accessors ตั้ง get
	public int getVendorNo() {
		return this.vendorNo;
	}

	/**
	 * privatePolicy and scoreUrl have getters but no setters, so the full constructor is the only
	 * place they are assigned.
	 */
	public String getScoreUrl() {
		return scoreUrl;
	}
	
	public void setVendorNo(int vendorNo) {
		this.vendorNo = vendorNo;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBannerUrl() {
		return this.bannerUrl;
	}
	
	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}
	
	public String getIconUrl() {
		return this.iconUrl;
	}
	
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	
	public String getWebUrl() {
		return this.webUrl;
	}
	
	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}
	
	public Integer getType() {
		return this.type;
	}
	
	public void setType(Integer type) {
		this.type = type;
	}
	
	public String getNote() {
		return this.note;
	}
	
	public void setNote(String note) {
		this.note = note;
	}
	
	public Integer getMember() {
		return this.member;
	}
	
	public void setMember(Integer member) {
		this.member = member;
	}
	
	public Date getUpdateTime() {
		return this.updateTime;
	}
	
	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
	
	public String getPrivatePolicy(){
		return this.privatePolicy;
	}
	
	/**
	 * The null test must come first, because comparing a null Integer with an int unboxes it and
	 * throws NullPointerException. Type 3 gives true; type 2 or null gives false.
	 */
	public boolean isEnterprise() { return (this.type != null && this.type == VENDOR_TYPE_ENTERPRISE);}   
	
}
