/*
 * Holds SDK identifiers, all zero by default, and a debug flag set to false.
 */
package com.velbemex.cbsns.ucgamesdk;

public class UCSdkConfig {
	public static int cpId = 0;                  //注册用户后生成的cpid
	public static int gameId = 0;                  //自己申请的游戏id
	public static int serverId = 0;                 //自己游戏的服务id，影响支付时产生的游戏订单，可不填写
	public static boolean debugMode = false;      //在游戏正式上线前,务必将其设置为false
}
