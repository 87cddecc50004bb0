/*
 * Reports whether external storage is mounted read-write; a read-only mount counts as absent.
 */
package com.belrenix.redenvelope.util;

import android.os.Environment;

/**
 *
 * Description: 判断sdCard卡时候存在
 */
public class SDCardUtil {

    /**
     * 判断sdcard是否存在
     * @return
     */
    public static boolean hasSDcard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

   
}
