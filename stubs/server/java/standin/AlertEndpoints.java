// Stand-in for the app's back end (stubs/server): endpoints still to come.
package standin;

class AlertEndpoints {
    static void register(StandInServer s) {
    }
}
