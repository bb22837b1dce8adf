/*
 * Shows the stored name and photo, lets the driver pick a new photo and saves both. Tapping the
 * photo starts the image chooser; its result comes back through onActivityResult, which hands it
 * to the chooser manager, which calls onImageChosen, and that keeps the file in mImageFile and
 * shows it. Save checks that the name is not blank and calls updateProfile, which sends a
 * multipart request whose image part and flag depend on mImageFile. Only after a successful answer
 * are the global user values changed and the screen closed.
 */
package com.valneto.partner.module.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.squareup.picasso.Picasso;
import com.valneto.partner.models.ApiResponseFlags;
import com.valneto.partner.R;
import com.valneto.partner.api.RestClient;
import com.valneto.partner.base.BaseActivity;
import com.valneto.partner.contants.Data;
import com.valneto.partner.utils.AppStatus;
import com.valneto.partner.utils.Log;
import com.valneto.partner.utils.imgloader.CircleTransform;
import com.valneto.partner.utils.views.DialogPopup;

import org.json.JSONObject;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

/**
 * Edits the driver's name and photo. The photo is picked from the gallery through the image
 * chooser; Save sends both with updateProfile and, on success, keeps the server's values in
 * Data.userData, which the account tab shows on return.
 */
public class ProfileActivity extends BaseActivity implements ImageChooserListener {

    private RelativeLayout backBtn;
    private ImageView profileImg;
    private EditText nameEt;
    private Button saveBtn;
    private ImageChooserManager mImageChooserManager;
    /**
     * The chosen photo's thumbnail; null while the photo is unchanged, which sends image_flag 0.
     */
    private File mImageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        backBtn = (RelativeLayout) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        profileImg = (ImageView) findViewById(R.id.profileImg);
        nameEt = (EditText) findViewById(R.id.nameEt);
        saveBtn = (Button) findViewById(R.id.saveBtn);
        nameEt.setTypeface(Data.getFont(this));
        saveBtn.setTypeface(Data.getFontMedium(this));

        // Starts from the stored values; the photo is loaded only when a URL is present, so an
        // empty or null URL leaves the layout's default image.
        nameEt.setText(Data.userData.userName);
        if (Data.userData.userImage != null && !Data.userData.userImage.isEmpty()) {
            // skipMemoryCache loads the photo afresh instead of from Picasso's in-memory cache, so
            // a new picture stored under the same URL is not hidden by an older copy;
            // CircleTransform crops it round.
            Picasso.with(this).load(Data.userData.userImage)
                    .skipMemoryCache()
                    .transform(new CircleTransform())
                    .into(profileImg);
        }

        profileImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseImageFromGallery();
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes a name of only spaces count as blank, which shows the error on
                // the field instead of sending a request.
                String name = nameEt.getText().toString().trim();
                if (name.isEmpty()) {
                    nameEt.setError(getString(R.string.name_blank));
                    nameEt.requestFocus();
                } else {
                    updateProfile(name);
                }
            }
        });
    }

    /**
     * Request code 291 (the gallery) must match the check in onActivityResult.
     */
    private void chooseImageFromGallery() {
        // A new manager is made for each pick, so onActivityResult submits to the one that started
        // it; the listener has to be set before choose is called.
        mImageChooserManager = new ImageChooserManager(this, 291, "myfolder", true);
        mImageChooserManager.setImageChooserListener(this);
        // If choose throws, the pick never starts and mImageFile keeps its value.
        try {
            mImageChooserManager.choose();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onImageChosen(final ChosenImage chosenImage) {
        // The view update is posted to the main thread whatever thread the chooser calls back on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null result keeps the earlier choice, if there was one.
                if (chosenImage != null) {
                    // The small thumbnail, not the full picture, is the file that updateProfile
                    // uploads.
                    mImageFile = new File(chosenImage.getFileThumbnailSmall());
                    Picasso.with(ProfileActivity.this).load(mImageFile)
                            .transform(new CircleTransform())
                            .into(profileImg);
                }
            }
        });
    }

    @Override
    public void onError(final String reason) {
        // A chooser error is only logged; the photo on screen and mImageFile stay as they were.
        Log.e("Profile", "Image chooser error " + reason);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or another request code is ignored, and nothing is submitted if no
        // manager was ever created.
        if (resultCode == Activity.RESULT_OK && requestCode == 291 && mImageChooserManager != null) {
            mImageChooserManager.submit(requestCode, data);
        }
    }

    public void updateProfile(String name) {
        if (AppStatus.getInstance(getApplicationContext()).isOnline(getApplicationContext())) {
            DialogPopup.showLoadingDialog(ProfileActivity.this, "Loading...");
            // The flag part is "1" exactly when a file was chosen; with no file the image part is
            // passed as null.
            RestClient.getApiService().updateProfile(new TypedString(Data.userData.accessToken), new TypedString(name),
                    new TypedString(mImageFile == null ? "0" : "1"),
                    mImageFile == null ? null : new TypedFile("image/jpeg", mImageFile), new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    DialogPopup.dismissLoadingDialog();
                    Log.e("edit_profile_response", s);
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject.has("error")) {
                            // getInt throws when "flag" is missing, which lands in the catch and
                            // shows the connection alert.
                            if (jsonObject.getInt("flag") == ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal()) {
                                HomeActivity.logoutUser(ProfileActivity.this);
                            } else {
                                new DialogPopup().alertPopup(ProfileActivity.this, "", jsonObject.getString("error"));
                            }
                        } else {
                            // The stored name takes the server's returned value, not the typed
                            // text.
                            Data.userData.userName = jsonObject.getString("user_name");
                            // A null user_image in the answer keeps the old photo URL.
                            if (!jsonObject.isNull("user_image")) {
                                Data.userData.userImage = jsonObject.getString("user_image");
                            }
                            // Closing returns to the previous screen, which then reads the updated
                            // values.
                            onBackPressed();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        new DialogPopup().alertPopup(ProfileActivity.this, "", "Connection lost. Please try again later.");
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // The Retrofit error is logged before the generic alert is shown.
                    Log.e("request fail edit_profile", error.toString());
                    DialogPopup.dismissLoadingDialog();
                    new DialogPopup().alertPopup(ProfileActivity.this, "", "Connection lost. Please try again later.");
                }
            });
        } else {
            new DialogPopup().alertPopup(ProfileActivity.this, "", getString(R.string.check_internet_message));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }
}
