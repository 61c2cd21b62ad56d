package com.lantavel.common.utilsmodule;

public class AppUtils {
    /**
     * The last dot-separated part of a package name: "com.sms.themestudio.common" gives "common".
     */
    public static String getLastPkgName(String pkgName) {
        return pkgName.substring(pkgName.lastIndexOf('.') + 1);
    }
}
