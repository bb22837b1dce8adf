// Stand-in for the app's back end (stubs/server): endpoints still to come.
package standin;

class EarningsEndpoints {
    static void register(StandInServer s) {
    }
}
