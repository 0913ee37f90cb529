/*
 * Holds one forum post for a vendor: a composite key of vendor number and sequence number, the
 * posting account's serial number, the message text and the post time, set through constructors or
 * setters.
 */
package com.raldatix.bean;

import java.io.Serializable;
import java.util.Date;

public class VendorForum implements Serializable {
	
	/**
	 * Identity of the post; equality and hashing for the key are defined in VendorForumId, not
	 * here.
	 */
	private VendorForumId id;
	private Integer accountSerialNo;
	private String message;
	private Date postTime;


	// ************** Constructors ************** 
	public VendorForum() {
	}
	
	public VendorForum(VendorForumId id) {
		this.id = id;
	}
	
	/**
	 * No argument is checked, so any of them may be null.
	 */
	public VendorForum(VendorForumId id, Integer accountSerialNo,String message, Date postTime) {
		this.id = id;
		this.accountSerialNo = accountSerialNo;
		this.message = message;
		this.postTime = postTime;
	}

		// ---------- ตั้ง set,get
	public VendorForumId getId() {
		return this.id;
	}

	public void setId(VendorForumId id) {
		this.id = id;
	}

	public Integer getAccountSerialNo() {
		return this.accountSerialNo;
	}
	
	public void setAccountSerialNo(Integer accountSerialNo) {
		this.accountSerialNo = accountSerialNo;
	}
	
	public String getMessage() {
		return this.message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public Date getPostTime() {
		return this.postTime;
	}
	
	public void setPostTime(Date postTime) {
		this.postTime = postTime;
	}
}
