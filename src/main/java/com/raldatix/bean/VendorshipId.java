/*
 * Composite key linking a vendor number to an account serial number. Equality compares both ints
 * and the hash is derived from the same pair, so the key behaves as a value in hash-based
 * collections.
 */
package com.raldatix.bean;

import java.io.Serializable;

	public class VendorshipId implements Serializable {

		private int vendorNo;
		/**
		 * Both key parts are primitive ints and default to 0 when the no-argument constructor is
		 * used.
		 */
		private int accountSerialNo;

		// default constructor
		public VendorshipId() {
		}

		// full constructor
		public VendorshipId(int vendorNo, int accountSerialNo) {
			this.vendorNo = vendorNo;
			this.accountSerialNo = accountSerialNo;
		}

		// Property accessors
		public int getVendorNo() {
			return this.vendorNo;
		}

		public void setVendorNo(int vendorNo) {
			this.vendorNo = vendorNo;
		}

		public int getAccountSerialNo() {
			return this.accountSerialNo;
		}

		public void setAccountSerialNo(int accountSerialNo) {
			this.accountSerialNo = accountSerialNo;
		}

		/**
		 * Returns true only when both vendorNo and accountSerialNo match; null and other types
		 * give false.
		 */
		public boolean equals(Object other) {
			if ((this == other))
				return true;
			if ((other == null))
				return false;
			if (!(other instanceof VendorshipId))
				return false;
			VendorshipId castOther = (VendorshipId) other;

			return (this.getVendorNo() == castOther.getVendorNo())
					&& (this.getAccountSerialNo() == castOther
							.getAccountSerialNo());
		}

		/**
		 * For vendorNo 1 and accountSerialNo 10: 17*37+1 = 630, then 630*37+10 = 23320. Changing
		 * either field while the key sits in a hash set or map changes this value, so the key
		 * should not be mutated while stored.
		 */
		public int hashCode() {
			int result = 17;

			result = 37 * result + this.getVendorNo();
			result = 37 * result + this.getAccountSerialNo();
			return result;
		}
	
}
