/*
 * Reads the running app's own package data through PackageManager: a manifest meta-data value by
 * key, the version name and the version code, plus a check of whether one version is older than
 * another. Each reader swallows its lookup failure and returns a default ("" or 0) instead of
 * throwing.
 */
package com.melvilor.reader.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class AppInfoHelper {

    /**
     * 获取当前应用的渠道名字
     */
    public String getChannelName(Context ctx,String channelKey) {
        // Stays "" when the package manager, application info, meta-data bundle or key is missing,
        // or when any exception occurs; a numeric meta-data value such as 1001 comes back as
        // "1001" through toString.
        String channelName = "";
        try {
            PackageManager packageManager = ctx.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(),PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        Object channelNumber = applicationInfo.metaData.get(channelKey);
                        if (channelNumber != null) {
                            channelName = channelNumber.toString();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        Log.v("Corvin","channelName:"+channelName);
        return channelName;
    }

    public String getVersionName(Activity mContext)
    {
        // Remains "" if the package lookup throws NameNotFoundException.
        String curVerName = "";
        PackageManager pm = mContext.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(mContext.getPackageName(), 0);
            curVerName = info.versionName;

            Log.v("Corvin","curVerName"+curVerName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return curVerName;

    }

    public int getVersionCode(Activity mContext)
    {
        // 0 is returned when the lookup fails, so it compares lower than any real version code.
        int verCode = 0;
        PackageManager pm = mContext.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(mContext.getPackageName(), 0);
            verCode = info.versionCode;
            Log.v("Corvin","verCode:"+verCode);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return  verCode;
    }

    /**
     * Returns true when the current version is older. A lower code alone decides it, and a higher
     * current code always gives false. Names are consulted only when the codes are equal, and then
     * only their first two dot-separated numbers count. Example: codes 5 and 5 with names "1.2.3"
     * and "1.10" give minors 2 < 10, so true; "1.2.3" against "1.2.9" gives false because the
     * third part is ignored.
     */
    public boolean isVersionLower(int curCode,int newCode,String curName,String newName){
        if(curCode<newCode)
            return true;
        else if(curCode==newCode){
            String[] curNameArr=curName.split("\\.");
            String[] newNameArr=newName.split("\\.");
            int curMajor=0;
            int curMinor =0;
            // A name with fewer than two parts counts as 0.0; a non-numeric part makes
            // Integer.valueOf throw NumberFormatException.
            if( curNameArr.length >= 2 ){
                curMajor=Integer.valueOf(curNameArr[0]);
                curMinor=Integer.valueOf(curNameArr[1]);
            }
            int newMajor=0;
            int newMinor =0;
            if( newNameArr.length >= 2 ){
                newMajor=Integer.valueOf(newNameArr[0]);
                newMinor=Integer.valueOf(newNameArr[1]);
            }
            if(curMajor<newMajor)
                return true;
            else if(curMajor==newMajor)
                if(curMinor<newMinor)
                    return true;
        }
        return false;
    }
}
