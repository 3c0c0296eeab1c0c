/*
 * Menu screen with four image buttons that share one MenuClickListener. On first run it stores an
 * install timestamp. It then sets up MobclickAgent analytics, fetches the online parameter
 * "base_params", and parses that text with parseConfig. A banner ad is added only when more than
 * "ad_delay" has passed since install and "banner_ad_switch" is not turned off. Background music
 * is bound in onCreate, played or started in onResume, and paused and stopped in onPause.
 */
package com.lordelio.bubblefantasy;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.ads.AdView;
import com.lordelio.bubblefantasy.util.AdBannerHelper;
import com.lordelio.bubblefantasy.util.SettingsStore;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class SenseSelectActivity extends Activity {
  MusicService musicService;
  boolean serviceBound = false;
  Handler handler = new Handler();
  SharedPreferences preferences;

  private ServiceConnection serviceConnection = new ServiceConnection() {
    public void onServiceConnected(ComponentName className, IBinder binder) {
      musicService = ((ServiceBinder) binder).getService();
    }

    public void onServiceDisconnected(ComponentName className) {
    }
  };

  Context context;
  private AdView adView;
  /**
   * Map built by parseConfig from the online parameters. It is empty when none were returned.
   */
  protected Map config;
  private SettingsStore settings;

  private void bindMusicService() {
    Intent serviceIntent = new Intent(this, MusicService.class);
    bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    serviceBound = true;
  }

  private void unbindMusicService() {
    if (serviceBound) {
      unbindService(serviceConnection);
      serviceBound = false;
    }
  }

  /**
   * 解析配置，格式为 {key=value}{key=value}
   */
  public Map parseConfig(String config) {
    Map params = new HashMap();
    
    // Null or blank input gives an empty map.
    if (config == null || "".equals(config.trim())) {
      return params;
    }
    
    String sub = config.trim();
    // Each pass pairs the first '{' with the first '}' in the remaining text, then drops
    // everything up to that '}'. For example, "{a=1}{b = 2}" yields a→"1" and then b→"2", and the
    // empty remainder ends the loop.
    while(true) {
    	int first = sub.indexOf('{');
    	
    	if(first < 0) {
    		return params;
    	}
    	int subEnd = sub.indexOf('}');
    	// A missing '}' or a '}' at position 0 ends parsing, and the entries read so far are
    	// returned.
    	if(subEnd <= 0) {
    		return params;
    	}
    	
    	String single = sub.substring(first + 1, subEnd);
    	
    	// Entries with no '=' or with an empty key are skipped. The split is at the first '=', so
    	// "k=a=b" stores "a=b". A repeated key keeps its last value.
    	if(single != null && single.indexOf("=") > 0) {
    		// 条件A=12312
    		int kvEquals = single.indexOf("=");
    		String key = single.substring(0, kvEquals);
    		key = key.trim();
    		String value = single.substring(kvEquals + 1);
    		value = value.trim();
    		params.put(key, value);
    	}
    	
    	sub = sub.substring(subEnd + 1);
    }
    
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    setContentView(R.layout.sense_select_view);

    settings = new SettingsStore(this);

    MenuClickListener clickListener = new MenuClickListener(this);

    ImageButton helpButton = findViewById(R.id.btn_help);
    helpButton.setOnClickListener(clickListener);

    ImageButton socialButton = findViewById(R.id.btn_social);
    socialButton.setOnClickListener(clickListener);

    ImageButton shopButton = findViewById(R.id.btn_shop);
    shopButton.setOnClickListener(clickListener);

    ImageButton settingButton = findViewById(R.id.btn_setting);
    settingButton.setOnClickListener(clickListener);

    context = this;

    // 首次运行时间戳（友盟在线参数配置使用）
    this.preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    // -1 marks "never stored". The timestamp is written once and read on later launches.
    long ts = this.preferences.getLong("installtimestamp", -1);
    if (ts < 0) {
      SharedPreferences.Editor editor = this.preferences.edit();
      ts = System.currentTimeMillis();
      editor.putLong("installtimestamp", ts);
      editor.commit();
    }

    // 设置Debug模式请将setDebugMode中参数设置为true
    // 真正发布程序前请将Debug模式关闭
    MobclickAgent.setDebugMode(false);

    // 60秒为session间隔
    MobclickAgent.setSessionContinueMillis(60000L);

    MobclickAgent.onError(this);
    MobclickAgent.setAutoLocation(false);

    //友盟在线参数配置
    MobclickAgent.updateOnlineConfig(this);

    String param_config = MobclickAgent.getConfigParams(this, "base_params");
    this.config = parseConfig(param_config);

    // 广告是否过了延迟期
    String adDelay = (String) this.config.get("ad_delay");
    // Defaults to one day in milliseconds. "ad_delay" is in seconds, so "3600" becomes 3,600,000
    // ms. A missing value makes parseLong throw NumberFormatException, and a non-numeric value
    // does the same, so the default is kept.
    long AD_DELAY = 86400000L;
    long currentTS = System.currentTimeMillis();

    try {
      AD_DELAY = Long.parseLong(adDelay) * 1000;
    }
    catch (NumberFormatException e) {
    }
    
    // Time elapsed since the stored install timestamp.
    if ((currentTS - ts) > AD_DELAY) {
      String bannerAdSwitch = (String) this.config.get("banner_ad_switch");

      if (bannerAdSwitch != null) {
        bannerAdSwitch = bannerAdSwitch.trim();
      }

      // After trimming, only "off", "0" or "false" (ignoring case) disable the banner. A missing
      // switch leaves it on.
      boolean ad = !("off".equalsIgnoreCase(bannerAdSwitch) || "0".equalsIgnoreCase(bannerAdSwitch) || "false".equalsIgnoreCase(bannerAdSwitch));
      if (ad) {
        LinearLayout parent = findViewById(R.id.main_layout);
        // The banner is placed in main_layout and destroyed in onDestroy.
        adView = AdBannerHelper.createBanner(this, parent);
      }
    }

    bindMusicService();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    if (adView != null) {
      adView.destroy();
    }

    unbindMusicService();
  }

  @Override
  protected void onPause() {
    MobclickAgent.onPause(this);
    super.onPause();

    if (serviceBound && musicService != null) {
      musicService.pauseMusic();
      musicService.stopSelf();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);

    // play music
    if (settings.getBoolean("BackgroundMusicState", true)) {
      if (serviceBound && musicService != null) {
        musicService.playMusic();
      }
      else {
        Intent serviceIntent = new Intent();
        serviceIntent.setClass(SenseSelectActivity.this, MusicService.class);
        startService(serviceIntent);
      }
    }
  }
}
