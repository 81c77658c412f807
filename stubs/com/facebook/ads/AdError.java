// Stand-in for the Facebook Audience Network SDK (not served here): an ad load error.
package com.facebook.ads;

public class AdError {
}
