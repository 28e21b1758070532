// Stand-in for Facebook Audience Network's AdError: no ad is ever served.
package com.facebook.ads;

public class AdError {
}
