/*
 * Checks a stored token deadline against the clock and scans a JSON reply for token error
 * messages.
 */
package com.melvilor.reader.util;

import android.text.TextUtils;

import com.melvilor.reader.app.App;
import com.melvilor.reader.constant.AppConstants;
import com.melvilor.reader.store.TokenStore;

import org.json.JSONException;
import org.json.JSONObject;

public  class TokenTimeoutHelper {
    private TokenStore storage;
    private final String TAG = "TokenIsTimeOutUtil";

    public TokenTimeoutHelper(){
        storage = new TokenStore(App.getContext());
    }
    /**
     * @方法说明：check if token  would be timeout
     * @return type:boolean 
     */
    public boolean isTokenExpired(){ // true:expired; false:not
        // Reads the stored value as the deadline in epoch milliseconds, and a missing or empty
        // value counts as expired. The token expires once the clock passes that deadline: a stored
        // 1000 with now 1001 gives true, and now 1000 gives false.
        long nowTime = System.currentTimeMillis();
        String tokenTime = storage.readValue(storage.timeKey);
        return  TextUtils.isEmpty(tokenTime) || ((nowTime-Long.valueOf(tokenTime))> 0) ;
    }
    
    /**
     * @方法说明：  json error
     * @return type:boolean
     */
    public static boolean isTokenError(String data) {
        // Returns false when data is not JSON or has no "error" field, since getString then throws
        // JSONException. It returns true only when the message contains either token error
        // constant.
        try {
            JSONObject object = new JSONObject(data);
            String errorMsg = object.getString("error");
            if (!TextUtils.isEmpty(errorMsg)){
                return errorMsg.contains(AppConstants.ERROR_TOKEN_INVALID) ||
                        errorMsg.contains(AppConstants.ERROR_TOKEN_TIMEOUT);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

}
