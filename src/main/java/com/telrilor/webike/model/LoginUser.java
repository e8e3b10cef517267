/*
 * Holds the signed-in user's profile as one lazily created shared object that is backed by the
 * "WEBike" SharedPreferences file. The first getInstance call loads the fields from storage.
 * initFromJSONObject overwrites them from a server reply and writes them back through saveData.
 * The setters change memory only, so a caller that edits fields must call saveData afterwards or
 * the change is lost on the next cold start.
 */
package com.telrilor.webike.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.telrilor.webike.Utils;
import com.telrilor.webike.WEBikeApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUser {
    /**
     * Stays null until the first getInstance call, and nothing here resets it, so later logins
     * update this same object rather than replacing it.
     */
    private static LoginUser mInstance = null;
    private long mUid;
    private String mNickname;
    private String mPhone;
    private String mAvatarImageUrl = "";
    private int mCredits;
    private float mBalance;

    public interface SPKey {
        String UID = "Uid";
        String NICKNAME = "Nickname";
        String PHONE = "Phone";
        String AVATAR_URL = "AvatarUrl";
        /**
         * The stored key is spelled "CreDits". Renaming it would orphan credits already saved
         * under the old key.
         */
        String CREDITS = "CreDits";
        String BALANCE = "Balance";
    }

    /**
     * Synchronized so that two threads can't each build an instance. Storage is read only on the
     * first call, and later calls return that same object.
     */
    public static synchronized LoginUser getInstance() {
        if (mInstance == null) {
            mInstance = LoginUser.getLocalUserData();
        }
        return mInstance;
    }

    public void initFromJSONObject(JSONObject jsonObject) {
        try {
            // Each getter throws JSONException when its key is missing. Fields read before the
            // failure keep their new values, later ones keep their old values, and saveData is
            // skipped.
            mUid = jsonObject.getLong("id");
            mNickname = jsonObject.getString("nickname");
            mAvatarImageUrl = jsonObject.getString("avatar");
            mPhone = jsonObject.getString("phone");
            // Credits arrive as a number that may be fractional and are truncated toward zero, so
            // 12.9 is stored as 12.
            mCredits = (int) jsonObject.getDouble("credits");
            mBalance = (float) jsonObject.getDouble("balance");
            //本地存储
            saveData();
        } catch (JSONException e) {
            // The parse error is only shown as a toast and isn't rethrown, so the caller can't
            // tell that the update failed.
            Utils.showTost(e.toString());
        }
    }

    /**
     * 存入缓存
     */
    public void saveData() {
        // This must use the same preferences file name as getLocalUserData, or saved data won't be
        // read back.
        SharedPreferences.Editor editor = WEBikeApplication.getAppContext().getSharedPreferences("WEBike", Context.MODE_PRIVATE).edit();
        editor.putLong(SPKey.UID, mUid);
        editor.putString(SPKey.NICKNAME, mNickname);
        editor.putString(SPKey.AVATAR_URL, mAvatarImageUrl);
        editor.putString(SPKey.PHONE, mPhone);
        editor.putInt(SPKey.CREDITS, mCredits);
        editor.putFloat(SPKey.BALANCE, mBalance);
        // apply() writes to disk asynchronously on API 9 and newer. Older devices fall back to the
        // blocking commit().
        if (Build.VERSION.SDK_INT >= 9) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
    /**
     * Keys that were never saved fall back to defaults, so a fresh install yields uid -1, empty
     * strings, 5 credits and a balance of 0.0.
     */
    private static LoginUser getLocalUserData() {
        LoginUser user = new LoginUser();
        final SharedPreferences sp = WEBikeApplication.getAppContext()
                .getSharedPreferences("WEBike", Context.MODE_PRIVATE);
        user.mUid = sp.getLong(SPKey.UID, -1);
        user.mNickname = sp.getString(SPKey.NICKNAME, "");
        user.mAvatarImageUrl = sp.getString(SPKey.AVATAR_URL, "");
        user.mPhone = sp.getString(SPKey.PHONE, "");
        user.mCredits = sp.getInt(SPKey.CREDITS, 5);
        user.mBalance = sp.getFloat(SPKey.BALANCE, 0.0f);
        return user;
    }

    public long getmUid() {
        return mUid;
    }

    public void setmUid(long mUid) {
        this.mUid = mUid;
    }

    public String getmNickname() {
        return mNickname;
    }

    public void setmNickname(String mNickname) {
        this.mNickname = mNickname;
    }

    public String getmPhone() {
        return mPhone;
    }

    public void setmPhone(String mPhone) {
        this.mPhone = mPhone;
    }

    public String getmAvatarImageUrl() {
        return mAvatarImageUrl;
    }

    public void setmAvatarImageUrl(String mAvatarImageUrl) {
        this.mAvatarImageUrl = mAvatarImageUrl;
    }

    public int getmCredits() {
        return mCredits;
    }

    public void setmCredits(int mCredits) {
        this.mCredits = mCredits;
    }

    public float getmBalance() {
        return mBalance;
    }

    public void setmBalance(float mBalance) {
        this.mBalance = mBalance;
    }
}
