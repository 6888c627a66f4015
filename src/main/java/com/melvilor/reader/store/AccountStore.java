/*
 * Keeps the account phone and password in the MySelf SharedPreferences file and invite codes in a
 * separate InviteCode file opened through App. save takes a map keyed username and password but
 * writes the values under phoneKey and passwordKey. load returns a new map under those same two
 * keys, with null for anything not yet saved.
 */
package com.melvilor.reader.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvilor.reader.app.App;

import java.util.HashMap;

public class AccountStore implements DataStore {

    private Context context = null;

    private HashMap<String, String> cache = null;

    public AccountStore(Context context) {
        this.context = context;
        cache = new HashMap<>();
    }

    @Override
    public void save(Object o) {
        // The argument must be a HashMap; anything else throws ClassCastException, and a missing
        // username or password is written as null.
        cache = (HashMap<String, String>) o;
        SharedPreferences sp = context.getSharedPreferences("MySelf", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putString(phoneKey, cache.get("username"));
        e.putString(passwordKey, cache.get("password"));
        // commit writes to storage synchronously before returning.
        e.commit();
    }

    @Override
    public Object load() {
        SharedPreferences sp = context.getSharedPreferences("MySelf", Context.MODE_PRIVATE);
        String phoneValue = sp.getString(phoneKey, null);
        String passwordValue = sp.getString(passwordKey, null);
        HashMap<String, String> map = new HashMap<>();
        map.put(phoneKey, phoneValue);
        map.put(passwordKey, passwordValue);
        return map;
    }

    @SuppressWarnings("unused")
    public String readValue(String key) {
        SharedPreferences sp = context.getSharedPreferences("MySelf", Context.MODE_PRIVATE);
        return sp.getString(key, null);
    }

    public String readInviteCode(String key){
        // Opens the file through the App instance rather than the constructor's context, so these
        // calls work whatever context the store was built with.
        SharedPreferences sp = App.getInstance().getSharedPreferences("InviteCode", Context.MODE_PRIVATE);
        return sp.getString(key, null);
    }

    public void saveInviteCode(String key, String value) {
        SharedPreferences sp = App.getInstance().getSharedPreferences("InviteCode", Context.MODE_PRIVATE);//存放的是实际的邀请码
        SharedPreferences.Editor e = sp.edit();
        e.putString(key, value);
        e.commit();
    }

    public final String phoneKey = "phone";
    public final String passwordKey = "password";
}
