/*
 * Runs the system chmod with mode on path and returns true only when it exits with status 0.
 */
package cn.uc.gamesdk.alipay;

import java.io.IOException;

/**
 * 修改文件权限，使安装程序能读取内部存储中的安装包
 */
public class FilePermission {
	public static boolean chmod(String mode, String path) {
		try {
			return Runtime.getRuntime().exec(new String[] { "chmod", mode, path }).waitFor() == 0;
		} catch (IOException e) {
			return false;
		} catch (InterruptedException e) {
			// Restores the interrupt flag for the caller.
			Thread.currentThread().interrupt();
			return false;
		}
	}
}
