// Stand-in for the app's back end (stubs/server): the account tab's endpoints:
// /logout_driver, /edit_profile (multipart), /submit_driver_feedback, /get_information,
// /generateReferralCode, /driver_docs (including documents uploaded in pre-registration).
package standin;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static standin.StandInServer.Fail;
import static standin.StandInServer.ok;

class AccountEndpoints {
    static void register(StandInServer s) {
        State st = s.state();
        s.handle("/logout_driver", r -> {
            State.Driver d = s.driver(r);
            st.tokens.remove(r.text("access_token"));
            d.deviceToken = null;
            return ok("Logged out");
        });
        s.handle("/edit_profile", r -> {
            State.Driver d = s.driver(r);
            StandInServer.require(r, "driver_name");
            Req.Upload image = r.files.get("image");
            if ("1".equals(r.get("image_flag")) && image == null) throw new Fail("Missing image", StandInServer.BAD_INPUT);
            d.name = r.get("driver_name");
            if (image != null) d.image = s.url() + "/uploads/" + store(st, "profile-" + d.id, image);
            return ok("Profile updated", "user_name", d.name, "user_image", d.image);
        });
        s.handle("/submit_driver_feedback", r -> {
            State.Driver d = s.driver(r);
            StandInServer.require(r, "message");
            Map<String, String> f = new LinkedHashMap<>();
            f.put("driver_id", String.valueOf(d.id));
            f.put("feedbackType", r.text("feedbackType"));
            f.put("subject", r.text("subject"));
            f.put("message", r.text("message"));
            f.put("created_at", State.time(Instant.now()));
            st.feedback.add(f);
            return ok("Thank you for your feedback", "feedback_id", st.feedback.size());
        });
        s.handle("/get_information", r -> {
            String key = r.text("section");
            String[] h = st.help.get(key);
            for (Map.Entry<String, String[]> e : st.help.entrySet()) {
                if (h == null && e.getValue()[0].equalsIgnoreCase(key)) {
                    key = e.getKey();
                    h = e.getValue();
                }
            }
            if (h == null) throw new Fail("No help section " + key, StandInServer.NOT_FOUND);
            return ok(h[0], "section", key, "title", h[0], "data", h[1]);
        });
        s.handle("/generateReferralCode", r -> {
            State.Driver d = s.driver(r);
            if (d.referralCode == null) {
                String letters = d.name.replaceAll("[^A-Za-z]", "").toUpperCase(Locale.ROOT);
                d.referralCode = (letters.length() > 4 ? letters.substring(0, 4) : letters) + String.format("%04d", d.id);
            }
            return ok("Referral code", "referral_code", d.referralCode,
                    "share_message", "Drive with us as a partner: sign up with my referral code " + d.referralCode);
        });
        s.handle("/driver_docs", r -> {
            State.Driver d = s.driver(r);
            List<State.Document> mine = new ArrayList<>();
            for (State.Document doc : st.documents) {
                if (doc.driverId == d.id) mine.add(doc);
            }
            mine.sort(Comparator.comparing(doc -> doc.typeId));
            List<Object> docs = new ArrayList<>();
            for (State.Document doc : mine) {
                docs.add(Json.obj("document_type_id", doc.typeId, "document_name", doc.name,
                        "expiry_date", State.time(doc.expiry), "document_url", doc.url,
                        "date_added", State.time(doc.addedAt), "is_verified", doc.verified,
                        "date_verified", State.time(doc.verifiedAt)));
            }
            return ok("Documents", "documents", docs);
        });
    }

    /** Keeps an upload in state under a fresh name (served at /uploads/NAME) and returns the name. */
    static String store(State st, String prefix, Req.Upload u) {
        String ext = u.fileName != null && u.fileName.lastIndexOf('.') > 0 ? u.fileName.substring(u.fileName.lastIndexOf('.')) : ".jpg";
        String name = prefix + "-" + (st.uploads.size() + 1) + ext.toLowerCase(Locale.ROOT);
        st.uploads.put(name, u.data);
        return name;
    }
}
