/*
 * Static string settings for server requests: a key, two named values and the service addresses.
 */
package com.vellatix.xsreader.app;

public class AppUrls {
    /** 加密秘钥 */
    public static String md5key = "YOUR_MD5_KEY";

    public static String pass = "pass";

    /** 版本号 */
    public static String version_code = "version_code";

    /**
     * 数据请求地址
     */
    public static String url_root = "http://www.bookreader.example/AppInfBookRead/";

    /**
     * 更新APP
     */
    public static String url_updateapp = "http://www.bookreader.example/infbook/system/chkupd.htm";

    /**
     * 意见反馈
     */
    public static String url_feedback = url_root
            + "appinf.php?m=bk_feedback&a=add_inf";
}
