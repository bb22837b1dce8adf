// Stand-in for the app's back end (stubs/server): the server's whole state, in memory, seeded from
// stubs/server/seed.json. Fields are public so tests can read and change them; every request runs
// while holding this object's lock.
package standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class State {
    public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    // Ride statuses; 1..3 are the app's EngagementStatus values.
    public static final int REQUESTED = 0, ACCEPTED = 1, STARTED = 2, ENDED = 3, REJECTED = 4, CANCELLED = 5;
    // Scheduled ride statuses, as ScheduleAdapter labels them.
    public static final int SCHEDULE_NEW = 0, SCHEDULE_ACCEPTED = 1, SCHEDULE_REJECTED = 2, SCHEDULE_CANCELLED = 3;

    public static class Driver {
        public int id;
        public String mobile, password, name, email, image, deviceToken, referralCode;
        public int isFirstLogin;
        public double latitude, longitude;
        public Instant locationAt;
        public String carNo, carName, carModel, carColor, carYear, insuranceNumber;
        public int carType;
        /** The driver's ride now (accepted, started, or ended and not yet reported by a login). */
        public String currentSession;
    }

    /** A customer's booking: who rides, in which car type, from where to where. */
    public static class Booking {
        public String userId, userName, userImage, pickupAddress, destinationAddress;
        public int userRating, carType;
        public double pickupLatitude, pickupLongitude, destinationLatitude, destinationLongitude;

        void copyBooking(Booking b) {
            userId = b.userId;
            userName = b.userName;
            userImage = b.userImage;
            userRating = b.userRating;
            carType = b.carType;
            pickupLatitude = b.pickupLatitude;
            pickupLongitude = b.pickupLongitude;
            pickupAddress = b.pickupAddress;
            destinationLatitude = b.destinationLatitude;
            destinationLongitude = b.destinationLongitude;
            destinationAddress = b.destinationAddress;
        }
    }

    public static class Ride extends Booking {
        public String sessionId, carName;
        public int status;
        public Integer driverId;
        public Instant requestedAt, acceptedAt, arrivedAt, startedAt, endedAt;
        public Integer scheduleId;
        // Filled at the end of the ride.
        public double distance, minutes, toll, tip, discount;
        public double distanceFare, timeFare, salesTax, totalWithTax, serviceFee, blackCarFund, payToDriver, driverEarning;
    }

    public static class Schedule extends Booking {
        public int pickupId, driverId, status;
        public String sessionId;
        public Instant pickupTime, changedAt;
    }

    public static class Alert {
        public long id;
        public int driverId, flag; // flag 0 new schedule, 1 schedule change, 2 favourite, 3 admin
        public String subject, message;
        public Instant createdAt, pickupTime;
        public Integer pickupId;
    }

    public static class Document {
        public int driverId;
        public String typeId, name, url;
        public Instant expiry, addedAt, verifiedAt;
        public int verified;
    }

    public static class Registration {
        public String driverId, mobile, otp, flag, log;
        public Map<String, String> personal = new LinkedHashMap<>();
        public Map<String, String> car = new LinkedHashMap<>();
        public Map<String, String> bank = new LinkedHashMap<>();
    }

    public static class Fare {
        public double base, perDistance, perMinute, taxPercent, serviceFeePercent, blackCarFundPercent, perTripBonus;
    }

    public final Map<Integer, Driver> drivers = new LinkedHashMap<>();
    /** access token -> driver id, for tokens issued and not logged out. */
    public final Map<String, Integer> tokens = new LinkedHashMap<>();
    /** Every live ride by session id: seeded requests a push can name, accepted, started, ended. */
    public final Map<String, Ride> requests = new LinkedHashMap<>();
    /** Finished rides, the ride history. */
    public final List<Ride> trips = new ArrayList<>();
    public final Map<Integer, Schedule> schedules = new LinkedHashMap<>();
    public final List<Alert> alerts = new ArrayList<>();
    /** Pre-registrations by driver_id. */
    public final Map<String, Registration> registrations = new LinkedHashMap<>();
    /** document_type_id -> {name, doc_type}. */
    public final Map<String, String[]> documentTypes = new LinkedHashMap<>();
    public final List<Document> documents = new ArrayList<>();
    /** Stored uploads: file name (served at /uploads/NAME) -> bytes. */
    public final Map<String, byte[]> uploads = new LinkedHashMap<>();
    public final List<Map<String, String>> feedback = new ArrayList<>();
    /** Help section id -> {title, text}; also found by title. */
    public final Map<String, String[]> help = new LinkedHashMap<>();
    public final Fare fare = new Fare();
    public int minAppVersion, latestAppVersion;
    public String otpForAll; // a fixed OTP from the seed, else random
    public long nextSessionId = 6001, nextAlertId = 1, nextDriverId = 1001;

    private final Random random = new Random();

    public static String time(Instant t) {
        return t == null ? "" : TIME.format(t);
    }

    public static double money(double v) {
        return Math.round(v * 100) / 100.0;
    }

    public Driver driverByMobile(String mobile) {
        for (Driver d : drivers.values()) {
            if (d.mobile.equals(mobile)) return d;
        }
        return null;
    }

    public String newToken(int driverId) {
        String t;
        do {
            t = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
        } while (tokens.containsKey(t));
        tokens.put(t, driverId);
        return t;
    }

    public String newOtp() {
        return otpForAll != null ? otpForAll : String.valueOf(1000 + random.nextInt(9000));
    }

    public Alert addAlert(int driverId, int flag, String subject, String message, Instant at) {
        Alert a = new Alert();
        a.id = nextAlertId++;
        a.driverId = driverId;
        a.flag = flag;
        a.subject = subject;
        a.message = message;
        a.createdAt = at;
        alerts.add(a);
        return a;
    }

    /** Prices a finished ride from the seed's fare settings. */
    public void price(Ride r) {
        r.distanceFare = money(fare.perDistance * r.distance);
        r.timeFare = money(fare.perMinute * r.minutes);
        double subtotal = fare.base + r.distanceFare + r.timeFare;
        r.salesTax = money(subtotal * fare.taxPercent / 100);
        r.totalWithTax = money(subtotal + r.salesTax + r.toll - r.discount);
        r.serviceFee = money(subtotal * fare.serviceFeePercent / 100);
        r.blackCarFund = money(subtotal * fare.blackCarFundPercent / 100);
        r.payToDriver = money(subtotal - r.serviceFee - r.blackCarFund);
        r.driverEarning = money(fare.perTripBonus);
    }

    /** The JSON a push service would deliver for a new request (PushFlags.REQUEST, 105). */
    public String requestPush(String sessionId) {
        Ride r = requests.get(sessionId);
        return Json.write(Json.obj("flag", 105, "session_id", r.sessionId, "user_id", r.userId,
                "pickup_latitude", r.pickupLatitude, "pickup_longitude", r.pickupLongitude,
                "start_time", time(r.requestedAt), "pickup_location_address", r.pickupAddress,
                "car_type", r.carType, "car_name", r.carName, "user_name", r.userName,
                "manual_destination_address", r.destinationAddress,
                "manual_destination_latitude", r.destinationLatitude, "manual_destination_longitude", r.destinationLongitude,
                "user_image", r.userImage, "user_rating", r.userRating));
    }

    /** Monday 00:00 UTC of the week that is weeksBack weeks from this one (0 this week, -1 last). */
    public static LocalDate monday(int weeksBack) {
        return LocalDate.now(ZoneOffset.UTC).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).plusWeeks(weeksBack);
    }

    // ---- seed ----

    @SuppressWarnings("unchecked")
    static State load(Path seed) throws IOException {
        Map<String, Object> s = (Map<String, Object>) Json.parse(Files.readString(seed));
        State st = new State();
        Instant now = Instant.now().truncatedTo(ChronoUnit.MINUTES);
        st.minAppVersion = num(s, "min_app_version").intValue();
        st.latestAppVersion = num(s, "latest_app_version").intValue();
        st.otpForAll = (String) s.get("otp");
        Map<String, Object> f = (Map<String, Object>) s.get("fare");
        st.fare.base = num(f, "base").doubleValue();
        st.fare.perDistance = num(f, "per_distance").doubleValue();
        st.fare.perMinute = num(f, "per_minute").doubleValue();
        st.fare.taxPercent = num(f, "tax_percent").doubleValue();
        st.fare.serviceFeePercent = num(f, "service_fee_percent").doubleValue();
        st.fare.blackCarFundPercent = num(f, "black_car_fund_percent").doubleValue();
        st.fare.perTripBonus = num(f, "per_trip_bonus").doubleValue();
        for (Map<String, Object> m : list(s, "drivers")) {
            Driver d = new Driver();
            d.id = num(m, "id").intValue();
            d.mobile = str(m, "mobile");
            d.password = str(m, "password");
            d.name = str(m, "name");
            d.email = str(m, "email");
            d.image = str(m, "image");
            d.isFirstLogin = num(m, "first_login").intValue();
            d.latitude = num(m, "latitude").doubleValue();
            d.longitude = num(m, "longitude").doubleValue();
            Map<String, Object> car = (Map<String, Object>) m.get("car");
            d.carNo = str(car, "no");
            d.carName = str(car, "name");
            d.carModel = str(car, "model");
            d.carColor = str(car, "color");
            d.carYear = str(car, "year");
            d.carType = num(car, "type").intValue();
            d.insuranceNumber = str(car, "insurance");
            st.drivers.put(d.id, d);
            if (m.get("token") != null) st.tokens.put(str(m, "token"), d.id);
        }
        for (Map<String, Object> m : list(s, "requests")) {
            Ride r = new Ride();
            r.sessionId = str(m, "session_id");
            r.userId = str(m, "user_id");
            r.userName = str(m, "user_name");
            r.userImage = str(m, "user_image");
            r.userRating = num(m, "user_rating").intValue();
            r.carType = num(m, "car_type").intValue();
            r.carName = str(m, "car_name");
            setPlaces(r, m);
            r.requestedAt = now;
            r.status = REQUESTED;
            st.requests.put(r.sessionId, r);
        }
        for (Map<String, Object> m : list(s, "schedules")) {
            Schedule c = new Schedule();
            c.pickupId = num(m, "pickup_id").intValue();
            c.driverId = num(m, "driver_id").intValue();
            c.status = num(m, "status").intValue();
            c.userId = str(m, "user_id");
            c.userName = str(m, "user_name");
            c.userImage = str(m, "user_image");
            c.userRating = num(m, "user_rating").intValue();
            c.carType = num(m, "car_type").intValue();
            setPlaces(c, m);
            c.pickupTime = now.plus(num(m, "hours_ahead").longValue(), ChronoUnit.HOURS);
            c.changedAt = now.minus(num(m, "hours_old").longValue(), ChronoUnit.HOURS);
            st.schedules.put(c.pickupId, c);
            Alert a = st.addAlert(c.driverId, c.status == SCHEDULE_NEW ? 0 : 1,
                    c.status == SCHEDULE_NEW ? "New scheduled ride" : "Scheduled ride accepted",
                    c.userName + ", pickup at " + c.pickupAddress + " on " + time(c.pickupTime), c.changedAt);
            a.pickupTime = c.pickupTime;
            a.pickupId = c.pickupId;
        }
        for (Map<String, Object> m : list(s, "trips")) {
            Ride r = new Ride();
            r.sessionId = str(m, "session_id");
            r.driverId = num(m, "driver_id").intValue();
            Driver d = st.drivers.get(r.driverId);
            r.userId = str(m, "user_id");
            r.userName = str(m, "user_name");
            r.userImage = "";
            r.carType = d.carType;
            r.carName = d.carName;
            r.pickupAddress = str(m, "pickup");
            r.destinationAddress = str(m, "destination");
            r.distance = num(m, "distance").doubleValue();
            r.minutes = num(m, "minutes").doubleValue();
            r.tip = num(m, "tip").doubleValue();
            r.toll = num(m, "toll").doubleValue();
            r.endedAt = now.minus(num(m, "hours_ago").longValue(), ChronoUnit.HOURS);
            r.startedAt = r.endedAt.minus((long) r.minutes, ChronoUnit.MINUTES);
            r.acceptedAt = r.startedAt.minus(6, ChronoUnit.MINUTES);
            r.requestedAt = r.acceptedAt;
            r.status = ENDED;
            st.price(r);
            st.trips.add(r);
        }
        for (Map<String, Object> m : list(s, "alerts")) {
            st.addAlert(num(m, "driver_id").intValue(), num(m, "flag").intValue(), str(m, "subject"), str(m, "message"),
                    now.minus(num(m, "hours_ago").longValue(), ChronoUnit.HOURS));
        }
        for (Map<String, Object> m : list(s, "document_types")) {
            st.documentTypes.put(str(m, "id"), new String[]{str(m, "name"), str(m, "doc_type")});
        }
        for (Map<String, Object> m : list(s, "documents")) {
            Document doc = new Document();
            doc.driverId = num(m, "driver_id").intValue();
            doc.typeId = str(m, "type_id");
            doc.name = st.documentTypes.get(doc.typeId)[0];
            doc.url = "";
            doc.addedAt = now.minus(num(m, "days_old").longValue(), ChronoUnit.DAYS);
            doc.expiry = now.plus(num(m, "days_to_expiry").longValue(), ChronoUnit.DAYS);
            doc.verified = num(m, "verified").intValue();
            doc.verifiedAt = doc.verified == 1 ? doc.addedAt.plus(1, ChronoUnit.DAYS) : null;
            st.documents.add(doc);
        }
        for (Map<String, Object> m : list(s, "registrations")) {
            Registration r = new Registration();
            r.driverId = str(m, "driver_id");
            r.mobile = str(m, "mobile");
            r.flag = str(m, "flag");
            st.registrations.put(r.driverId, r);
        }
        for (Map.Entry<String, Object> e : ((Map<String, Object>) s.get("help")).entrySet()) {
            List<Object> h = (List<Object>) e.getValue();
            st.help.put(e.getKey(), new String[]{(String) h.get(0), (String) h.get(1)});
        }
        return st;
    }

    @SuppressWarnings("unchecked")
    private static void setPlaces(Booking r, Map<String, Object> m) {
        List<Object> p = (List<Object>) m.get("pickup"), q = (List<Object>) m.get("destination");
        r.pickupLatitude = ((Number) p.get(0)).doubleValue();
        r.pickupLongitude = ((Number) p.get(1)).doubleValue();
        r.pickupAddress = (String) p.get(2);
        r.destinationLatitude = ((Number) q.get(0)).doubleValue();
        r.destinationLongitude = ((Number) q.get(1)).doubleValue();
        r.destinationAddress = (String) q.get(2);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? new ArrayList<>() : (List<Map<String, Object>>) v;
    }

    private static Number num(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? 0 : (Number) v;
    }

    private static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? "" : String.valueOf(v);
    }
}
