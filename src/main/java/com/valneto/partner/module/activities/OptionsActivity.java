/*
 * Shows an options screen whose four icons each swap a different fragment into the main_container
 * frame, with fade animations and a back-stack entry per swap. onCreate inflates the layout before
 * init looks up the views, so every click handler is wired to views that exist. The cross icon and
 * the system back key share onBackPressed: it first undoes fragment swaps and then leaves the
 * activity with a custom transition. cornerAnim slides items from their place toward the top bar's
 * corners using measured view sizes, then calls onBackPressed itself.
 */
package com.valneto.partner.module.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valneto.partner.R;
import com.valneto.partner.module.fragments.AlertsFragment;
import com.valneto.partner.module.fragments.EarningsFragment;
import com.valneto.partner.module.fragments.ProfileFragment;
import com.valneto.partner.module.fragments.ScheduleRidesFragment;

public class OptionsActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Looked up in init; mRelTopBar's measured size is what cornerAnim's offsets are computed
     * against.
     */
    public RelativeLayout mRelLayout, mRelTopBar, mRelCenter;
    ImageView mImageViewCross, mImageViewAlerts, mImageViewTrips, mImageViewEarnings, mImageViewAccount;
    FrameLayout mFrameLayout;
    LinearLayout mLinearAlerts, mLinearTrips, mLinearEarningsAccount, mLinearEarnings, mLinearAccount;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before init, since findViewById only finds views of an inflated layout;
        // otherwise it returns null and the setOnClickListener calls in init throw.
        setContentView(R.layout.activity_options);
        init();
    }


    /**
     * Init members of Options Activity.
     */
    private void init() {
        // Each icon is registered with this activity as listener, so all taps arrive in onClick
        // and are told apart by view id.
        mImageViewCross = (ImageView) findViewById(R.id.imageViewCross);
        mImageViewCross.setOnClickListener(this);
        mImageViewAlerts = (ImageView) findViewById(R.id.imageViewAlerts);
        mImageViewAlerts.setOnClickListener(this);
        mImageViewTrips = (ImageView) findViewById(R.id.imageViewTrips);
        mImageViewTrips.setOnClickListener(this);
        mImageViewEarnings = (ImageView) findViewById(R.id.imageViewEarnings);
        mImageViewEarnings.setOnClickListener(this);
        mImageViewAccount = (ImageView) findViewById(R.id.imageViewAccount);
        mImageViewAccount.setOnClickListener(this);
        mFrameLayout = (FrameLayout) findViewById(R.id.main_container);

        mLinearAlerts = (LinearLayout) findViewById(R.id.linearAlerts);
        mLinearTrips = (LinearLayout) findViewById(R.id.linearTrips);
        mLinearEarningsAccount = (LinearLayout) findViewById(R.id.linearEarningsAccount);
        mLinearEarnings = (LinearLayout) findViewById(R.id.linearEarnings);
        mLinearAccount = (LinearLayout) findViewById(R.id.linearAccount);
        mRelLayout = (RelativeLayout) findViewById(R.id.relLayout);
        mRelTopBar = (RelativeLayout) findViewById(R.id.relTopBar);
        mRelCenter = (RelativeLayout) findViewById(R.id.relCenter);
    }

    /**
     * Handle onclick events of OptionsActivity.
     *
     * @param v Current View.
     * */
    @Override
    public void onClick(View v) {
        // An id that matches no case does nothing.
        switch (v.getId()) {
            case R.id.imageViewCross:
                // The superclass pops the fragment back stack first, so with swapped fragments the
                // cross undoes one swap per tap, and only with an empty stack does it finish the
                // activity.
                onBackPressed();
                break;

            case R.id.imageViewAlerts:

                // replace removes whatever fragment sits in main_container and adds a new
                // instance; addToBackStack lets back undo it. A new instance and entry are made on
                // every tap, so tapping the same icon twice needs two back presses to return.
                getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.fade_in_enter, R.anim.fade_in_exit)
                        .replace(R.id.main_container, new AlertsFragment())
                        .addToBackStack(null)
                        .commit();
                break;

            case R.id.imageViewTrips:

                getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.fade_in_enter, R.anim.fade_in_exit)
                        .replace(R.id.main_container, new ScheduleRidesFragment())
                        .addToBackStack(null)
                        .commit();
                break;

            case R.id.imageViewEarnings:

                getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.fade_in_enter, R.anim.fade_in_exit)
                        .replace(R.id.main_container, new EarningsFragment())
                        .addToBackStack(null)
                        .commit();
                break;

            case R.id.imageViewAccount:

                getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.fade_in_enter, R.anim.fade_in_exit)
                        .replace(R.id.main_container, new ProfileFragment())
                        .addToBackStack(null)
                        .commit();
                break;
        }
    }


    /**
     * Shared by the system back key, the cross icon and cornerAnim.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super; it only affects an activity transition, so fade_in and puff_out show
        // when super finishes the activity, not when it merely pops a fragment.
        overridePendingTransition(R.anim.fade_in, R.anim.puff_out);
    }


    /**
     * Animate an item to the corner of the layout.
     */
    private void cornerAnim() {

        // Half the top bar's width minus half the item's: with a 400 px bar and a 100 px item that
        // is 200 - 50 = 150, so the item moves 150 px left and, likewise, up. Before the first
        // layout pass all widths are 0, so the offsets are 0 as well.
        int alertsOffsetX = mRelTopBar.getWidth() / 2 - mLinearAlerts.getWidth() / 2;
        int alertsOffsetY = mRelTopBar.getHeight() / 2 - mLinearAlerts.getHeight() / 2;

        TranslateAnimation toTopleft = new TranslateAnimation(
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f - alertsOffsetX,
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f - alertsOffsetY);

        // Keeps the item drawn at its end point after the 50 ms run; as a view animation it moves
        // only the drawing, not the view's layout bounds or touch area.
        toTopleft.setFillAfter(true);
        toTopleft.setDuration(50);
        mLinearAlerts.startAnimation(toTopleft);


        int tripsOffsetX = mRelTopBar.getWidth() / 2 - mLinearTrips.getWidth() / 2;
        int tripsOffsetY = mRelTopBar.getHeight() / 2 - mLinearTrips.getHeight() / 2;

        TranslateAnimation fromTopLeft = new TranslateAnimation(
                Animation.ABSOLUTE, 0f - tripsOffsetX,
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f - tripsOffsetY,
                Animation.ABSOLUTE, 0f);
        fromTopLeft.setFillAfter(true);
        fromTopLeft.setDuration(50);
        mLinearTrips.startAnimation(toTopleft);



        // Uses the item's full size, not half: a 400 px bar and a 100 px item give 200 - 100 =
        // 100.
        int earningsOffsetX = mRelTopBar.getWidth() / 2 - mLinearEarnings.getWidth();
        int earningsOffsetY = mRelTopBar.getHeight() / 2 - mLinearEarnings.getHeight();

        TranslateAnimation toTopRight = new TranslateAnimation(
                Animation.ABSOLUTE, 1f,
                Animation.ABSOLUTE, 0f - earningsOffsetX,
                Animation.ABSOLUTE, 1f,
                Animation.ABSOLUTE, 0f - earningsOffsetY);
        toTopRight.setFillAfter(true);
        toTopRight.setDuration(50);
        mLinearEarnings.startAnimation(toTopleft);

        // startAnimation returns at once, so back navigation begins while the 50 ms animations are
        // still playing.
        onBackPressed();
    }


}
