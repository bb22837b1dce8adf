// Stand-in for the app's back end (stubs/server): the ride endpoints: /accept_a_request,
// /reject_a_request, /driver_arrived, /start_ride, /end_ride, /cancel_the_ride, /update_location.
// A ride goes requested -> accepted -> (arrived) -> started -> ended, or is rejected or cancelled;
// the end prices it from the seed's fare and adds it to the driver's trips.
package standin;

import java.time.Duration;
import java.time.Instant;
import java.util.Map;

import static standin.StandInServer.Fail;
import static standin.StandInServer.ok;

class RideEndpoints {
    static void register(StandInServer s) {
        State st = s.state();
        s.handle("/accept_a_request", r -> {
            State.Driver d = s.driver(r);
            State.Ride ride = ride(st, r);
            if (ride.status != State.REQUESTED) throw new Fail("This request is no longer available", StandInServer.NOT_ALLOWED);
            State.Ride busy = d.currentSession == null ? null : st.requests.get(d.currentSession);
            if (busy != null && (busy.status == State.ACCEPTED || busy.status == State.STARTED)) {
                throw new Fail("Finish the current ride first", StandInServer.NOT_ALLOWED);
            }
            ride.status = State.ACCEPTED;
            ride.driverId = d.id;
            ride.acceptedAt = Instant.now();
            d.currentSession = ride.sessionId;
            Double lat = r.number("accept_latitude"), lng = r.number("accept_longitude");
            if (lat != null && lng != null) {
                d.latitude = lat;
                d.longitude = lng;
            }
            Map<String, Object> m = ok("Ride accepted");
            m.putAll(rideJson(ride));
            return m;
        });
        s.handle("/reject_a_request", r -> {
            s.driver(r);
            State.Ride ride = ride(st, r);
            if (ride.status != State.REQUESTED) throw new Fail("This request is no longer available", StandInServer.NOT_ALLOWED);
            ride.status = State.REJECTED;
            return ok("Request rejected", "session_id", ride.sessionId);
        });
        s.handle("/driver_arrived", r -> {
            State.Ride ride = own(s, r, State.ACCEPTED, "The ride is not waiting for the driver");
            ride.arrivedAt = Instant.now();
            return ok("Arrived at pickup", "session_id", ride.sessionId);
        });
        s.handle("/start_ride", r -> {
            State.Ride ride = own(s, r, State.ACCEPTED, "The ride can't start now");
            ride.status = State.STARTED;
            ride.startedAt = Instant.now();
            return ok("Ride started", "session_id", ride.sessionId, "start_time", State.time(ride.startedAt));
        });
        s.handle("/end_ride", r -> {
            State.Ride ride = own(s, r, State.STARTED, "The ride has not started");
            State.Driver d = st.drivers.get(ride.driverId);
            ride.endedAt = Instant.now();
            Double lat = r.number("drop_latitude"), lng = r.number("drop_longitude");
            if (lat == null || lng == null || (lat == 0 && lng == 0)) {
                lat = ride.destinationLatitude;
                lng = ride.destinationLongitude;
            }
            d.latitude = lat;
            d.longitude = lng;
            Double distance = r.number("ride_distance");
            ride.distance = distance != null && distance > 0 ? distance
                    : Math.round(km(ride.pickupLatitude, ride.pickupLongitude, lat, lng) * 100) / 100.0;
            ride.minutes = Math.round(Duration.between(ride.startedAt, ride.endedAt).getSeconds() / 6.0) / 10.0;
            Double toll = r.number("toll_amount");
            ride.toll = toll == null ? 0 : toll;
            ride.status = State.ENDED;
            st.price(ride);
            st.trips.add(ride);
            Map<String, Object> m = ok("Ride ended", "session_id", ride.sessionId);
            m.putAll(fareJson(ride));
            return m;
        });
        s.handle("/cancel_the_ride", r -> {
            State.Ride ride = own(s, r, State.ACCEPTED, "A started ride can't be cancelled");
            ride.status = State.CANCELLED;
            st.drivers.get(ride.driverId).currentSession = null;
            return ok("Ride cancelled", "session_id", ride.sessionId);
        });
        s.handle("/update_location", r -> {
            State.Driver d = s.driver(r);
            Double lat = r.number("latitude"), lng = r.number("longitude");
            if (lat == null || lng == null) throw new Fail("Missing latitude or longitude", StandInServer.BAD_INPUT);
            d.latitude = lat;
            d.longitude = lng;
            d.locationAt = Instant.now();
            if (!r.blank("device_token")) d.deviceToken = r.get("device_token");
            return ok("Location updated");
        });
    }

    /** The ride named by session_id (engagement_id in the other key sets). */
    static State.Ride ride(State st, Req r) {
        String id = r.blank("session_id") ? r.text("engagement_id") : r.text("session_id");
        State.Ride ride = st.requests.get(id);
        if (ride == null) throw new Fail("No ride " + id, StandInServer.NOT_FOUND);
        if (!r.blank("customer_id") && !r.get("customer_id").equals(ride.userId)) {
            throw new Fail("Ride " + id + " is not customer " + r.get("customer_id") + "'s", StandInServer.NOT_FOUND);
        }
        return ride;
    }

    /** The token's driver's own ride, which must be in the given status. */
    private static State.Ride own(StandInServer s, Req r, int status, String otherwise) {
        State.Driver d = s.driver(r);
        State.Ride ride = ride(s.state(), r);
        if (ride.driverId == null || ride.driverId != d.id) throw new Fail("This ride is not yours", StandInServer.NOT_ALLOWED);
        if (ride.status != status) throw new Fail(otherwise, StandInServer.NOT_ALLOWED);
        return ride;
    }

    static Map<String, Object> rideJson(State.Ride r) {
        return Json.obj("session_id", r.sessionId, "customer_id", r.userId, "user_id", r.userId,
                "user_name", r.userName, "user_image", r.userImage, "user_rating", r.userRating,
                "car_type", r.carType, "car_name", r.carName,
                "pickup_latitude", r.pickupLatitude, "pickup_longitude", r.pickupLongitude, "pickup_address", r.pickupAddress,
                "manual_destination_address", r.destinationAddress,
                "manual_destination_latitude", r.destinationLatitude, "manual_destination_longitude", r.destinationLongitude);
    }

    static Map<String, Object> fareJson(State.Ride r) {
        return Json.obj("total_with_tax", r.totalWithTax, "discount", r.discount, "pay_to_driver", r.payToDriver,
                "tip_paid", r.tip, "toll_amount", r.toll, "distance_fare", r.distanceFare, "time_fare", r.timeFare,
                "sales_tax", r.salesTax, "driver_service_fee", r.serviceFee, "black_car_fund", r.blackCarFund,
                "driver_earning", r.driverEarning, "ride_distance", String.valueOf(r.distance), "ride_time", String.valueOf(r.minutes));
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
