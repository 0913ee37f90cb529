/*
 * Carries a forum post for display: the post key, message and time, plus an image string and a
 * name, with getters only for message, time, image and name.
 */
package com.raldatix.bean;

import java.io.Serializable;
import java.util.Date;

public class VendorForumShow implements Serializable{

	private String message;
	private Date postTime;
	private VendorForumId id;
	private String image;
	private String name;
	private int accountSerialNo;
	
	public VendorForumShow() {}
	
	/**
	 * accountSerialNo is unboxed into an int field, so passing null throws NullPointerException.
	 */
	public VendorForumShow(VendorForumId id, String message, Date postTime, String image, String name,Integer accountSerialNo) {
		this.message = message;
		this.postTime = postTime;
		this.id = id;
		this.image = image;
		this.name = name;
		this.accountSerialNo = accountSerialNo;
	}
	

	public String getImage() {
		return image;
	}
	public String getMessage() {
		return message;
	}
	public String getName() {
		return name;
	}
	public Date getPostTime() {
		return postTime;
	}
	
}
