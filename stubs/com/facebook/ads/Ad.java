// Stand-in for the Facebook Audience Network SDK (not served here): an ad, as passed to AdListener.
package com.facebook.ads;

public interface Ad {
}
