// Stand-in for Facebook Audience Network's Ad: no ad is ever served.
package com.facebook.ads;

public interface Ad {
}
