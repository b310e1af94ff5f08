/*
 * Stand-in for the AMap search SDK's Tip, one input tip: only the member the app calls.
 */
package com.amap.api.services.help;

public class Tip {

    private final String address;

    Tip(String address) {
        this.address = address;
    }

    /** The tip's street address; empty for a tip without one (a station, a bus line). */
    public String getAddress() {
        return address;
    }
}
