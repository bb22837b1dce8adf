// Stand-in for the app's back end (stubs/server): earnings, trips and the waybill:
// /weekly_earnings (flag 803, Mon..Sun of a week summed from the trips), /ride_history (flag 502,
// newest first, offset = page index, limit = page size), /get_waybill (an HTML page).
package standin;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class EarningsEndpoints {
    static void register(StandInServer s) {
        State st = s.state();
        s.handle("/weekly_earnings", r -> {
            State.Driver d = s.driver(r);
            int week = r.number("week_no") == null ? 0 : r.number("week_no").intValue();
            LocalDate monday = State.monday(week);
            List<Object> days = new ArrayList<>();
            double total = 0;
            for (int i = 0; i < 7; i++) {
                LocalDate day = monday.plusDays(i);
                double pay = 0, tips = 0;
                int count = 0;
                for (State.Ride t : st.trips) {
                    if (t.driverId == d.id && t.endedAt.atZone(ZoneOffset.UTC).toLocalDate().equals(day)) {
                        pay += t.payToDriver;
                        tips += t.tip;
                        count++;
                    }
                }
                total += pay;
                days.add(Json.obj("date", day + "T00:00:00.000Z", "day", day.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US),
                        "pay_to_driver", State.money(pay), "tip_paid", State.money(tips), "trips", count));
            }
            return Json.obj("flag", 803, "week_no", week, "start_date", monday + "T00:00:00.000Z",
                    "end_date", monday.plusDays(6) + "T00:00:00.000Z", "total", State.money(total), "earnings", days);
        });
        s.handle("/ride_history", r -> {
            State.Driver d = s.driver(r);
            int limit = r.number("limit") == null ? 10 : Math.max(1, r.number("limit").intValue());
            int page = r.number("offset") == null ? 0 : Math.max(0, r.number("offset").intValue());
            List<State.Ride> mine = new ArrayList<>();
            for (State.Ride t : st.trips) {
                if (t.driverId == d.id) mine.add(t);
            }
            mine.sort(Comparator.comparing((State.Ride t) -> t.endedAt).reversed());
            List<Object> rows = new ArrayList<>();
            for (int i = page * limit; i < Math.min(mine.size(), (page + 1) * limit); i++) {
                State.Ride t = mine.get(i);
                Map<String, Object> row = Json.obj("session_id", Long.parseLong(t.sessionId), "start_time", State.time(t.startedAt),
                        "drop_time", State.time(t.endedAt), "pickup_location_address", t.pickupAddress,
                        "manual_destination_address", t.destinationAddress, "car_name", t.carName, "user_name", t.userName);
                row.putAll(RideEndpoints.fareJson(t));
                rows.add(row);
            }
            return Json.obj("flag", 502, "total_length", mine.size(), "offset", page, "limit", limit, "ride_history", rows);
        });
        s.handle("/get_waybill", r -> {
            State.Driver d = s.driver(r);
            StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Waybill</title>"
                    + "<style>body{font-family:sans-serif;margin:16px}td{padding:4px 8px;border-bottom:1px solid #ddd}</style></head><body>");
            h.append("<h2>Waybill</h2><p>Issued ").append(esc(State.time(java.time.Instant.now()))).append("</p>");
            h.append("<h3>Driver</h3><table>");
            row(h, "Name", d.name);
            row(h, "Mobile", d.mobile);
            row(h, "Email", d.email);
            h.append("</table><h3>Vehicle</h3><table>");
            row(h, "Registration", d.carNo);
            row(h, "Vehicle", d.carModel + " (" + d.carName + ")");
            row(h, "Colour", d.carColor);
            row(h, "Year", d.carYear);
            row(h, "Insurance", d.insuranceNumber);
            h.append("</table>");
            State.Ride ride = d.currentSession == null ? null : st.requests.get(d.currentSession);
            if (ride != null && (ride.status == State.ACCEPTED || ride.status == State.STARTED)) {
                h.append("<h3>Current ride</h3><table>");
                row(h, "Ride", ride.sessionId);
                row(h, "Passenger", ride.userName);
                row(h, "Pickup", ride.pickupAddress);
                row(h, "Destination", ride.destinationAddress);
                row(h, "Accepted", State.time(ride.acceptedAt));
                h.append("</table>");
            } else {
                h.append("<p>No passenger on board.</p>");
            }
            return h.append("</body></html>").toString();
        });
    }

    private static void row(StringBuilder h, String name, String value) {
        h.append("<tr><td>").append(esc(name)).append("</td><td>").append(esc(value)).append("</td></tr>");
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
