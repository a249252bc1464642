/*
 * Holds one process-wide Otto event bus that all callers share through getBus.
 */
package app.brilator.com.turnkeyandroid.models;

import com.squareup.otto.Bus;

public class BusStation {
    private static Bus bus = new Bus();
    public static Bus getBus() {
        return bus;
    }
}
