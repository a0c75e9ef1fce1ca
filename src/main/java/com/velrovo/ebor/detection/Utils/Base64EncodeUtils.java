/*
 * Turns a string into Base64 text using Android's Base64 encoder.
 */
package com.velrovo.ebor.detection.Utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Base64编码的工具类
 */
public class Base64EncodeUtils {
    public static String Base64Encode(String data) {
        String result = null;
        //Android系统自带
        try {
            // DEFAULT wraps lines and adds padding; if the UTF-8 charset lookup fails, the result
            // stays null.
            result = Base64.encodeToString(data.getBytes("utf-8"),
                    Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
}
