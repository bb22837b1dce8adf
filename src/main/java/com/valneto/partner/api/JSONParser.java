package com.valneto.partner.api;

import android.app.Activity;
import android.content.SharedPreferences;

import com.valneto.partner.contants.Data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the sign-in answers of /access_token_login and /mobile_login.
 */
public class JSONParser {

    /**
     * Builds Data.userData from the answer's "login" object and keeps its access token in
     * SharedPreferences "myPref", where the start and the push service read it.
     */
    public void parseLoginDataNew(Activity activity, String response) throws JSONException {
        JSONObject jLogin = new JSONObject(response).getJSONObject("login");
        String accessToken = jLogin.getString("access_token");
        Data.userData = new Data.UserData(accessToken, jLogin.getString("user_name"),
                jLogin.optString("user_image", ""), jLogin.getInt("is_first_login"));

        SharedPreferences.Editor editor = activity.getSharedPreferences("myPref", 0).edit();
        editor.putString("access_token", accessToken);
        editor.commit();
    }
}
