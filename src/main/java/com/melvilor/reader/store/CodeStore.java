/*
 * Stores an SMS verification code and its time in the Code SharedPreferences file. save expects a
 * map keyed by msgCodeKey and timeKey and writes both values. load returns a fresh map with the
 * same two keys, holding null when nothing is stored, and readValue reads any single key.
 */
package com.melvilor.reader.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class CodeStore implements DataStore {

    private Context context = null;
    private HashMap<String, String> cache = null;

    public CodeStore(Context context) {
        this.context = context;
        cache = new HashMap<>();
    }

    @Override
    public void save(Object o) {
        cache = (HashMap<String, String>) o;
        SharedPreferences sp = context.getSharedPreferences("Code", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        // Both keys are written on every save, so a map missing one of them sets that entry to
        // null; AlterPasswordPresenter passes nulls for both to clear them.
        e.putString(msgCodeKey, cache.get(msgCodeKey));
        e.putString(timeKey, cache.get(timeKey));
        e.commit();
    }

    @Override
    public Object load() {
        SharedPreferences sp = context.getSharedPreferences("Code", Context.MODE_PRIVATE);
        String msgCodeValue = sp.getString(msgCodeKey, null);
        String timeValue = sp.getString(timeKey, null);
        HashMap<String, String> map = new HashMap<>();
        map.put(msgCodeKey, msgCodeValue);
        map.put(timeKey, timeValue);
        return map;
    }

    @SuppressWarnings("unused")
    public String readValue(String key) {
        SharedPreferences sp = context.getSharedPreferences("Code", Context.MODE_PRIVATE);
        return sp.getString(key, null);
    }

    public final String msgCodeKey = "msgCode";
    public final String timeKey = "time";
}
