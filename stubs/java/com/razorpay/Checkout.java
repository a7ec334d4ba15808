/*
 * Stand-in for the Razorpay checkout client: no payment service is reachable here, so open()
 * answers unpaid through the activity's onPaymentError(int, String). Only a test's own call to
 * answerNextOpenPaid makes the next open() answer paid, through onPaymentSuccess(String).
 */
package com.razorpay;

import android.app.Activity;

import org.json.JSONObject;

public class Checkout {
    private static String nextPaymentId;

    public static void answerNextOpenPaid(String paymentId) {
        nextPaymentId = paymentId;
    }

    public void setPublicKey(String publicKey) {
    }

    public void open(Activity activity, JSONObject options) throws Exception {
        String paymentId = nextPaymentId;
        nextPaymentId = null;
        if (paymentId != null) {
            activity.getClass().getMethod("onPaymentSuccess", String.class).invoke(activity, paymentId);
        } else {
            activity.getClass().getMethod("onPaymentError", int.class, String.class)
                    .invoke(activity, 0, "No payment service is reachable");
        }
    }
}
