/*
 * Static paths fixed at class load from external storage; FW_FILE_PATH keeps its initial value
 * even if CR_PATH is reassigned.
 */
package com.zenletro.utils;

import android.os.Environment;

import java.io.File;

/**
 * 存储路径：心电记录按手机号分目录存放，固件文件放在同一根目录下
 */
public class appConfigure {
    public static String CR_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "XinMiMagicMed";
    public static String FW_FILE_PATH = CR_PATH + File.separator + "firmware.cyacd";
}
