/*
 * Static helpers that hold the client's saved state, plus a set of small utilities. Most methods
 * are setter and getter pairs over one SharedPreferences file named AppStatus. Each call opens
 * that file afresh and writes with a synchronous commit, so a value set on one screen is visible
 * to any later getter anywhere in the process. A few methods read the user-info table through
 * GBClientSettingDBProvider instead. The CTN and BEF values pass through encryptAes and decryptAes
 * with a provisioning key before they are stored. The remaining methods cover locale switching
 * driven by a cached static index, URL and escape-style encodings, phone-number and country-code
 * formatting, root checks, bitmap saving, and the process-wide default HTTPS socket factory.
 */
package com.priralio.GCAClient.setting;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;

import com.priralio.GCAClient.PushMessageListData;
import com.priralio.GCAClient.R;
import com.priralio.GCAClient.contacts.GBContactsCountryProvider;
import com.priralio.GCAClient.login.TLSOnlySocketFactory;
import com.priralio.GCAClient.service.LogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SettingUtil {

    private static final String TAG = SettingUtil.class.getSimpleName();
    /**
     * Path of the last image written by saveBitmap. It is set before the write and cleared to an
     * empty string when the write throws. Because the field is static, every caller shares it and
     * a later save overwrites it.
     */
    public static String mImgFullPath = "";

    /**
     * Computed once, when the class is initialised, by concatenating the external storage
     * directory with an empty string. Later changes to storage are not reflected here.
     */
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory() + "";

    public static final String ROOTING_PATH_1 = "/system/bin/su";
    public static final String ROOTING_PATH_2 = "/system/xbin/su";
    public static final String ROOTING_PATH_3 = "/system/app/SuperUser.apk";
    public static final String ROOTING_PATH_4 = "/data/data/com.noshufou.android.su";

    /**
     * Cached locale choice for applyLocale; -1 means not yet loaded. applyLocale reads it from
     * getLocaleSet only while it is -1. A value later saved by setLocaleSet therefore takes effect
     * only if this field is also assigned, or reset to -1.
     */
    public static int LOCALE_INDEX = -1;

    public static final float FREE_LOGIN_SENDOUT_MIN_CREDIT = 0.0F;
    public final static float FREE_LOGIN_SENDOUT_MIN_CREDIT_2 = 0.03F;

    /**
     * Paths checked in this order by checkRootingState through anyFileExists, which stops at the
     * first hit. The order affects only how soon the scan ends, not the result.
     */
    public static String[] mRootFilesPath = { ROOTING_PATH_1,
            ROOTING_PATH_2, ROOTING_PATH_3,
            ROOTING_PATH_4 };

    /**
     * Single-column projection used by getUserPassword. The name must match the column that method
     * looks up with getColumnIndex.
     */
    public static String[] PWProjection = { "user_password" };
    public static String Key = "";

    public static ArrayList<PushMessageListData> mPushMessageListDataList = new ArrayList<PushMessageListData>();

    /**
     * Indexes into R.array.locale_code and the cases of applyLocale's switch. The stored localeSet
     * preference holds these numbers, so renumbering them changes the meaning of values already
     * saved on devices.
     */
    public static final int LOCALE_KOREA = 0;
    public static final int LOCALE_ENGLISH = 1;
    public static final int LOCALE_JAPAN = 2;
    public static final int LOCALE_S_CHINESS = 3;
    public static final int LOCALE_VIETNAM = 4;
    public static final int LOCALE_INDONESIA = 5;

    // Request permission IDs
    public static final int REQEUST_PERMISSION_CALL = 0;
    public static final int REQEUST_PERMISSION_CONTACT = 1;
    public static final int REQEUST_PERMISSION_EX_STORAGE = 2;
    public static final int REQEUST_PERMISSION_AUDIO = 3;
    public static final int REQEUST_PERMISSION_READ_SMS = 4;
    public static final int REQEUST_PERMISSION_RECEIVE_SMS = 5;
    public static final int REQEUST_PERMISSION_ACCESS_WIFI_STATE = 6;
    public static final int REQEUST_PERMISSION_ACCESS_NETWORK_STATE = 7;

    /**
     * Forwards to LogHelper, tagged with this class's simple name, and passes the flag through
     * unchanged. Most calls in this class pass false; formatPhoneNumber and saveBitmap pass true.
     */
    private static void log(boolean flag, String msg) {
        LogHelper.logMessage(flag, TAG, msg);
    }

    // 비밀번호 특수 문자 검사
    public static boolean isValidPassword(String s) {
        Pattern pattern;
        Matcher matcher;

        // 영문, 특수문자, 숫자 포함 9~20자
        final String PASSWORD_PATTERN = "^(?=.*[a-zA-Z])(?=.*[!@#$%^*+=-])(?=.*[0-9]).{9,20}$";

        pattern = Pattern.compile(PASSWORD_PATTERN);
        matcher = pattern.matcher(s);

        return matcher.matches();
    }

    /**
     * Notification Type
     */
    public static void setNotiType(Context context, String Type) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove("noti_type");
        editor.putString("noti_type", Type);
        editor.commit();
    }

    /**
     * Returns an empty string when no type has ever been stored.
     */
    public static String getNotiType(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        String noti_type = pref.getString("noti_type", "");
        log(false, "getNoticetype : " + noti_type);
        return noti_type;
    }

    /**
     * NCODE
     */
    public static void setNcode(Context context, String Ncode) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("ncode", Ncode);

        log(false, "putNcode: " + Ncode);
        editor.commit();
    }

    /**
     * Returns an empty string until setNcode has stored a value; the initial assignment is always
     * overwritten by the read.
     */
    public static String getNcode(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        String name = "";
        name = pref.getString("ncode", "");
        return name;
    }

    /**
     * Facebook login
     */
    public static void setIsFacebookLogin(Context context, boolean isFacebookLogin) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("isfacebooklogin", isFacebookLogin);

        editor.commit();
    }

    public static boolean getIsFacebookLogin(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        return pref.getBoolean("isfacebooklogin", false);
    }

    /**
     * Facebook LoginID (facebook id)
     */
    public static void setFacebookLoginId(Context context, String LoginID) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("facebookloginid", LoginID);

        editor.commit();
    }

    public static String getFacebookLoginId(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        return pref.getString("facebookloginid", "");
    }

    /**
     * Token
     */
    public static void setToken(Context context, String token) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("token", token);
        editor.commit();
    }

    /**
     * Returns an empty string when no token is stored, or after a null token removed the key.
     */
    public static String getToken(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        String name = pref.getString("token", "");
        return name;
    }

    /**
     * PINCODE
     */
    public static void setPinCode(Context context, String PINCODE) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove("PINCODE");
        editor.putString("PINCODE", PINCODE);

        editor.commit();
    }

    /**
     * The log line prints a fixed mask, never the stored value.
     */
    public static String getPincode(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        String pin = pref.getString("PINCODE", "");
        log(false, "pincode : ****");
        return pin;
    }

    /**
     * LoginPincode
     */
    public static String getLoginPincode(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        String name = pref.getString("pincode", "");
        return name;

    }

    public static void setLoginPincode(Context context, String pin) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("pincode", pin);
        editor.commit();
    }

    /**
     * autoLogin
     */
    public static void setAutoLogin(Context context, int pw) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("autoLogin", pw);
        editor.commit();
    }

    public static void setAutoLogin(Context context, boolean autoLogin) {
        setAutoLogin(context, autoLogin ? 1 : 0);
    }

    /**
     * Defaults to 1 when the key has never been written, so a fresh install reads the same as a
     * call to setAutoLogin(context, true).
     */
    public static int getAutoLogin(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);

        int noti = pref.getInt("autoLogin", 1);
        log(false, "autoLogin : " + noti);
        return noti;
    }

    /**
     * pw_key
     */
    public static void setPwKey(Context context, String pw_key) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove("PWKEY");
        editor.putString("PWKEY", pw_key);
        editor.commit();
    }

    public static String getPwKey(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        String name = pref.getString("PWKEY", "");
        log(false, "pw_key : ****");
        return name;
    }

    /**
     * taiwan version
     */
    public static void setTaiwanRegi(Context context, Boolean isTaiwanRegi) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("TaiwanRegi", isTaiwanRegi);
        editor.commit();
    }

    /**
     * Defaults to false when TaiwanRegi has never been written.
     */
    public static boolean getTaiwanRegi(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        return pref.getBoolean("TaiwanRegi", false);
    }

    /**
     * smtp_regi
     */
    public static void setSmtpRegiEnable(Context context, boolean smtpRegi) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("SmtpRegiEnable", smtpRegi);
        editor.commit();
    }

    public static boolean getSmtpRegiEnable(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        return pref.getBoolean("SmtpRegiEnable", false);
    }

    /**
     * 3G call enable
     */
    public static void set3GCallEnable(Context context, boolean callEnable) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("3GCallEnable", callEnable);
        editor.commit();
    }

    public static boolean get3GCallEnable(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        return pref.getBoolean("3GCallEnable", false);
    }

    /**
     * Credit Remain
     */
    public static float getUserCredit(Context context) {
        float credit = 0.0F;
        Cursor cursor = context.getContentResolver().query(
                GBClientSettingDBProvider.CONTENT_URI_USERINFO,
                new String[] { "credit" }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                credit = cursor.getFloat(0);
            }
            cursor.close();
        }
        return credit;
    }

    /**
     * User password stored in the settings DB
     */
    public static String getUserPassword(Context context) {
        // Returns the first row's user_password, or an empty string when the table has no rows.
        // The value itself is never logged; only a mask is.
        String password = "";
        Cursor cursor = context.getContentResolver().query(
                GBClientSettingDBProvider.CONTENT_URI_USERINFO, PWProjection, null, null, null);
        int columnIndex = cursor.getColumnIndex("user_password");
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                password = cursor.getString(columnIndex);
                log(false, "UserPassword : ****");
            }
            cursor.close();
        }
        return password;
    }

    /**
     * User id stored in the settings DB
     */
    public static String getUserId(Context context) {
        String userId = "";
        Cursor cursor = context.getContentResolver().query(
                GBClientSettingDBProvider.CONTENT_URI_USERINFO, new String[] { "user_id" }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                userId = cursor.getString(0);
            }
            cursor.close();
        }
        return userId;
    }

    /**
     * True only when the first user-info row holds a non-empty user_id.
     */
    public static boolean hasUserId(Context context) {
        return getUserId(context).length() > 0;
    }

    /**
     * Reset user info in the settings DB
     */
    public static void resetUserInfo(Context context) {
        context.getContentResolver().query(GBClientSettingDBProvider.USER_INFO_RESET_URI, null, null, null, null);
    }

    /**
     * First login - In my device use.
     */
    public static void setFirstTime(Context context, boolean state) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("firstTime", state);
        log(false, "put_isfirstTime : " + state);
        editor.commit();
    }

    public static boolean getFirstTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        boolean isfirstTime = pref.getBoolean("firstTime", true);
        return isfirstTime;
    }

    /**
     * Notice Size
     */

    public static int getNoticeSize(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        int NoticeSize = pref.getInt("NoticeSize", 0);
        log(false, "NoticeSize : " + NoticeSize);
        return NoticeSize;
    }

    public static void setNoticeSize(Context context, int size) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("NoticeSize", size);
        editor.commit();
    }

    /**
     * CTN authentication
     */
    public static void setIsCtnAuthYn(Context context, Boolean YN) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("IsCtnAuthYn", YN);
        editor.commit();
    }

    public static boolean getIsCtnAuthYn(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        boolean isCtnAuthYn = pref.getBoolean("IsCtnAuthYn", false);
        return isCtnAuthYn;
    }

    /**
     * Free_Login yes / no
     */
    public static void setIsFreeLoginYes(Context context, Boolean yes) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("IsFree_login_yes", yes);
        editor.commit();
    }

    public static boolean getIsFreeLoginYes(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        boolean isfreeloginyes = pref.getBoolean("IsFree_login_yes", false);
        return isfreeloginyes;
    }

    /**
     * Free_Login Enabled / Disabled
     */
    public static void setIsFreeLogin(Context context, Boolean yes) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("IsFreeLogin", yes);
        editor.commit();
    }

    public static boolean getIsFreeLogin(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        boolean isfreelogin = pref.getBoolean("IsFreeLogin", false);
        return isfreelogin;
    }

    /**
     * OflnCtn
     */
    public static void setOflnCtn(Context context, String ctn) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("oflnCtn", ctn);
        editor.commit();
    }

    public static String getOflnCtn(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        String name = pref.getString("oflnCtn", "");
        return name;
    }

    /**
     * OflnNcode
     */
    public static void setOflnNcode(Context context, String ncode) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("oflnNcode", ncode);

        editor.commit();
    }

    public static String getOflnNcode(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        String name = "";
        name = pref.getString("oflnNcode", "");
        return name;
    }

    /**
     * optional_version
     */
    public static void setOptionalVersion(Context context, String version) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("optional_version", version);
        editor.commit();
    }

    public static String getOptionalVersion(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        String name = pref.getString("optional_version", "");
        return name;

    }

    /**
     * tt_version
     */
    public static void setTtVersion(Context context, String version) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("tt_version", version);
        editor.commit();
    }

    public static String getTtVersion(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        String name = pref.getString("tt_version", "");
        return name;
    }

    /**
     * PassWord
     */
    public static void setPassWord(Context context, String password) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("PassWord", password);
        editor.commit();
    }

    public static String getPassWord(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        String name = pref.getString("PassWord", "");
        return name;
    }

    /**
     * LocalSet Index
     */
    public static int getLocaleSet(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        int localeIndex = pref.getInt("localeSet", LOCALE_ENGLISH);
        return localeIndex;
    }

    /**
     * Writes only the preference; LOCALE_INDEX keeps its cached value until it is reassigned or
     * reset to -1.
     */
    public static void setLocaleSet(Context context, int index) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        log(false, "put_localeIndex : " + index);
        editor.putInt("localeSet", index);
        editor.commit();
    }

    /**
     * isfirstSignUp
     */
    public static boolean getIsFirstSignUp(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        boolean isfirstSignUp = pref.getBoolean("IsFirstSignUp", true);
        log(false, "get_IsFirstSignUp : " + isfirstSignUp);
        return isfirstSignUp;
    }

    public static void clearFirstSignUp(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        log(false, "put_IsFirstSignUp :  false ");
        editor.putBoolean("IsFirstSignUp", false);
        editor.commit();
    }

    /**
     * oemFirstTime
     */
    public static boolean getOemFirstTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        boolean isoemfirstTime = pref.getBoolean("OemFirstTime", true);
        return isoemfirstTime;
    }

    public static void clearOemFirstTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("OemFirstTime", false);
        editor.commit();
    }

    /**
     * Use CTN number
     */
    public static void setCtnNumber(Context context, String num) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("ctnNumber", encryptAes(num, GBContactsCountryProvider.getInstance().getProvisonKey("2")));
        editor.commit();
    }

    /**
     * Returns the stored ciphertext unchanged; getDecryptedCtnNumber returns the plain number.
     */
    public static String getCtnNumber(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        String name = pref.getString("ctnNumber", "");
        return name;
    }

    // ctn 값을 내려줄때 public 사용.
    public static String getDecryptedCtnNumber(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        String name = pref.getString("ctnNumber", "");
        if (name != null && name.length() > 0) {
            return decryptAes(name, GBContactsCountryProvider.getInstance().getProvisonKey("2"));
        }

        return name;
    }

    /**
     * BEF
     */
    public static void setEncryptedBef(Context context, String bef) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("bef", encryptAes(bef, GBContactsCountryProvider.getInstance().getProvisonKey("2")));
        editor.commit();
    }

    /**
     * Mirrors getDecryptedCtnNumber for the bef key: returns an empty value as is, otherwise the
     * decrypted text, or an empty string if decryption fails.
     */
    public static String getDecryptedBef(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        String bef = pref.getString("bef", "");

        if (bef != null && bef.length() > 0) {
            return decryptAes(bef, GBContactsCountryProvider.getInstance().getProvisonKey("2"));
        }

        return bef;
    }

    /**
     * Returns the text before the first @ of the decrypted value. For example, a stored x1@y2
     * gives x1. With no @ the whole value comes back, and an empty value gives an empty string,
     * since split returns one empty element. Any exception is swallowed and also gives an empty
     * string.
     */
    public static String getBefPrefix(Context context) {
        String bef = "";
        try {
            String[] BefArray = getDecryptedBef(context).split("@");
            if (BefArray != null && BefArray.length > 0)
                bef = BefArray[0];
        } catch (Exception e) {
        }
        return bef;
    }

    /**
     * isCouponCharge
     */
    public static void setIsCouponCharge(Context context, boolean isCoupon) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("IsCouponCharge", isCoupon);
        editor.commit();
    }

    public static boolean getIsCouponCharge(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        boolean name = pref.getBoolean("IsCouponCharge", false);
        log(false, "IsCouponCharge : " + name);
        return name;
    }

    /**
     * IsTrensferAble
     */
    public static void setIsTrensferAble(Context context, String IsTrensferAble) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("IsTrensferAble", IsTrensferAble);
        editor.commit();
    }

    public static String getIsTrensferAble(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        String name = pref.getString("IsTrensferAble", "");
        return name;
    }

    /**
     * User type
     */
    public static void setUserType(Context context, String type) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("UserType", type);
        editor.commit();
    }

    public static String getUserType(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        String da = pref.getString("UserType", "");
        return da;
    }

    /**
     * AMOUNT
     */
    public static void setAmount(Context context, String amount) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove("AMOUNT");
        editor.putString("AMOUNT", amount);

        editor.commit();
    }

    public static String getAmount(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        String name = pref.getString("AMOUNT", "");
        log(false, "amount : " + name);
        return name;
    }

    /**
     * IsSendoutFirst
     */
    public static void clearSendoutFirst(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("IsSendoutFirst", false);
        editor.commit();
    }

    public static boolean getIsSendoutFirst(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        boolean IsSendoutFirst = pref.getBoolean("IsSendoutFirst", true);

        return IsSendoutFirst;
    }

    /**
     * Invite Limit
     */
    public static void setInviteLimit(Context context, int limit) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("InviteLimit", limit);
        editor.commit();
    }

    public static int getInviteLimit(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        int InviteLimit = pref.getInt("InviteLimit", 0);
        return InviteLimit;
    }

    /**
     * tempAutoLogin
     */
    public static void setTempAutoLogin(Context context, boolean yes) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("tempAutoLogin", yes);
        editor.commit();
    }

    public static boolean getTempAutoLogin(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        boolean yes = pref.getBoolean("tempAutoLogin", false);
        return yes;
    }

    /**
     * authInfo
     */
    public static void setAuthInfo(Context context, boolean authInfo) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("authInfo", authInfo);
        editor.commit();
    }

    public static boolean getAuthInfo(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        boolean authInfo = pref.getBoolean("authInfo", false);
        return authInfo;
    }

    /**
     * IsFirstLogin
     */
    public static void clearFirstLogin(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("firstLogin", false);
        editor.commit();
    }

    public static boolean getFirstLogin(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        boolean IsfirstLogin = pref.getBoolean("firstLogin", true);
        return IsfirstLogin;
    }

    /**
     * IsFreeLoginSignUp
     */
    public static void setIsFreeLoginSignUp(Context context, Boolean yes) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("IsFreeLoginSignUp", yes);
        editor.commit();
    }

    public static boolean getIsFreeLoginSignUp(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        boolean IsFreeLoginSignUp = pref.getBoolean("IsFreeLoginSignUp", false);
        return IsFreeLoginSignUp;
    }

    /**
     * IsSendHomeCall
     */
    public static void setIsSetSendHomeCallYn(Context context, String yn) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("IsSetSendHomeCallYn", yn);
        editor.commit();
    }

    public static String getIsSetSendHomeCallYn(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        String IsSetSendHomeCallYn = pref.getString("IsSetSendHomeCallYn", "Y");
        return IsSetSendHomeCallYn;
    }

    /**
     * IsFoceRestart
     */
    public static void setIsFoceRestart(Context context, boolean restart) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("IsFoceRestart", restart);
        editor.commit();
    }

    public static boolean getIsFoceRestart(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        boolean IsFoceRestart = pref.getBoolean("IsFoceRestart", false);
        log(false, "IsFoceRestart : " + IsFoceRestart);
        return IsFoceRestart;
    }

    /**
     * IsShowReSearch
     */
    public static void setIsShowReSearch(Context context, boolean ResearchYn) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("IsShowReSearch", ResearchYn);
        editor.commit();
    }

    public static boolean getIsShowReSearch(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        boolean IsShowReSearch = pref.getBoolean("IsShowReSearch", false);
        return IsShowReSearch;
    }

    /**
     * IsSetSmtp Number / Mg Number
     */
    public static void setIsSetSmtpNumber(Context context, String num) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("IsSetSmtpNumber", num);
        editor.commit();
    }

    public static String getIsSetSmtpNumber(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        String name = pref.getString("IsSetSmtpNumber", "");
        return name;
    }

    public static void setIsSetSmtpMgNumber(Context context, String num) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("IsSetSmtpMgNumber", num);
        editor.commit();
    }

    public static String getIsSetSmtpMgNumber(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        String name = pref.getString("IsSetSmtpMgNumber", "");
        return name;
    }

    /**
     * IsSetSendOutPW
     */
    public static void setIsSetSendOutPW(Context context, String email) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("IsSetSendOutPW", email);
        editor.commit();
    }

    public static String getIsSetSendOutPW(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        String name = pref.getString("IsSetSendOutPW", "");
        return name;
    }

    /**
     * IsLogOut
     */
    public static void setIsLogOut(Context context, boolean logout) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("IsLogOut", logout);
        editor.commit();
    }

    public static boolean getIsLogOut(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        boolean IsLogOut = pref.getBoolean("IsLogOut", false);
        log(false, "IsLogOut : " + IsLogOut);
        return IsLogOut;
    }

    /**
     * IsFaceBookLogOut(페이스북 로그인 , 로그아웃 처리용)
     */
    public static void setIsFaceBookLogOut(Context context, boolean logout) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("IsFaceBookLogOut", logout);
        editor.commit();
    }

    public static boolean getIsFaceBookLogOut(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        boolean FaceBookLogOut = pref.getBoolean("IsFaceBookLogOut", false);
        log(false, "IsLogOut : " + FaceBookLogOut);
        return FaceBookLogOut;
    }

    /**
     * FreeLoginId
     */
    public static void setFreeLoginId(Context context, String freeloginId) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("FreeLoginId", freeloginId);
        editor.commit();
    }

    public static String getFreeLoginId(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        String name = pref.getString("FreeLoginId", "");
        return name;
    }

    /**
     * ctnEmpty
     */
    public static void setCtnEmpty(Context context, boolean ctnEmpty) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("ctnEmpty", ctnEmpty);
        editor.commit();
    }

    public static boolean getCtnEmpty(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        boolean ctnEmpty = pref.getBoolean("ctnEmpty", true);
        return ctnEmpty;
    }

    /**
     * HomeFirstTime
     */
    public static void clearHomeFirstTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("homeFirstTime", false);
        editor.commit();
    }

    public static void setHomeFirstTime(Context context, boolean state) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("homeFirstTime", state);
        editor.commit();
    }

    public static boolean getHomeFirstTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        boolean isfirstTime = pref.getBoolean("homeFirstTime", true);
        return isfirstTime;
    }

    /**
     * Data Size
     */
    public static void setDataSize(Context context, int size) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("DataSize", size);
        editor.commit();
    }

    public static int getPushMessageListDataSize(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        int size = pref.getInt("DataSize", 0);
        log(false, "getPushMessageListDataSize : " + size);
        return size;
    }

    /**
     * Is DataAlert
     */
    public static void setDataAlert(Context context, boolean state) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("dataAlert", state);
        editor.commit();
    }

    public static boolean getDataAlert(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        return pref.getBoolean("dataAlert", false);
    }

    /**
     * Is set Roaming DataAlert
     */
    public static void setRoamingDataAlert(Context context, boolean state) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("roamingDataAlert", state);
        editor.commit();
    }

    public static boolean getRoamingDataAlert(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        return pref.getBoolean("roamingDataAlert", false);
    }

    /**
     * FromFreeLogin
     */

    public static void setFromFreeLogin(Context context, Boolean FromFreeLogin) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("FromFreeLogin", FromFreeLogin);
        editor.commit();
    }

    public static boolean getFromFreeLogin(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        boolean FromFreeLogin = pref.getBoolean("FromFreeLogin", false);
        return FromFreeLogin;
    }

    /**
     * Permission
     */
    public static void setCallPermission(Context context, Boolean isCallPermission) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("CallPermission", isCallPermission);
        editor.commit();
    }

    public static boolean getCallPermission(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        return pref.getBoolean("CallPermission", false);
    }

    public static void setContactPermission(Context context, Boolean isCallPermission) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("ContactPermission", isCallPermission);
        editor.commit();
    }

    public static boolean getContactPermission(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        return pref.getBoolean("ContactPermission", false);
    }

    public static void setExStoragePermission(Context context, Boolean isExStoragePermission) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("EXstoragePermission", isExStoragePermission);
        editor.commit();
    }

    public static boolean getExStoragePermission(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        return pref.getBoolean("EXstoragePermission", false);
    }

    public static void setAudioPermission(Context context, Boolean isAudioPermission) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("AudioPermission", isAudioPermission);
        editor.commit();
    }

    public static boolean getAudioPermission(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        return pref.getBoolean("AudioPermission", false);
    }

    public static void setReadSmsPermission(Context context, Boolean isSmsPermission) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("ReadSmsPermission", isSmsPermission);
        editor.commit();
    }

    public static boolean getReadSmsPermission(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        return pref.getBoolean("ReadSmsPermission", false);
    }

    public static void setReceiveSmsPermission(Context context, Boolean isSmsPermission) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("ReceiveSmsPermission", isSmsPermission);
        editor.commit();
    }

    public static boolean getReceiveSmsPermission(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        return pref.getBoolean("ReceiveSmsPermission", false);
    }

    public static void setAccessWifiStatePermission(Context context, Boolean isWifiPermission) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("AccessWifiStatePermission", isWifiPermission);
        editor.commit();
    }

    public static boolean getAccessWifiStatePermission(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        return pref.getBoolean("AccessWifiStatePermission", false);
    }

    public static void setAccessNetworkStatePermission(Context context, Boolean isNetworkPermission) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("AccessNetworkStatePermission", isNetworkPermission);
        editor.commit();
    }

    public static boolean getAccessNetworkStatePermission(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        return pref.getBoolean("AccessNetworkStatePermission", false);
    }

    /**
     * The camera, location, overlay and account flags have setters only in this class, and
     * getPermissionState does not read them.
     */
    public static void setCameraPermission(Context context, Boolean state) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("CameraPermission", state);
        editor.commit();
    }

    public static void setLocationPermission(Context context, Boolean state) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("LocationPermission", state);
        editor.commit();
    }

    public static void setOverlayPermission(Context context, Boolean state) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("OverlayPermission", state);
        editor.commit();
    }

    public static void setAccountPermission(Context context, Boolean state) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("AccountPermission", state);
        editor.commit();
    }

    /**
     * 모든 런타임 권한 허용 여부 (API 23 미만은 항상 true)
     */
    public static boolean getPermissionState(Context context) {
        boolean granted;
        if (Build.VERSION.SDK_INT >= 23) {
            if (getContactPermission(context) && getCallPermission(context)
                    && getExStoragePermission(context) && getAudioPermission(context)
                    && getReadSmsPermission(context) && getReceiveSmsPermission(context)
                    && getAccessWifiStatePermission(context) && getAccessNetworkStatePermission(context)) {
                granted = true;
            } else {
                granted = false;
            }
        } else {
            granted = true;
        }
        log(false, "getPermissionState : " + granted);
        return granted;
    }

    /**
     * Boxed Boolean parameter; getAgentYn defaults to false.
     */
    public static void setAgentYn(Context context, Boolean isAgent) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("AgentYn", isAgent);
        editor.commit();
    }

    public static boolean getAgentYn(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        return pref.getBoolean("AgentYn", false);
    }

    /**
     * New call record
     */
    public static boolean isNewCallRecordExist(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        return pref.getBoolean("newCallRecord", false);
    }

    public static void clearNewCallRecordFlag(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("newCallRecord", false);
        editor.commit();
    }

    /**
     * Drawer open
     */
    public static void setDrawerOpenPending(Context context, boolean state) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("drawerOpen", state);
        editor.commit();
    }

    public static boolean isDrawerOpenPending(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        return pref.getBoolean("drawerOpen", false);
    }

    /**
     * Sync needed
     */
    public static void setNeedSync(Context context, boolean state) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("needSync", state);
        editor.commit();
    }

    public static boolean isPendingSync(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        return pref.getBoolean("needSync", false);
    }

    /**
     * Notice popup
     */
    public static void setNoticePending(Context context, boolean state) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("noticePending", state);
        editor.commit();
    }

    public static boolean isNoticeCheckNeeded(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        return pref.getBoolean("noticePending", false);
    }

    public static boolean isNoticeShown(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        return pref.getBoolean("noticeShown", false);
    }

    /**
     * Legacy (DB v1) setting
     */
    public static String readLegacySetting(Context context) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        return pref.getString("imageFile", "");
    }

    public static void writeLegacySetting(Context context, String imageFile) {
        SharedPreferences pref = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("imageFile", imageFile);
        editor.commit();
    }

    /**
     * Network / notification state
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Reports the app-level notification switch from NotificationManager rather than any value
     * stored in AppStatus.
     */
    public static boolean isNotificationEnabled(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return nm.areNotificationsEnabled();
    }

    /**
     * AES/CBC 암호화 후 Base64 인코딩
     */
    public static String encryptAes(String source, String key) {
        String result = "";
        try {
            // Despite the name, these are the plaintext bytes to encrypt, encoded in the platform
            // default charset.
            byte[] keyBytes = source.getBytes();
            byte[] iv = new byte[] {(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                    (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                    (byte) 0x00, (byte) 0x00};
            IvParameterSpec ivspec = new IvParameterSpec(iv);
            SecretKeySpec newKey = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, newKey, ivspec);
            // Flag 0 is Base64.DEFAULT, so the output may contain line breaks; decryptAes decodes
            // with the same flag.
            result = Base64.encodeToString(cipher.doFinal(keyBytes), 0);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Reverses encryptAes: Base64-decodes the input, then decrypts with the same key bytes and
     * mode. Bad Base64, a wrong key or a padding mismatch is caught and gives an empty string, so
     * a failure looks the same as an encrypted empty string. The plaintext bytes become a String
     * in the platform default charset, matching getBytes in encryptAes.
     */
    public static String decryptAes(String source, String key) {
        String result = "";
        try {
            byte[] ebyte = Base64.decode(source, Base64.DEFAULT);
            byte[] iv = new byte[] {(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                    (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                    (byte) 0x00, (byte) 0x00};

            IvParameterSpec ivspec = new IvParameterSpec(iv);
            SecretKeySpec newKey = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, newKey, ivspec);
            result = new String(cipher.doFinal(ebyte));
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * SCREEN_ON 브로드캐스트 전송
     */
    public static void sendScreenOnBroadcast(Context context, long time) {
        Intent intent = new Intent("com.priralio.GCAClient.notifications.SCREEN_ON");
        intent.putExtra("when", time);
        context.sendBroadcast(intent);
    }

    /**
     * 앱 상세 설정 화면 열기
     */
    @SuppressLint("InlinedApi")
    public static void openAppDetailsSettings(Context context) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 임의의 영문자 생성
     */
    public static String randomLetters(int length) {
        StringBuffer randomStr = new StringBuffer();

        Random rnd = new Random();

        String[] str = ("a,b,c,d,e,f,g,h,i,j,k,l,m,n,o,p,q,r,s,t,u,v,w,x,y,z,"
                + "A,B,C,D,E,F,G,H,I,J,K,L,M,N,O,P,Q,R,S,T,U,V,W,X,Y,Z").split(",");

        for (int i = 0; i < length; i++) {
            randomStr.append(str[rnd.nextInt(str.length)]);
        }
        return randomStr.toString();
    }

    /**
     * CheckPhone Rooting state
     */
    public static String checkRootingState() {
        String isRoot = "N"; // 루팅여부

        try {
            // Set to Y before exec so it stays Y only when exec returns normally; the catch resets
            // it to N.
            isRoot = "Y";
            Runtime.getRuntime().exec("su");
        } catch (Exception e) {
            isRoot = "N";
        }

        if (isRoot.equals("N")) {
            File[] rootFiles = toFiles(mRootFilesPath);
            String isRootingFileExist = anyFileExists(rootFiles);
            isRoot = isRootingFileExist;
        }

        if (isRoot.equals("Y")) {
            log(false, "Rooting Phone!!");
        } else {
            log(false, "Not Rooting Phone!!");
        }

        return isRoot;
    }

    /**
     * Scans in order and returns Y at the first entry that exists and is a regular file, otherwise
     * N. Null entries are skipped, directories do not count, and an empty array gives N.
     */
    public static String anyFileExists(File... files) {
        String isRootingFileExist = "N";
        for (File file : files) {
            if (file != null && file.exists() && file.isFile()) {
                isRootingFileExist = "Y";
                break;
            } else {
                isRootingFileExist = "N";
            }
        }
        return isRootingFileExist;
    }

    /**
     * Maps each path string to a File at the same index; no file is touched here.
     */
    private static File[] toFiles(String... filenames) {
        File[] files = new File[filenames.length];

        for (int i = 0; i < filenames.length; i++) {
            files[i] = new File(filenames[i]);
        }

        return files;
    }

    /**
     * Mac Address of wlan0
     */
    public static String getWlanMacAddress() {

        String macAdr = "";
        try {
            List interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (Object obj : interfaces) {
                NetworkInterface ni = (NetworkInterface) obj;

                if (ni.getName().equalsIgnoreCase("wlan0")) {
                    byte[] hardwareAddress = ni.getHardwareAddress();
                    if (hardwareAddress == null) {
                        return "";
                    }
                    StringBuilder buf = new StringBuilder();
                    for (byte aHardwareAddress : hardwareAddress) {
                        buf.append(String.format("%02X:", aHardwareAddress));
                    }
                    // Drops the colon left after the last byte; the check guards against a
                    // zero-length address.
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    macAdr = buf.toString();
                    break;
                }
            }
        } catch (Exception ex) {
        } // for now eat exceptions

        return macAdr;
    }

    /**
     * QueryString convert
     */
    public static String buildQueryString(Map<String, String> parameters) throws UnsupportedEncodingException {
        // Joins entries with & in the map's iteration order, URL-encoding each key and value as
        // UTF-8. For example, a map holding a to "1 2" and then b to "x&y" gives a=1+2&b=x%26y. An
        // empty map gives an empty string.
        StringBuilder sb = new StringBuilder();
        int cnt = 0;
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            // cnt++ == 0 is true only for the first entry, so a separator goes before every later
            // pair and never before the first.
            if (cnt++ == 0) {
            } else {
                sb.append("&");
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * URL Encoding
     */
    public static String urlEncode(String String) {
        String result = null;
        try {
            result = URLEncoder.encode(String, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Also turns + into a space. A malformed % sequence makes URLDecoder throw
     * IllegalArgumentException, which this method does not catch.
     */
    public static String urlDecode(String String) {
        String result = null;
        try {
            result = URLDecoder.decode(String, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * JavaScript escape() 방식 인코딩 (영문/숫자 외에는 %XX 또는 %uXXXX)
     */
    public static String escape(String src) {
        StringBuffer buffer = new StringBuffer();
        // Six characters is the longest output for one input character (%uXXXX), so this capacity
        // avoids regrowth.
        buffer.ensureCapacity(src.length() * 6);
        for (int i = 0; i < src.length(); i++) {
            char ch = src.charAt(i);
            if ("*+-./0123456789@ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz".indexOf(ch) != -1
                    && (Character.isDigit(ch) || Character.isLowerCase(ch) || Character.isUpperCase(ch))) {
                buffer.append(ch);
            } else if (ch < 256) {
                buffer.append('%');
                // Pads values below 16 so every % escape has two hex digits; for example, a tab
                // (9) becomes %09.
                if (ch < 16) {
                    buffer.append('0');
                }
                buffer.append(Integer.toString(ch, 16));
            } else {
                buffer.append("%u");
                // Values from 256 to 4095 have three hex digits, and one zero pads them to four;
                // for example, U+0100 becomes %u0100. From 4096 upward there are already four
                // digits.
                if (ch < 4096) {
                    buffer.append('0');
                }
                buffer.append(Integer.toString(ch, 16));
            }
        }
        return buffer.toString();
    }

    /**
     * escape() 로 인코딩된 문자열 복원
     */
    public static String unescape(String src) {
        StringBuffer buffer = new StringBuffer();
        if (src == null) {
            src = "";
        }
        buffer.ensureCapacity(src.length());
        int lastPos = 0;
        while (lastPos < src.length()) {
            int pos = src.indexOf("%", lastPos);
            // A sequence starts exactly at lastPos. The branches below decide its width or copy
            // the tail.
            if (pos == lastPos) {
                // A %u sequence needs six characters from pos. A shorter %u tail fails both this
                // test and the next, because of the u check, and is copied literally.
                if (pos + 6 <= src.length() && src.charAt(pos + 1) == 'u') {
                    buffer.append((char) Integer.parseInt(src.substring(pos + 2, pos + 6), 16));
                    lastPos = pos + 6;
                } else if (pos + 3 <= src.length() && src.charAt(pos + 1) != 'u') {
                    buffer.append((char) Integer.parseInt(src.substring(pos + 1, pos + 3), 16));
                    lastPos = pos + 3;
                } else {
                    buffer.append(src.substring(pos));
                    lastPos = src.length();
                }
            } else if (pos == -1) {
                buffer.append(src.substring(lastPos));
                lastPos = src.length();
            } else {
                // Copies the literal text up to the next %, so the next pass starts on that %.
                buffer.append(src.substring(lastPos, pos));
                lastPos = pos;
            }
        }
        return buffer.toString();
    }

    /**
     * Charge Info
     */
    public static void putChargeInfo(Context context, String key, String value) {

        SharedPreferences prefs = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.putString(key, value);
        editor.commit();
        log(false, "putChargeInfo key: " + key + ", value: " + value);
    }

    /**
     * Removes only the given key; other entries in AppStatus are left alone.
     */
    public static void removeChargeInfo(Context context, String key) {

        SharedPreferences prefs = context.getSharedPreferences("AppStatus", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
        log(false, "removeChargeInfo key: " + key);
    }

    /**
     * Returns an empty string for a missing key and logs both key and value.
     */
    public static String getChargeInfo(Context context, String key) {

        SharedPreferences prefs = context.getSharedPreferences("AppStatus", 0);
        String value = prefs.getString(key, "");
        log(false, "getChargeInfo key :" + key + ", value: " + value);

        return value;
    }

    /**
     * 앱 로케일 설정
     */
    public static void applyLocale(Context ctx) {
        String[] locale_code = ctx.getResources().getStringArray(R.array.locale_code);
        Configuration config = ctx.getResources().getConfiguration();
        if (LOCALE_INDEX == -1)
            LOCALE_INDEX = getLocaleSet(ctx);
        if (!config.locale.toString().startsWith(locale_code[LOCALE_INDEX])) {
            Locale loc = null;
            switch (LOCALE_INDEX) {
                case LOCALE_KOREA:
                    loc = Locale.KOREAN;
                    break;
                case LOCALE_ENGLISH:
                    loc = Locale.ENGLISH;
                    break;
                case LOCALE_S_CHINESS:
                    loc = Locale.SIMPLIFIED_CHINESE;
                    break;
                case LOCALE_VIETNAM:
                    // Vietnamese and Indonesian have no Locale constants; in is the older ISO code
                    // that Java uses for Indonesian.
                    loc = new Locale("vi");
                    break;
                case LOCALE_INDONESIA:
                    loc = new Locale("in");
                    break;
                case LOCALE_JAPAN:
                    loc = Locale.JAPANESE;
                    break;
                default:
                    loc = Locale.ENGLISH;
                    break;
            }
            Locale.setDefault(loc);
            config.locale = loc;
            ctx.getResources().updateConfiguration(config, ctx.getResources().getDisplayMetrics());
        }
    }

    /**
     * 전화번호 국가코드 응답받은 후 포맷 설정
     */
    public static String formatPhoneNumber(String oflnCtn, Context context) {
        String n = "";
        String ofln_ctn = oflnCtn;
        String ofln_ncode = "";

        // The input must be non-empty, because charAt(0) throws on an empty string.
        if (ofln_ctn.charAt(0) == '+') {
            ofln_ctn = ofln_ctn.substring(1);
        }

        if (ofln_ctn.length() > 11) {
            char ch = ofln_ctn.charAt(0);
            if (ch != '0') {
                // Candidates are codes whose stored number begins with the same digit, ordered
                // descending as strings. The first one equal to the number's prefix of the same
                // length wins.
                Cursor cursor = context.getContentResolver().query(GBContactsCountryProvider.CONTENT_URI_COUNTRY,
                        new String[] { "number" },
                        "number LIKE '" + ch + "%'", null,
                        "number DESC");
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        while (true) {
                            n = cursor.getString(
                                    cursor.getColumnIndex("number"));
                            // A null or empty entry, or one whose digits (after removing any +)
                            // differ from the number's prefix of that length, moves on to the next
                            // row. When the rows run out, control falls through to close and break
                            // with no code found.
                            if (n == null || n.equals("") || !(n = n.replace("+", "")).equals(
                                    ofln_ctn.substring(0,
                                            n.length()))) {
                                if (cursor.moveToNext()) {
                                    continue;
                                }
                            } else {
                                // On a match, the code is recorded and its digits are cut from the
                                // front of the number.
                                ofln_ncode = n;
                                ofln_ctn = ofln_ctn.substring(ofln_ncode.length());
                                log(true, "Found ncode, ncode is " + n);
                            }
                            cursor.close();
                            break;
                        }
                    } else {
                        cursor.close();
                    }
                } else {
                    log(true, "There is no ncode with '" + ch + "'");
                }
            }

            if (ofln_ncode.equals("") && ofln_ncode.length() + ofln_ctn.length() > 11) {
                ofln_ncode = "";
            }
        } else {
            ofln_ncode = "";
        }

        // Only when the found code is 82 is a leading 0 added, and only if the remaining number
        // does not already start with one.
        if (ofln_ncode.equals("82")) {
            if (!ofln_ctn.startsWith("0")) {
                ofln_ctn = "0" + ofln_ctn;
            }
        }

        log(true, "Number is " + ofln_ctn);
        log(true, "Nation number[n] is " + ofln_ncode);

        return ofln_ctn;
    }

    /**
     * Sequence Number Check
     */
    public static boolean hasSequentialBytes(String value) {
        boolean res = false;
        byte[] numbers = value.getBytes();
        int n = numbers.length;
        int k = 0;

        for (int i = 0; i < n - 1; ++i) {
            byte ch1 = numbers[i];
            byte ch2 = numbers[i + 1];

            System.out.println("@@@@@@@ : " + ch2 + "-" + ch1 + "=" + (ch2 - ch1));
            if (ch2 - ch1 == 1) {
                k += 1;
            }
        }

        if (k > 2) {
            res = true;
        }

        return res;
    }

    /**
     * Upper-cases the code and returns the second column of the first matching CODE_NUMBER row.
     * For example, kr gives 82 and ai gives 1+264, with the plus kept as stored. An unknown code
     * returns an empty string and a null argument throws. Each row holds the two-letter code, the
     * dialing digits, an English name and a Korean name; only the first two columns are read here.
     */
    public static String getCountryCallCode(String ccCode) {
        String callCode = "";

        for (int i = 0; i < CODE_NUMBER.length; i++) {
            if (ccCode.toUpperCase().equals(CODE_NUMBER[i][0])) {
                callCode = CODE_NUMBER[i][1];
                break;
            }
        }
        return callCode;

    }
    
    /**
     * maskEmail
     */
    public static String maskEmail(String email) {
        String id = email.substring(0, email.indexOf("@"));
    	String domain = email.substring(email.indexOf("@") + 1, email.length());
    	
    	String maskId = String.format("%-7s", id.substring(0, Math.min(2, id.length()))).replace(' ', '*');
    	String maskDomain = String.format("%-7s", domain.substring(0, Math.min(2, domain.length()))).replace(' ', '*');
        return maskId + "@" + maskDomain;
    }

    /**
     * Bitmap 을 외부 저장소의 지정 폴더에 JPEG 로 저장
     */
    public static void saveBitmap(Bitmap bitmap, String folderName, String fileName) {
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String folder = "/" + folderName;
        String file = "/" + fileName;
        String dirPath = rootPath + folder;
        // Set before the write so the catch block knows which file to delete.
        mImgFullPath = dirPath + file;
        try {
            File dir = new File(dirPath);
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(mImgFullPath);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            log(true, "saveBitmap : " + e);
            new File(mImgFullPath).delete();
            mImgFullPath = "";
        }
    }

    /**
     * 모든 인증서를 신뢰하는 기본 SSL 소켓 팩토리 설정 (TLS only)
     */
    public static void trustAllCertificates() {
        TrustManager[] trustManagers = { new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        } };
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            HttpsURLConnection.setDefaultSSLSocketFactory(
                    new TLSOnlySocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * R.raw.pcms 인증서를 신뢰하는 기본 SSL 소켓 팩토리 설정
     */
    public static void installServerCertificate(Context context) {
        if ("https://api.example".equals("https://api-dev.example")) {
            trustAllCertificates();
        } else {
            // Builds a key store whose only entry is the certificate from R.raw.pcms, under the
            // alias ca. An SSLContext made from it becomes the default socket factory for every
            // HttpsURLConnection opened afterwards; connections already open keep their old
            // factory. If reading or parsing fails, the exception is printed and the previous
            // default stays in place.
            try {
                InputStream caInput = context.getResources().openRawResource(R.raw.pcms);
                Certificate ca;
                try {
                    ca = CertificateFactory.getInstance("X.509").generateCertificate(caInput);
                } finally {
                    // The raw resource stream is closed whether or not parsing succeeds.
                    caInput.close();
                }
                System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // load(null, null) creates an empty in-memory store, which must happen before
                // setCertificateEntry can add to it.
                keyStore.load(null, null);
                keyStore.setCertificateEntry("ca", ca);
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(keyStore);
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // No key managers are given, so no client certificate is presented; a null
                // SecureRandom lets the provider use its default source.
                sslContext.init(null, tmf.getTrustManagers(), null);
                HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * R.raw.cert 인증서를 신뢰하는 기본 SSL 소켓 팩토리 설정
     */
    public static void installDefaultCertificate(Context context) {
        if ("https://api.example".equals("https://api-dev.example")) {
            trustAllCertificates();
        } else {
            // Same steps as installServerCertificate but with R.raw.cert. Both methods replace the
            // same process-wide default, so whichever runs last decides the factory used by later
            // connections.
            try {
                InputStream caInput = context.getResources().openRawResource(R.raw.cert);
                Certificate ca;
                try {
                    ca = CertificateFactory.getInstance("X.509").generateCertificate(caInput);
                } finally {
                    caInput.close();
                }
                System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                keyStore.load(null, null);
                keyStore.setCertificateEntry("ca", ca);
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(keyStore);
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, tmf.getTrustManagers(), null);
                HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * URL 연결 생성 (https 는 기본 호스트명 검증 사용)
     */
    public static HttpURLConnection openConnection(String urlString) throws IOException {
        HttpURLConnection connection = null;
        URL url = new URL(urlString);
        if ("https://api.example".equals("http://api-dev.example")) {
            try {
                connection = (HttpURLConnection) url.openConnection();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // This cast needs an https URL; an http URL throws ClassCastException here.
            HttpsURLConnection httpsConnection = (HttpsURLConnection) url.openConnection();
            httpsConnection.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // Delegates to whatever default hostname verifier HttpsURLConnection holds at
                    // verification time, so later changes to that default apply to this
                    // connection.
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            });
            connection = httpsConnection;
        }
        return connection;
    }

    /**
     * 국가코드 Format
     */
    private static final String[][] CODE_NUMBER = {
            { "AF", "93", "AFGHANISTAN", "아프가니스탄" },
            { "AX", "353", "ALAND ISLANDS", "올란드제도" },
            { "AL", "355", "ALBANIA", "알바니아" },
            { "DZ", "213", "ALGERIA", "알제리아" },
            { "AS", "685", "AMERICAN SAMOA", "서사모아" },
            { "AD", "376", "ANDORRA", "안도라" },
            { "AO", "244", "ANGOLA", "앙골라" },
            { "AI", "1+264", "ANGUILLA", "앵길라" },
            { "AQ", "672", "ANTARCTICA", "남극대륙" },
            { "AG", "1+268", "ANTIGUA AND BARBUDA", "엔티가바부다" },
            { "AR", "54", "ARGENTINA", "아르헨티나" },
            { "AM", "374", "ARMENIA", "아르메니아" },
            { "AW", "297+8", "ARUBA", "아루바" },
            { "AU", "61", "AUSTRALIA", "호주" },
            { "AT", "43", "AUSTRIA", "오스트리아" },
            { "AZ", "994", "AZERBAIJAN", "아제르바이잔" },
            { "BS", "1+242", "BAHAMAS", "바하마제도" },
            { "BH", "973", "BAHRAIN", "바레인" },
            { "BD", "880", "BANGLADESH", "방글라데시" },
            { "BB", "1+246", "BARBADOS", "바베이도스" },
            { "BY", "375", "BELARUS", "벨라루스" },
            { "BE", "32", "BELGIUM", "벨기에" },
            { "BZ", "501", "BELIZE", "벨리즈" },
            { "BJ", "229", "BENIN", "베냉" },
            { "BM", "1+441", "BERMUDA", "버뮤다" },
            { "BO", "591", "BOLIVIA", "볼리비아" },
            { "BA", "387", "BOSINIA AND HERZEGOVINA", "보즈니아 헤르체코비나" },
            { "BW", "267", "BOTSWANA", "보츠와나" },
            { "BV", "47", "BOUVET ISLAND", "부베 섬 (노르웨이령)" },
            { "BR", "55", "BRAZIL", "브라질" },
            { "IO", "246", "BRITISH INDIAN OCEAN TERRIRORY", "인디언특별보호구" },
            { "BN", "673", "BRUNEI DARUSSALAM", "브루나이" },
            { "BG", "359", "BULGARIA", "불가리아" },
            { "BF", "226", "BURKINA FASO", "부르키나파소" },
            { "BI", "257", "BURUNDI", "부룬디" },
            { "KH", "855", "CAMBODIA", "캄보디아" },
            { "BT", "975", "BHUTAN", "부탄" },
            { "CM", "237", "CAMEROON", "카메룬" },
            { "CA", "01", "CANADA", "캐나다" },
            { "CV", "238", "CAPE VERDE", "카보베르데" },
            { "KY", "1+345", "CAYMAN ISLAND", "케이만제도" },
            { "CF", "236", "CENTRAL AFRICAN REPUBLIC", "중앙아프리카공화국" },
            { "TD", "235", "CHAD", "차드" },
            { "CL", "56", "CHILE", "칠레" },
            { "CN", "86", "CHINA", "중국" },
            { "CX", "6191", "CHRISMAS ISLAND", "크리스마스섬" },
            { "CC", "61691", "COCOS(KELLING) ISLANDS", "코코스제도" },
            { "CO", "57", "COLOMBIA", "콜롬비아" },
            { "KM", "269", "COMOROS", "코모로" },
            { "CG", "242", "CONGO", "콩고" },
            { "CD", "243", "CONGO, THE DEMOCRATIC REPUBLIC OF THE", "콩고민주공화국" },
            { "CK", "682", "COOK ISLANDS", "쿡크제도" },
            { "CR", "506", "COSTA RICA", "코스타리카" },
            { "CI", "225", "COTE D\'IVOIRE", "코르디부아르" },
            { "HR", "385", "CROATIA", "크로아티아" },
            { "CU", "53", "CUBA", "쿠바" },
            { "CY", "357", "CYPRUS", "키프로스" },
            { "CZ", "420", "CZECH REPUBLIC", "체코" },
            { "DK", "45", "DENMARK", "덴마크" },
            { "DJ", "253", "DJIBOUTI", "지부티" },
            { "DM", "1+767", "DOMINICA", "도미니카" },
            { "DO", "1+809", "DOMINICA REPUBLIC", "도미니카 공화국" },
            { "EC", "593", "ECUAADOR", "에콰도르" },
            { "EG", "20", "EGYPT", "이집트" },
            { "SV", "503", "EL SALVADOR", "엘살바도르" },
            { "GQ", "240", "EQUATORIAL GUINEA", "적도 기니" },
            { "ER", "291", "ERITREA", "에리트레아" },
            { "EE", "372", "ESTONIA", "에스토니아" },
            { "ET", "251", "ETHIOPIA", "에티오피아" },
            { "FK", "500", "FALKLAND ISLANDS (MALVINAS)", "포클랜드제도" },
            { "FO", "298", "FAROE ISLANDS", "페로제도" },
            { "FJ", "679", "FIJI", "피지" },
            { "FI", "358", "FINLAND", "핀란드" },
            { "FR", "33", "FRANCE", "프랑스" },
            { "GF", "592", "FRENCH GUIANA", "프랑스령 기아나" },
            { "PF", "689", "FRENCHPOYNESIA", "폴리네시아 (프랑스령)" },
            { "TF", "672", "FRENCH SOUTHERN TERRITORIES", "남극지역 (프랑스령)" },
            { "GA", "241", "GABON", "가봉" },
            { "GM", "220", "GAMBIA", "잠비아" },
            { "GE", "995", "GEORGIA", "그루지아" },
            { "DE", "49", "GERMANY", "독일" },
            { "GH", "233", "GHANA", "가나" },
            { "GI", "350", "GIBRALTAR", "지브롤터" },
            { "GR", "30", "GREECE", "그리스" },
            { "GL", "299", "GREENLAND", "그린란드" },
            { "GD", "1+473", "GRENADA", "그레나다" },
            { "GP", "590", "GUADELOUPE", "과들루프섬" },
            { "GU", "1671", "GUAM", "괌" },
            { "GT", "502", "GUATEMALA", "과테말라" },
            { "GG", "44", "GUERNSEY", "건지 (영국령)" },
            { "GN", "224", "GUINEA", "기니" },
            { "GW", "245", "GUINEA-BISSAU", "기니비사우" },
            { "GY", "594", "GUYANA", "가이아나" },
            { "HT", "509", "HAITI", "아이티" },
            { "HM", "0", "HEARD ISLAND AND MCDONALD ISLAND", "허드 맥도널드제도 (호주령)" },
            { "VA", "396", "HOLY SEE(VATICAN CITY STATE)", "바티간시국" },
            { "HN", "504", "HONDURAS", "온두라스" },
            { "HK", "852", "HONG KONG", "홍콩" },
            { "HU", "36", "HUNGARY", "헝가리" },
            { "IS", "354", "ICELAND", "아이슬란드" },
            { "IN", "91", "INDIA", "인도" },
            { "ID", "62", "INDONESIA", "인도네시아" },
            { "IR", "98", "IRAN, ISLAMIC REPUBLIC OF", "이란" },
            { "IQ", "964", "IRAQ", "이라크" },
            { "IE", "353", "IRELAND", "아일랜드" },
            { "IM", "44", "ISLE OF MAN", "맨섬" },
            { "IL", "972", "ISRAEL", "이스라엘" },
            { "IT", "39", "ITERY", "이탈리아" },
            { "JM", "1+876", "JAMAICA", "자메이카" },
            { "JP", "81", "JAPAN", "일본" },
            { "JE", "44", "JERSEY", "저지" },
            { "JO", "962", "JORDAN", "요르단" },
            { "KZ", "07", "KAZAKHSTAN", "카자흐스탄" },
            { "KE", "254", "KENYA", "케냐" },
            { "KI", "686", "KIRIBATI", "키리바티" },
            { "KP", "85", "KOREA, DEMOCRATIC PEOPLE\'S REPUBLIC OF", "북한" },
            { "KR", "82", "KOREA, REPUBLIC OF", "대한민국" },
            { "KW", "965", "KUWAIT", "쿠웨이트" },
            { "KG", "996", "KYRGYZSTAN", "키리지스탄" },
            { "LA", "856", "LAO PEOPLE\'S DEMOCRATIC REPUBLIC", "라오스" },
            { "LV", "371", "LATVIA", "라트비아" },
            { "LB", "961", "LEBANON", "레바논" },
            { "LS", "266", "LESOTHO", "레소토" },
            { "LR", "231", "LIBERIA", "라이베리아" },
            { "LY", "218", "LIBYAN ARAB JAMAHIRIYA", "리비아사회주의인민아랍국" },
            { "LI", "423", "LIECHTENSTEIN", "리히텐슈타인" },
            { "LT", "370", "LITHUANIA", "리투아니아" },
            { "LU", "352", "LUXEMBOURG", "룩셈부르크" },
            { "MO", "853", "MACAO", "마카오" },
            { "MK", "389", "MACEDONIA, THE FORMER YUGOSLAV REPUBLIC OF", "마케도니아" },
            { "MG", "261", "MADAGASCAR", "마다가스카르" },
            { "MW", "265", "MALAWI", "말라위" },
            { "MY", "60", "MALAYSIA", "말레이시아" },
            { "MV", "960", "MALDIVES", "몰디브" },
            { "ML", "223", "MALI", "말리" },
            { "MT", "356", "MALTA", "몰타" },
            { "MH", "692", "MARSHALL ISLANDS", "마샬제도" },
            { "MQ", "596", "MARTINQUE", "말티니크" },
            { "MR", "222", "MAURITANIA", "모리타니아" },
            { "MU", "230", "MAURITIUS", "모리셔스" },
            { "YT", "269+6", "MAYOTTE", "마요트" },
            { "MX", "52", "MEXICO", "멕시코" },
            { "FM", "691", "MICRONESIA, FEDERATED STATE OF", "미크로네시아 연방수도" },
            { "MD", "373", "MOLDOVA", "몰도바" },
            { "MC", "377", "MONACO", "모나코" },
            { "MN", "976", "MONGOLIA", "몽골" },
            { "ME", "382", "MONTENEGRO", "몬테네그로" },
            { "MS", "1664", "MONTSERRAT", "몬트세라트섬" },
            { "MA", "212", "MOROCCO", "모로코" },
            { "MZ", "258", "MOZAMBIQUE", "모잠비크" },
            { "MM", "95", "MYANMAR", "미얀마" },
            { "NA", "264", "NAMIBIA", "나미비아" },
            { "NR", "674", "NAURU", "나우루" },
            { "NP", "977", "NEPAL", "네팔" },
            { "NL", "31", "NETHELANDS", "네덜란드" },
            { "AN", "599", "NETHELANDS ANTILLES", "네덜란드령 안틸레스" },
            { "NC", "687", "NEW CALEDONIA", "뉴칼레도니아" },
            { "NZ", "64", "NEW ZEALAND", "뉴질랜드" },
            { "NI", "505", "NICARAGUA", "니카라과" },
            { "NE", "227", "NIGER", "니제르" },
            { "NG", "234", "NIGERIA", "나이지리아" },
            { "NU", "683", "NIUE", "니우에" },
            { "NF", "6723", "NORFOLK ISLAND", "노르폭섬" },
            { "MP", "1670", "NORTHERN MARIANA ISLANDS", "북마리아나제도" },
            { "NO", "47", "NORWAY", "노르웨이" },
            { "OM", "968", "OMAN", "오만" },
            { "PK", "92", "PAKISTAN", "파키스탄" },
            { "PW", "680", "PALAU", "팔라우" },
            { "PS", "970", "PALESTINIAN TERRIROTY, OCCUPIED", "팔레스타인" },
            { "PA", "507", "PANAMA", "파나마" },
            { "PG", "675", "PAPUA NEW GUINEA", "파푸아 뉴기니" },
            { "PY", "595", "PARAGUAY", "파라과이" },
            { "PE", "51", "PERU", "페루" },
            { "PH", "63", "PHLIPPINES", "필리핀" },
            { "PN", "0", "PITCAIRN", "핏케언섬" },
            { "PL", "48", "POLAND", "폴란드" },
            { "PT", "351", "PORTUGAL", "포르투갈" },
            { "PR", "1+787", "PUERTO RICO", "푸에르토리코" },
            { "QA", "974", "QATAR", "카타르" },
            { "RE", "262", "REUNION", "레위니옹제도 (프랑즈령)" },
            { "RO", "40", "ROMANIA", "루마니아" },
            { "RU", "7", "RUSSIAN FEDERATION", "러시아" },
            { "RW", "250", "RWANDA", "르완다" },
            { "BL", "97133", "SAINT BARTHELEMY", "세인트 바셀레미 (프랑스령)" },
            { "SH", "290", "SAINT HELENA", "세인트헬레나" },
            { "KN", "1+869", "SAINT KITTS AND NEVIS", "세인트키츠네비스" },
            { "LC", "1+758", "SAINT LUCIA", "세인트 루시아" },
            { "MF", "590", "SAINT MARTIN", "세인트 마틴" },
            { "PM", "508", "SAINT PIRRE AND MIQUELON", "생피에르미클롱" },
            { "VC", "1+784", "SAINT VINCENT AND THE GRENADINES", "빈센트" },
            { "WS", "685", "SAMOA", "서사모아" },
            { "SM", "378+549", "SAN MARINO", "산마리노" },
            { "ST", "239", "SAO TOME AND PRINCIPE", "상투메프린시페" },
            { "SA", "966", "SAUDI ARABIA", "사우디 아라비아" },
            { "SN", "221", "SENEGAL", "세네갈" },
            { "RS", "381", "SERBIA", "세르비아" },
            { "SC", "248", "SEYCHELLES", " 세이셸" },
            { "SL", "232", "SIERRA LEONE", "씨에라리온" },
            { "SG", "65", "SINGAPORE", "싱가폴" },
            { "SK", "421", "SLOVAKIA", " 슬로바키아" },
            { "SI", "386", "SLOVENIA", "슬로베니아" },
            { "SB", "677", "SOLOMON ISLANDS", "솔로몬 제도" },
            { "SO", "252", "SOMALIA", "소말리아" },
            { "ZA", "27", "SOUTH AFRICA", "남아프리카" },
            { "GS", "44", "SOUTH GEORGIA AND THE SOURTH SANDWICH ISLANDS", "사우스조지아 사우스샌드위치제도 (영국령)" },
            { "ES", "34", "SPAIN", "스페인" },
            { "LK", "94", "SRI LANKA", "스리랑카" },
            { "SD", "249", "SUDAN", "수단" },
            { "SR", "597", "SURINAME", "수리남" },
            { "SJ", "47", "SVALBARD AND JAN MAYEN", "스발바르 얀 마옌" },
            { "SZ", "268", "SWAZILAND", "스와질랜드" },
            { "SE", "46", "SWEDEN", "스웨덴" },
            { "CH", "41", "SWITZERLAND", "스위스" },
            { "SY", "963", "SIRIAN ARAB REPUBLIC", "시리아" },
            { "TW", "886", "TAIWAN, PROVINCE OF CHINA", "대만" },
            { "TJ", "992", "TAJKISTAN", "타지키스탄" },
            { "TZ", "255", "TANZANIA, UNITED REPUBLIC OF", "탄자니아 공화국" },
            { "TH", "66", "THAILAND", "태국" },
            { "TL", "670", "TIMOR-LESTE", "동티모르" },
            { "TG", "228", "TOGO", "토고" },
            { "TK", "690", "TOKELAU", "토켈라우" },
            { "TO", "676", "TONGA", "통가" },
            { "TT", "1+868", "TRINIDAD AND TOBAGO", "트리니다드 토바고" },
            { "TN", "216", "TUNISIA", "튀니지" },
            { "TR", "90", "TURKEY", "터키" },
            { "TM", "993", "TURKMENISTAN", "튜르크메니스탄" },
            { "TC", "1+649", "TURKS AND CAICOS ISLANDS", "턱스케이코스제도" },
            { "TV", "688", "TUVALU", "투발루" },
            { "UG", "256", "UGANDA", "우간다" },
            { "UA", "380", "UKRAINE", "우크라이나" },
            { "AE", "971", "UNITED ARAB EMIRATES", "아랍에미리트" },
            { "GB", "44", "UNITED KINGDOM", "영국" },
            { "US", "1", "UNITED STATES", "미국" },
            { "UM", "0", "UNITED STATES MINOR OUTLYING ISLANDS", "미국령 군소제도" },
            { "UY", "598", "URUGUAY", "우루과이" },
            { "UZ", "998", "UZBEKISTAN", "우즈베키스탄" },
            { "VU", "678", "VANUATU", "바누아투" },
            { "VE", "58", "VENEZUELA", "베네수엘라" },
            { "VN", "84", "VIET NAM", "베트남" },
            { "VG", "1+284", "VIRGIN ISLANDS, BRITISH", "버진 아일랜드 (영국령)" },
            { "VI", "1340", "VIRGIN ISLANDS, U.S", "버진 아일랜드 (미국령)" },
            { "WF", "212", "WESTERN SAHARA", "서사하라 (모로코령)" },
            { "EH", "0", "EASTERN SAHARA", "동사하라" },
            { "YE", "967", "YEMEN", "예멘" },
            { "ZM", "260", "ZAMBIA", "잠비아" },
            { "ZW", "263", "ZIMBABWE", "잠바브웨" }
    };
}
