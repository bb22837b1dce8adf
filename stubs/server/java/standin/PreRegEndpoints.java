// Stand-in for the app's back end (stubs/server): pre-registration of a new partner.
// A registration, keyed by driver_id and found by mobile, moves through its flags: "94" details
// due, "95" car details due, "96" documents due, "97" bank details due, "98" done (under review).
// The OTP it "sends" is printed to the console, the SMS stand-in.
package standin;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static standin.StandInServer.Fail;

class PreRegEndpoints {
    static void register(StandInServer s) {
        State st = s.state();
        s.handle("/version1-signup-aloha-chd", r -> {
            String mobile = LoginEndpoints.mobile(r.text("mobile"));
            if (mobile.length() < 6) throw new Fail("Please enter a valid mobile number", StandInServer.BAD_INPUT);
            State.Registration reg = byMobile(st, mobile);
            if (reg == null) {
                if (st.driverByMobile(mobile) != null) throw new Fail("This number is already registered. Please sign in.", StandInServer.NOT_ALLOWED);
                reg = new State.Registration();
                reg.driverId = String.valueOf(st.nextDriverId++);
                reg.mobile = mobile;
                reg.flag = "94";
                st.registrations.put(reg.driverId, reg);
            }
            reg.otp = st.newOtp();
            System.out.println("OTP for " + mobile + ": " + reg.otp);
            return StandInServer.ok("OTP sent to +91-" + mobile, "mobile", mobile);
        });
        s.handle("/version1-verifyOTP-aloha-chd", r -> {
            StandInServer.require(r, "mobile", "otp");
            State.Registration reg = byMobile(st, LoginEndpoints.mobile(r.text("mobile")));
            if (reg == null || reg.otp == null) throw new Fail("Please request an OTP first", StandInServer.NOT_FOUND);
            if (!reg.otp.equals(r.get("otp"))) throw new Fail("The OTP is incorrect", StandInServer.BAD_INPUT);
            reg.otp = null;
            documentsDone(st, reg);
            if ("98".equals(reg.flag) && reg.log == null) reg.log = "Your registration is complete and under review.";
            return answer(reg, "98".equals(reg.flag) ? reg.log : "Number verified");
        });
        s.handle("/version1-signup-personalDetails-aloha-chd", r -> {
            State.Registration reg = reg(st, r, "94", "95");
            StandInServer.require(r, "first_name", "last_name", "email", "aadhaar_num", "state", "city");
            if (!r.text("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("Please enter a valid email", StandInServer.BAD_INPUT);
            if (!r.text("aadhaar_num").replace(" ", "").matches("\\d{12}")) throw new Fail("The Aadhaar number has 12 digits", StandInServer.BAD_INPUT);
            for (String rating : new String[]{"ola_rating", "uber_rating"}) {
                Double v = r.number(rating);
                if (!r.blank(rating) && (v == null || v < 0 || v > 5)) throw new Fail("A rating is a number from 0 to 5", StandInServer.BAD_INPUT);
            }
            keep(r, reg.personal, "driver_type", "device_type", "first_name", "last_name", "email", "aadhaar_num", "state", "city", "ola_rating", "uber_rating");
            reg.flag = "95";
            return answer(reg, "Personal details saved");
        });
        s.handle("/version1-updatePreRegCarDetailsDriver-aloha-chd", r -> {
            State.Registration reg = reg(st, r, "95", "96");
            StandInServer.require(r, "car_no", "car_name", "car_year", "car_type_name", "car_make", "car_color", "car_fuel");
            int year = r.number("car_year") == null ? 0 : r.number("car_year").intValue();
            if (year < 1990 || year > LocalDate.now().getYear() + 1) throw new Fail("Please enter the car's year of make", StandInServer.BAD_INPUT);
            keep(r, reg.car, "insurance_number", "car_no", "car_name", "car_year", "car_type_name", "car_make", "car_color", "car_fuel", "car_emi", "monthly_salary");
            reg.flag = "96";
            return answer(reg, "Car details saved");
        });
        s.handle("/version1-getAllDocumentForDriverALOHA-chd", r -> {
            State.Registration reg = reg(st, r, "96", "97", "98");
            List<Object> types = new ArrayList<>();
            for (String id : pending(st, reg)) {
                String[] t = st.documentTypes.get(id);
                types.add(Json.obj("document_type_id", id, "document_name", t[0], "doc_type", t[1]));
            }
            documentsDone(st, reg);
            Map<String, Object> m = answer(reg, types.size() + " documents pending");
            m.put("doc_types", types);
            return m;
        });
        s.handle("/version1-uploadDriverDocForAlohaOnlineDriver-chd", r -> {
            State.Registration reg = reg(st, r, "96", "97", "98");
            String type = r.text("document_type_id");
            if (!st.documentTypes.containsKey(type)) throw new Fail("Unknown document type " + type, StandInServer.BAD_INPUT);
            Req.Upload image = r.files.get("image");
            if (image == null || image.data.length == 0) throw new Fail("Please attach the document's image", StandInServer.BAD_INPUT);
            Instant expiry = null;
            if (!r.blank("expiry_date")) {
                try {
                    expiry = LocalDateTime.parse(r.get("expiry_date"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")).toInstant(ZoneOffset.UTC);
                } catch (RuntimeException e) {
                    throw new Fail("The expiry date is not a date", StandInServer.BAD_INPUT);
                }
                if (expiry.isBefore(Instant.now())) throw new Fail("This document has expired", StandInServer.BAD_INPUT);
            }
            State.Document doc = new State.Document();
            doc.driverId = Integer.parseInt(reg.driverId);
            doc.typeId = type;
            doc.name = st.documentTypes.get(type)[0];
            doc.url = s.url() + "/uploads/" + AccountEndpoints.store(st, "doc-" + reg.driverId + "-" + type, image);
            doc.expiry = expiry;
            doc.addedAt = Instant.now();
            st.documents.removeIf(d -> d.driverId == doc.driverId && d.typeId.equals(type));
            st.documents.add(doc);
            documentsDone(st, reg);
            return answer(reg, doc.name + " uploaded");
        });
        s.handle("/version1-insertBankDetailsAlohaOnlineDriver-chd", r -> {
            State.Registration reg = reg(st, r, "97");
            StandInServer.require(r, "full_name", "bank_name", "bank_account_number", "ifsc_code");
            if (!r.text("bank_account_number").matches("\\d{9,18}")) throw new Fail("The account number has 9 to 18 digits", StandInServer.BAD_INPUT);
            if (!r.text("ifsc_code").toUpperCase().matches("[A-Z]{4}0[A-Z0-9]{6}")) throw new Fail("Please enter a valid IFSC code", StandInServer.BAD_INPUT);
            if (!r.blank("paytm_number") && !r.text("paytm_number").matches("\\d{10}")) throw new Fail("The Paytm number has 10 digits", StandInServer.BAD_INPUT);
            keep(r, reg.bank, "full_name", "bank_name", "bank_account_number", "ifsc_code", "paytm_number");
            reg.flag = "98";
            reg.log = "Thank you for registering. We will verify your documents and call you within 48 hours.";
            return answer(reg, reg.log);
        });
    }

    private static State.Registration byMobile(State st, String mobile) {
        for (State.Registration reg : st.registrations.values()) {
            if (reg.mobile.equals(mobile)) return reg;
        }
        return null;
    }

    /** The driver_id's registration, which must be at one of the given flags. */
    private static State.Registration reg(State st, Req r, String... flags) {
        State.Registration reg = st.registrations.get(r.text("driver_id"));
        if (reg == null) throw new Fail("Unknown registration " + r.text("driver_id"), StandInServer.NOT_FOUND);
        for (String f : flags) {
            if (f.equals(reg.flag)) return reg;
        }
        throw new Fail(reg.flag.compareTo(flags[0]) < 0 ? "Please complete the earlier steps first" : "This step is already done", StandInServer.NOT_ALLOWED);
    }

    private static List<String> pending(State st, State.Registration reg) {
        List<String> ids = new ArrayList<>(st.documentTypes.keySet());
        for (State.Document d : st.documents) {
            if (String.valueOf(d.driverId).equals(reg.driverId)) ids.remove(d.typeId);
        }
        return ids;
    }

    /** At "96" with no document pending, the registration moves to bank details, "97". */
    private static void documentsDone(State st, State.Registration reg) {
        if ("96".equals(reg.flag) && pending(st, reg).isEmpty()) reg.flag = "97";
    }

    private static void keep(Req r, Map<String, String> into, String... names) {
        for (String n : names) into.put(n, r.text(n));
    }

    /** Success answers of this flow carry the registration's flag as text, as the screens read it. */
    private static Map<String, Object> answer(State.Registration reg, String log) {
        return Json.obj("flag", reg.flag, "driver_id", reg.driverId, "log", log);
    }
}
