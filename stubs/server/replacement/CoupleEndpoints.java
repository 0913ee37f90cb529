/*
 * Replacement server (test class path only): couples and their timeline: /coupleNew/, /coupleInfo/.
 */
package replacement;

public class CoupleEndpoints {

	static void register(Db db) {
	}
}
