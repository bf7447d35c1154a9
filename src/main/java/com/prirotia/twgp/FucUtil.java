/*
 * Helpers that load asset or local files into strings or byte arrays, and split a byte buffer into
 * fixed-size packets. Read failures are printed and turned into an empty string or null rather
 * than thrown.
 */
package com.prirotia.twgp;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class FucUtil {
    //带参数的读取assets资源文件函数.
    public static String  readFile(Context context, String path,String charsetName)
    {
        String data = "";
        try (InputStream is = context.getAssets().open(path))
        {
            // The buffer is sized from available() and filled by a single read call; the stream is
            // closed by try-with-resources.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer, 0, size);
            data =new String(buffer,charsetName);

        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return  data;
    }

    /**
     * Returns an empty list if packSize or totalLength is not positive, or if buffer is null or
     * shorter than totalLength. Only the first totalLength bytes are split.
     */
    public ArrayList<byte[]> splitBuffer(byte[] buffer, int totalLength, int packSize) {
        ArrayList<byte[]> result = new ArrayList<byte[]>();
        if ((packSize > 0) && (totalLength > 0) && (buffer != null) && (buffer.length >= totalLength)) {
            int offSet = 0;
            boolean isGoOn = true;
            while (isGoOn) {
                int remainDateSize = totalLength - offSet;
                // Full packets are cut while more than packSize bytes remain, and the last packet
                // takes the rest. For example, totalLength 10 with packSize 4 gives packets of 4,
                // 4 and 2; totalLength 8 gives 4 and 4, because the equal case goes to the final
                // branch.
                if (packSize < remainDateSize)  { //如果还不止包数量.
                    byte[] tempBuffer = new byte[packSize];
                    System.arraycopy(buffer, offSet, tempBuffer, 0, packSize);
                    result.add(tempBuffer);
                    offSet = offSet + packSize;
                } else {
                    byte[] tempBuffer = new byte[remainDateSize];
                    System.arraycopy(buffer, offSet, tempBuffer, 0, remainDateSize);
                    result.add(tempBuffer);
                    offSet = offSet + remainDateSize;
                    isGoOn = false; //停止循环.
                }
            }
        }
        return result;
    }

    /**
     * Reads a whole asset by path into one array, or returns null if opening or reading fails.
     */
    public static byte[] readAudioFile(Context context, String filePath) {
        try {
            AssetManager assetManager = context.getAssets();
            InputStream is = assetManager.open(filePath);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            return buffer;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // 读取本地路径的Audio文件
    public static byte[] readAudioFile(String filePath) {
        try {
            FileInputStream inputStream = new FileInputStream(filePath);
            byte[] byteData =new byte[inputStream.available()];
            inputStream.read(byteData);
            inputStream.close();
            return byteData;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String checkLocalResource() {
        return  "";
    }

}
