/*
 * Answers country lookups for dialing and display by querying GBContactsCountryProvider through
 * the content resolver, turning a nation number into a country name, code, capital, area code,
 * prefixes, digit-grouping data or a flag drawable. Locale-dependent methods read
 * SettingUtil.getLocaleSet on every call rather than caching it, so a changed setting takes effect
 * on the next query. getDisplayNumber builds on the other lookups, calling getAreaCode,
 * getDefaultCipher and, when no country is given, the SIM operator plus getCountryNumber.
 * Band-info and holiday version strings live per locale in one private preferences file, written
 * by the set methods and read back by the matching get methods.
 */
package com.priralio.GCAClient.contacts;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.priralio.GCAClient.R;
import com.priralio.GCAClient.service.LogHelper;
import com.priralio.GCAClient.setting.SettingUtil;

import java.util.ArrayList;

/**
 * Looks up country, area code, carrier, band info and holiday data from GBContactsCountryProvider,
 * and keeps per-country data versions in the "country_pref" preferences. Most lookups pick a table
 * or key by SettingUtil.getLocaleSet (0 KR, 1 UN, 2 JP, 3 CN, 4 VT, 5 ID). Any other index
 * selects no table or key. Methods returning a Cursor hand it to the caller, who must close it.
 */
public class CountryDataManager {
	/**
	 * Log tag passed to LogHelper by log, taken from the simple class name.
	 */
	private static final String TAG = CountryDataManager.class.getSimpleName();
	/**
	 * The only instance state; every query, preference read or write, and resource lookup goes
	 * through this context.
	 */
	private Context mContext;

    public static final String COUNTRY_PREF = "country_pref";
    public static final String BANDINFO_VERSION_KR = "bandinfo_version_kr";
    public static final String BANDINFO_VERSION_UN = "bandinfo_version_un";
    public static final String BANDINFO_VERSION_JP = "bandinfo_version_jp";
    public static final String BANDINFO_VERSION_CN = "bandinfo_version_cn";
    public static final String BANDINFO_VERSION_VT = "bandinfo_version_vt";
    public static final String BANDINFO_VERSION_ID = "bandinfo_version_id";
    public static final String HOLIDAY_VERSION_KR = "holiday_version_kr";
    public static final String HOLIDAY_VERSION_UN = "holiday_version_un";
    public static final String HOLIDAY_VERSION_JP = "holiday_version_jp";
    public static final String HOLIDAY_VERSION_CN = "holiday_version_cn";
    public static final String HOLIDAY_VERSION_VT = "holiday_version_vt";
    public static final String HOLIDAY_VERSION_ID = "holiday_version_id";
    
    public CountryDataManager(Context context) {
        mContext = context;
    }
    
    /**
     * Forwards to LogHelper with this class's tag; showLog is passed through unchanged, and the
     * one caller here passes false.
     */
    private static void log(boolean showLog, String log) {
        LogHelper.logMessage(showLog, TAG, log);
    }

    /**
     * Writes an empty string into all six band-info keys rather than removing them, so
     * getBandInfoVerion returns "" afterwards for every locale, just as it would for a key never
     * written. Holiday versions are left as they are. commit writes synchronously, and its boolean
     * result is not checked.
     */
    public void clearBandInfoVersion() {
        SharedPreferences preferences = mContext.getSharedPreferences(COUNTRY_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(BANDINFO_VERSION_KR, "");
        editor.putString(BANDINFO_VERSION_UN, "");
        editor.putString(BANDINFO_VERSION_JP, "");
        editor.putString(BANDINFO_VERSION_CN, "");
        editor.putString(BANDINFO_VERSION_VT, "");
        editor.putString(BANDINFO_VERSION_ID, "");
        editor.commit();
    }
    
    /**
     * Returns the first area code listed for the country whose stored digits are a leading prefix
     * of phoneNumber, or "" if there is no country row, its list is null or empty, or nothing
     * matches.
     */
    public String getAreaCode(String nationNumber, String phoneNumber) {
        String strArea = "";
        int offset = 0;
        
        // LIKE with a bare argument and no added wildcards acts as an equality test, apart from
        // SQLite's case-insensitive ASCII match; a '%' or '_' inside nationNumber would act as a
        // wildcard.
        Cursor cursor = mContext.getContentResolver().query(
                GBContactsCountryProvider.CONTENT_URI_COUNTRY, 
                new String[] { "area_code" }, 
                "number LIKE ?", 
                new String[] {nationNumber}, 
                null);
        
        if (cursor != null) {
            if (cursor.getCount()>0) {
                // Only the first matching country row is read, even if several share the same
                // number.
                cursor.moveToFirst();
                String areaCodeList = cursor.getString(cursor.getColumnIndex("area_code"));
                if (areaCodeList != null) {
                    if (areaCodeList.length()>0) {
                        // The list is comma-separated and each entry is stripped of spaces before
                        // it is compared. Example: "02, 031" with phone "0312345678": "02" fails
                        // against "03", then "031" equals the first three digits and is returned.
                        String[] areaCodes = areaCodeList.split(",");
                        for (int i = 0; i < areaCodes.length; i++) {
                            areaCodes[i] = areaCodes[i].replace(" ", ""); 
                            offset = areaCodes[i].length();
                            // The length check keeps substring from throwing when the phone number
                            // is shorter than the candidate code. Because the first hit wins, a
                            // shorter code listed earlier shadows a longer one that starts with
                            // it.
                            if (phoneNumber.length()>=offset && areaCodes[i].equals(phoneNumber.substring(0, offset))) {
                                strArea = areaCodes[i];
                                break;
                            }
                        }
                    }
                }
            }
            cursor.close();
        }
        
        return strArea;
    }
    
    /**
     * Reads the band-info version stored under the current locale's key; an index outside 0 to 5
     * leaves it "".
     */
    public String getBandInfoVerion() {
        String version = "";
        SharedPreferences preferences = mContext.getSharedPreferences(COUNTRY_PREF, Context.MODE_PRIVATE);
        // country index: 0 KR, 1 UN, 2 JP, 3 CN, 4 VT, 5 ID
        switch ( SettingUtil.getLocaleSet(mContext)) {
        case 0:
            version = preferences.getString(BANDINFO_VERSION_KR, "");
            break;
        case 1:
            version = preferences.getString(BANDINFO_VERSION_UN, "");
            break;
        case 2:
            version = preferences.getString(BANDINFO_VERSION_JP, "");
            break;
        case 3:
            version = preferences.getString(BANDINFO_VERSION_CN, "");
            break;
        case 4:
            version = preferences.getString(BANDINFO_VERSION_VT, "");
            break;
        case 5:
            version = preferences.getString(BANDINFO_VERSION_ID, "");
            break;
        default:
            break;
        }

        // While the provider reports a database upgrade, the stored version is replaced by "", so
        // callers see the same result as when no version was ever saved.
        if (GBContactsCountryProvider.getInstance().ismDBUpgrade()) {
            version = "";
        }

        return version;
    }
    
    /**
     * Looks up the capital in the current locale's band-info table. Note that it compares
     * nationNumber against that table's code column, not a number column. Returns "" for null or
     * empty input, or when no row matches.
     */
    public String getCapitalByNationNumber(String nationNumber) {
        String strCapital = "";
        
        if (nationNumber == null || nationNumber.equals("")) {
            strCapital = "";
        } else {
            Uri band_info_uri = null;
            switch ( SettingUtil.getLocaleSet(mContext)) {
            case 0:
                band_info_uri = GBContactsCountryProvider.CONTENT_URI_BAND_INFO_KR;
                break;
            case 1:
                band_info_uri = GBContactsCountryProvider.CONTENT_URI_BAND_INFO_UN;
                break;
            case 2:
                band_info_uri = GBContactsCountryProvider.CONTENT_URI_BAND_INFO_JP;
                break;
            case 3:
                band_info_uri = GBContactsCountryProvider.CONTENT_URI_BAND_INFO_CN;
                break;
            case 4:
                band_info_uri = GBContactsCountryProvider.CONTENT_URI_BAND_INFO_VT;
                break;
            case 5:
                band_info_uri = GBContactsCountryProvider.CONTENT_URI_BAND_INFO_ID;
                break;
            default:
                break;
            }
            
            Cursor cursor = mContext.getContentResolver().query(
                    band_info_uri, 
                    new String[] { "capital" }, 
                    "code = ?", 
                    new String[] {nationNumber}, 
                    null);
            
            // The cursor is closed on both paths; only the first row's capital is used.
            if (cursor != null && cursor.getCount()>0) {
                cursor.moveToFirst();
                strCapital = cursor.getString(cursor.getColumnIndex("capital"));
                cursor.close();
            } else if (cursor != null && cursor.getCount()==0) {
                cursor.close();
            }
        }
        return strCapital;
    }

    /**
     * Maps a nation number to the code column of the shared country table, which is not
     * locale-specific. Returns "" for null or empty input or when no row matches.
     * getResourceIdByNationNumber uses the result to build a flag drawable name.
     */
    public String getCountryCodeByNationNumber(String nationNumber) {
        String strNationCode = "";
        
        if (nationNumber == null || nationNumber.equals("")) {
            strNationCode = "";
        } else {
            Uri uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY;
            Cursor cursor = mContext.getContentResolver().query(
                    uri, 
                    new String[] { "code" }, 
                    "number LIKE ?", 
                    new String[] {nationNumber}, 
                    null);
            
            if (cursor != null && cursor.getCount()>0) {
                cursor.moveToFirst();
                strNationCode = cursor.getString(cursor.getColumnIndex("code"));
                cursor.close();
            } else if (cursor != null && cursor.getCount()==0) {
                cursor.close();
            }
        }

        return strNationCode;
    }

    
    /**
     * Returns every row of the current locale's country view with the ten standard columns, with
     * no filter and no sort order. The same projection is repeated in each country-view query
     * below, so a column added to one should be added to all of them.
     */
    public Cursor getCountryCodes() {
        Uri country_code_uri = null;
        switch ( SettingUtil.getLocaleSet(mContext)) {
        case 0:
            country_code_uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY_VIEW_FOR_KR;
            break;
        case 1:
            country_code_uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY_VIEW_FOR_UN;
            break;
        case 2:
            country_code_uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY_VIEW_FOR_JP;
            break;
        case 3:
            country_code_uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY_VIEW_FOR_CN;
            break;
        case 4:
            country_code_uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY_VIEW_FOR_VT;
            break;
        case 5:
            country_code_uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY_VIEW_FOR_ID;
            break;
        default:
            break;
        }
        
        
        String[] PROJECTION = new String[] {
                "_id",
                "name",
                "number",
                "code",
                "type",
                "initial",
                "favorite",
                "tt_available",
                "band",
                "hpband"
        };
        
        return mContext.getContentResolver().query(
                country_code_uri, 
                PROJECTION,
                null,null,null);
    }
    
    /**
     * Same view and columns as getCountryCodes, narrowed to rows whose number matches strNumber
     * under LIKE; wildcards in strNumber are honoured, and none are added.
     */
    public Cursor getCountryCodes(String strNumber) {
        Uri country_code_uri = null;
        switch ( SettingUtil.getLocaleSet(mContext)) {
        case 0:
            country_code_uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY_VIEW_FOR_KR;
            break;
        case 1:
            country_code_uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY_VIEW_FOR_UN;
            break;
        case 2:
            country_code_uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY_VIEW_FOR_JP;
            break;
        case 3:
            country_code_uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY_VIEW_FOR_CN;
            break;
        case 4:
            country_code_uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY_VIEW_FOR_VT;
            break;
        case 5:
            country_code_uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY_VIEW_FOR_ID;
            break;
        default:
            break;
        }
        
        String[] PROJECTION = new String[] {
                "_id",
                "name",
                "number",
                "code",
                "type",
                "initial",
                "favorite",
                "tt_available",
                "band",
                "hpband"
        };
        
        return mContext.getContentResolver().query(
                country_code_uri, 
                PROJECTION,
                "number LIKE ?",
                new String[] { strNumber },
                null);                  
        
    }

    /**
     * Search over name, initial and number, built by ContactNameUtil, with type 1 rows excluded
     * and results sorted by name. No selection arguments are passed, so the where clause must
     * carry its own values.
     */
    public Cursor getCountryCodesBySearchWord(String inputNumber) {
        Uri country_code_uri = null;
        switch ( SettingUtil.getLocaleSet(mContext)) {
        case 0:
            country_code_uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY_VIEW_FOR_KR;
            break;
        case 1:
            country_code_uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY_VIEW_FOR_UN;
            break;
        case 2:
            country_code_uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY_VIEW_FOR_JP;
            break;
        case 3:
            country_code_uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY_VIEW_FOR_CN;
            break;
        case 4:
            country_code_uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY_VIEW_FOR_VT;
            break;
        case 5:
            country_code_uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY_VIEW_FOR_ID;
            break;
        default:
            break;
        }

        String[] PROJECTION = new String[] {
                "_id",
                "name",
                "number",
                "code",
                "type",
                "initial",
                "favorite",
                "tt_available",
                "band",
                "hpband"
        };

        String strWhere;
        // The search clause comes back as SQL text that already embeds the input, because the
        // query below passes no selection arguments.
        strWhere = ContactNameUtil.buildSearchWhereClause(inputNumber, "name", "initial", "number", true);
        // Appended to the returned clause with AND but without wrapping it in parentheses, so it
        // binds according to SQL precedence, not as a filter over the whole search clause.
        strWhere +=  " AND type!=1";

        return mContext.getContentResolver().query(
                country_code_uri, 
                PROJECTION,
                strWhere,
                null,
                "name");
    }
    /**
     * Same search as getCountryCodesBySearchWord, except that for locale index 0 the row whose
     * number is '82' is also left out of the results.
     */
    public Cursor getCountryCodesBySearchWordDial(String inputNumber) {
        Uri country_code_uri = null;
        switch ( SettingUtil.getLocaleSet(mContext)) {
        case 0:
            country_code_uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY_VIEW_FOR_KR;
            break;
        case 1:
            country_code_uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY_VIEW_FOR_UN;
            break;
        case 2:
            country_code_uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY_VIEW_FOR_JP;
            break;
        case 3:
            country_code_uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY_VIEW_FOR_CN;
            break;
        case 4:
            country_code_uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY_VIEW_FOR_VT;
            break;
        case 5:
            country_code_uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY_VIEW_FOR_ID;
            break;
        default:
            break;
        }

        String[] PROJECTION = new String[] {
                "_id",
                "name",
                "number",
                "code",
                "type",
                "initial",
                "favorite",
                "tt_available",
                "band",
                "hpband"
        };

        String strWhere;
        strWhere = ContactNameUtil.buildSearchWhereClause(inputNumber, "name", "initial", "number", true);
        
        // getLocaleSet is read a second time here, separately from the read that chose the URI
        // above.
        if (SettingUtil.getLocaleSet(mContext) == 0){
            strWhere +=  " AND type!=1 AND number != '82' ";
        } else{
            strWhere +=  " AND type!=1";
        }

        return mContext.getContentResolver().query(
                country_code_uri, 
                PROJECTION,
                strWhere,
                null,
                "name");
    }

    /**
     * Like getCountryCodes but, for locale index 0, drops the row whose number is "82". For any
     * other locale, selection and arguments stay null and every row is returned, unsorted.
     */
    public Cursor getCountryCodesDial() {
        Uri country_code_uri = null;
        switch ( SettingUtil.getLocaleSet(mContext)) {
        case 0:
            country_code_uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY_VIEW_FOR_KR;
            break;
        case 1:
            country_code_uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY_VIEW_FOR_UN;
            break;
        case 2:
            country_code_uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY_VIEW_FOR_JP;
            break;
        case 3:
            country_code_uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY_VIEW_FOR_CN;
            break;
        case 4:
            country_code_uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY_VIEW_FOR_VT;
            break;
        case 5:
            country_code_uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY_VIEW_FOR_ID;
            break;
        default:
            break;
        }
        
        
        String[] PROJECTION = new String[] {
                "_id",
                "name",
                "number",
                "code",
                "type",
                "initial",
                "favorite",
                "tt_available",
                "band",
                "hpband"
        };
        
        String selection = null;
        String[] selectionArgs = null;
                
        if (SettingUtil.getLocaleSet(mContext) == 0){
            // Unlike the search variants, the excluded number is bound as an argument rather than
            // written into the SQL.
            selection = "number != ?";
            selectionArgs = new String[]{"82"};
        }

        return mContext.getContentResolver().query(
                country_code_uri, 
                PROJECTION,
                selection,selectionArgs,null);
    }    
    
    /**
     * Looks up a display name in the current locale's country view, so the same number can yield a
     * different name per locale. Returns "" for null or empty input or when no row matches.
     */
    public String getCountryNameByNationNumber(String nationNumber) {
        String strCountry = "";
        
        if (nationNumber == null || nationNumber.equals("")) {
            strCountry = "";
        } else {
            Uri country_code_uri = null;
            switch ( SettingUtil.getLocaleSet(mContext)) {
            case 0:
                country_code_uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY_VIEW_FOR_KR;
                break;
            case 1:
                country_code_uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY_VIEW_FOR_UN;
                break;
            case 2:
                country_code_uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY_VIEW_FOR_JP;
                break;
            case 3:
                country_code_uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY_VIEW_FOR_CN;
                break;
            case 4:
                country_code_uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY_VIEW_FOR_VT;
                break;
            case 5:
                country_code_uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY_VIEW_FOR_ID;
                break;
            default:
                break;
            }
            
            Cursor cursor = mContext.getContentResolver().query(
                    country_code_uri, 
                    new String[] { "name" }, 
                    "number LIKE ?", 
                    new String[] {nationNumber}, 
                    null);
            
            if (cursor != null && cursor.getCount()>0) {
                cursor.moveToFirst();
                strCountry = cursor.getString(cursor.getColumnIndex("name"));
                cursor.close();
            } else if (cursor != null && cursor.getCount()==0) {
                cursor.close();
            }
        }
        
        
        return strCountry;
    }
    
    /**
     * Maps MCC and MNC to a country number through the carrier table. If either is null, or both
     * are empty, the value comes from SettingUtil.getNcode instead; one empty and one
     * non-empty value still run the query. Returns "" when no carrier row matches.
     */
    public String getCountryNumber(String mcc, String mnc) {
        String strNumber = "";
        
        // A null on either side, or both empty, falls back to the stored country code. Example:
        // mcc "450", mnc "" still runs the query with an empty mnc.
        if (mcc == null || mnc == null || (mcc.equals("") && mnc.equals(""))) {
            strNumber = SettingUtil.getNcode(mContext);
            // Passes false as the log flag, forwarding the fallback value to LogHelper.
            log(false, "getNcode_3 : "+strNumber);
        } else {
            Uri country_code_uri = GBContactsCountryProvider.CONTENT_URI_CARRIER_INFO;
            // Both MCC and MNC must match, each compared by LIKE without added wildcards; only the
            // first matching carrier's code is used.
            Cursor cursor = mContext.getContentResolver().query(
                    country_code_uri, 
                    new String[] { "code" }, 
                    "mcc LIKE ? AND mnc LIKE ?", 
                    new String[] {mcc, mnc}, 
                    null);
            
            if (cursor != null) {
                if (cursor.getCount()>0) {
                    cursor.moveToFirst();
                    strNumber = cursor.getString(cursor.getColumnIndex("code"));
                    
                }
                cursor.close();
            }
        }
        
        return strNumber;
    }

    /**
     * Splits the country's comma-separated prefix column into a list. Example: "00,001" gives
     * ["00", "001"]. Entries are not stripped of spaces, unlike area codes. Returns an empty list
     * for null or empty input, no row, or an empty prefix string.
     */
    public ArrayList<String> getCountryPrefixByNationNumber(String nationNumber) {
        String strPrefix = "";
        ArrayList<String> strarray = new ArrayList<String>();

        if (nationNumber != null && !nationNumber.equals("")) {
            Uri uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY;
            Cursor cursor = mContext.getContentResolver().query(
                    uri, 
                    new String[] { "prefix" }, 
                    "number LIKE ?", 
                    new String[] {nationNumber},
                    null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    strPrefix = cursor.getString(cursor.getColumnIndex("prefix"));

                    if (strPrefix.length() > 0) {
                        String[] prefixArray = strPrefix.split(",");

                        for (int i = 0; i < prefixArray.length; i++) {
                            strarray.add(prefixArray[i]);
                        }
                    }
                }
                cursor.close();
            }   
        }
        
        return strarray;
    }

    /**
     * Returns the cipher column of the first country row whose number matches, or "" when there is
     * none. getDisplayNumber reads it as the count of leading digits to group after the country
     * number.
     */
    public String getDefaultCipher(String countryNumber) {
        String cipher = "";
        Cursor cursor = mContext.getContentResolver().query(
                GBContactsCountryProvider.CONTENT_URI_COUNTRY, 
                new String[] { "cipher" }, 
                "number LIKE ?", 
                new String[] {countryNumber},
                null);
        
        if (cursor != null) {
            if (cursor.getCount()>0) {
                cursor.moveToFirst();
                cipher = cursor.getString(cursor.getColumnIndex("cipher"));
            }
            cursor.close();
        }
        
        return cipher;
    }
    
    // countryNumber: country code, phoneNumber: phone number
    public String getDisplayNumber(String countryNumber, String phoneNumber) {
        StringBuilder str = new StringBuilder("");
        String defaultnumber;
        
        if (phoneNumber == null || phoneNumber.equals("")) {
            if (countryNumber != null && !countryNumber.equals("")) {
                if (countryNumber.charAt(0) == '0') {
                    str.append(countryNumber.substring(1));
                } else {
                    str.append(countryNumber);
                }
            }
            return str.toString();
        }
        
        // Dashes and spaces are removed first, so all length checks and substring offsets below
        // count digits only.
        defaultnumber = phoneNumber.replace("-", "").replace(" ", "");
        
        if (countryNumber != null && !countryNumber.equals("")) {
            // The area lookup uses the country number as passed, before its leading zero is
            // stripped below, while getDefaultCipher further down receives the stripped form.
            String strArea = getAreaCode(countryNumber, defaultnumber);
            
            if (countryNumber.charAt(0) == '0') {
                countryNumber = countryNumber.substring(1);
            }

            if (strArea != null && !strArea.equals("")) {
                // Groups the subscriber part after the area code as 3+4 or 4+4 digits. Example:
                // country "082", phone "02-123-4567" gives "021234567" and area "02"; 9 minus 2 is
                // 7, so the result is "82-2-123-4567". With "0212345678", 10 minus 2 is 8, giving
                // "82-2-1234-5678".
                if (defaultnumber.length()-strArea.length()==7) {
                    str.append(countryNumber);
                    str.append('-');
                    if (strArea.charAt(0)=='0') {
                        str.append(strArea.substring(1));
                    } else {
                        str.append(strArea);
                    }
                    str.append('-');
                    str.append(defaultnumber.substring(strArea.length(), strArea.length()+3));
                    str.append('-');
                    str.append(defaultnumber.substring(strArea.length()+3));
                } else if (defaultnumber.length()-strArea.length()==8) {
                    str.append(countryNumber);
                    str.append('-');
                    if (strArea.charAt(0)=='0') {
                        str.append(strArea.substring(1));
                    } else {
                        str.append(strArea);
                    }
                    str.append('-');
                    str.append(defaultnumber.substring(strArea.length(), strArea.length()+4));
                    str.append('-');
                    str.append(defaultnumber.substring(strArea.length()+4));
                } else {
                    // For any other remaining length, the area code, minus a leading '0', is
                    // joined directly to the rest with no dash. Example: "0212345" gives
                    // "82-212345".
                    str.append(countryNumber);
                    str.append('-');
                    if (strArea.charAt(0)=='0') {
                        str.append(strArea.substring(1));
                    } else {
                        str.append(strArea);
                    }
                    str.append(defaultnumber.substring(strArea.length()));
                }
            } else {
                // No area code matched, so grouping falls back to the country's default cipher
                // length.
                String cipher = getDefaultCipher(countryNumber);
                
                // The phone number's leading '0' is removed for every country number except "39",
                // where it is kept and counts toward the lengths below.
                if (!countryNumber.equals("39") && defaultnumber.charAt(0) == '0') {
                    defaultnumber = defaultnumber.substring(1);
                }
                
                // A missing, empty or "0" cipher means no grouping, only country-dash-number. Any
                // other cipher must be a decimal integer, since Integer.parseInt below throws
                // NumberFormatException otherwise.
                if (cipher == null || cipher.equals("") || cipher.equals("0")) {
                    str.append(countryNumber);
                    str.append('-');
                    str.append(defaultnumber);
                } else {
                    // Example: cipher "2", number "0101234567" stripped to "101234567"; 9 minus 2
                    // is 7, giving "CC-10-123-4567", where CC is the country number. With 8
                    // remaining digits, the split is 4+4 instead.
                    if (defaultnumber.length()-Integer.parseInt(cipher)==7) {
                        str.append(countryNumber);
                        if (!cipher.equals("0")) {
                            str.append('-');
                            str.append(defaultnumber.substring(0, Integer.parseInt(cipher)));
                        }
                        str.append('-');
                        str.append(defaultnumber.substring(Integer.parseInt(cipher), Integer.parseInt(cipher)+3));
                        str.append('-');
                        str.append(defaultnumber.substring(Integer.parseInt(cipher)+3));
                    } else if (defaultnumber.length()-Integer.parseInt(cipher)==8) {
                        str.append(countryNumber);
                        if (!cipher.equals("0")) {
                            str.append('-');
                            str.append(defaultnumber.substring(0, Integer.parseInt(cipher)));
                        }
                        str.append('-');
                        str.append(defaultnumber.substring(Integer.parseInt(cipher), Integer.parseInt(cipher)+4));
                        str.append('-');
                        str.append(defaultnumber.substring(Integer.parseInt(cipher)+4));
                    } else {
                        str.append(countryNumber);
                        str.append('-');
                        str.append(defaultnumber);
                    }
                }
            }
        } else {
            // getSimOperator returns MCC followed by MNC, so the first three characters are taken
            // as MCC and the rest as MNC. getCountryNumber then maps them to a country number,
            // falling back to the stored code when both parts are empty.
            String simOperator = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
            if (simOperator != null && !simOperator.equals("")) {
                countryNumber = getCountryNumber(simOperator.substring(0, 3), simOperator.substring(3));
            }
            
            if (countryNumber != null && !countryNumber.equals("")) {
                String strArea = getAreaCode(countryNumber, defaultnumber);
                
                if (countryNumber.charAt(0) == '0') {
                    countryNumber.substring(1);
                }
                
                // Same 3+4 and 4+4 grouping as the country branch, but the area code keeps its
                // leading '0' and nothing is put in front of it. Example: area "02", "021234567"
                // gives "02-123-4567".
                if (strArea != null && !strArea.equals("")) {
                    if (defaultnumber.length()-strArea.length()==7) {
                        str.append(strArea);
                        str.append('-');
                        str.append(defaultnumber.substring(strArea.length(), strArea.length()+3));
                        str.append('-');
                        str.append(defaultnumber.substring(strArea.length()+3));
                    } else if (defaultnumber.length()-strArea.length()==8) {
                        str.append(strArea);
                        str.append('-');
                        str.append(defaultnumber.substring(strArea.length(), strArea.length()+4));
                        str.append('-');
                        str.append(defaultnumber.substring(strArea.length()+4));
                    } else {
                        str.append(strArea);
                        str.append('-');
                        str.append(defaultnumber.substring(strArea.length()));
                    }
                } else {
                    // With no area code, or no country number at all, the digits are returned
                    // ungrouped.
                    str.append(defaultnumber);
                }
            } else {
                str.append(defaultnumber);
            }
        }
        
        return str.toString();
    }

    /**
     * Returns holiday rows for one date from the current locale's holiday table. The integers are
     * bound as plain decimal strings, so month 3 is bound as "3", not "03", and matches only if
     * the table stores it that way.
     */
    public Cursor getHoliday(String country, int year, int month, int day){
        Uri holiday_kr_uri = null;

        switch ( SettingUtil.getLocaleSet(mContext)) {
        case 0:
            holiday_kr_uri = GBContactsCountryProvider.CONTENT_URI_HOLIDAY_KR;
            break;
        case 1:
            holiday_kr_uri = GBContactsCountryProvider.CONTENT_URI_HOLIDAY_UN;
            break;
        case 2:
            holiday_kr_uri = GBContactsCountryProvider.CONTENT_URI_HOLIDAY_JP;
            break;
        case 3:
            holiday_kr_uri = GBContactsCountryProvider.CONTENT_URI_HOLIDAY_CN;
            break;
        case 4:
            holiday_kr_uri = GBContactsCountryProvider.CONTENT_URI_HOLIDAY_VT;
            break;
        case 5:
            holiday_kr_uri = GBContactsCountryProvider.CONTENT_URI_HOLIDAY_ID;
            break;
        default:
            break;
        }

        return mContext.getContentResolver().query( holiday_kr_uri,
                new String[] {
                "id",
                "country",
                "holyear",
                "holmon",
                "holday",
                "holname",
                "holdesc",
                } , "country=? AND " 
                        + "holyear=? AND "
                        + "holmon=? AND "
                        + "holday=?",
                new String[] {
                        country,
                        Integer.toString(year),
                        Integer.toString(month),
                        Integer.toString(day)
                }, null);
    }

    /**
     * Counterpart of setHolidayVersion: reads the current locale's key and returns "" if the key
     * is unset or the locale index is outside 0 to 5. Unlike getBandInfoVerion, it has no
     * database-upgrade override.
     */
    public String getHolidayVerion() {
        String version = "";
        SharedPreferences preferences = mContext.getSharedPreferences(COUNTRY_PREF, Context.MODE_PRIVATE);
        switch ( SettingUtil.getLocaleSet(mContext)) {
        case 0:
            version = preferences.getString(HOLIDAY_VERSION_KR, "");
            break;
        case 1:
            version = preferences.getString(HOLIDAY_VERSION_UN, "");
            break;
        case 2:
            version = preferences.getString(HOLIDAY_VERSION_JP, "");
            break;
        case 3:
            version = preferences.getString(HOLIDAY_VERSION_CN, "");
            break;
        case 4:
            version = preferences.getString(HOLIDAY_VERSION_VT, "");
            break;
        case 5:
            version = preferences.getString(HOLIDAY_VERSION_ID, "");
            break;
        default:
            break;
        }
        return version;
    }
    
    /**
     * Returns {min, max} from the first matching country row, or {0, 0} when there is no row. Both
     * columns must parse as integers, since Integer.parseInt throws on anything else, including
     * null.
     */
    public int[] getMinMaxCipher(String countryNumber) {
        int[] array = new int[2];
        Cursor cursor = mContext.getContentResolver().query(
                GBContactsCountryProvider.CONTENT_URI_COUNTRY, 
                new String[] { "min", "max" }, 
                "number LIKE ?", 
                new String[] {countryNumber},
                null);
        
        if (cursor != null) {
            if (cursor.getCount()>0) {
                cursor.moveToFirst();
                array[0] = Integer.parseInt(cursor.getString(cursor.getColumnIndex("min")));
                array[1] = Integer.parseInt(cursor.getString(cursor.getColumnIndex("max")));
            }
            cursor.close();
        }
        
        return array;
    }
    
    /**
     * Builds a drawable name from "big_" plus the lowercased code, for example "KR" gives
     * "big_kr". getIdentifier returns 0 when no such drawable exists, and that case, like a null
     * code, yields the default flag.
     */
    public int getResourceIdByImgCode(String countryImageCode) {
        if (countryImageCode != null) {
            String strResources = "big_" + countryImageCode.toLowerCase();
            int res_id = mContext.getResources().getIdentifier(strResources, "drawable", mContext.getPackageName());
                        
            if (res_id != 0) {
                return res_id;
            }
        }

        return R.drawable.big_country_default;
    }
    
    /**
     * Same naming rule as getResourceIdByImgCode, but first maps the nation number to its code. An
     * unknown number gives "", so the name is just "big_", and the default flag is returned unless
     * a drawable by that name exists.
     */
    public int getResourceIdByNationNumber(String nationNumber) {
        String nationcode = getCountryCodeByNationNumber(nationNumber);
        
        if (nationcode != null) {
            String strResources = "big_" + nationcode.toLowerCase();
            int res_id = mContext.getResources().getIdentifier(strResources, "drawable", mContext.getPackageName());
            
            if (res_id != 0) {
                return res_id;
            }
        }
        
        return R.drawable.big_country_default;      
    }
    
    /**
     * Country-view rows whose tt_available flag equals 1, sorted by name, with the same ten
     * columns as the other country-view queries.
     */
    public Cursor getTTAvaliableCountryCodes() {
        Uri country_code_uri = null;
        switch ( SettingUtil.getLocaleSet(mContext)) {
        case 0:
            country_code_uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY_VIEW_FOR_KR;
            break;
        case 1:
            country_code_uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY_VIEW_FOR_UN;
            break;
        case 2:
            country_code_uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY_VIEW_FOR_JP;
            break;
        case 3:
            country_code_uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY_VIEW_FOR_CN;
            break;
        case 4:
            country_code_uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY_VIEW_FOR_VT;
            break;
        case 5:
            country_code_uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY_VIEW_FOR_ID;
            break;
        default:
            break;
        }

        String[] PROJECTION = new String[] {
                "_id",
                "name",
                "number",
                "code",
                "type",
                "initial",
                "favorite",
                "tt_available",
                "band",
                "hpband"
        };

        return mContext.getContentResolver().query(
                country_code_uri, 
                PROJECTION,
                "tt_available = 1", 
                null,
                "name");
    }
    
    /**
     * Same matching rule as getAreaCode, reported as a boolean: true when any listed code,
     * stripped of spaces, is a leading prefix of areaCode. Because of that, a longer input such as
     * "0312" also counts as an area code when "031" is listed.
     */
    public boolean isAreaCode(String nationNumber, String areaCode) {
        boolean isArea = false;
        
        Cursor cursor = mContext.getContentResolver().query(
                GBContactsCountryProvider.CONTENT_URI_COUNTRY, 
                new String[] { "area_code" }, 
                "number LIKE ?", 
                new String[] {nationNumber}, 
                null);
        
        if (cursor != null) {
            if (cursor.getCount()>0) {
                cursor.moveToFirst();
                String strArea = cursor.getString(cursor.getColumnIndex("area_code"));
                if (strArea != null && strArea.length()>0) {
                    String[] areaCodes = strArea.split(",");
                    for (int i = 0; i < areaCodes.length; i++) {
                        areaCodes[i] = areaCodes[i].replace(" ", ""); 
                        int offset = areaCodes[i].length();
                        if (areaCode.length()>=offset && areaCodes[i].equals(areaCode.substring(0, offset))) {
                            isArea = true;
                            break;
                        }
                    }
                }
            }
            cursor.close();
        }
        
        return isArea;
    }
    
    
    /**
     * Returns the raw tt_available integer from the shared country table, not a boolean, so
     * callers compare it themselves. It is 0 for null or empty input or when no row matches.
     */
    public int isTTAvailalbeCountry(String countryNumber) {
        int nTTAvailable = 0;

        if (countryNumber == null || countryNumber.equals("")) {
            nTTAvailable = 0;
        } else {
            Uri country_code_uri = GBContactsCountryProvider.CONTENT_URI_COUNTRY;
            Cursor cursor = mContext.getContentResolver().query(
                    country_code_uri, 
                    new String[] { "tt_available" }, 
                    "number LIKE ?", 
                    new String[] {countryNumber},
                    null);

            if (cursor != null && cursor.getCount()>0) {
                cursor.moveToFirst();
                nTTAvailable = cursor.getInt(cursor.getColumnIndex("tt_available"));
                cursor.close();
            } else if (cursor != null && cursor.getCount()==0) {
                cursor.close();
            }
        }

        return nTTAvailable;
    }
    

    /**
     * A null version writes nothing. An index outside 0 to 5 still commits, but the edit is empty,
     * so nothing is stored. The value is read back by getBandInfoVerion for the same locale.
     */
    public void setBandInfoVersion(String version) {
        if (version != null) {
            SharedPreferences preferences = mContext.getSharedPreferences(COUNTRY_PREF, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            switch ( SettingUtil.getLocaleSet(mContext)) {
            case 0:
                editor.putString(BANDINFO_VERSION_KR, version);
                break;
            case 1:
                editor.putString(BANDINFO_VERSION_UN, version);
                break;
            case 2:
                editor.putString(BANDINFO_VERSION_JP, version);
                break;
            case 3:
                editor.putString(BANDINFO_VERSION_CN, version);
                break;
            case 4:
                editor.putString(BANDINFO_VERSION_VT, version);
                break;
            case 5:
                editor.putString(BANDINFO_VERSION_ID, version);
                break;
            default:
                break;
            }
            editor.commit();
        }
    }

    /**
     * Same rules as setBandInfoVersion, but for the holiday keys read by getHolidayVerion.
     */
    public void setHolidayVersion(String version) {
        if (version != null) {
            SharedPreferences preferences = mContext.getSharedPreferences(COUNTRY_PREF, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            switch ( SettingUtil.getLocaleSet(mContext)) {
            case 0:
                editor.putString(HOLIDAY_VERSION_KR, version);
                break;
            case 1:
                editor.putString(HOLIDAY_VERSION_UN, version);
                break;
            case 2:
                editor.putString(HOLIDAY_VERSION_JP, version);
                break;
            case 3:
                editor.putString(HOLIDAY_VERSION_CN, version);
                break;
            case 4:
                editor.putString(HOLIDAY_VERSION_VT, version);
                break;
            case 5:
                editor.putString(HOLIDAY_VERSION_ID, version);
                break;
            default:
                break;
            }
            editor.commit();
        }
    }

}
