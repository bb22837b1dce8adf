// Stand-in for the app's back end (stubs/server): scheduled rides: /scheduled_rides,
// /accept_schedule, /reject_schedule, /cancel_schedule (each changes the ride's status and leaves
// an alert), /pre_start_ride (turns an accepted scheduled ride into the driver's live ride).
package standin;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static standin.StandInServer.Fail;
import static standin.StandInServer.ok;

class ScheduleEndpoints {
    static void register(StandInServer s) {
        State st = s.state();
        s.handle("/scheduled_rides", r -> {
            State.Driver d = s.driver(r);
            List<State.Schedule> mine = new ArrayList<>();
            for (State.Schedule c : st.schedules.values()) {
                if (c.driverId == d.id) mine.add(c);
            }
            mine.sort(Comparator.comparing(c -> c.pickupTime));
            List<Object> rides = new ArrayList<>(), dates = new ArrayList<>();
            for (State.Schedule c : mine) {
                rides.add(Json.obj("pickup_id", c.pickupId, "pickup_time", State.time(c.pickupTime),
                        "address", c.pickupAddress, "pickup_latitude", c.pickupLatitude, "pickup_longitude", c.pickupLongitude,
                        "manual_destination_address", c.destinationAddress,
                        "manual_destination_latitude", c.destinationLatitude, "manual_destination_longitude", c.destinationLongitude,
                        "car_type", c.carType, "request_status", c.status, "user_id", c.userId, "user_name", c.userName,
                        "user_image", c.userImage, "user_rating", c.userRating));
                dates.add(State.time(c.pickupTime));
            }
            return ok("Scheduled rides", "scheduled_rides", rides, "dates", dates);
        });
        s.handle("/accept_schedule", r -> change(s, r, State.SCHEDULE_NEW, State.SCHEDULE_ACCEPTED, "accepted"));
        s.handle("/reject_schedule", r -> change(s, r, State.SCHEDULE_NEW, State.SCHEDULE_REJECTED, "rejected"));
        s.handle("/cancel_schedule", r -> change(s, r, State.SCHEDULE_ACCEPTED, State.SCHEDULE_CANCELLED, "cancelled"));
        s.handle("/pre_start_ride", r -> {
            State.Driver d = s.driver(r);
            State.Schedule c = schedule(s, r, d);
            if (c.status != State.SCHEDULE_ACCEPTED) throw new Fail("Only an accepted scheduled ride can start", StandInServer.NOT_ALLOWED);
            State.Ride ride = c.sessionId == null ? null : st.requests.get(c.sessionId);
            if (ride == null || ride.status == State.ENDED || ride.status == State.CANCELLED) {
                State.Ride busy = d.currentSession == null ? null : st.requests.get(d.currentSession);
                if (busy != null && (busy.status == State.ACCEPTED || busy.status == State.STARTED)) {
                    throw new Fail("Finish the current ride first", StandInServer.NOT_ALLOWED);
                }
                ride = new State.Ride();
                ride.sessionId = String.valueOf(st.nextSessionId++);
                ride.scheduleId = c.pickupId;
                ride.copyBooking(c);
                ride.carName = d.carName;
                ride.requestedAt = ride.acceptedAt = Instant.now();
                ride.status = State.ACCEPTED;
                ride.driverId = d.id;
                st.requests.put(ride.sessionId, ride);
                c.sessionId = ride.sessionId;
                d.currentSession = ride.sessionId;
            }
            Map<String, Object> m = ok("Scheduled ride started", "session_id", ride.sessionId, "pickup_id", c.pickupId,
                    "pickup_latitude", c.pickupLatitude, "pickup_longitude", c.pickupLongitude,
                    "pickup_time", State.time(c.pickupTime), "pickup_address", c.pickupAddress, "car_type", c.carType,
                    "manual_destination_address", c.destinationAddress,
                    "manual_destination_latitude", c.destinationLatitude, "manual_destination_longitude", c.destinationLongitude);
            m.put("user_data", Json.obj("user_id", c.userId, "user_name", c.userName, "user_rating", c.userRating, "user_image", c.userImage));
            return m;
        });
    }

    private static State.Schedule schedule(StandInServer s, Req r, State.Driver d) {
        StandInServer.require(r, "pickup_id");
        State.Schedule c = null;
        try {
            c = s.state().schedules.get(Integer.valueOf(r.get("pickup_id")));
        } catch (NumberFormatException ignored) {
        }
        if (c == null || c.driverId != d.id) throw new Fail("No scheduled ride " + r.get("pickup_id"), StandInServer.NOT_FOUND);
        return c;
    }

    private static Map<String, Object> change(StandInServer s, Req r, int from, int to, String done) {
        State.Driver d = s.driver(r);
        State.Schedule c = schedule(s, r, d);
        if (c.status != from) throw new Fail("This scheduled ride can't be " + done + " now", StandInServer.NOT_ALLOWED);
        c.status = to;
        c.changedAt = Instant.now();
        State.Alert a = s.state().addAlert(d.id, 1, "Scheduled ride " + done,
                c.userName + ", pickup at " + c.pickupAddress + " on " + State.time(c.pickupTime), c.changedAt);
        a.pickupTime = c.pickupTime;
        a.pickupId = c.pickupId;
        return ok("Scheduled ride " + done, "pickup_id", c.pickupId, "request_status", c.status);
    }
}
