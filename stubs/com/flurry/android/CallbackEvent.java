/* Stand-in for Flurry's callback event (an ad network's SDK that cannot be had here). */
package com.flurry.android;

public class CallbackEvent {
}
