/*
 * Replacement server (test class path only): groups (vendors) and coupons: /vendor/, /vendorForum/, /vendorship/, /coupon/, /product/.
 */
package replacement;

public class VendorEndpoints {

	static void register(Db db) {
	}
}
