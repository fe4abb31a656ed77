// Stand-in for the Aliyun player demo module's BaseActivity (aliyunplayerbase.activity): the
// AppCompatActivity the app's video screens extend (base/BaseVideoActivity.kt).
package com.aliyun.player.aliyunplayerbase.activity;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {
}
