/*
 * Lets the user pick or shoot a photo of one document, crop it, optionally set an expiry date, and
 * upload it for Data.pDriverId. The document id and title come from the launching intent. A tap on
 * the add button opens the camera/gallery popup, which starts an ImageChooserManager. Its result
 * returns through onActivityResult to submit, then to onImageChosen, which starts the cropper. The
 * cropped file lands in mFileTemp via onActivityResult, and the upload button sends it with
 * uploadDocAPI, closing the screen on a server reply without an error.
 */
package com.valneto.partner.module.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.valneto.partner.R;
import com.valneto.partner.api.RestClient;
import com.valneto.partner.contants.Data;
import com.valneto.partner.models.ApiResponseFlags;
import com.valneto.partner.utils.AppStatus;
import com.valneto.partner.utils.Log;
import com.valneto.partner.utils.imgloader.CircleTransform;
import com.valneto.partner.utils.views.DialogPopup;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

import rmn.androidscreenlibrary.ASSL;

/**
 * Implements ImageChooserListener so the chooser reports the picked file to onImageChosen, or a
 * failure to onError.
 */
public class PreRegImageUploadActivity extends AppCompatActivity implements ImageChooserListener {
    private static final String TAG = "PreRegImageActivity";
    private Button addDoc, uploadDoc;
    private ImageView docImage;
    private TextInputLayout exp_date;
    private Toolbar mToolbar;
    private RelativeLayout toolar_backBtn;
    private TextView toolbar_title;
    private ImageChooserManager mImageChooserManager;
    /**
     * Set only from a successful crop result in onActivityResult and null before that;
     * validateImage refuses to upload while it is null.
     */
    private File mFileTemp;

    /**
     * Both keep the empty default when the intent has no extras; if extras exist but lack a key,
     * getString yields null instead.
     */
    String doc_id = "";
    String doc_name = "";
    private Uri mImageCaptureUri;
    /**
     * Starts at the current date and keeps the last picked date, so the picker reopens on that
     * date rather than today.
     */
    final Calendar myCalendar = Calendar.getInstance();
    private String isPicChange = "0";
    /**
     * The only request code handled in onRequestPermissionsResult; the popup uses its own code.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 230;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_reg_image_upload);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            doc_id = extras.getString("doc_id");
            doc_name = extras.getString("doc_name");
        }

        // The request is asynchronous, so setup continues at once and the answer arrives later in
        // onRequestPermissionsResult.
        this.requestPermission();

        initCtrls();
        Log.e(TAG, " Doc_id :: " + doc_id);
        Log.e(TAG, " doc_name :: " + doc_name);
    }

    private void initCtrls() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        toolar_backBtn = (RelativeLayout) findViewById(R.id.toolar_backBtn);
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText(doc_name);

        toolar_backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                finish();
            }
        });

        exp_date = (TextInputLayout) findViewById(R.id.exp_date);

        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(final DatePicker view, final int year, final int monthOfYear,
                                  final int dayOfMonth) {
                // DatePicker reports a zero-based month, the same as Calendar.MONTH, so it is
                // stored without adjustment.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DATE, dayOfMonth);
                updateLabel();
            }

        };

        // The field acts as a button: a tap opens a picker preset to myCalendar, and a chosen date
        // is written back by updateLabel.
        exp_date.getEditText().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                new DatePickerDialog(PreRegImageUploadActivity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        docImage = (ImageView) findViewById(R.id.docImage);
        addDoc = (Button) findViewById(R.id.buttonAddPicture);
        addDoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                showchooseImagePopup(PreRegImageUploadActivity.this);
            }
        });
        uploadDoc = (Button) findViewById(R.id.buttonLoadPicture);
        uploadDoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                validateImage(PreRegImageUploadActivity.this);
            }
        });
    }

    /**
     * Writes the picked date as MM/dd/yy; uploadDocAPI parses the text back with the same pattern,
     * so the two must change together.
     */
    private void updateLabel() {
        final String myFormat = "MM/dd/yy";
        final SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        exp_date.getEditText().setText(sdf.format(myCalendar.getTime()));
    }


    // Requesting permissions

    private void requestPermission() {

        // If any one of the three permissions is missing, all three are requested together under
        // code 230.
        if ((ActivityCompat.checkSelfPermission(PreRegImageUploadActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
                ((ActivityCompat.checkSelfPermission(PreRegImageUploadActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) ||
                ((ActivityCompat.checkSelfPermission(PreRegImageUploadActivity.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED))) {
            ActivityCompat.requestPermissions(PreRegImageUploadActivity.this, new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // Only the first result is read, which is CAMERA in the order the permissions were
                // requested, so the storage answers do not affect the toast.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    Toast.makeText(PreRegImageUploadActivity.this, "Permission Granted", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PreRegImageUploadActivity.this, "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            // Codes other than 230, including the popup's 225, pass straight to the superclass
            // without a toast.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // to show choose image popup

    @SuppressWarnings("deprecation")
    public void showchooseImagePopup(final Activity activity) {
        // The layout's OK and Cancel buttons are relabelled as Camera and Gallery. The dialog is
        // shown only when the storage and camera permissions are held. Otherwise they are
        // requested under code 225 and the user has to tap again after granting them.
        try {
            // A new dialog is built on each call, so listeners and labels never carry over from an
            // earlier popup.
            final Dialog dialog = new Dialog(activity, R.style.DialogTheme);
            dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;
            dialog.setContentView(R.layout.dialog_custom_two_btn);

            // Tapping the dialog's root frame closes it, alongside cancel-on-outside-touch set
            // below.
            final FrameLayout rv = (FrameLayout) dialog.findViewById(R.id.rv);
            rv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    dialog.dismiss();
                }
            });
            new ASSL(activity, rv, 1134, 720, true);

            dialog.getWindow()
                    .getAttributes().dimAmount = Data.DIALOG_DIM_AMOUNT;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            final TextView textHead = (TextView) dialog.findViewById(R.id.textHead);
            textHead.setTypeface(Data.getFont(activity), Typeface.BOLD);
            textHead.setVisibility(View.GONE);

            final TextView textMessage = (TextView) dialog.findViewById(R.id.textMessage);
            textMessage.setText("Choose Image Via");

            final TextView btnOk = (TextView) dialog.findViewById(R.id.btnOk);
            btnOk.setTypeface(Data.getFont(activity));
            btnOk.setText("Camera");
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.dismiss();
                    chooseImageFromCamera();
                }
            });
            final TextView btnCancel = (TextView) dialog.findViewById(R.id.btnCancel);
            btnCancel.setText("Gallery");
            btnCancel.setTypeface(Data.getFont(activity));
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.dismiss();
                    chooseImageFromGallery();
                }
            });

            // Replaces the regular font set on each button above with the medium font, so the last
            // setTypeface call wins.
            btnOk.setTypeface(Data.getFontMedium(activity));
            btnCancel.setTypeface(Data.getFontMedium(activity));

            final Button crossbtn = (Button) dialog.findViewById(R.id.crossbtn);
            crossbtn.setTypeface(Data.getFont(activity));
            // The cross button is hidden, so its dismiss listener below only matters if the view
            // is shown again.
            crossbtn.setVisibility(View.GONE);

            crossbtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    dialog.dismiss();
                }
            });

            if (((ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                    (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                    (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)) == PackageManager.PERMISSION_GRANTED)) {
                dialog.show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 225);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a fresh manager on each pick, replacing the earlier one, so onActivityResult submits
     * to the chooser for the latest request.
     */
    private void chooseImageFromGallery() {
        mImageChooserManager = new ImageChooserManager(this, 291, "myfolder", true);
        mImageChooserManager.setImageChooserListener(this);
        try {
            mImageChooserManager.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void chooseImageFromCamera() {
        mImageChooserManager = new ImageChooserManager(this, 294, "myfolder", true);
        mImageChooserManager.setImageChooserListener(this);
        try {
            mImageChooserManager.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onImageChosen(final ChosenImage chosenImage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("onImageChosen called", "onImageChosen called");
                // A null image starts no crop and leaves the earlier selection in place.
                if (chosenImage != null) {
                    isPicChange = "1";
                    // The full image is cropped. mFileTemp keeps the earlier upload until the
                    // cropped result below replaces it.
                    File chosenFile = new File(chosenImage.getFilePathOriginal());
                    // The cropper returns its result to this activity under
                    // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                    CropImage.activity(Uri.fromFile(chosenFile))
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .start(PreRegImageUploadActivity.this);
                }
            }
        });
    }

    /**
     * Only logs the reason; the user sees nothing and mFileTemp keeps its earlier value.
     */
    @Override
    public void onError(final String reason) {
        Log.e("Profile", "Some error " + reason);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The superclass is called first for every result; each branch below then checks its own
        // request code.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 291: gallery pick, 294: camera capture
            if (requestCode == 291 || requestCode == 294) {
                // A screen made again while the chooser was open has no manager yet.
                if (mImageChooserManager == null) {
                    mImageChooserManager = new ImageChooserManager(this, requestCode, "myfolder", true);
                    mImageChooserManager.setImageChooserListener(this);
                }
                // Hands the raw result to the chooser, which processes it and then calls
                // onImageChosen or onError on this listener.
                mImageChooserManager.submit(requestCode, data);
            }
        }
        // For request code 109, Data.userData.userImage is drawn into docImage as a 300x300
        // centre-cropped circle.
        if (requestCode == 109 && resultCode == Activity.RESULT_OK) {
            Picasso.with(this)
                    .load(Data.userData.userImage)
                    .transform(new CircleTransform())
                    .resize(300, 300)
                    .centerCrop()
                    .skipMemoryCache()
                    .into(docImage);
        }
        // Matched on request code alone; a cancelled crop (neither result code below) leaves the
        // image and mFileTemp unchanged.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();
                // skipMemoryCache makes Picasso decode the file again instead of reusing a bitmap
                // cached for the same URI.
                mFileTemp = new File(resultUri.getPath());
                Picasso.with(this)
                        .load(resultUri)
                        .skipMemoryCache()
                        .into(docImage);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                // String concatenation turns a null error message into the text "null" rather than
                // throwing.
                Toast.makeText(this, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Stops the upload until a cropped image exists, because mFileTemp is filled only by the crop
     * result.
     */
    private void validateImage(Activity activity) {
        if (mFileTemp == null) {
            Toast.makeText(this, "Please select a image of document", Toast.LENGTH_SHORT).show();
        } else {
            uploadDocAPI(activity);
        }
    }

    private void uploadDocAPI(Activity activity) {
        // When offline, only an alert is shown and nothing is sent.
        if (AppStatus.getInstance(getApplicationContext()).isOnline(getApplicationContext())) {

            DialogPopup.showLoadingDialog(this, getString(R.string.loading));

            // The expiry date is optional: with an empty field, doc_exp_date stays empty and is
            // still sent as a part.
            String date_txt = exp_date.getEditText().getText().toString().trim();
            String doc_exp_date = "";

            if (!date_txt.equalsIgnoreCase("")) {
                // Reads back the text updateLabel wrote; "yy" two-digit years are resolved by
                // SimpleDateFormat to within 80 years before and 20 after now. The parsed value
                // has a midnight time, so MM/dd/yy text becomes yyyy-MM-dd 00:00:00.
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy");
                Date formatted_date = null;
                try {
                    formatted_date = sdf.parse(date_txt);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                doc_exp_date = format.format(formatted_date);
            }
            Log.e("image", "" + mFileTemp);
            try {
                // Sends a multipart request with the id from Data.pDriverId, the expiry text, the
                // document id and the cropped file typed as image/jpeg.
                RestClient.getApiService().updateDocsAPI(
                        new TypedString(Data.pDriverId),
                        new TypedString(doc_exp_date),
                        new TypedString(doc_id),
                        new TypedFile("image/jpeg", mFileTemp),
                        new Callback<String>() {
                            @Override
                            public void success(String s, Response response) {
                                Log.e("Server response", "response = " + s);
                                try {
                                    JSONObject jObj = new JSONObject(s);

                                    // A non-null "error" key marks failure. Its flag decides
                                    // between logging the user out, when it equals the
                                    // INVALID_ACCESS_TOKEN ordinal, and showing the server's
                                    // message.
                                    if (!jObj.isNull("error")) {
                                        int flag = jObj.getInt("flag");
                                        String errorMessage = jObj.getString("error");
                                        if (ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal() == flag) {
                                            HomeActivity.logoutUser(PreRegImageUploadActivity.this);
                                        } else {
                                            new DialogPopup().alertPopup(PreRegImageUploadActivity.this, "", errorMessage);
                                        }
                                    } else {
                                        // On success the server's "log" text is shown and the
                                        // screen closes, returning to the screen that opened it.
                                        Toast.makeText(PreRegImageUploadActivity.this, "" + jObj.getString("log"), Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                    new DialogPopup().alertPopup(PreRegImageUploadActivity.this, "",
                                            "Connection lost. Please try again later.");
                                }
                                // Reached after every path in success, including the catch, so the
                                // loading dialog is always closed there.
                                DialogPopup.dismissLoadingDialog();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                DialogPopup.dismissLoadingDialog();
                                new DialogPopup().alertPopup(PreRegImageUploadActivity.this, "",
                                        "Connection lost. Please try again later.");
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            new DialogPopup().alertPopup(this, "", getString(R.string.check_internet_message));
        }
    }
}
