/*
 * Composite key pairing a vendor number with a sequence number, used as the id of VendorForum and
 * VendorForumShow. Two keys are equal exactly when both numbers match, and the hash is built from
 * the same two numbers, so equal keys hash alike.
 */
package com.raldatix.bean;

import java.io.Serializable;

// VendorForumId คือการสร้าง class ค่าสำหรับ vendorForum
public class VendorForumId implements Serializable{

	private int vendorNo;
	private int sequenceNo;

	 //Constructors  
	public VendorForumId() {
	}

	public VendorForumId(int vendorNo, int sequenceNo) {
		this.vendorNo = vendorNo;
		this.sequenceNo = sequenceNo;
	}

	public int getVendorNo() {
		return this.vendorNo;
	}

	public void setVendorNo(int vendorNo) {
		this.vendorNo = vendorNo;
	}

	public int getSequenceNo() {
		return this.sequenceNo;
	}

	public void setSequenceNo(int sequenceNo) {
		this.sequenceNo = sequenceNo;
	}

	/**
	 * Value equality on both ints; null and any object that is not a VendorForumId are unequal.
	 */
	public boolean equals(Object other) {
		if ((this == other))
			return true;
		if ((other == null))
			return false;
		if (!(other instanceof VendorForumId))
			return false;
		VendorForumId castOther = (VendorForumId) other;

		return (this.getVendorNo() == castOther.getVendorNo())
				&& (this.getSequenceNo() == castOther.getSequenceNo());
	}

	/**
	 * Mixes both fields with the 17/37 scheme; for vendorNo 2 and sequenceNo 5: 17*37+2 = 631,
	 * then 631*37+5 = 23352.
	 */
	public int hashCode() {
		int result = 17;

		result = 37 * result + this.getVendorNo();
		result = 37 * result + this.getSequenceNo();
		return result;
	}

}
