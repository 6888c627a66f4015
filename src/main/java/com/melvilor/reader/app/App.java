/*
 * Application singleton holding the logged-in user's session data in memory. This covers a static
 * access token and expiry time, user fields such as coins, balance and invite counts, and switches
 * from the app configuration. saveToken writes the token to the SaveToken preferences, and
 * clearUserData wipes three preference files and resets the user fields on logout. It also keeps
 * an ordered list of live activities that BaseActivity fills, so callers can find the top screen,
 * finish it, or finish everything.
 */
package com.melvilor.reader.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.melvilor.reader.store.TokenStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局Application：保存登录用户的状态、令牌、资产和开关，并维护由BaseActivity填入的Activity栈
 */
public class App extends Application {

    /**
     * Set in onCreate, so getInstance and getContext return null only before the Application has
     * been created.
     */
    private static App instance;

    //令牌及过期时间（毫秒）
    private static String accessToken;
    /**
     * Absolute time in milliseconds, computed from the nowMillis passed to saveToken; 0 after
     * clearUserData.
     */
    private static long expireTime;

    //Activity栈，BaseActivity在onCreate时加入，在onDestroy时移除
    private final List<Activity> activities = new ArrayList<>();

    private boolean loggedIn = false;
    private boolean loginChecked = false;
    private String phone;
    private String inviteCode;
    private int signInState = 0;
    private int coin = 0;
    private String todayCode;
    private double balance = 0;
    private String rate;
    private int invitedCount = 0;
    private int shareState = 0;
    private int inviteState = 0;
    private int readState = 0;
    private String withdrawnTotal;
    private String downloadUrl;
    private String shareUrl;
    private boolean fullVersion = false;
    private boolean awardBlocked = false;
    private String toastMessage;
    private boolean downloading = false;

    //没有任何地方设置的值
    private String shareReward = "50";
    private String inviteReward = "1000";
    private String readReward = "20";
    private int shareMode = 0;
    private boolean shareRewardEnabled = true;
    private int loginEntry = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static void setAccessToken(String token) {
        accessToken = token;
    }

    public static long getExpireTime() {
        return expireTime;
    }

    /**
     * 保存令牌，过期时间 = nowMillis + expiresIn秒，与TokenStore写入相同的键
     */
    public void saveToken(String access, String refresh, long nowMillis, long expiresIn) {
        accessToken = access;
        // expiresIn is in seconds, so it is scaled to milliseconds. For example, nowMillis
        // 1,000,000 with expiresIn 7200 gives 8,200,000, which is stored as a decimal string.
        expireTime = nowMillis + expiresIn * 1000;
        TokenStore tokenStore = new TokenStore(this);
        SharedPreferences.Editor e = getSharedPreferences("SaveToken", Context.MODE_PRIVATE).edit();
        e.putString(tokenStore.accessTokenKey, access);
        e.putString(tokenStore.timeKey, String.valueOf(expireTime));
        // commit writes synchronously, so the token is on disk when saveToken returns.
        e.commit();
    }

    /**
     * 退出登录：清除保存的帐号、令牌、邀请码和用户数据
     */
    public void clearUserData() {
        getSharedPreferences("MySelf", Context.MODE_PRIVATE).edit().clear().commit();
        getSharedPreferences("SaveToken", Context.MODE_PRIVATE).edit().clear().commit();
        getSharedPreferences("InviteCode", Context.MODE_PRIVATE).edit().clear().commit();
        // The static token fields are reset too, so getAccessToken returns null afterwards.
        accessToken = null;
        expireTime = 0;
        loggedIn = false;
        // From here the user fields go back to their start values. downloadUrl, fullVersion,
        // loginChecked and downloading keep their values.
        phone = null;
        inviteCode = null;
        signInState = 0;
        coin = 0;
        todayCode = null;
        balance = 0;
        rate = null;
        invitedCount = 0;
        shareState = 0;
        inviteState = 0;
        readState = 0;
        withdrawnTotal = null;
        shareUrl = null;
        awardBlocked = false;
        toastMessage = null;
    }

    public boolean isLogin() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setLoginChecked(boolean loginChecked) {
        this.loginChecked = loginChecked;
    }

    public int getLoginEntry() {
        return loginEntry;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhoneNum() {
        return phone;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public int getSignInState() {
        return signInState;
    }

    public void setSignInState(int signInState) {
        this.signInState = signInState;
    }

    /**
     * Setter names differ from their getters here and below. setGold feeds getCoin, setStudents
     * feeds getInvitedCount, and setFirstShare, setFirstInvite and setFirstRead feed the share,
     * invite and read states. Likewise setRankSum feeds getWithdrawnTotal, setApkUrl feeds
     * getDownloadUrl, and setShareContent feeds getShareUrl.
     */
    public void setGold(int gold) {
        this.coin = gold;
    }

    public int getCoin() {
        return coin;
    }

    public void setTodayCode(String todayCode) {
        this.todayCode = todayCode;
    }

    public String getTodayCode() {
        return todayCode;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public double getBalance() {
        return balance;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getRate() {
        return rate;
    }

    public void setStudents(int students) {
        this.invitedCount = students;
    }

    public int getInvitedCount() {
        return invitedCount;
    }

    public void setFirstShare(int firstShare) {
        this.shareState = firstShare;
    }

    public int getShareState() {
        return shareState;
    }

    public void setFirstInvite(int firstInvite) {
        this.inviteState = firstInvite;
    }

    public int getInviteState() {
        return inviteState;
    }

    public void setFirstRead(int firstRead) {
        this.readState = firstRead;
    }

    public int getReadState() {
        return readState;
    }

    public String getShareReward() {
        return shareReward;
    }

    public String getInviteReward() {
        return inviteReward;
    }

    public String getReadReward() {
        return readReward;
    }

    public int getShareMode() {
        return shareMode;
    }

    public boolean isShareRewardEnabled() {
        return shareRewardEnabled;
    }

    public void setRankSum(String rankSum) {
        this.withdrawnTotal = rankSum;
    }

    public String getWithdrawnTotal() {
        return withdrawnTotal;
    }

    public void setApkUrl(String apkUrl) {
        this.downloadUrl = apkUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setShareContent(String shareContent) {
        this.shareUrl = shareContent;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    /**
     * One switch drives three getters: isFullVersion, isInviteEnabled and isAdEnabled all return
     * this value.
     */
    public void setVerAndMarketSwitch(boolean verAndMarketSwitch) {
        this.fullVersion = verAndMarketSwitch;
    }

    public boolean isFullVersion() {
        return fullVersion;
    }

    public boolean isInviteEnabled() {
        return fullVersion;
    }

    public boolean isAdEnabled() {
        return fullVersion;
    }

    public boolean isAwardBlocked() {
        return awardBlocked;
    }

    public void setAwardBlocked(boolean awardBlocked) {
        this.awardBlocked = awardBlocked;
    }

    public String getToastMessage() {
        return toastMessage;
    }

    public void setToastMessage(String toastMessage) {
        this.toastMessage = toastMessage;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    /**
     * Activities are appended in creation order, so the last entry is treated as the top screen.
     */
    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * remove drops the first matching reference and does nothing when the activity is not listed,
     * for example after exitApp has cleared the list.
     */
    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public Activity getCurrentActivity() {
        // Returns null when no BaseActivity is alive.
        if (activities.isEmpty()) {
            return null;
        }
        return activities.get(activities.size() - 1);
    }

    /**
     * 关闭栈顶的Activity
     */
    public void finishCurrentActivity() {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            // Removed from the list now because finish only schedules destruction; the later
            // removal from onDestroy then finds nothing.
            activities.remove(activity);
            activity.finish();
        }
    }

    /**
     * 关闭所有Activity，退出程序
     */
    public void exitApp() {
        // Works on a copy and clears the list first, so removals triggered later from each
        // activity's onDestroy find an empty list.
        List<Activity> all = new ArrayList<>(activities);
        activities.clear();
        // Finishes from the newest activity down to the oldest.
        for (int i = all.size() - 1; i >= 0; i--) {
            all.get(i).finish();
        }
    }
}
