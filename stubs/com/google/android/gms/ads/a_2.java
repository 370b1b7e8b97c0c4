// Stand-in for the ad service's listener (its names are obfuscated): a() loaded, a(int) failed,
// b() opened, c() and d() the other events.
package com.google.android.gms.ads;

public abstract class a_2 {
    public void a() {
    }

    public void a(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
