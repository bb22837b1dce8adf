/*
 * Walks driver pre-registration both end to end and one form at a time: number and OTP, then
 * personal and car details, then four document uploads through a gallery pick and crop, then bank
 * details. Each step is checked against the Registration held in server.state(). The static Data
 * fields pDriverId, pDriverflag and phoneNo carry the registration between screens. For that
 * reason freshRegistration empties them before each test, and registered sets them when a test
 * starts partway through. Helpers type into TextInputLayouts and set focus as a user would, wait
 * for the next started activity, and answer the chooser and cropper requests that the upload
 * screen makes.
 */
package com.valneto.partner.module.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.valneto.partner.R;
import com.valneto.partner.ServerTest;
import com.valneto.partner.contants.Data;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import standin.State;

public class PreRegFlowTest extends ServerTest {

    @Before
    public void freshRegistration() {
        // Emptied so that no value from an earlier test carries into this one.
        Data.pDriverId = "";
        Data.pDriverflag = "";
        Data.phoneNo = "";
    }

    @Test
    public void newNumberGetsThroughEveryStepToTheFinalView() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The register link on the login screen opens the OTP screen, and its intent is handed to
        // askOtp.
        login.findViewById(R.id.registerTv).performClick();
        PreRegOTPActivity otpScreen = askOtp(shadowOf(login).getNextStartedActivity(), "9999900001");
        // The OTP is read from the registration the server created for this number.
        State.Registration reg = registration("9999900001");
        enterOtp(otpScreen, reg.otp);
        Intent next = waitForStart(otpScreen);
        assertEquals(PreRegActivity.class.getName(), next.getComponent().getClassName());

        PreRegActivity details = Robolectric.buildActivity(PreRegActivity.class, next).setup().get();
        fillPersonal(details, "asha@example.com");
        details.findViewById(R.id.btn_personal_details).performClick();
        idleUntil(() -> details.findViewById(R.id.carDetailView).getVisibility() == View.VISIBLE);
        // Personal details are stored on the registration, with the rating kept as typed.
        assertEquals("Asha", reg.personal.get("first_name"));
        assertEquals("4.7", reg.personal.get("ola_rating"));
        // With every other spinner at position 1 and the category at position 2, the server
        // receives make "0" and type SEDAN, as the asserts below show.
        fillCar(details, 2);
        details.findViewById(R.id.btn_save_car_details).performClick();
        next = waitForStart(details);
        assertEquals("0", reg.car.get("car_make"));
        assertEquals("SEDAN", reg.car.get("car_type_name"));

        ActivityController<PreRegImageActivity> docs = Robolectric.buildActivity(PreRegImageActivity.class, next).setup();
        // Four documents are pending and each upload removes one. The row count waited for
        // therefore goes 4, 3, 2, 1.
        for (int left = 4; left > 0; left--) {
            RecyclerView list = docs.get().findViewById(R.id.preImage_Recycler);
            final int count = left;
            idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
            // The extra idle lets the rows be bound before the first child is clicked.
            shadowOf(Looper.getMainLooper()).idle();
            list.getChildAt(0).findViewById(R.id.add_imageButton).performClick();
            // Only the first document is given an expiry date.
            File cropped = uploadDocument(shadowOf(docs.get()).getNextStartedActivity(), left == 4);
            // reduce((a, b) -> b) keeps the last value in uploads' iteration order, which must
            // hold the cropped file's bytes.
            assertArrayEquals(Files.readAllBytes(cropped.toPath()), server.state().uploads.values().stream()
                    .reduce((a, b) -> b).get());
            // The 400x200 picture itself is cropped, not its thumbnail.
            assertEquals(200, BitmapFactory.decodeFile(cropped.getPath()).getWidth());
            // The list screen is paused and resumed, as on returning from the upload screen; the
            // next pass then waits for one fewer row.
            docs.pause().resume();
        }
        next = waitForStart(docs.get());
        assertEquals(PreRegfinalActivity.class.getName(), next.getComponent().getClassName());

        PreRegfinalActivity bank = Robolectric.buildActivity(PreRegfinalActivity.class, next).setup().get();
        fillBank(bank, "123456789012");
        bank.findViewById(R.id.submit_details).performClick();
        idleUntil(() -> bank.findViewById(R.id.finallView).getVisibility() == View.VISIBLE);
        // After the bank step the flag reads 98, and exactly four documents exist for this
        // registration's driver id.
        assertEquals("98", reg.flag);
        assertEquals("123456789012", reg.bank.get("bank_account_number"));
        assertEquals(4, server.state().documents.stream().filter(d -> reg.driverId.equals(String.valueOf(d.driverId))).count());
    }

    @Test
    public void wrongOtpIsRefusedAndResendReachesTheSameRegistration() {
        PreRegOTPActivity otpScreen = askOtp(null, "9999900002");
        State.Registration reg = registration("9999900002");
        // Any four digits other than the real OTP: 0000, or 1111 when 0000 is the real code.
        enterOtp(otpScreen, reg.otp.equals("0000") ? "1111" : "0000");
        idleUntil(() -> dialogSays("The OTP is incorrect"));
        assertNull(shadowOf(otpScreen).getNextStartedActivity());

        // RESEND is offered once the 30 s countdown is over; it posts "+91-<number>".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // The OTP is cleared so the wait below sees the value the resend sets. An unchanged
        // registration count shows that the resend reused the same registration.
        reg.otp = null;
        int registrations = server.state().registrations.size();
        otpScreen.findViewById(R.id.textOTP).performClick();
        idleUntil(() -> reg.otp != null);
        assertEquals(registrations, server.state().registrations.size());
        enterOtp(otpScreen, reg.otp);
        assertEquals(PreRegActivity.class.getName(), waitForStart(otpScreen).getComponent().getClassName());
    }

    /** A registration at its personal-details step, as the app holds it after the OTP. */
    private State.Registration registered(String driverId, String mobile) {
        State.Registration reg = new State.Registration();
        reg.driverId = driverId;
        reg.mobile = mobile;
        reg.flag = "94";
        // Keyed by driver id, while registration() finds an entry by its mobile.
        server.state().registrations.put(reg.driverId, reg);
        Data.pDriverId = driverId;
        Data.pDriverflag = "94";
        return reg;
    }

    @Test
    public void eachFormRefusesABadField() {
        State.Registration reg = registered("1001", "9999900003");

        PreRegActivity personal = Robolectric.buildActivity(PreRegActivity.class).setup().get();
        // The email has no top-level domain, so it must be refused.
        fillPersonal(personal, "asha@example");
        personal.findViewById(R.id.btn_personal_details).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The error sits on the EditText inside the TextInputLayout.
        assertNotNull(((TextInputLayout) personal.findViewById(R.id.et_email)).getEditText().getError());

        // An unselected car category is refused even when an EMI option is chosen.
        reg.flag = "95";
        // The server flag and the app flag are moved to 95 together before the new screen is
        // built, so both agree on the step.
        Data.pDriverflag = "95";
        PreRegActivity car = Robolectric.buildActivity(PreRegActivity.class).setup().get();
        fillCar(car, 0);
        car.findViewById(R.id.btn_save_car_details).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // At position 0 the spinner still shows its prompt text, and that text is how the refusal
        // is seen.
        assertEquals("Please select car category",
                ((TextView) ((Spinner) car.findViewById(R.id.spinner_car_category)).getSelectedView()).getText().toString());

        // Only the server's flag moves here; Data.pDriverflag stays at 95.
        reg.flag = "97";
        PreRegfinalActivity bank = Robolectric.buildActivity(PreRegfinalActivity.class).setup().get();
        fillBank(bank, "123456789012");
        // The confirmation differs from the account number only in its last digit.
        field(bank, R.id.cnfrm_acnt_number, "123456789013");
        bank.findViewById(R.id.submit_details).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((TextInputLayout) bank.findViewById(R.id.cnfrm_acnt_number)).getEditText().getError());
        // The final view stays hidden because the form was refused.
        assertEquals(View.GONE, bank.findViewById(R.id.finallView).getVisibility());

        // Upload without a picture.
        PreRegImageUploadActivity upload = Robolectric.buildActivity(PreRegImageUploadActivity.class).setup().get();
        upload.findViewById(R.id.buttonLoadPicture).performClick();
        // Refused with a toast, and nothing is uploaded.
        assertEquals("Please select a image of document", ShadowToast.getTextOfLatestToast());

        // No refused form changed the server: the flag is still the last value set and every part
        // map is empty.
        assertEquals("97", reg.flag);
        assertTrue(reg.personal.isEmpty() && reg.car.isEmpty() && reg.bank.isEmpty());
    }

    /** With no view focused (the keyboard closed), each form's submit still sends it. */
    @Test
    public void formsAreSentWithNoViewFocused() {
        State.Registration reg = registered("1002", "9999900004");
        PreRegActivity details = Robolectric.buildActivity(PreRegActivity.class).setup().get();
        fillPersonal(details, "asha@example.com");
        // Undoes the focus that field() set, so the submit runs with getCurrentFocus() returning
        // null.
        shadowOf(details).setCurrentFocus(null);
        details.findViewById(R.id.btn_personal_details).performClick();
        idleUntil(() -> details.findViewById(R.id.carDetailView).getVisibility() == View.VISIBLE);
        fillCar(details, 2);
        shadowOf(details).setCurrentFocus(null);
        details.findViewById(R.id.btn_save_car_details).performClick();
        assertEquals(PreRegImageActivity.class.getName(), waitForStart(details).getComponent().getClassName());

        reg.flag = "97";
        PreRegfinalActivity bank = Robolectric.buildActivity(PreRegfinalActivity.class).setup().get();
        fillBank(bank, "123456789012");
        shadowOf(bank).setCurrentFocus(null);
        bank.findViewById(R.id.submit_details).performClick();
        idleUntil(() -> bank.findViewById(R.id.finallView).getVisibility() == View.VISIBLE);
    }

    /** The picture chooser needs no location or phone-state grant, and a screen made again while the gallery is open takes its pick. */
    @Test
    public void galleryPickNeedsNoLocationAndOutlivesRecreation() throws Exception {
        // Both permissions are denied, so the pick must go ahead without them.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        ActivityController<PreRegImageUploadActivity> upload = Robolectric.buildActivity(PreRegImageUploadActivity.class).setup();
        upload.get().findViewById(R.id.buttonAddPicture).performClick();
        // In the dialog, btnCancel is the button that leads on to the gallery pick.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(upload.get()).getNextStartedActivityForResult();
        // recreate() replaces the activity instance. The result is then delivered to the new
        // instance against the request the old one made.
        upload.recreate();
        shadowOf(upload.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(upload.get()))));
        shadowOf(Looper.getMainLooper()).idle();
        // The new instance takes the picked file and starts the cropper.
        assertEquals(CropImageActivity.class.getName(),
                shadowOf(upload.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    private PreRegOTPActivity askOtp(Intent open, String number) {
        // With a null intent, Robolectric builds a default one for the class.
        PreRegOTPActivity otpScreen = Robolectric.buildActivity(PreRegOTPActivity.class, open).setup().get();
        ((TextView) otpScreen.findViewById(R.id.phoneEt)).setText(number);
        // The proceed button must be enabled once the number has been typed.
        assertTrue(otpScreen.findViewById(R.id.proceedBtn).isEnabled());
        otpScreen.findViewById(R.id.proceedBtn).performClick();
        idleUntil(() -> ((TextView) otpScreen.findViewById(R.id.otpHelpText)).getText().toString().endsWith("+91-" + number));
        // Runs 400 ms of delayed main-thread work so the confirm layout is visible before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, otpScreen.findViewById(R.id.layoutOTPconfirm).getVisibility());
        return otpScreen;
    }

    private State.Registration registration(String number) {
        // The first registration whose mobile matches; get() fails the test if there is none.
        return server.state().registrations.values().stream().filter(r -> r.mobile.equals(number)).findFirst().get();
    }

    private void enterOtp(PreRegOTPActivity otpScreen, String otp) {
        int[] boxes = {R.id.codeOneEt, R.id.codeTwoEt, R.id.codeThreeEt, R.id.codeFourEt};
        // The last box is focused, as it would be after typing a digit in each box.
        shadowOf(otpScreen).setCurrentFocus(otpScreen.findViewById(boxes[3]));
        // Each box gets one character, so an OTP shorter than four characters makes substring
        // throw.
        for (int i = 0; i < 4; i++) {
            ((TextView) otpScreen.findViewById(boxes[i])).setText(otp.substring(i, i + 1));
        }
        otpScreen.findViewById(R.id.confirmBtn).performClick();
    }

    private Intent waitForStart(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        // peek leaves the intent queued while waiting; get then removes it, so the next call sees
        // the one after it.
        idleUntil(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    private boolean dialogSays(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // False until a dialog is showing whose textMessage view holds exactly this text.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.textMessage) != null
                && text.equals(((TextView) dialog.findViewById(R.id.textMessage)).getText().toString());
    }

    private static void field(Activity activity, int id, String text) {
        TextInputLayout layout = activity.findViewById(id);
        layout.getEditText().setText(text);
        // The field the user typed in has the focus, which the screens read to hide the keyboard.
        shadowOf(activity).setCurrentFocus(layout.getEditText());
    }

    private void fillPersonal(PreRegActivity activity, String email) {
        field(activity, R.id.et_first_name, "Asha");
        field(activity, R.id.et_last_name, "Verma");
        field(activity, R.id.et_email, email);
        field(activity, R.id.et_adhaar, "123412341234");
        ((Spinner) activity.findViewById(R.id.state_spinner)).setSelection(2);
        ((CheckBox) activity.findViewById(R.id.checkBox_ola)).setChecked(true);
        field(activity, R.id.ola_rating, "4.7");
        field(activity, R.id.et_city, "Mohali");
        // Drains the main looper so work posted by the spinner and checkbox changes runs before
        // submit.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fillCar(PreRegActivity activity, int category) {
        field(activity, R.id.car_number, "PB65AB1234");
        field(activity, R.id.car_name, "Swift Dzire");
        field(activity, R.id.car_year, "2019");
        int[] spinners = {R.id.spinner_car_company, R.id.spinner_car_color, R.id.spinner_fuel_type, R.id.spinner_emi};
        for (int id : spinners) {
            ((Spinner) activity.findViewById(id)).setSelection(1);
        }
        ((Spinner) activity.findViewById(R.id.spinner_car_category)).setSelection(category);
        field(activity, R.id.monthly_saving, "5000");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void fillBank(PreRegfinalActivity activity, String account) {
        field(activity, R.id.full_name, "Asha Verma");
        field(activity, R.id.bank_name, "State Bank");
        field(activity, R.id.acnt_number, account);
        field(activity, R.id.cnfrm_acnt_number, account);
        // The routing number and its confirmation always match, so in the bad-field test only the
        // account pair can cause a refusal.
        field(activity, R.id.rounting_number, "SBIN0001234");
        field(activity, R.id.cnfrm_routing_number, "SBIN0001234");
    }

    /** A 400x200 picture in the screen's cache dir, as the gallery hands it over. */
    private static File picture(Activity activity) throws Exception {
        File picture = new File(activity.getCacheDir(), "licence.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A blank 400x200 ARGB bitmap saved as PNG, for which the quality argument of 100 is
            // ignored.
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    /**
     * Picks a 400x200 picture from the gallery, crops it and uploads it on the upload screen the
     * row opened; returns the cropped file.
     */
    private File uploadDocument(Intent open, boolean withExpiry) throws Exception {
        PreRegImageUploadActivity upload = Robolectric.buildActivity(PreRegImageUploadActivity.class, open).setup().get();
        upload.findViewById(R.id.buttonAddPicture).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(upload).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(upload))));
        // Draining lets the screen react to the pick by starting the cropper for result.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult cropStart = shadowOf(upload).getNextStartedActivityForResult();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropStart.intent).setup().get();
        // The first child of the content view is the cropper's layout, and clicking its second
        // child finishes the crop; the crop's result code and intent are then passed back to the
        // upload screen.
        ViewGroup cropLayout = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        cropLayout.getChildAt(1).performClick();
        Intent result = shadowOf(crop).getResultIntent();
        shadowOf(upload).receiveResult(cropStart.intent, shadowOf(crop).getResultCode(), result);

        // Only when asked is an expiry typed into the exp_date field.
        if (withExpiry) {
            ((TextInputLayout) upload.findViewById(R.id.exp_date)).getEditText().setText("12/31/40");
        }
        upload.findViewById(R.id.buttonLoadPicture).performClick();
        // The upload is done once the screen is finishing.
        idleUntil(upload::isFinishing);
        // The chooser's and the cropper's starts are answered above.
        shadowOf(upload).clearNextStartedActivities();
        // The cropped file's path comes from the URI in the crop result.
        return new File(CropImage.getActivityResult(result).getUri().getPath());
    }
}
