/*
 * Replacement server (test class path only): missions and events: /mission/, /missionInfo/, /missionInfoDetail/, /missionForum/, /news/.
 */
package replacement;

public class MissionEndpoints {

	static void register(Db db) {
	}
}
