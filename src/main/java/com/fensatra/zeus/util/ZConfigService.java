/*
 * Keeps string settings in an in-memory map and writes them to private SharedPreferences in
 * batches. A read checks the map first, then the preferences, then the caller's default. A write
 * updates both the map and a pending-write map, then arms a timer. The timer commits the pending
 * entries once no write has happened for more than 300 ms. The typed getters and setters convert
 * to and from strings, and the Base64 variants encode values before storing them. Call
 * getSingleton before any other method, because it opens the preferences that the other methods
 * use.
 */
package com.fensatra.zeus.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ZConfigService {

  /**
   * One shared instance, created lazily inside the synchronized getSingleton.
   */
  private static ZConfigService _this = null;

  /**
   * Static and opened only once, so later calls to getSingleton reuse the first application
   * context's preferences.
   */
  private static SharedPreferences mPreference = null;

  /**
   * Holds every value written through this instance since it was created, so reads see writes that
   * have not been committed yet.
   */
  private Map<String, String> mPropertyMap = new HashMap<String, String>();
  /**
   * Holds values not yet written to preferences; access is guarded by locking this map, and
   * propertyCommit empties it.
   */
  private Map<String, String> mWriteReadyPropertyMap = new HashMap<String, String>();
  /**
   * Time of the most recent write; the timer compares against it to find a quiet gap.
   */
  private long mLastSaveConfigTime = 0;
  Timer mDelaySaveTimer = null;

  /**
   * A key stored in the map with a null value falls through to the preferences. For example, with
   * "a" absent from the map and stored as "5" in preferences, getProperty("a", "0", false) returns
   * "5".
   */
  private String getProperty(String key, String defaultValue, boolean bWriteLog) {
    String value = null;
    if (mPropertyMap.containsKey(key)) {
      value = mPropertyMap.get(key);
    }

    if (mPreference != null && value == null) {
      value = mPreference.getString(key, defaultValue);
    }
    if (value == null) {
      value = defaultValue;
    }
    if (bWriteLog)
      ZImsLog.LogVerbose("ZConfigService getProperty key=" + key + " value=" + value + " defValue="
          + defaultValue);
    return value;
  }

  public static synchronized ZConfigService getSingleton(Context context) {
    if (_this == null) {
      _this = new ZConfigService();
    }

    // Uses the application context so the preferences do not hold on to an activity context.
    if (mPreference == null)
      mPreference =
          context.getApplicationContext().getSharedPreferences("Nable CCP", Context.MODE_PRIVATE);

    return _this;
  }

  private void setProperty(String key, String value, boolean bWriteLog, boolean bNotify,
      boolean base64) {
    if (bWriteLog)
      ZImsLog.LogVerbose("ZConfigService setProperty key=" + key + ",value=" + value
          + ",writeLog=" + bWriteLog + ",notifyChange=" + bNotify + ",base64=" + base64);

    // An empty or null value is stored as "" and is not encoded, and getPropertyWithBase64 then
    // returns its default for it.
    if (base64) {
      if (value == null || value.equals(""))
        value = "";
      else {
        value = ZBase64Utils.base64Encode(value.getBytes());
      }
    }

    mPropertyMap.put(key, value);

    synchronized (mWriteReadyPropertyMap) {
      mWriteReadyPropertyMap.put(key, value);
    }

    // Locked on this so the timer task cannot read or clear mDelaySaveTimer at the same time.
    synchronized (this) {
    mLastSaveConfigTime = System.currentTimeMillis();
    if (mDelaySaveTimer == null) {
      // 저장할 시간 체크용
      mDelaySaveTimer = new Timer();
      final Timer delaySaveTimer = mDelaySaveTimer;
      // Fires every 300 ms, starting 300 ms from now. With writes at t=0, 100 and 200, the tick at
      // 300 sees a 100 ms gap and waits; the tick at 600 sees 400 ms, commits, and stops the
      // timer. The next write then starts a new timer.
      mDelaySaveTimer.schedule(new TimerTask() {
        public void run() {
          synchronized (ZConfigService.this) {
          if (System.currentTimeMillis() - mLastSaveConfigTime > 300) {
            // 0.3초가 지날동안 안저장된 것들은 저장처리한다.
            propertyCommit();
            if (mDelaySaveTimer != null && delaySaveTimer != null) {
              if (delaySaveTimer != null) {
                delaySaveTimer.cancel();
              }
              mDelaySaveTimer = null;
            }
          }
          }
        }
      }, 300, 300);

    }
    }
  }

  /**
   * Appends ";value" even when the current value is empty, so a first add of "x" stores ";x" and
   * getProperties returns {"", "x"}.
   */
  public void addProperty(String key, String value) {
    ZImsLog.LogVerbose("ZConfigService addProperty key=" + key + " value=" + value);
    String curValue = "";
    if (mPropertyMap.containsKey(key))
      curValue = mPropertyMap.get(key);
    else
      curValue = mPreference.getString(key, "");

    curValue += ";" + value;
    setProperty(key, curValue, true, false, false);
  }

  /**
   * Empties the pending map too, so a timer tick that follows has nothing to write.
   */
  public void deleteAll() {
    mPropertyMap.clear();
    mWriteReadyPropertyMap.clear();

    SharedPreferences.Editor editor = mPreference.edit();
    editor.clear();
    editor.commit();
  }

  /**
   * Lists only keys already committed to preferences; keys written within the last few hundred
   * milliseconds may be absent.
   */
  public String[] getKeys() {
    Map<String, ?> map = mPreference.getAll();
    int i = 0;

    String[] key = new String[map.size()];
    Iterator it = map.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      key[i] = (String) entry.getKey();
      i++;
    }
    return key;
  }

  public String[] getProperties(String key) {
    String value = null;
    if (mPropertyMap.containsKey(key)) {
      value = mPropertyMap.get(key);
    } else {
      value = mPreference.getString(key, null);
    }

    ZImsLog.LogVerbose("ZConfigService getProperties key=" + key + " value=" + value);
    if (value != null) {
      return value.split(";");
    } else {
      return null;
    }

  }

  /**
   * Returns the default when the key is missing or its text is not an integer; for example, "12a"
   * yields the default.
   */
  public int getProperty(String key, int defaultValue) {
    String szValue = getProperty(key, null);
    if (szValue != null) {
      try {
        defaultValue = Integer.valueOf(szValue);
      } catch (Exception e) {
      }
    }
    return defaultValue;
  }

  public long getProperty(String key, long defaultValue) {
    String szValue = getProperty(key, null);
    if (szValue != null) {
      try {
        defaultValue = Long.valueOf(szValue).longValue();
      } catch (Exception e) {
      }
    }
    return defaultValue;
  }

  public String getProperty(String key) {
    return getProperty(key, "");
  }

  public String getProperty(String key, String defaultValue) {
    return getProperty(key, defaultValue, true);
  }

  /**
   * Decodes to a String using the platform default charset, the same charset getBytes uses when
   * encoding.
   */
  public String getPropertyWithBase64(String key, String defaultValue) {
    String value = getProperty(key, null, true);

    if (value != null && !value.equals("")) {
      byte[] decode = ZBase64Utils.base64Decode(value);
      defaultValue = new String(decode, 0, decode.length);
    }

    return defaultValue;
  }

  /**
   * Copies and clears the pending entries while holding the map lock, then commits outside it. An
   * empty pending map returns without touching storage. Can also be called directly to flush
   * before the timer would.
   */
  public void propertyCommit() {
    SharedPreferences.Editor editor = mPreference.edit();
    synchronized (mWriteReadyPropertyMap) {
      if (mWriteReadyPropertyMap.size() == 0)
        return;

      for (Map.Entry<String, String> s : mWriteReadyPropertyMap.entrySet()) {
        editor.putString(s.getKey(), s.getValue());
      }
      mWriteReadyPropertyMap.clear();
    }
    editor.commit();
    ZImsLog.LogVerbose("ZConfigService propertyCommit");
  }

  public void setProperty(String key, int value) {
    setProperty(key, String.valueOf(value));
  }

  public void setProperty(String key, long value) {
    setProperty(key, String.valueOf(value));
  }

  public void setProperty(String key, String value) {
    setProperty(key, value, true, false, false);
  }

  /**
   * Skips the write when the value is unchanged; null over null writes nothing, while null over an
   * existing value is written.
   */
  public void setPropertyByComparing(String key, String value) {
    boolean bNeedSave = false;

    String current = getProperty(key, null, false);
    if (current != null)
      bNeedSave = !current.equals(value);
    else if (value != null)
      bNeedSave = true;
    if (bNeedSave)
      setProperty(key, value);
  }

  public void setPropertyWithBase64(String key, String value) {
    setProperty(key, value, true, false, true);
  }

  // 비교는 수행하지 않고 setProperty 하여 무조건 변경이 되는 경우
  public void setPropertyWithChangeNotify(String key, String value) {
    setProperty(key, value, true, true, false);
  }
}
