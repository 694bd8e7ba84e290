// Stand-in for the AdColony SDK, an ad service not served here: how an ad's showing went.
package com.jirbo.adcolony;

public abstract class AdColonyAd {
    boolean shown = false;

    public boolean shown() {
        return shown;
    }

    /** The stand-in plays every video it shows to its end. */
    public boolean canceled() {
        return false;
    }
}
