// Stand-in for the app's back end (stubs/server): sign-in endpoints: /access_token_login,
// /mobile_login, /reset_password. Answers hold "login" (what JSONParser.parseLoginDataNew reads) and
// "ride_data" (what SplashOneActivity reads), and a "popup" object when a newer version exists.
package standin;

import java.util.Map;

import static standin.StandInServer.Fail;

class LoginEndpoints {
    static void register(StandInServer s) {
        State st = s.state();
        s.handle("/access_token_login", r -> {
            State.Driver d = s.driver(r);
            checkVersion(st, r);
            keepDevice(d, r);
            return answer(st, d, r.text("access_token"), r);
        });
        s.handle("/mobile_login", r -> {
            StandInServer.require(r, "driver_mobile", "password");
            State.Driver d = st.driverByMobile(mobile(r.text("driver_mobile")));
            if (d == null) throw new Fail("This mobile number is not registered", StandInServer.WRONG_CREDENTIALS);
            if (!d.password.equals(r.get("password"))) throw new Fail("Incorrect password", StandInServer.WRONG_CREDENTIALS);
            checkVersion(st, r);
            keepDevice(d, r);
            return answer(st, d, st.newToken(d.id), r);
        });
        s.handle("/reset_password", r -> {
            State.Driver d = s.driver(r);
            StandInServer.require(r, "old_password", "new_password");
            if (!d.password.equals(r.get("old_password"))) throw new Fail("Old password is incorrect", StandInServer.WRONG_CREDENTIALS);
            String p = r.get("new_password");
            if (p.length() < 6) throw new Fail("The new password needs at least 6 characters", StandInServer.BAD_INPUT);
            if (p.equals(d.password)) throw new Fail("The new password must differ from the old one", StandInServer.BAD_INPUT);
            d.password = p;
            d.isFirstLogin = 0;
            return StandInServer.ok("Password changed successfully");
        });
    }

    /** A mobile number as stored: its digits, the last ten when a country code leads. */
    static String mobile(String text) {
        String digits = text.substring(text.lastIndexOf('-') + 1).replaceAll("\\D", "");
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }

    /** The app's version code from app_version ("14", or a name like "1.4" read as its leading number); -1 if none. */
    static int version(Req r) {
        String v = r.text("app_version").split("\\.")[0].replaceAll("\\D", "");
        return v.isEmpty() ? -1 : Integer.parseInt(v);
    }

    private static void checkVersion(State st, Req r) {
        int v = version(r);
        if (v >= 0 && v < st.minAppVersion) {
            throw new Fail("This version of the app is no longer supported. Please update the app.", StandInServer.UPDATE_NEEDED);
        }
    }

    private static void keepDevice(State.Driver d, Req r) {
        if (!r.blank("device_token")) d.deviceToken = r.get("device_token");
        Double lat = r.number("latitude"), lng = r.number("longitude");
        if (lat != null && lng != null && (lat != 0 || lng != 0)) {
            d.latitude = lat;
            d.longitude = lng;
        }
    }

    private static Map<String, Object> answer(State st, State.Driver d, String token, Req r) {
        int v = version(r);
        Object popup = 0;
        if (v >= 0 && v < st.latestAppVersion) {
            String text = "Version " + st.latestAppVersion + " of the app is available with improvements.";
            popup = Json.obj("title", text, "mTitle", "Update available", "text", text,
                    "cur_version", st.latestAppVersion, "is_force", 0);
        }
        Map<String, Object> login = Json.obj("access_token", token, "user_id", d.id, "user_name", d.name,
                "user_image", d.image, "user_email", d.email, "phone_no", d.mobile, "is_first_login", d.isFirstLogin,
                "referral_code", d.referralCode == null ? "" : d.referralCode, "car_no", d.carNo, "car_name", d.carName,
                "car_type", d.carType, "popup", popup);
        Map<String, Object> rideData = Json.obj();
        State.Ride ride = d.currentSession == null ? null : st.requests.get(d.currentSession);
        if (ride != null) {
            rideData = RideEndpoints.rideJson(ride);
            rideData.put("ride_status", ride.status);
            rideData.put("request_tip", 0);
            if (ride.status == State.ENDED) {
                rideData.putAll(RideEndpoints.fareJson(ride));
                d.currentSession = null; // an ended ride is shown once, at the next sign-in
            }
        }
        Map<String, Object> m = Json.obj("flag", StandInServer.OK, "login", login, "ride_data", rideData);
        if (popup instanceof Map) m.put("popup", popup);
        return m;
    }
}
