package com.sellevo.giaterm;

import android.app.Activity;

/**
 * Stand-in for the billing service, which is not rebuilt here. MainActivity builds it and keeps it
 * in G.billing; nothing else calls it, so the constructor is all.
 */
public class Billing {
    public Billing(Activity activity) {
    }
}
