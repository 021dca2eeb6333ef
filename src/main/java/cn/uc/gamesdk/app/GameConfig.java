/*
 * Static state shared across the SDK. Fields start null, false or empty, and readers such as
 * NetworkState and FileLoader use context directly.
 */
package cn.uc.gamesdk.app;

import android.content.Context;
import android.os.Handler;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

// 游戏与SDK的运行配置，由SDK初始化时设置
public class GameConfig {
	public static Context context = null;
	public static Handler handler = null;
	public static boolean debugMode = false;
	public static GameParams gameParams = null;
	// 不统计耗时的环节(tag.method)，由statcost_filter.ini读入
	public static List<String> statCostFilter = new CopyOnWriteArrayList<String>();
	// 各环节的开始时间(ms)
	public static ConcurrentHashMap<String, Long> costStartTimes = new ConcurrentHashMap<String, Long>();
}
