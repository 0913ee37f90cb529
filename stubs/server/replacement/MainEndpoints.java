/*
 * Replacement server (test class path only): the main screen, its tabs, notifications and settings (issue 4): /runniiAssistant/ and the account calls of sign-up.
 */
package replacement;

public class MainEndpoints {

	static void register(Db db) {
	}
}
