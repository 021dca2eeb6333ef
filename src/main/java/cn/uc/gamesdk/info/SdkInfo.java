/*
 * Keeps a static session id. setSessionId turns null into "", so getSessionId never returns null.
 */
package cn.uc.gamesdk.info;

// 当前会话信息，未登录或已注销时会话id为空串
public class SdkInfo {
	private static String sessionId = "";

	public static String getSessionId() {
		return sessionId;
	}

	public static void setSessionId(String sid) {
		sessionId = sid == null ? "" : sid;
	}
}
