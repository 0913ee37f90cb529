/*
 * Replacement server (test class path only): running records and Garmin import: /runningInfo/, /garminConnect/.
 */
package replacement;

public class RunningEndpoints {

	static void register(Db db) {
	}
}
