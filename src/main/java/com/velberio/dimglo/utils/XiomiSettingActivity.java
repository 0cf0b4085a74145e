/*
 * Activity that only shows the activity_xiomi_setting layout, with no logic beyond setting that
 * content view.
 */
package com.velberio.dimglo.utils;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.velberio.dimglo.R;

public class XiomiSettingActivity extends AppCompatActivity {
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_xiomi_setting);
  }
}
