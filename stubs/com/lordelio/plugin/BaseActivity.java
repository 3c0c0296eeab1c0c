package com.lordelio.plugin;

import android.app.Activity;

/**
 * Stand-in for the plug-in SDK's base activity: a plain Activity.
 */
public class BaseActivity extends Activity {
}
