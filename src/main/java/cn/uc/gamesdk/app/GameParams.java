/*
 * Holds a game id fixed at construction, with no setter.
 */
package cn.uc.gamesdk.app;

// 游戏参数
public class GameParams {
	private int gameId;

	public GameParams(int gameId) {
		this.gameId = gameId;
	}

	public int getGameId() {
		return gameId;
	}
}
