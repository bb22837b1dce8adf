/*
 * Shows the breakdown of one trip taken from the shared Data.tripsArrayList, picked by the
 * "position" int extra of the launching Intent. onCreate inflates the layout, initViews finds and
 * wires the views, and getTripDetails then fills them with amounts formatted to two decimals in
 * Locale.US. utcToLocal turns the pickup timestamp into a weekday-and-date line; if parsing fails,
 * it swaps the details layout for the retry text, and tapping that runs getTripDetails again.
 * Nothing here loads data, so the list must still hold the trip at that position when the screen
 * opens.
 */
package com.valneto.partner.module.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valneto.partner.R;
import com.valneto.partner.base.BaseActivity;
import com.valneto.partner.contants.Data;
import com.valneto.partner.utils.Log;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class TripDetailsActivity extends BaseActivity {

    private RelativeLayout mBackBtn;

    private TextView mTripTitle;
    private TextView mTotalFareTv;
    private TextView mEstimatedTitle;
    private TextView mEstimatedPayoutTv;
    private TextView mDayAndDateTv;
    private TextView mBlackCarFundTv;
    private TextView mTaxTv, mFareValueTv, mFareDiscountTv, mVeloFeeTv, tvSessionId;
    private TextView tvdetails_pickuptime, tvdetails_destinationtime,
            tvdetails_pickupaddress, tvdetails_destinationaddress,
            tvhistoryTipPaid, tvhistoryTollPaid, tvVeloDriverFee, tvRide;
    private RelativeLayout rltripdetailTipPaid, rltripdetailTollAmount, rlveloDriverfee;

    private LinearLayout mTripDetailsLayout;
    private TextView mTvRetry;
    private ImageView imageViewHome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_details);

        // initViews must run before getTripDetails, because getTripDetails and utcToLocal write to
        // the view fields it assigns.
        initViews();
        getTripDetails();
    }

    /**
     * Sets medium or bold typefaces from Data on the date, title and payout texts, and attaches
     * the back, retry and home handlers. The details layout starts visible and the retry text
     * gone; only a date-parse failure in utcToLocal flips them.
     */
    public void initViews() {
        mBackBtn = (RelativeLayout) findViewById(R.id.backBtn);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mTotalFareTv = (TextView) findViewById(R.id.totalFareTv);
        mFareValueTv = (TextView) findViewById(R.id.fareValueTv);

        mFareDiscountTv = (TextView) findViewById(R.id.fare_discount);

        mVeloFeeTv = (TextView) findViewById(R.id.veloFeeTv);
        tvSessionId = (TextView) findViewById(R.id.tvSessionId);

        mDayAndDateTv = (TextView) findViewById(R.id.dayAndDateTv);
        mDayAndDateTv.setTypeface(Data.getFontMedium(getApplicationContext()));

        mTripTitle = (TextView) findViewById(R.id.tripTitle);
        mTripTitle.setTypeface(Data.getFontMedium(getApplicationContext()));

        mEstimatedTitle = (TextView) findViewById(R.id.estimatedTitle);
        mEstimatedTitle.setTypeface(Data.getFontBold(getApplicationContext()));

        mTaxTv = (TextView) findViewById(R.id.taxTv);
        mEstimatedPayoutTv = (TextView) findViewById(R.id.estimatedPayoutTv);
        mEstimatedPayoutTv.setTypeface(Data.getFontBold(getApplicationContext()));

        tvdetails_pickuptime = (TextView) findViewById(R.id.tvdetails_pickuptime);
        tvdetails_pickupaddress = (TextView) findViewById(R.id.tvdetails_pickupaddress);
        tvdetails_destinationtime = (TextView) findViewById(R.id.tvdetails_destinationtime);
        tvdetails_destinationaddress = (TextView) findViewById(R.id.tvdetails_destinationaddress);
        tvhistoryTipPaid = (TextView) findViewById(R.id.tvhistoryTipPaid);
        tvhistoryTollPaid = (TextView) findViewById(R.id.tvhistoryTollPaid);
        rltripdetailTipPaid = (RelativeLayout) findViewById(R.id.rltripdetailTipPaid);
        rltripdetailTollAmount = (RelativeLayout) findViewById(R.id.rltripdetailTollAmount);
        rlveloDriverfee = (RelativeLayout) findViewById(R.id.rlveloDriverFee);

        tvVeloDriverFee = (TextView) findViewById(R.id.tvvelodriverfee);
        tvRide = (TextView) findViewById(R.id.tv_ride);

        mBlackCarFundTv = (TextView) findViewById(R.id.blackCarFundTv);

        mTripDetailsLayout = (LinearLayout) findViewById(R.id.tripDetailsLayout);
        mTripDetailsLayout.setVisibility(View.VISIBLE);

        mTvRetry = (TextView) findViewById(R.id.tvRetry);
        mTvRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getTripDetails();
            }
        });


        imageViewHome = (ImageView) findViewById(R.id.imageViewHome);
        imageViewHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // While HomeActivity has no registered goToHomeInterface, the home shortcut does
                // nothing; otherwise this screen finishes with the leftward animation before home
                // is asked to show itself.
                if (HomeActivity.goToHomeInterface != null) {
                    finish();
                    overridePendingTransition(R.anim.left_in, R.anim.left_out);
                    HomeActivity.goToHomeInterface.goToHome();
                }
            }
        });

        mTvRetry.setVisibility(View.GONE);


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * Does nothing when the shared list is empty; otherwise it reads the trip at the intent's
     * position, which defaults to index 0 when the extra is absent. The position must be below the
     * list size, because get(position) is called directly.
     */
    public void getTripDetails() {

        if (Data.tripsArrayList.size() != 0) {
            int position = getIntent().getIntExtra("position", 0);
            String strCurrencySymbol = getResources().getString(R.string.currency_symbol);


            mBlackCarFundTv.setText("-" + strCurrencySymbol + String.format(Locale.US, "%.2f", Data.tripsArrayList.get(position).getBlackCarFund()));

            tvSessionId.setText("Ride ID : " + Data.tripsArrayList.get(position).getEngagementId());

            // The fare line is pay-to-driver plus driver earnings, so 12.50 + 3.25 is shown as the
            // currency symbol followed by 15.75.
            double fare_amount = Data.tripsArrayList.get(position).getPaytoDriver() + Data.tripsArrayList.get(position).getDriver_earnings();

            mFareValueTv.setText(strCurrencySymbol + String.format(Locale.US, "%.2f", fare_amount));

            double discountValue = Data.tripsArrayList.get(position).getDiscount();

            Log.e("TAG", " DISCOUNT_VALUE :: " + discountValue);

            mFareDiscountTv.setText(strCurrencySymbol + String.format(Locale.US, "%.2f", discountValue));


            mTaxTv.setText(strCurrencySymbol + String.format(Locale.US, "%.2f", Data.tripsArrayList.get(position).getTimeFare()));

            mDayAndDateTv.setText(utcToLocal(Data.tripsArrayList.get(position).getPickupTime()));

            // Estimated payout and total fare show the same sum of pay-to-driver, tip and toll;
            // for example, 12.50 + 2.00 + 1.50 appears as 16.00 in both.
            mEstimatedPayoutTv.setText(strCurrencySymbol + String.format(Locale.US, "%.2f", (Data.tripsArrayList.get(position).getPaytoDriver() + Data.tripsArrayList.get(position).getTipPaid() + +Data.tripsArrayList.get(position).getTollAmount())));

            mTotalFareTv.setText(strCurrencySymbol + String.format(Locale.US, "%.2f", (Data.tripsArrayList.get(position).getPaytoDriver() + Data.tripsArrayList.get(position).getTipPaid() + +Data.tripsArrayList.get(position).getTollAmount())));

            tvdetails_pickupaddress.setText(Data.tripsArrayList.get(position).getPickUpAddress());
            tvdetails_destinationaddress.setText(Data.tripsArrayList.get(position).getDestinationAddress());
            tvdetails_pickuptime.setText(Data.tripsArrayList.get(position).getStartTime());
            tvdetails_destinationtime.setText(Data.tripsArrayList.get(position).getDropoffTime());

            // The test compares the two-decimal text, so a tip of 0.004 formats to "0.00" and
            // counts as none. Only a nonzero tip forces its row visible; at zero, the row keeps
            // the layout's visibility, though the amount text is still set.
            if (String.format(Locale.US, "%.2f", Data.tripsArrayList.get(position).getTipPaid()).equals("0.00")) {

                tvhistoryTipPaid.setText(strCurrencySymbol + String.format(Locale.US, "%.2f", Data.tripsArrayList.get(position).getTipPaid()));

            } else {
                rltripdetailTipPaid.setVisibility(View.VISIBLE);
                tvhistoryTipPaid.setText(strCurrencySymbol + String.format(Locale.US, "%.2f", Data.tripsArrayList.get(position).getTipPaid()));
            }

            // Toll follows the tip's rule: a nonzero two-decimal amount makes its row visible,
            // while zero only sets the text.
            if (String.format(Locale.US, "%.2f", Data.tripsArrayList.get(position).getTollAmount()).equals("0.00")) {
                tvhistoryTollPaid.setText(strCurrencySymbol + String.format(Locale.US, "%.2f", Data.tripsArrayList.get(position).getTollAmount()));

            } else {
                rltripdetailTollAmount.setVisibility(View.VISIBLE);
                tvhistoryTollPaid.setText(strCurrencySymbol + String.format(Locale.US, "%.2f", Data.tripsArrayList.get(position).getTollAmount()));
            }

            tvVeloDriverFee.setText(" -  " + strCurrencySymbol + String.format(Locale.US, "%.2f", Data.tripsArrayList.get(position).getDriverServiceFee()));

            // Distance and time arrive as strings; each is parsed with Double.valueOf, made
            // non-negative by Math.abs and formatted in the default locale. With "3.456" and "12",
            // the text reads "(3.46Miles , 12.0Mins)".
            tvRide.setText("(" + String.format("%.2f", Math.abs(Double.valueOf(Data.tripsArrayList.get(position).getRideDistance()))) + "Miles , " + String.format("%.1f", Math.abs(Double.valueOf(Data.tripsArrayList.get(position).getRideTime()))) + "Mins)");
        }


    }

    /**
     * Only the input formatter is pinned to UTC, so the output uses the device's default zone and
     * locale: full weekday name, a comma, then month-day-year. On any failure, it hides the
     * details, shows the retry text and returns the input unchanged for the date view.
     */
    public String utcToLocal(String dateStr) {

        final SimpleDateFormat inputFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        final SimpleDateFormat outputFormatter = new SimpleDateFormat("EEEE', 'MM-dd-yyyy");

        inputFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            return outputFormatter.format(inputFormatter.parse(dateStr));
        } catch (Exception e) {
            e.printStackTrace();
            mTripDetailsLayout.setVisibility(View.GONE);
            mTvRetry.setVisibility(View.VISIBLE);
            return dateStr;
        }
    }
}
