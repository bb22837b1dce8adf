/*
 * Runs a two-step driver pre-registration form. One panel collects personal details and the other
 * collects car details, and only one is shown at a time, chosen from the shared flag in
 * Data.pDriverflag. onCreate binds both panels' views and listeners, then visibleView picks the
 * panel. Spinner and segmented-button listeners copy each choice into string and int fields, which
 * the validators check in a fixed order, stopping at the first failure. When every check passes,
 * the matching API method posts the fields with Data.pDriverId and, on success, writes the
 * returned driver id and flag back to Data; the personal step then re-runs visibleView, while the
 * car step opens PreRegImageActivity when the flag returns as "96".
 */
package com.valneto.partner.module.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valneto.partner.R;
import com.valneto.partner.api.RestClient;
import com.valneto.partner.contants.Data;
import com.valneto.partner.utils.AppStatus;
import com.valneto.partner.utils.Log;
import com.valneto.partner.utils.views.DialogPopup;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PreRegActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "PreRegActivity";
    /**
     * Index 0 of each of these arrays is a prompt entry, not a real choice. A spinner reports
     * position 0 when it is first laid out, so the selection fields below can end up holding that
     * prompt text or staying empty.
     */
    String[] state = { "Choose state", "CHANDIGARH", "PUNJAB", "HARYANA", "DELHI", "HIMACHAL PRADESH", "RAJASTHAN" };
    String[] car_company = { "Choose car company", "MARUTI SUZUKI", "MAHINDRA & MAHINDRA", "HONDA", "TATA", "HYUNDAI", "OTHERS" };
    String[] car_color = { "Choose color", "WHITE", "SILVER", "RED",  "BLACK", "OTHERS" };
    String[] fuel_type = { "Choose Fuel Type", "CNG", "PETROL", "DIESEL",  "CNG & PETROL", "CNG & DIESEL" };
    String[] car_emi = { "Emi avilable",  "NO", "YES" };
    String[] car_category = { "Choose car category",  "HATCHBACK", "SEDAN" };
    /**
     * These hold spinner selections. State and car category store the chosen label itself, while
     * company, color, fuel type and EMI store a numeric code as a string. An empty string means no
     * real entry has been picked yet.
     */
    String stateString = "",car_companyString="", car_colorString="", fuel_typeString="", car_emiString="", car_categoryString="";
    /**
     * Both default to 0, so the request carries 0 unless the user taps the other segment. The
     * segmented-button listeners set the value to 0 or 1.
     */
    int driver_type = 0, device_type = 0;
    private RelativeLayout toolar_backBtn;
    private Spinner stateSpinner, spinner_car_company, spinner_car_color, spinner_fuel_type, spinner_emi, spinner_car_category;
    private TextInputLayout et_adhaar, et_email, et_city, ola_rating, uber_rating,et_car_company;
    private TextInputLayout et_first_name, et_last_name;
    private CheckBox checkBox_uber, checkBox_ola;
    private LinearLayout personalDetailView,carDetailView;
    private SegmentedGroup segMobileDev, segDriver;
    private RadioButton segAndroid, segIos, segDriverCOwner, segODriver;
    private Button btn_personal_details, btn_save_car_details,btn_select_img,btn_complete_profile;
    private TextInputLayout car_name,car_year,car_number,insurance_number,monthly_saving;
    private RelativeLayout imgView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_reg);
        // Binding the personal views also binds the car views and then chooses the visible panel,
        // because initPersonalDetails ends by calling initCarDetail, which ends by calling
        // visibleView.
        initPersonalDetails();

    }
    /*INITIALIZE PERSONAL INFO VIEWS*/
    private void initPersonalDetails() {
        toolar_backBtn = (RelativeLayout) findViewById(R.id.toolar_backBtn);
        toolar_backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen with no request, so nothing typed here is kept.
                finish();
            }
        });
        personalDetailView=(LinearLayout)findViewById(R.id.personalDetailView);
        et_first_name = (TextInputLayout) findViewById(R.id.et_first_name);
        et_last_name = (TextInputLayout) findViewById(R.id.et_last_name);
        et_email = (TextInputLayout) findViewById(R.id.et_email);
        ola_rating = (TextInputLayout) findViewById(R.id.ola_rating);
        uber_rating = (TextInputLayout) findViewById(R.id.uber_rating);
        stateSpinner = (Spinner) findViewById(R.id.state_spinner);
        et_city = (TextInputLayout) findViewById(R.id.et_city);
        et_adhaar = (TextInputLayout) findViewById(R.id.et_adhaar);
        segMobileDev = (SegmentedGroup) findViewById(R.id.segMobileDev);
        segDriver = (SegmentedGroup) findViewById(R.id.segDriver);
        segDriverCOwner = (RadioButton) findViewById(R.id.segDriverCOwner);
        segODriver = (RadioButton) findViewById(R.id.segODriver);
        segAndroid = (RadioButton) findViewById(R.id.segAndroid);
        segIos = (RadioButton) findViewById(R.id.segIos);
        // The checked segment maps to 0 for Android and 1 for iOS. Any other id leaves device_type
        // unchanged.
        segMobileDev.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.segAndroid) {
                    device_type = 0;
                    Toast.makeText(PreRegActivity.this, "ANDROID " + device_type, Toast.LENGTH_SHORT).show();
                } else if (checkedId == R.id.segIos) {
                    device_type = 1;
                    Toast.makeText(PreRegActivity.this, "IOS " + device_type, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The checked segment maps to 0 for the driver-owner option and 1 for the other driver
        // option. personalDetailsAPI sends this value as text via String.valueOf.
        segDriver.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.segDriverCOwner) {
                    driver_type = 0;
                    Toast.makeText(PreRegActivity.this, "DCO " + driver_type, Toast.LENGTH_SHORT).show();
                } else if (checkedId == R.id.segODriver) {
                    driver_type = 1;
                    Toast.makeText(PreRegActivity.this, "OD " + driver_type, Toast.LENGTH_SHORT).show();
                }
            }
        });

        checkBox_ola = (CheckBox) findViewById(R.id.checkBox_ola);
        checkBox_uber = (CheckBox) findViewById(R.id.checkBox_uber);
        // Shows the Uber rating field only while its box is ticked. The validator requires a
        // rating only for a ticked box, but both rating fields are always sent, whatever they
        // contain.
        checkBox_uber.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    uber_rating.setVisibility(View.VISIBLE);
                } else {
                    uber_rating.setVisibility(View.GONE);
                }
            }
        });
        checkBox_ola.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ola_rating.setVisibility(View.VISIBLE);
                } else {
                    ola_rating.setVisibility(View.GONE);
                }
            }
        });
        btn_personal_details = (Button) findViewById(R.id.btn_personal_details);
        // This activity handles clicks for both submit buttons, and onClick tells them apart by
        // view id.
        btn_personal_details.setOnClickListener(this);
        ArrayAdapter stateAdapter = new ArrayAdapter(getApplicationContext(),
                android.R.layout.simple_list_item_1, state);
        stateSpinner.setAdapter(stateAdapter);
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the label, not a code. On first layout this becomes "Choose state", which
                // the validator rejects along with an empty string.
                stateString = state[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // When the soft keyboard closes, focus is requested on the personal-details container, so
        // focus can leave the text field that had it.
        KeyboardVisibilityEvent.setEventListener(PreRegActivity.this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (!isOpen) {
                    personalDetailView.requestFocus();
                }
            }
        });
        // Runs during setup, before the form shows, so the keyboard does not start open.
        hideSoftKeybord(PreRegActivity.this);
        initCarDetail();
    }

    /**
     * Hides the keyboard for any activity. If the decor view or its window token is not available
     * yet, nothing happens. Any exception from the lookup or the hide call is caught and ignored.
     */
    public static void hideSoftKeybord(Activity activity) {
        try {
            View view = activity.getWindow().peekDecorView();
            if (view != null && view.getWindowToken() != null) {
                InputMethodManager inputManager = (InputMethodManager) activity
                        .getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }

    /*INITIALIZE CAR INFO LAYOUT*/
    private void initCarDetail() {
        carDetailView=(LinearLayout)findViewById(R.id.carDetailView);
        insurance_number=(TextInputLayout)findViewById(R.id.insurance_number);
        car_number=(TextInputLayout)findViewById(R.id.car_number);
        car_name=(TextInputLayout)findViewById(R.id.car_name);
        car_year=(TextInputLayout)findViewById(R.id.car_year);
        monthly_saving=(TextInputLayout)findViewById(R.id.monthly_saving);
        spinner_car_company=(Spinner)findViewById(R.id.spinner_car_company);
        spinner_car_color=(Spinner)findViewById(R.id.spinner_car_color);
        spinner_fuel_type=(Spinner)findViewById(R.id.spinner_fuel_type);
        spinner_emi=(Spinner)findViewById(R.id.spinner_emi);
        spinner_car_category=(Spinner)findViewById(R.id.spinner_car_category);
        btn_save_car_details=(Button)findViewById(R.id.btn_save_car_details);
        // Shares the same onClick handler as the personal-details button.
        btn_save_car_details.setOnClickListener(this);
        ArrayAdapter car_compa = new ArrayAdapter(getApplicationContext(),android.R.layout.simple_list_item_1, car_company);
        spinner_car_company.setAdapter(car_compa);
        // Maps the chosen label to a code from "0" (first company) to "5" ("OTHERS"). For example,
        // "HONDA" gives "2". The prompt at position 0 matches no branch, so the field keeps
        // whatever it held before, which is empty until a real company is chosen.
        spinner_car_company.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(car_company[position].equalsIgnoreCase("MARUTI SUZUKI")){car_companyString = "0";}
                else if(car_company[position].equalsIgnoreCase("MAHINDRA & MAHINDRA")){car_companyString = "1";}
                else if(car_company[position].equalsIgnoreCase("HONDA")){car_companyString = "2";}
                else if(car_company[position].equalsIgnoreCase("TATA")){car_companyString = "3";}
                else if(car_company[position].equalsIgnoreCase("HYUNDAI")){car_companyString = "4";}
                else if(car_company[position].equalsIgnoreCase("OTHERS")){car_companyString = "5";}
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        ArrayAdapter car_col = new ArrayAdapter(getApplicationContext(),android.R.layout.simple_expandable_list_item_1, car_color);
        spinner_car_color.setAdapter(car_col);
        // Maps colors to codes "1" for WHITE through "5" for OTHERS, so no color yields "0". The
        // prompt matches no branch and leaves the field as it was.
        spinner_car_color.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(car_color[position].equalsIgnoreCase("WHITE")){car_colorString = "1";}
                else if(car_color[position].equalsIgnoreCase("SILVER")){car_colorString = "2";}
                else if(car_color[position].equalsIgnoreCase("RED")){car_colorString = "3";}
                else if(car_color[position].equalsIgnoreCase("BLACK")){car_colorString = "4";}
                else if(car_color[position].equalsIgnoreCase("OTHERS")){car_colorString = "5";}
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        ArrayAdapter fuel_typ = new ArrayAdapter(getApplicationContext(),android.R.layout.simple_expandable_list_item_1, fuel_type);
        spinner_fuel_type.setAdapter(fuel_typ);
        // Maps fuel types to codes "0" for CNG through "4" for "CNG & DIESEL". The prompt entry
        // leaves the field unchanged.
        spinner_fuel_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(fuel_type[position].equalsIgnoreCase("CNG")){fuel_typeString = "0";}
                else if(fuel_type[position].equalsIgnoreCase("PETROL")){fuel_typeString = "1";}
                else if(fuel_type[position].equalsIgnoreCase("DIESEL")){fuel_typeString = "2";}
                else if(fuel_type[position].equalsIgnoreCase("CNG & PETROL")){fuel_typeString = "3";}
                else if(fuel_type[position].equalsIgnoreCase("CNG & DIESEL")){fuel_typeString = "4";}
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        ArrayAdapter car_em = new ArrayAdapter(getApplicationContext(),android.R.layout.simple_expandable_list_item_1, car_emi);
        spinner_emi.setAdapter(car_em);
        // "NO" becomes "0" and "YES" becomes "1". The prompt entry matches neither, so the field
        // stays empty until a real answer is picked.
        spinner_emi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(car_emi[position].equalsIgnoreCase("NO")){car_emiString = "0";}
                else if(car_emi[position].equalsIgnoreCase("YES")){car_emiString = "1";}
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        ArrayAdapter car_catg = new ArrayAdapter(getApplicationContext(),android.R.layout.simple_expandable_list_item_1, car_category);
        spinner_car_category.setAdapter(car_catg);
        spinner_car_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Like the state spinner, this stores the label text, so the validator must reject
                // the "Choose car category" prompt as well as an empty value.
                car_categoryString = car_category[position];
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        // Must run after both panels' views are bound, because it changes the visibility of both.
        visibleView();
    }

    /**
     * A flag of "94" shows only the personal panel and "95" shows only the car panel. Any other
     * value, including one set by a response, changes neither panel, so the layout's current
     * visibility stays. Comparison ignores case.
     */
    private void visibleView(){
        if(Data.pDriverflag.equalsIgnoreCase("94")){
            carDetailView.setVisibility(View.GONE);
            personalDetailView.setVisibility(View.VISIBLE);
        }else if(Data.pDriverflag.equalsIgnoreCase("95")){
            carDetailView.setVisibility(View.VISIBLE);
            personalDetailView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // Any click from a view without one of these two ids is ignored.
        switch (v.getId()) {
            case R.id.btn_personal_details:
                validatePersonaleDetails();
                break;
            case R.id.btn_save_car_details:
                validateCarDetails();
            break;

        }
    }

    private void validatePersonaleDetails() {
        Matcher matcher=null;
        Pattern pattern = Pattern.compile("^([_a-zA-Z0-9-]+(\\.[_a-zA-Z0-9-]+)*@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*(\\.[a-zA-Z]{1,6}))?$");
        // The matcher is created only for non-blank input, so it stays null when the email is
        // blank.
        if( et_email.getEditText().getText().toString().trim().equalsIgnoreCase("") ){}else{
            matcher = pattern.matcher(et_email.getEditText().getText().toString().trim());
        }

        // Checks run in this order and stop at the first failure. Each text failure puts an error
        // on that field and focuses it, so the user sees one problem at a time.
        if(et_first_name.getEditText().getText().toString().trim().isEmpty()){
            et_first_name.getEditText().setError("First name should not be left blank");
            et_first_name.getEditText().requestFocus();
        }else if(et_last_name.getEditText().getText().toString().trim().isEmpty()){
            et_last_name.getEditText().setError("Last name should not be left blank");
            et_last_name.getEditText().requestFocus();
        }  else if (et_email.getEditText().getText().toString().trim().isEmpty() || !matcher.matches()) {
            et_email.getEditText().setError("Email should not be valid");
            et_email.getEditText().requestFocus();
        }
        else if(et_adhaar.getEditText().getText().toString().trim().isEmpty()){
                et_adhaar.getEditText().setError("Adhaar should not be left blank");
                et_adhaar.getEditText().requestFocus();

        }else if (et_city.getEditText().getText().toString().trim().isEmpty() ) {
            et_city.getEditText().setError("City should not be left blank");
            et_city.getEditText().requestFocus();
        } else if (!checkBox_ola.isChecked() && !checkBox_uber.isChecked()) {
            Toast.makeText(this, "Please select atleast OLA/UBER", Toast.LENGTH_SHORT).show();
        } else if (checkBox_ola.isChecked() && ola_rating.getEditText().getText().toString().trim().isEmpty()) {
            ola_rating.getEditText().setError("OLA rating required");
            ola_rating.getEditText().requestFocus();
        } else if (checkBox_uber.isChecked() && uber_rating.getEditText().getText().toString().trim().isEmpty()) {
            uber_rating.getEditText().setError("Uber rating required");
            uber_rating.getEditText().requestFocus();
        }else if(stateString.equalsIgnoreCase("Choose state") || stateString.equalsIgnoreCase("")){
            // The selected row view is treated as a TextView. Its shown text is replaced with the
            // message in red, with an error marker, while the adapter's data is unchanged.
            TextView errorText = (TextView) stateSpinner.getSelectedView();
            errorText.setError("");
            errorText.setTextColor(Color.RED);
            errorText.setText("Please select a state");
        }
        else {
            // Reached only when every check above passes. The request reads the fields again
            // rather than reusing the values checked here.
            personalDetailsAPI(PreRegActivity.this);
        }
    }
    private void validateCarDetails(){

       // Car text fields are checked before the spinners, and monthly saving is checked last. As
       // in the personal form, each failure stops the chain and focuses or marks that one input.
       if (car_number.getEditText().getText().toString().equalsIgnoreCase("")) {
            car_number.getEditText().setError("First name should not be left blank");
            car_number.getEditText().requestFocus();
        } else if (car_name.getEditText().getText().toString().equalsIgnoreCase("")) {
            car_name.getEditText().setError("First name should not be left blank");
            car_name.getEditText().requestFocus();
        } else if (car_year.getEditText().getText().toString().equalsIgnoreCase("")) {
            car_year.getEditText().setError("First name should not be left blank");
            car_year.getEditText().requestFocus();
        } else if(car_companyString.equalsIgnoreCase("Choose car company") || car_companyString.equalsIgnoreCase("")){
            TextView errorText = (TextView) spinner_car_company.getSelectedView();
            errorText.setError("");
            errorText.setTextColor(Color.RED);
            errorText.setText("Please select a car company");
        }else if(car_colorString.equalsIgnoreCase("Choose color") || car_colorString.equalsIgnoreCase("")){
           Log.e(TAG," ColorString :: "+ car_colorString);
           TextView errorText = (TextView) spinner_car_color.getSelectedView();
           errorText.setError("");
           errorText.setTextColor(Color.RED);
           errorText.setText("Please select a car color");
       }else if(fuel_typeString.equalsIgnoreCase("Choose color") || fuel_typeString.equalsIgnoreCase("")){
           TextView errorText = (TextView) spinner_fuel_type.getSelectedView();
           errorText.setError("");
           errorText.setTextColor(Color.RED);
           errorText.setText("Please select a car fuel type");
       }else if(car_emiString.equalsIgnoreCase("Choose color") || car_emiString.equalsIgnoreCase("")){
           TextView errorText = (TextView) spinner_emi.getSelectedView();
           errorText.setError("");
           errorText.setTextColor(Color.RED);
           errorText.setText("Please select Emi option?");
       }else if(car_categoryString.equalsIgnoreCase("Choose car category") || car_categoryString.equalsIgnoreCase("")){
           TextView errorText = (TextView) spinner_car_category.getSelectedView();
           errorText.setError("");
           errorText.setTextColor(Color.RED);
           errorText.setText("Please select car category");
       }else if(monthly_saving.getEditText().getText().toString().equalsIgnoreCase("")){
           monthly_saving.getEditText().setError("Please define your monthly saving");
           monthly_saving.getEditText().requestFocus();
       }else {
           // Submits only after all text fields and spinner choices pass.
           carDetailsAPI(PreRegActivity.this);
        }

    }

    private void carDetailsAPI(final Activity activity) {
        //hide keyboard
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null && getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        // Offline, nothing is sent and only an alert is shown, so the loading dialog is never
        // opened.
        if(AppStatus.getInstance(getApplicationContext()).isOnline(getApplicationContext())) {
            DialogPopup.showLoadingDialog(activity, getString(R.string.loading));

            // Sends the driver id already in Data together with the trimmed car fields and the
            // spinner codes. The insurance number is not validated above and may be sent empty.
            RestClient.getApiService().addCarDetailsAPI(Data.pDriverId, insurance_number.getEditText().getText().toString().trim(),car_number.getEditText().getText().toString().trim(),
                    car_name.getEditText().getText().toString().trim(),car_year.getEditText().getText().toString().trim(),car_categoryString,car_companyString,car_colorString,
                    fuel_typeString,car_emiString, monthly_saving.getEditText().getText().toString(),new Callback<String>() {
                @Override
                public void success(final String s, Response response) {
                    Log.e(TAG, "PersonelDetail_response = " + s);
                    try {
                        JSONObject jObj = new JSONObject(s);
                        // A non-null "error" key marks a failed request. "flag" is read as an int
                        // here, so a missing or non-numeric flag throws and is handled by the
                        // catch below, which also dismisses the loading dialog.
                        if (!jObj.isNull("error")) {
                            int flag = jObj.getInt("flag");
                            String errorMessage = jObj.getString("error");
                            // An invalid-access-token message logs the user out instead of showing
                            // the error text.
                            if ("invalid access token".equalsIgnoreCase(errorMessage.toLowerCase())) {
                                HomeActivity.logoutUser(activity);
                            } else {
                                // Flag 105 uses the update-style popup, and any other flag uses a
                                // plain alert, both showing the server's message.
                                if (flag == 105) {
                                    new DialogPopup().alertUpdatePopup(activity, "", errorMessage);
                                } else {
                                    new DialogPopup().alertPopup(activity, "", errorMessage);
                                }
                            }
                            DialogPopup.dismissLoadingDialog();
                        } else {
                            DialogPopup.dismissLoadingDialog();
                            // On success, "driver_id" and "flag" are read as strings and written
                            // to shared state in Data, which visibleView and later requests read.
                            // A missing key throws into the catch, after the loading dialog is
                            // already dismissed.
                            String driver_id = jObj.getString("driver_id");
                            String flag = jObj.getString("flag");
                            Log.e("driver_id", "response = " + driver_id);
                            Data.pDriverId = driver_id;
                            Data.pDriverflag = flag;
                            // Only flag "96" moves on to PreRegImageActivity and finishes this
                            // screen. Any other flag leaves the user here with the toast below.
                            if(flag.equalsIgnoreCase("96")) {
                                startActivity(new Intent(PreRegActivity.this, PreRegImageActivity.class));
                                overridePendingTransition(R.anim.right_in, R.anim.right_out);
                                finish();
                            }
                            // Shown for every success response, including right after finish has
                            // been called for flag "96".
                            Toast.makeText(PreRegActivity.this, "Car details updated succesfully", Toast.LENGTH_SHORT).show();

                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        new DialogPopup().alertPopup(activity, "", "Connection lost. Please try again later.");
                        DialogPopup.dismissLoadingDialog();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.e(TAG, " request fail email login " + error.toString());
                    DialogPopup.dismissLoadingDialog();
                    new DialogPopup().alertPopup(activity, "", "Connection lost. Please try again later.");
                }
            });
        }
        else{
            new DialogPopup().alertPopup(activity, "", getString(R.string.check_internet_message));
        }
    }

    private void personalDetailsAPI(final Activity activity) {
        // Closes the keyboard as in carDetailsAPI, but only when some view holds focus.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null && getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        if(AppStatus.getInstance(getApplicationContext()).isOnline(getApplicationContext())) {
            DialogPopup.showLoadingDialog(activity, getString(R.string.loading));

            // Posts the two segment values as text, the trimmed personal fields, the chosen state
            // label and both rating fields, whether or not their boxes are ticked.
            RestClient.getApiService().addPersonalDetailsAPI(Data.pDriverId, String.valueOf(driver_type),String.valueOf(device_type),
                    et_first_name.getEditText().getText().toString().trim(),et_last_name.getEditText().getText().toString().trim(),
                    et_email.getEditText().getText().toString().trim(), et_adhaar.getEditText().getText().toString().trim(),stateString, et_city.getEditText().getText().toString().trim(),
                    ola_rating.getEditText().getText().toString().trim(),uber_rating.getEditText().getText().toString().trim(),new Callback<String>() {
                @Override
                public void success(final String s, Response response) {
                    Log.e(TAG, "PersonelDetail_response = " + s);
                    try {
                        JSONObject jObj = new JSONObject(s);
                        // Error handling matches carDetailsAPI: a logout on an invalid token, the
                        // update popup for flag 105, and otherwise a plain alert, with the loading
                        // dialog dismissed afterwards.
                        if (!jObj.isNull("error")) {
                            int flag = jObj.getInt("flag");
                            String errorMessage = jObj.getString("error");
                            if ("invalid access token".equalsIgnoreCase(errorMessage.toLowerCase())) {
                                HomeActivity.logoutUser(activity);
                            } else {
                                if (flag == 105) {
                                    new DialogPopup().alertUpdatePopup(activity, "", errorMessage);
                                } else {
                                    new DialogPopup().alertPopup(activity, "", errorMessage);
                                }
                            }
                            DialogPopup.dismissLoadingDialog();
                        } else {
                            DialogPopup.dismissLoadingDialog();
                            String driver_id = jObj.getString("driver_id");
                            String flag = jObj.getString("flag");
                            Log.e("driver_id", "response = " + driver_id);
                            // Storing the new driver id means the following car-details request
                            // sends it. Storing the flag drives the panel switch just below.
                            Data.pDriverId = driver_id;
                            Data.pDriverflag = flag;
                            // Re-reads the stored flag. For example, a returned "95" hides the
                            // personal panel and shows the car panel in this same activity, while
                            // a flag other than "94" or "95" leaves the panels as they were.
                            visibleView();
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        // A malformed response shows the same lost-connection alert that a network
                        // failure shows.
                        new DialogPopup().alertPopup(activity, "", "Connection lost. Please try again later.");
                        DialogPopup.dismissLoadingDialog();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.e(TAG, " request fail email login " + error.toString());
                    DialogPopup.dismissLoadingDialog();
                    new DialogPopup().alertPopup(activity, "", "Connection lost. Please try again later.");
                }
            });
        }
        else{
            // Offline, nothing is sent and no loading dialog is opened; the user only sees the
            // connectivity message.
            new DialogPopup().alertPopup(activity, "", getString(R.string.check_internet_message));
        }
    }


}
