/*
 * Replacement server (test class path only): groups (vendors), their members (vendorships), message boards, and
 * coupons with their products: /vendor/, /vendorForum/, /vendorship/, /coupon/, /product/.
 * A vendorship of status 0 is a member who left (or is not let in yet), 1 a member, 2 a manager. A company group
 * (type 3) lets in the holders of the employee ids it gave out (table "employeeId"), each id once. The member count
 * of a group is what the app writes back with updateVendor.
 */
package replacement;

import static replacement.Call.reply;

import com.raldatix.bean.Account;
import com.raldatix.bean.Coupon;
import com.raldatix.bean.Product;
import com.raldatix.bean.Vendor;
import com.raldatix.bean.VendorForum;
import com.raldatix.bean.VendorForumShow;
import com.raldatix.bean.Vendorship;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class VendorEndpoints {

	/** An employee id that a company group gave out, and the account that joined with it (null while unused). */
	public static class EmployeeId {
		public int vendorNo;
		public String mappingNo;
		public Integer accountSerialNo;
	}

	static void register(Db db) {
		ReplacementServer.on("/vendor/getVendorByVendorNo.do", c -> reply("vendor", vendor(c.db, c.integer("vendorNo"))));
		ReplacementServer.on("/vendor/updateVendor.do", c -> {
			Vendor given = c.bean("vendor", Vendor.class);
			Vendor kept = vendor(c.db, given.getVendorNo());
			if (kept == null) return reply("isSuccess", false);
			vendors(c.db).set(vendors(c.db).indexOf(kept), given);
			return reply("isSuccess", true);
		});
		ReplacementServer.on("/vendor/getAllVendor.do", c -> reply("dataList", new ArrayList<>(vendors(c.db))));
		// The groups an account belongs to (member or manager); null when none.
		ReplacementServer.on("/vendor/getAllInvolveVendorByAccountSerialNo.do", c -> {
			int account = c.integer("accountSerialNo");
			List<Vendor> mine = c.db.all("vendor", Vendor.class, v -> {
				Vendorship s = vendorship(c.db, v.getVendorNo(), account);
				return s != null && s.getStatus() > 0;
			});
			return reply("dataList", mine.isEmpty() ? null : mine);
		});
		// Groups whose name holds the text, whatever its case; null when none.
		ReplacementServer.on("/vendor/getVendorListByVendorName.do", c -> {
			String name = c.string("vendorName").toLowerCase();
			List<Vendor> found = c.db.all("vendor", Vendor.class,
					v -> v.getName() != null && v.getName().toLowerCase().contains(name));
			return reply("dataList", found.isEmpty() ? null : found);
		});

		ReplacementServer.on("/vendorship/getVendorshipByVendorNoAndAccountSerialNo.do",
				c -> reply("vendorship", vendorship(c.db, c.integer("vendorNo"), c.integer("accountSerialNo"))));
		ReplacementServer.on("/vendorship/getVendorshipListByVendorNo.do", c -> {
			int vendorNo = c.integer("vendorNo");
			return reply("dataList", c.db.all("vendorship", Vendorship.class,
					s -> s.getId().getVendorNo() == vendorNo && s.getStatus() > 0));
		});
		ReplacementServer.on("/vendorship/insertVendorship.do", c -> {
			keep(c.db, c.bean("vendorship", Vendorship.class));
			return reply("isSuccess", true);
		});
		ReplacementServer.on("/vendorship/updateVendorship.do", c -> {
			Vendorship given = c.bean("vendorship", Vendorship.class);
			if (vendorship(c.db, given.getId().getVendorNo(), given.getId().getAccountSerialNo()) == null)
				return reply("isSuccess", false);
			keep(c.db, given);
			return reply("isSuccess", true);
		});
		// Joining a company group: the employee id must be one the group gave out and nobody used yet.
		ReplacementServer.on("/vendorship/insertVendorshipWithMappingNo.do", c -> {
			Vendorship given = c.bean("vendorship", Vendorship.class);
			int vendorNo = given.getId().getVendorNo();
			int account = given.getId().getAccountSerialNo();
			String mappingNo = c.string("mappingNo");
			EmployeeId id = c.db.find("employeeId", EmployeeId.class, e -> e.vendorNo == vendorNo
					&& e.accountSerialNo == null && e.mappingNo.equalsIgnoreCase(mappingNo));
			Vendorship kept = vendorship(c.db, vendorNo, account);
			if (id == null || !AccountEndpoints.tokenOk(c, account) || kept != null && kept.getStatus() > 0)
				return reply("isSuccess", false);
			id.accountSerialNo = account;
			keep(c.db, given);
			return reply("isSuccess", true);
		});

		// A group's board, newest first, with each poster's name and picture.
		ReplacementServer.on("/vendorForum/getVendorForumListByVendorNo.do", c -> {
			int vendorNo = c.integer("vendorNo");
			List<VendorForum> posts = c.db.all("vendorForum", VendorForum.class,
					f -> f.getId().getVendorNo() == vendorNo);
			posts.sort(Comparator.comparing((VendorForum f) -> f.getId().getSequenceNo()).reversed());
			List<VendorForumShow> shown = new ArrayList<>();
			for (VendorForum f : posts) {
				Account a = AccountEndpoints.account(c.db, f.getAccountSerialNo());
				shown.add(new VendorForumShow(f.getId(), f.getMessage(), f.getPostTime(), a == null ? null : a.getImage(),
						a == null ? null : a.getName(), f.getAccountSerialNo()));
			}
			return reply("dataList", shown);
		});
		ReplacementServer.on("/vendorForum/insertVendorForum.do", c -> {
			VendorForum given = c.bean("vendorForum", VendorForum.class);
			int vendorNo = given.getId().getVendorNo();
			if (vendor(c.db, vendorNo) == null || given.getMessage() == null || given.getMessage().isEmpty())
				return reply("isSuccess", false);
			int last = 0;
			for (VendorForum f : c.db.all("vendorForum", VendorForum.class, f -> f.getId().getVendorNo() == vendorNo))
				last = Math.max(last, f.getId().getSequenceNo());
			given.getId().setSequenceNo(last + 1);
			if (given.getPostTime() == null) given.setPostTime(Db.now());
			c.db.table("vendorForum", VendorForum.class).add(given);
			return reply("isSuccess", true);
		});

		ReplacementServer.on("/coupon/getCouponListByAccountSerialNo.do", c -> {
			int account = c.integer("accountSerialNo");
			return reply("dataList", c.db.all("coupon", Coupon.class, k -> k.getId().getAccountSerialNo() == account));
		});
		// The coupon the app sends back (same product, holder, mission, due date and detail) takes its status.
		ReplacementServer.on("/coupon/updateCoupon.do", c -> {
			Coupon given = c.bean("coupon", Coupon.class);
			Coupon kept = c.db.find("coupon", Coupon.class, k -> k.getId().equals(given.getId())
					&& k.getMissionNo() == given.getMissionNo() && Objects.equals(k.getEndDate(), given.getEndDate())
					&& Objects.equals(k.getDetial(), given.getDetial()));
			if (kept == null) return reply("isSuccess", false);
			Db.set(kept, "status", Db.get(given, "status"));
			return reply("isSuccess", true);
		});
		ReplacementServer.on("/product/getProductByProductNo.do", c -> {
			int productNo = c.integer("productNo");
			return reply("product", c.db.find("product", Product.class, p -> p.getProductNo() == productNo));
		});
	}

	public static List<Vendor> vendors(Db db) {
		return db.table("vendor", Vendor.class);
	}

	public static Vendor vendor(Db db, int vendorNo) {
		return db.find("vendor", Vendor.class, v -> v.getVendorNo() == vendorNo);
	}

	public static Vendorship vendorship(Db db, int vendorNo, int accountSerialNo) {
		return db.find("vendorship", Vendorship.class,
				s -> s.getId().getVendorNo() == vendorNo && s.getId().getAccountSerialNo() == accountSerialNo);
	}

	/** Stores a vendorship in place of the one of its group and account, if any. */
	static void keep(Db db, Vendorship given) {
		List<Vendorship> rows = db.table("vendorship", Vendorship.class);
		Vendorship kept = vendorship(db, given.getId().getVendorNo(), given.getId().getAccountSerialNo());
		if (kept == null) rows.add(given);
		else rows.set(rows.indexOf(kept), given);
	}
}
