package com.valneto.partner.module.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.valneto.partner.R;

/** Test host for the schedule tab until the options screen holds it. */
public class ScheduleHostActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        frame.setId(android.R.id.content + 1);
        setContentView(frame);
        getSupportFragmentManager().beginTransaction().add(frame.getId(), new ScheduleRidesFragment()).commitNow();
    }
}
