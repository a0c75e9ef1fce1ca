package com.velrovo.ebor.detection.Utils;

/**
 * Log的工具类
 */
public class Log {
    /**
     * 以 "Detection:" 为标签输出错误级别日志
     * @param info
     */
    public static void e(String info){
        // Every message uses the one tag "Detection:", so logcat can be filtered by it.
        android.util.Log.e("Detection:",info);
    }
}
