/*
 * Reads text and values from Android resources and assets, returning an empty string or 0 instead
 * of failing when the Context is null or reading fails. Raw resources go through a line reader
 * that decodes UTF-8, while assets are copied byte by byte and decoded at the end.
 */
package com.torverex.base.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.support.annotation.StringRes;

import com.torverex.base.IFLogger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ResourceUtil {

    public static String readStringFromRaw(Context context, int rawId) {
        if(context != null){
            InputStream is = context.getResources().openRawResource(rawId);
            // Raw resources are always decoded as UTF-8.
            return read(is, "UTF-8");

        }else {
            return "";
        }

    }

    /**
     * readLine strips line terminators, so a file with lines "a" and "b" comes back as "ab".
     */
    private static String read(InputStream is, String encode) {
        StringBuilder sb = new StringBuilder();
        if (is != null) {
            try {
                BufferedReader br =
                        new BufferedReader(
                                new InputStreamReader(is, encode));
                String readLine = null;
                while ((readLine = br.readLine()) != null) {
                    sb.append(readLine);
                }
                is.close();
            } catch (Exception e) {
                IFLogger.d("error in read raw source");
            }
        }


        return sb.toString();
    }

    /**
     * 从assets中读取文件
     */
    public static String readFromAssets(Context context, String name) {
        // A null Context or blank name returns "" without touching the AssetManager.
        if(context == null || StringUtils.isEmpty(name)){
            return "";
        }

        AssetManager am = context.getAssets();
        InputStream inpStr;
        try {
            inpStr = am.open(name);
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            // Copies in 1024-byte chunks so line breaks and bytes stay as stored.
            byte[] buffer = new byte[1024];
            int length = -1;
            while ((length = inpStr.read(buffer)) != -1) {
                result.write(buffer, 0, length);
            }
            result.close();
            inpStr.close();
            // ByteArrayOutputStream.toString decodes with the platform default charset.
            return result.toString();
        } catch (IOException e) {
            return "";
        }

    }

    public static String getStringById(Context context, @StringRes int id) {
        return context != null ? context.getString(id) : "";
    }

    /**
     * getDimension returns the dimension in pixels for the current display metrics, as a float.
     */
    public static float getDimenPix(Context context, int id) {
        return context != null ? context.getResources().getDimension(id) : 0f;
    }
}
