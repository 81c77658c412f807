/*
 * Stores each setting in its own private SharedPreferences file, named mb plus the key and holding
 * the value under that same key, through a lazily created singleton. The put methods clear the
 * file before writing, so each file holds just its one value.
 */
package com.dorbevia.mp4.video.downloader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

  private static PrefsHelper instance;

  private PrefsHelper() {
  }

  /**
   * Synchronized so that concurrent first calls create a single instance. The getters and setters
   * reach preferences through App.context, not through the Context passed here.
   */
  public synchronized static PrefsHelper getInstance(Context context) {


    if (instance == null) {
      instance = new PrefsHelper();
    }
    return instance;

  }

  @SuppressLint("InlinedApi")
  private SharedPreferences getPrefs(String name) {
    return App.context.getSharedPreferences("mb" + name, Context.MODE_PRIVATE);
  }

  public boolean getBoolean(String name, Boolean defValue) {


    return instance.getPrefs(name).getBoolean(name, defValue);

  }

  public void putBoolean(String name, Boolean value) {

    SharedPreferences.Editor editor = instance.getPrefs(name).edit();
    editor.clear();
    editor.putBoolean(name, value);
    editor.commit();
    editor.apply();
  }

  public int getInt(String name, int defValue) {

    return instance.getPrefs(name).getInt(name, defValue);

  }

  public void putInt(String name, int value) {

    SharedPreferences.Editor editor = instance.getPrefs(name).edit();
    editor.clear();
    editor.putInt(name, value);
    editor.commit();
    editor.apply();

  }

  public String getString(String name, String defValue) {


    return instance.getPrefs(name).getString(name, defValue);

  }


}
