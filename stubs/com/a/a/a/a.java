// Stand-in for com.a.a.a.a, the store's in-app billing service interface (an outside billing
// service, not available here). The app only keeps a reference to it and calls nothing on it.
package com.a.a.a;

/**
 * Declares none of the billing service's methods.
 */
public interface a {
}
