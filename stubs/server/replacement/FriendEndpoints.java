/*
 * Replacement server (test class path only): followers and follows: /friendList/, and the Graph friends lookup.
 */
package replacement;

public class FriendEndpoints {

	static void register(Db db) {
	}
}
