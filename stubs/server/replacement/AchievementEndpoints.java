/*
 * Replacement server (test class path only): achievements, their comments and medals: /achievements/, /achievementForum/, /medal/.
 */
package replacement;

public class AchievementEndpoints {

	static void register(Db db) {
	}
}
