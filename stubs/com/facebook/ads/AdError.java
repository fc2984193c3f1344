// Stand-in for the Facebook Audience Network SDK (not served here): the error of a failed ad.
package com.facebook.ads;

/**
 * This has no code or message, unlike the SDK's AdError.
 */
public class AdError {
}
