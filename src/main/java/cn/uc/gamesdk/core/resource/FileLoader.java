/*
 * Opens path relative to the ucgamesdk folder under the app's files directory. GameConfig.context
 * must be set first, or the call fails with a NullPointerException.
 */
package cn.uc.gamesdk.core.resource;

import cn.uc.gamesdk.app.GameConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * SDK更新下来的资源，保存在应用内部目录的ucgamesdk/下
 */
public class FileLoader {
    public static final String RESOURCE_DIR = "ucgamesdk";

    // 打开更新资源中的文件，不存在时抛出IOException
    public static InputStream openFile(String path) throws IOException {
        return new FileInputStream(new File(new File(GameConfig.context.getFilesDir(), RESOURCE_DIR), path));
    }
}
