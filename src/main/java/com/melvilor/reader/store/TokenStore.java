/*
 * Saves a login token and its computed expiry in the SaveToken SharedPreferences file and reads
 * them back. save takes a LoginBean. load returns a new map under accessTokenKey and timeKey, with
 * null for missing entries, and readValue reads any single key.
 */
package com.melvilor.reader.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvilor.reader.bean.LoginBean;
import com.melvilor.reader.util.LogUtils;

import java.util.HashMap;

public class TokenStore implements DataStore {

    private Context context;

    public TokenStore(Context context) {
        this.context = context;
    }

    @Override
    public void save(Object o) {
        LogUtils.info(tag, "");
        LoginBean loginBean = (LoginBean) o;
        SharedPreferences sp = context.getSharedPreferences("SaveToken", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putString(accessTokenKey, loginBean.getAccess_token());
        // The expiry is stored as an absolute time in milliseconds: expires_in is multiplied by
        // 1000 and added to the current time, so an expires_in of 7200 saved at time T stores T
        // plus 7200000.
        e.putString(timeKey,
                String.valueOf(loginBean.getExpires_in() * 1000
                        + System.currentTimeMillis()));
        e.commit();
    }

    @Override
    public Object load() {
        SharedPreferences sp = context.getSharedPreferences("SaveToken", Context.MODE_PRIVATE);
        String accessTokenValue = sp.getString(accessTokenKey, null);
        String timeValue = sp.getString(timeKey, null);
        HashMap<String, String> map = new HashMap<>();
        map.put(accessTokenKey, accessTokenValue);
        map.put(timeKey, timeValue);
        return map;
    }

    @SuppressWarnings("unused")
    public String readValue(String key) {
        SharedPreferences sp = context.getSharedPreferences("SaveToken", Context.MODE_PRIVATE);
        return sp.getString(key, null);
    }

    private final String tag = "TokenModel";

    public final String accessTokenKey = "access_token";
    public final String timeKey = "time";
}
