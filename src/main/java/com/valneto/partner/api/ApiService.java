/*
 * Declares the Retrofit 1 client for the driver backend and for Google web-service lookups; a
 * RestAdapter turns this interface into a live object, and each method becomes one HTTP request.
 * Methods that return void take a Callback<String> as their last argument and run asynchronously,
 * handing the raw response body as a String to success() or a RetrofitError to failure(). The
 * methods that return String block the calling thread and throw RetrofitError instead. Because
 * every response is typed as String, the adapter's converter must be able to produce a String
 * body. Most backend calls are form-encoded POSTs carrying an access_token field.
 */
package com.valneto.partner.api;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedString;

public interface ApiService {

    // Online Vehicle Configure
    @FormUrlEncoded
    @POST("/version1-updatePreRegCarDetailsDriver-aloha-chd")
    void addCarDetailsAPI(
            @Field("driver_id") String driver_id,
            @Field("insurance_number") String insurance_number,
            @Field("car_no") String car_no,
            @Field("car_name") String car_name,
            @Field("car_year") String car_year,
            @Field("car_type_name") String car_type_name,
            @Field("car_make") String car_make,
            @Field("car_color") String car_color,
            @Field("car_fuel") String car_fuel,
            @Field("car_emi") String car_emi,
            @Field("monthly_salary") String monthly_salary,
            Callback<String> response);

    // Add Personal Details (START)-----------------------------------------------------------------
    @FormUrlEncoded
    @POST("/version1-signup-personalDetails-aloha-chd")
    void addPersonalDetailsAPI(
            @Field("driver_id") String driver_id,
            @Field("driver_type") String driver_type,
            @Field("device_type") String device_type,
            @Field("first_name") String first_name,
            @Field("last_name") String last_name,
            @Field("email") String email,
            @Field("aadhaar_num") String aadhaar_num,
            @Field("state") String state,
            @Field("city") String city,
            @Field("ola_rating") String ola_rating,
            @Field("uber_rating") String uber_rating,
            Callback<String> response);
    // Add Personal Details (END)-------------------------------------------------------------------

    @FormUrlEncoded
    @POST("/driver_arrived")
    void arrivedAPI(
            @Field("access_token") String access_token,
            @Field("session_id") String session_id,
            @Field("arrival_latitude") Double arrival_latitude,
            @Field("arrival_longitude") Double arrival_longitude,
            Callback<String> response);

    /**
     * Builds the same request as verifyRideOtp further down: same path, same three fields.
     * startTripAPI above also posts an otp field of its own.
     */
    @FormUrlEncoded
    @POST("/verify_ride_otp")
    void requestStartRideVerifyOtp(
            @Field("access_token") String access_token,
            @Field("session_id") String session_id,
            @Field("otp") String otp,
            Callback<String> response);

    /**
     * Identifies the ride by pickup_id rather than session_id. This is the same key that
     * acceptScheduleAsync, rejectScheduleAsync and cancelScheduleAsync send.
     */
    @FormUrlEncoded
    @POST("/pre_start_ride")
    void startPickupRideAPI(
            @Field("access_token") String access_token,
            @Field("pickup_id") String pickup_id,
            Callback<String> response);

    //Ride started called
    @FormUrlEncoded
    @POST("/start_ride")
    void startTripAPI(
            @Field("access_token") String access_token,
            @Field("session_id") String session_id,
            @Field("customer_id") String customer_id,
            @Field("pickup_latitude") String pickup_latitude,
            @Field("pickup_longitude") String pickup_longitude,
            @Field("manual_destination_latitude") String manual_destination_latitude,
            @Field("manual_destination_longitude") String manual_destination_longitude,
            @Field("manual_destination_address") String manual_destination_address,
            @Field("otp") String otp,
            Callback<String> response);

    //Ride end called
    @FormUrlEncoded
    @POST("/end_ride")
    void endRideAPI(
            @Field("access_token") String access_token,
            @Field("session_id") String session_id,
            @Field("customer_id") String customer_id,
            @Field("drop_latitude") Double end_latitude,
            @Field("drop_longitude") Double end_longitude,
            @Field("ride_distance") Double total_distance_travelled,
            @Field("wait_time") String total_wait_time,
            @Field("ride_time") long ride_time,
            @Field("toll_amount") Double toll_amount,
            Callback<String> response);

    /**
     * Posts to the same path as endRideTipAPI but with a different key set: latitude, longitude,
     * distance_travelled and a String ride_time instead of drop_latitude, drop_longitude,
     * ride_distance and a long ride_time. The server receives only the keys of whichever method is
     * called, so the two are not interchangeable.
     */
    @FormUrlEncoded
    @POST("/end_ride_for_tip")
    void endRideForTip(
            @Field("access_token") String access_token,
            @Field("engagement_id") String engagement_id,
            @Field("customer_id") String customer_id,
            @Field("latitude") Double latitude,
            @Field("longitude") Double longitude,
            @Field("distance_travelled") String total_ride_distance,
            @Field("wait_time") String total_wait_time,
            @Field("ride_time") String total_ride_time,
            Callback<String> response);

    /**
     * Matches endRideAPI field for field except that toll_amount is not sent. ride_time is a
     * primitive long, so a value of 0 is still posted, while a null distance or coordinate is
     * omitted from the form.
     */
    @FormUrlEncoded
    @POST("/end_ride_for_tip")
    void endRideTipAPI(
            @Field("access_token") String access_token,
            @Field("session_id") String session_id,
            @Field("customer_id") String customer_id,
            @Field("drop_latitude") Double end_latitude,
            @Field("drop_longitude") Double end_longitude,
            @Field("ride_distance") Double total_distance_travelled,
            @Field("wait_time") String total_wait_time,
            @Field("ride_time") long ride_time,
            Callback<String> response);

    /**
     * Cancels by session_id. driverCancelRideAsync posts to the same path with engagement_id
     * instead, so which identifier the server gets depends on the method chosen.
     */
    @FormUrlEncoded
    @POST("/cancel_the_ride")
    void cancelTripAPI(
            @Field("access_token") String access_token,
            @Field("customer_id") String customer_id,
            @Field("session_id") String session_id,
            Callback<String> response);

    /**
     * Produces exactly the same request as driverRejectRequestAsync below: same path and the same
     * access_token, customer_id and engagement_id keys.
     */
    @FormUrlEncoded
    @POST("/reject_a_request")
    void rejectTripAPI(
            @Field("access_token") String access_token,
            @Field("customer_id") String customer_id,
            @Field("engagement_id") String engagement_id,
            Callback<String> response);

    @FormUrlEncoded
    @POST("/reject_a_request")
    void driverRejectRequestAsync(
            @Field("access_token") String access_token,
            @Field("customer_id") String customer_id,
            @Field("engagement_id") String engagement_id,
            Callback<String> response);

    /**
     * Generic blocking POST. The url argument fills the single path segment, and each map entry
     * becomes one form field, so any form endpoint can be reached without a dedicated method. It
     * returns the body directly and throws RetrofitError on network or HTTP failure, so on Android
     * it must run off the main thread. Retrofit URL-encodes the path value by default, so pass one
     * segment such as "logout" rather than a string with slashes. For example, syncCall("logout",
     * {access_token=abc}) posts access_token=abc to /logout.
     */
    @FormUrlEncoded
    @POST("/{url}")
    String syncCall(
            @Path("url") String url,
            @FieldMap() Map<String, String> params);

    @FormUrlEncoded
    @POST("/generateReferralCode")
    void generateReferralCode(
            @Field("access_token") String access_token,
            Callback<String> response);

    /**
     * One endpoint serves several checks: param_name names the attribute to test and value carries
     * the candidate, both sent as plain form strings.
     */
    @FormUrlEncoded
    @POST("/check_duplicate")
    void validateData(
            @Field("param_name") String param_name,
            @Field("value") String value,
            Callback<String> response);

    /**
     * type is a primitive int, so it is posted even when it is 0.
     */
    @FormUrlEncoded
    @POST("/servers_list")
    void serversList(
            @Field("type") int type,
            Callback<String> response);


    /**
     * Sends accept_latitude and accept_longitude with session_id. driverAcceptRideAsync uses the
     * same path with latitude, longitude and engagement_id. A null Double coordinate is dropped
     * from the form rather than sent empty.
     */
    @FormUrlEncoded
    @POST("/accept_a_request")
    void acceptTripAPI(@Field("access_token") String access_token,
                       @Field("customer_id") String customer_id,
                       @Field("session_id") String session_id,
                       @Field("accept_latitude") Double latitude,
                       @Field("accept_longitude") Double longitude,
                       Callback<String> response);


    @FormUrlEncoded
    @POST("/access_token_login")
    void accessTokenLogin(
            @Field("access_token") String access_token,
            @Field("device_token") String device_token,
            @Field("latitude") Double latitude,
            @Field("longitude") Double longitude,
            @Field("app_version") String device_version,
            @Field("device_type") String device_type,
            @Field("unique_device_id") String device_id,
            @Field("country") String country,
            @Field("device_name") String device_name,
            @Field("os_version") String os_version,
            Callback<String> response);

    /**
     * Sends flag as a String together with customer_id. startEndWaitAPI below sends an int flag
     * with user_id and engagement_id. Form encoding turns both into plain text, so "1" and 1
     * arrive identically.
     */
    @FormUrlEncoded
    @POST("/start_end_wait")
    void startEndWaitAsync(
            @Field("access_token") String access_token,
            @Field("customer_id") String customer_id,
            @Field("flag") String wait_flag,
            Callback<String> response);

    @FormUrlEncoded
    @POST("/start_end_wait")
    void startEndWaitAPI(
            @Field("access_token") String access_token,
            @Field("user_id") String user_id,
            @Field("flag") int wait_flag,
            @Field("engagement_id") String engagement_id,
            Callback<String> response);

    /**
     * Uses the same path as endRideAPI but a different key set: engagement_id, latitude,
     * longitude, distance_travelled and a String ride_time, with no toll_amount. Field for field
     * it matches endRideForTip, which posts to end_ride_for_tip instead.
     */
    @FormUrlEncoded
    @POST("/end_ride")
    void driverEndRideAsync(
            @Field("access_token") String access_token,
            @Field("engagement_id") String engagement_id,
            @Field("customer_id") String customer_id,
            @Field("latitude") Double latitude,
            @Field("longitude") Double longitude,
            @Field("distance_travelled") String total_ride_distance,
            @Field("wait_time") String total_wait_time,
            @Field("ride_time") String total_ride_time,
            Callback<String> response);

    /**
     * Posts to /logout, a different path from logoutAsyncAPI, which uses /logout_driver with the
     * same single field.
     */
    @FormUrlEncoded
    @POST("/logout")
    void logoutAsync(
            @Field("access_token") String access_token,
            Callback<String> response);

    /**
     * Keyed by session_id alone with the token; no customer_id is sent, unlike the cancel_the_ride
     * calls.
     */
    @FormUrlEncoded
    @POST("/cancel_the_request")
    void cancelCustomerRequestAsync(
            @Field("access_token") String accessToken,
            @Field("session_id") String sessionId,
            Callback<String> response);

    @FormUrlEncoded
    @POST("/get_favourite_customer")
    void getFavouriteCustomer(
            @Field("access_token") String accessToken,
            Callback<String> response);

    /**
     * The subject and message text are form-encoded by Retrofit, so callers pass raw text without
     * escaping it.
     */
    @FormUrlEncoded
    @POST("/submit_driver_feedback")
    void submitFeedback(
            @Field("access_token") String accessToken,
            @Field("feedbackType") String feedbackType,
            @Field("subject") String subject,
            @Field("message") String message,
            Callback<String> response);

    @FormUrlEncoded
    @POST("/make_me_driver_request")
    void makeMeDriverAsync(
            @Field("access_token") String accessToken,
            Callback<String> response);

    @FormUrlEncoded
    @POST("/latest_scheduled_ride")
    void getLatestScheduleRide(
            @Field("access_token") String accessToken,
            Callback<String> response);

    /**
     * The coordinates are primitive doubles and are therefore always posted; a caller with no
     * location fix would send 0.0 and 0.0 rather than leaving the keys out.
     */
    @FormUrlEncoded
    @POST("/get_surge_heatmap")
    void getSurgeHeatmap(
            @Field("access_token") String access_token,
            @Field("latitude") double lati,
            @Field("longitude") double longi,
            Callback<String> response);


    @FormUrlEncoded
    @POST("/change_language")
    void changeLanguageServerCall(
            @Field("access_token") String accesstoken,
            @Field("lang") String language,
            Callback<String> response);

    /**
     * Unlike the other backend calls, this one is not form-encoded. The request body is the given
     * TypedInput, and the caller supplies the matching Content-Type header value, for example
     * application/json. The query parameter written into the annotation is sent unchanged on every
     * call.
     */
    @POST("/search/tolling/route?access_key=YOUR_ACCESS_KEY")
    void findTollCoordApi(@Header("Content-Type") String content,
                          @Body TypedInput s,
                          Callback<String> response);

    /**
     * Shares /verify_otp with newVerifyOTP but sends access_token, make_me_driver_flag and
     * coordinates instead of driver_mobile and forgot_password. The int flag and double
     * coordinates are always posted.
     */
    @FormUrlEncoded
    @POST("/verify_otp")
    void otpVerfication(
            @Field("otp") String otp,
            @Field("access_token") String access_token,
            @Field("make_me_driver_flag") int make_me_driver_flag,
            @Field("latitude") double driver_latitude,
            @Field("longitude") double driver_longitude,
            @Field("unique_device_id") String uniqueDeviceId,
            Callback<String> response);

    @FormUrlEncoded
    @POST("/alerts_list")
    void getAlertListAsync(
            @Field("access_token") String accesstoken,
            Callback<String> response);

    /**
     * alert_id is a primitive long, so the id is posted as its decimal digits and cannot be
     * omitted.
     */
    @FormUrlEncoded
    @POST("/alert_details")
    void getAlertDetails(
            @Field("access_token") String access_token,
            @Field("alert_id") long alert_id,
            Callback<String> response);

    /**
     * Sends engagement_id as an int, while most other calls pass it as a String. Both encode to
     * the same digits, but the int form cannot hold an id above 2147483647.
     */
    @FormUrlEncoded
    @POST("/get_ride_details")
    void getRideDetails(
            @Field("access_token") String access_token,
            @Field("engagement_id") int engagement_id,
            Callback<String> response);

    /**
     * Posts to skip_rating_by_customer with an engagement_id. skipFeedbackForCustomerAPI posts to
     * skip_rating_by_driver with only the token, so the similar names reach different paths.
     */
    @FormUrlEncoded
    @POST("/skip_rating_by_customer")
    void skipFeedbackForCustomerAsync(
            @Field("access_token") String accesstoken,
            @Field("engagement_id") String engagement_id,
            Callback<String> response);

    /**
     * given_rating is a String, so the caller decides its textual format, for example "4" or
     * "4.5".
     */
    @FormUrlEncoded
    @POST("/rate_the_driver")
    void submitFeedbackToDriverAsync(
            @Field("access_token") String accesstoken,
            @Field("given_rating") String given_rating,
            @Field("engagement_id") String engagement_id,
            @Field("driver_id") String driver_id,
            @Field("feedback") String feedback,
            Callback<String> response);

    /**
     * Keyed by session_id, whereas submitFeedbackToDriverAsync identifies the ride by
     * engagement_id.
     */
    @FormUrlEncoded
    @POST("/rate_the_customer")
    void submitfeedbackCustomer(
            @Field("access_token") String accesstoken,
            @Field("session_id") String session_id,
            @Field("given_rating") String given_rating,
            @Field("feedback") String feedback,
            Callback<String> response);

    @FormUrlEncoded
    @POST("/skip_rating_by_driver")
    void skipFeedbackForCustomerAPI(
            @Field("access_token") String access_token,
            Callback<String> response);

    /**
     * No token is sent; device_type is an int here, while the login calls send device_type as a
     * String.
     */
    @FormUrlEncoded
    @POST("/get_register_status")
    void getRegisterStatus(
            @Field("device_type") int device_type,
            Callback<String> response);

    @FormUrlEncoded
    @POST("/driver_docs")
    void getDocumentsAsync(
            @Field("access_token") String accesstoken,
            Callback<String> response);

    /**
     * Produces the same request as manualPatchPushAckAPI below: same path and same three keys.
     */
    @FormUrlEncoded
    @POST("/acknowledge_manual_engagement")
    void manualPatchPushAPI(
            @Field("access_token") String access_token,
            @Field("engagement_id") String engagement_id,
            @Field("customer_id") String customer_id,
            Callback<String> response);

    /**
     * Whatever is passed as json_array is posted under the key engagement_id.
     */
    @FormUrlEncoded
    @POST("/acknowledge_manual_engagement")
    void manualPatchPushAckAPI(
            @Field("access_token") String access_token,
            @Field("engagement_id") String json_array,
            @Field("customer_id") String customer_id,
            Callback<String> response);

    @FormUrlEncoded
    @POST("/get_nearest_station")
    void fetchStationDataAsyncAPI(
            @Field("access_token") String access_token,
            @Field("latitude") Double source_latitude,
            @Field("longitude") Double source_longitude,
            Callback<String> response);

    /**
     * Needs no token: only the phone number is posted, under phone_no.
     */
    @FormUrlEncoded
    @POST("/send_otp_via_call")
    void initiateOTPCallAsync(
            @Field("phone_no") String phoneNumber,
            Callback<String> response);

    /**
     * limit and offset are primitive ints and are always sent. The folder argument goes out under
     * the key all.
     */
    @FormUrlEncoded
    @POST("/ride_history")
    void getAllTrips(
            @Field("access_token") String access_token,
            @Field("limit") int limit,
            @Field("offset") int offset,
            @Field("all") String folder,
            Callback<String> response);

    /**
     * ride_status_type is posted under current_mode; a null value drops the key.
     */
    @FormUrlEncoded
    @POST("/booking_history")
    void getRidesAsync(
            @Field("access_token") String access_token,
            @Field("current_mode") String ride_status_type,
            Callback<String> response);

    @FormUrlEncoded
    @POST("/agree_terms")
    void termsAgreedAsync(
            @Field("access_token") String access_token,
            Callback<String> response);

    /**
     * Posts to /logout_driver, a different path from logoutAsync's /logout.
     */
    @FormUrlEncoded
    @POST("/logout_driver")
    void logoutAsyncAPI(
            @Field("access_token") String access_token,
            Callback<String> response);

    /**
     * Needs only the token and engagement_id; no amount is sent.
     */
    @FormUrlEncoded
    @POST("/collect_cash_payment")
    void collectCashPayment(
            @Field("access_token") String access_token,
            @Field("engagement_id") String engagement_id,
            Callback<String> response);


    /**
     * The tip and to_pay amounts are Strings, so their number format is up to the caller and
     * reaches the server unchanged apart from URL encoding.
     */
    @FormUrlEncoded
    @POST("/payment_on_ride_completion")
    void payFare(@Field("access_token") String access_token,
                 @Field("tip") String tip,
                 @Field("engagement_id") String engagement_id,
                 @Field("payment_method") String payment_method,
                 @Field("to_pay") String to_pay,
                 Callback<String> response);

    /**
     * Builds the same request as resetPasswordFromOtp below. The password argument is sent as
     * new_password, and forgot_password is a separate String field.
     */
    @FormUrlEncoded
    @POST("/reset_password")
    void resetPassword(
            @Field("access_token") String access_token,
            @Field("old_password") String old_password,
            @Field("new_password") String password,
            @Field("forgot_password") String forgot_password,
            Callback<String> response);

    /**
     * Same path and keys as resetPassword above.
     */
    @FormUrlEncoded
    @POST("/reset_password")
    void resetPasswordFromOtp(
            @Field("access_token") String access_token,
            @Field("old_password") String old_password,
            @Field("new_password") String password,
            @Field("forgot_password") String forgot_password,
            Callback<String> response);

    /**
     * Identified by driver_id instead of access_token, like the other version1 endpoints used for
     * vehicle, personal, bank and document data.
     */
    @FormUrlEncoded
    @POST("/version1-getAllDocumentForDriverALOHA-chd")
    void getPendingDocListAPI(
            @Field("driver_id") String driver_id,
            Callback<String> response);

    /**
     * The email variant; forgotPasswordAsyncMobile below posts driver_mobile to a separate path.
     */
    @FormUrlEncoded
    @POST("/email_forgot_password")
    void forgotPasswordAsync(
            @Field("driver_email") String driver_email,
            Callback<String> response);

    @FormUrlEncoded
    @POST("/mobile_forgot_password")
    void forgotPasswordAsyncMobile(
            @Field("driver_mobile") String driver_mobile,
            Callback<String> response);

    @FormUrlEncoded
    @POST("/get_missed_rides")
    void getMissedRidesAsync(
            @Field("access_token") String access_token,
            Callback<String> response);

    /**
     * Needs no token: only section is posted.
     */
    @FormUrlEncoded
    @POST("/get_information")
    void getHelpAsync(
            @Field("section") String section,
            Callback<String> response);

    /**
     * month and year are primitive ints and offset is a primitive long, so all three are sent even
     * when zero.
     */
    @FormUrlEncoded
    @POST("/get_schedule_for_month")
    void getScheduleForMonthAsync(
            @Field("access_token") String access_token,
            @Field("month") int month,
            @Field("year") int year,
            @Field("offset") long offset,
            Callback<String> response);

    @FormUrlEncoded
    @POST("/scheduled_rides")
    void getScheduleForDayAsync(
            @Field("access_token") String access_token,
            Callback<String> response);

    @FormUrlEncoded
    @POST("/show_pickup_schedules")
    void getFutureSchedulesAsync(
            @Field("access_token") String access_token,
            Callback<String> response);

    /**
     * acceptScheduleAsync, rejectScheduleAsync and cancelScheduleAsync differ only in path; each
     * sends the token and pickup_id.
     */
    @FormUrlEncoded
    @POST("/accept_schedule")
    void acceptScheduleAsync(
            @Field("access_token") String access_token,
            @Field("pickup_id") String pickup_id,
            Callback<String> response);

    @FormUrlEncoded
    @POST("/reject_schedule")
    void rejectScheduleAsync(
            @Field("access_token") String access_token,
            @Field("pickup_id") String pickup_id,
            Callback<String> response);

    @FormUrlEncoded
    @POST("/cancel_schedule")
    void cancelScheduleAsync(
            @Field("access_token") String access_token,
            @Field("pickup_id") String pickup_id,
            Callback<String> response);

    /**
     * Identified by session_id only, with no customer_id.
     */
    @FormUrlEncoded
    @POST("/call_user")
    void callDriverAsync(
            @Field("access_token") String access_token,
            @Field("session_id") String session_id,
            Callback<String> response);

    /**
     * Every value is a String, so the caller formats coordinates, distance and angle. A null value
     * leaves its key out; for example, passing a null session_id posts only the other six fields.
     */
    @FormUrlEncoded
    @POST("/update_location")
    void updateLocationDriverAPI(
            @Field("access_token") String access_token,
            @Field("latitude") String driver_latitude,
            @Field("longitude") String driver_longitude,
            @Field("device_token") String device_token,
            @Field("session_id") String session_id,
            @Field("distance") String distance,
            @Field("car_direction_angle") String car_direction_angle,
            Callback<String> cb);

    /**
     * Same path as acceptTripAPI but with engagement_id and latitude and longitude keys instead of
     * session_id and accept_latitude and accept_longitude.
     */
    @FormUrlEncoded
    @POST("/accept_a_request")
    void driverAcceptRideAsync(
            @Field("access_token") String access_token,
            @Field("customer_id") String customer_id,
            @Field("engagement_id") String engagement_id,
            @Field("latitude") Double latitude,
            @Field("longitude") Double longitude,
            Callback<String> response);

    /**
     * Same path as cancelTripAPI; engagement_id replaces session_id.
     */
    @FormUrlEncoded
    @POST("/cancel_the_ride")
    void driverCancelRideAsync(
            @Field("access_token") String access_token,
            @Field("customer_id") String customer_id,
            @Field("engagement_id") String engagement_id,
            Callback<String> response);

    /**
     * Same path as startTripAPI but sends only the token, the ids and latitude and longitude keys,
     * with no manual destination or otp.
     */
    @FormUrlEncoded
    @POST("/start_ride")
    void driverStartRideAsync(
            @Field("access_token") String access_token,
            @Field("session_id") String session_id,
            @Field("customer_id") String customer_id,
            @Field("latitude") String latitude,
            @Field("longitude") String longitude,
            Callback<String> response);


    @FormUrlEncoded
    @POST("/send_masked_message")
    void sendMaskedMessageAsync(
            @Field("access_token") String access_token,
            @Field("engagement_id") String engagement_id,
            @Field("message") String message,
            Callback<String> response);

    /**
     * Multipart request: the TypedFile is streamed as a file part with its own MIME type, and
     * String parts become text parts. A null argument leaves its part out of the body.
     */
    @Multipart
    @POST("/upload_file")
    void driverUploadPathDataFileAsync(
            @Part("access_token") String access_token,
            @Part("engagement_id") String engagement_id,
            @Part("ride_path") TypedFile ride_path,
            @Part("file_type") String file_type,
            Callback<String> response);

    @FormUrlEncoded
    @POST("/get_waybill")
    void getWaybill(
            @Field("access_token") String access_token,
            Callback<String> response);

    /**
     * week_no is a primitive int and is always posted.
     */
    @FormUrlEncoded
    @POST("/weekly_earnings")
    void getGraphData(
            @Field("access_token") String access_token,
            @Field("week_no") int week_no,
            Callback<String> response);

    // Insert Bank Details-------------------------------------------------------
    @FormUrlEncoded
    @POST("/version1-insertBankDetailsAlohaOnlineDriver-chd")
    void getBankDetailsAPI(
            @Field("driver_id") String driver_id,
            @Field("full_name") String full_name,
            @Field("bank_name") String bank_name,
            @Field("bank_account_number") String bank_account_number,
            @Field("ifsc_code") String ifsc_code,
            @Field("paytm_number") String paytm_number,
            Callback<String> response);

    // Upload driver document-------------------------------------------------------
    @Multipart
    @POST("/version1-uploadDriverDocForAlohaOnlineDriver-chd")
    void updateDocsAPI(
            @Part("driver_id") TypedString driver_id,
            @Part("expiry_date") TypedString expiry_date,
            @Part("document_type_id") TypedString documetnt_id,
            @Part("image") TypedFile image,
            Callback<String> response);



    /**
     * Posts driver_mobile to /resend_otp, a different path and key from resendOTPcode, which posts
     * mobile to the signup endpoint.
     */
    @FormUrlEncoded
    @POST("/resend_otp")
    void resendOTP(
            @Field("driver_mobile") String driver_mobile,
            Callback<String> response);

    /**
     * The new_password argument is posted under the key forgot_password, not under a new_password
     * key.
     */
    @FormUrlEncoded
    @POST("/verify_otp")
    void newVerifyOTP(
            @Field("driver_mobile") String driver_mobile,
            @Field("otp") String otp,
            @Field("forgot_password") String new_password,
            Callback<String> response);

    /**
     * Unlike accessTokenLogin, latitude and longitude are Strings here, and the device_version
     * argument is posted as app_version.
     */
    @FormUrlEncoded
    @POST("/mobile_login")
    void sendLoginValues(
            @Field("driver_mobile") String driver_mobile,
            @Field("password") String password,
            @Field("device_type") String device_type,
            @Field("unique_device_id") String unique_device_id,
            @Field("device_token") String device_token,
            @Field("latitude") String latitude,
            @Field("longitude") String longitude,
            @Field("country") String country,
            @Field("device_name") String device_name,
            @Field("app_version") String device_version,
            @Field("os_version") String os_version,
            Callback<String> response);

    @FormUrlEncoded
    @POST("/verify_ride_otp")
    void verifyRideOtp(
            @Field("access_token") String access_token,
            @Field("session_id") String session_id,
            @Field("otp") String otp,
            Callback<String> response);


    /**
     * The long positional list is mostly Strings, so swapped arguments compile without error and
     * reach the wrong keys. app_version and payment_type_flag are ints and are always sent, and
     * ph_using_nounce is posted under corporate_otp.
     */
    @FormUrlEncoded
    @POST("/customer_fb_registeration_form")
    void sendFacebooklValues(
            @Field("user_fb_id") String fb_id,
            @Field("user_fb_name") String fb_name,
            @Field("fb_access_token") String fb_accessToken,
            @Field("username") String username,
            @Field("fb_mail") String email,
            @Field("latitude") Double latitude,
            @Field("longitude") Double longitude,
            @Field("device_token") String device_token,
            @Field("country") String country,
            @Field("app_version") int device_version,
            @Field("os_version") String os_version,
            @Field("device_name") String device_name,
            @Field("device_type") String device_type,
            @Field("unique_device_id") String unique_device_id,
            @Field("otp") String otp,
            @Field("ph_no") String ph_no,
            @Field("password") String password,
            @Field("how_hear_us") String how_hear_us,
            @Field("nounce") String nounce,
            @Field("payment_type_flag") int payment_type_flag,
            @Field("corporate_email") String corporate_email,
            @Field("corporate_otp") String ph_using_nounce,
            Callback<String> response);

    /**
     * image is sent as a form String, not as a file part as in updateProfile. Here app_version and
     * payment_type_flag are ints, so they are always present.
     */
    @FormUrlEncoded
    @POST("/customer_registeration")
    void sendSignupValues(
            @Field("user_name") String name,
            @Field("ph_no") String phone,
            @Field("email") String email,
            @Field("password") String password,
            @Field("otp") String otp,
            @Field("device_type") String device_type,
            @Field("unique_device_id") String unique_device_id,
            @Field("device_token") String device_token,
            @Field("latitude") Double latitude,
            @Field("longitude") Double longitude,
            @Field("country") String country,
            @Field("device_name") String device_name,
            @Field("app_version") int device_version,
            @Field("os_version") String os_version,
            @Field("how_hear_us") String how_hear_us,
            @Field("make_me_driver_flag") String make_driver_flag,
            @Field("image_flag") String image_flag,
            @Field("nounce") String nounce,
            @Field("image") String image,
            @Field("payment_type_flag") int payment_type_flag,
            @Field("corporate_email") String corporate_email,
            @Field("corporate_otp") String ph_using_nounce,
            Callback<String> response);

    /**
     * Builds the same request as signupNumberVerification below: mobile posted to the same signup
     * path.
     */
    @FormUrlEncoded
    @POST("/version1-signup-aloha-chd")
    void resendOTPcode(
            @Field("mobile") String phone,
            Callback<String> response);

    @FormUrlEncoded
    @POST("/version1-signup-aloha-chd")
    void signupNumberVerification(
            @Field("mobile") String phone,
            Callback<String> response);

    /**
     * Pairs with the two signup calls above by posting the same mobile key together with the otp.
     */
    @FormUrlEncoded
    @POST("/version1-verifyOTP-aloha-chd")
    void signupNumberVerificationOTP(
            @Field("mobile") String phone,
            @Field("otp") String otp,
            Callback<String> response);

    /**
     * Every text part is a TypedString, so it is sent as plain text as given. A null image leaves
     * that part out of the body.
     */
    @Multipart
    @POST("/edit_profile")
    void updateProfile(
            @Part("access_token") TypedString accesstoken,
            @Part("driver_name") TypedString name,
            @Part("image_flag") TypedString image_flag,
            @Part("image") TypedFile image,
            Callback<String> cb);


    /**
     * female_flag is a String, so the caller decides its textual value.
     */
    @FormUrlEncoded
    @POST("/request_from_female_user")
    void ForfrmaleRideRequest(
            @Field("access_token") String accessToken,
            @Field("female_flag") String flag,
            Callback<String> cb);
//....................Google api calls here...................................//

    /**
     * This method will be used to make sync call to google places api
     * for getting auto complete searches
     */
    @GET("/json")
    String getAutoCompleteSearchResults(
            @Query("input") String inputParam,
            @Query("location") String location,
            @Query("radius") String radius,
            @Query("key") String key);

    /**
     * This method will be used to make sync call to google places api
     * for getting results for given placeId
     */
    @GET("/json")
    String getSearchResultsFromPlaceId(
            @Query("placeid") String placeId,
            @Query("key") String key);

    /**
     * Shares the relative path /json with the other Google lookups, so the service reached depends
     * on the base URL of the RestAdapter that built the instance. It blocks and throws
     * RetrofitError on failure. Query values are URL-encoded by Retrofit, so pass raw text such as
     * "30.7,76.7".
     */
    @GET("/json")
    String getDistanceMatrixData(
            @Query("origins") String source,
            @Query("destinations") String destination,
            @Query("key") String key);

    /**
     * API to get direction url using google's direction api
     */
    @GET("/json")
    String getDirectionUrl(
            @Query("origin") String source,
            @Query("destination") String destination,
            @Query("sensor") String sensor,
            @Query("key") String apiToken);
}
