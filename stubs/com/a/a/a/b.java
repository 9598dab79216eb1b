// Stand-in for com.a.a.a.b, the binder side of the store's in-app billing service (not
// available here): b.a(IBinder) turns a bound service into the interface a. The stand-in
// service offers nothing, so nothing can be bought through it (unpaid).
package com.a.a.a;

import android.os.IBinder;

public abstract class b {
    /**
     * Returns a method-less object, not a proxy to the bound service.
     */
    public static a a(IBinder binder) {
        return binder == null ? null : new a() { };
    }
}
