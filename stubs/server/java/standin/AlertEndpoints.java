// Stand-in for the app's back end (stubs/server): the alerts tab: /alerts_list (the
// driver's alerts, newest first: scheduled rides offered and changed, favourites, admin messages)
// and /alert_details.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static standin.StandInServer.Fail;
import static standin.StandInServer.ok;

class AlertEndpoints {
    static void register(StandInServer s) {
        State st = s.state();
        s.handle("/alerts_list", r -> {
            State.Driver d = s.driver(r);
            List<State.Alert> mine = new ArrayList<>();
            for (State.Alert a : st.alerts) {
                if (a.driverId == d.id) mine.add(a);
            }
            mine.sort(Comparator.comparing((State.Alert a) -> a.createdAt).thenComparing(a -> a.id).reversed());
            List<Object> list = new ArrayList<>();
            for (State.Alert a : mine) list.add(json(a));
            return ok("Alerts", "alerts", list);
        });
        s.handle("/alert_details", r -> {
            State.Driver d = s.driver(r);
            for (State.Alert a : st.alerts) {
                if (String.valueOf(a.id).equals(r.get("alert_id")) && a.driverId == d.id) return ok("Alert", "alert_details", json(a));
            }
            throw new Fail("No alert " + r.text("alert_id"), StandInServer.NOT_FOUND);
        });
    }

    private static Map<String, Object> json(State.Alert a) {
        Map<String, Object> m = Json.obj("alert_id", a.id, "flag", a.flag, "subject", a.subject, "message", a.message,
                "created_at", State.time(a.createdAt));
        if (a.pickupId != null) {
            m.put("pickup_id", a.pickupId);
            m.put("pickup_time", State.time(a.pickupTime));
        }
        return m;
    }
}
