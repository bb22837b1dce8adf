/*
 * Shows one switch bound to the ring preference: its starting state comes from Prefs and every
 * toggle writes straight back, so there is no separate save step.
 */
package com.valneto.partner.module.activities;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.valneto.partner.R;
import com.valneto.partner.base.BaseActivity;
import com.valneto.partner.utils.Prefs;

/**
 * The driver's settings: whether a ride request rings, kept in Prefs "IS_RING_ENABLE" ("1" or "0",
 * "1" when never set), which GCMIntentService reads before ringing.
 */
public class SettingsMenuActivity extends BaseActivity {

    private RelativeLayout backBtn;
    private SwitchCompat ringSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_menu);

        backBtn = (RelativeLayout) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ringSwitch = (SwitchCompat) findViewById(R.id.ringSwitch);
        // Reading with a default of "1" makes a fresh install show ringing on; the comparison
        // ignores case.
        ringSwitch.setChecked("1".equalsIgnoreCase(Prefs.with(this).getString("IS_RING_ENABLE", "1")));
        // The listener is attached after setChecked, so setting the starting state does not write
        // the preference.
        ringSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored as the strings "1" and "0", not a boolean, to match the read above.
                Prefs.with(SettingsMenuActivity.this).save("IS_RING_ENABLE", isChecked ? "1" : "0");
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }
}
