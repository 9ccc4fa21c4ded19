// Stand-in for the Alipay SDK's com.alipay.android.app.sdk.AliPay (the SDK and Alipay's servers can't be had
// here). It is a billing stand-in that never takes money: pay() answers as Alipay does when an order is not
// paid, "resultStatus={4000};memo={...};result={}". Only a test's own call to setPaidForTest(true) makes it
// answer paid (status 9000).
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {
    private static boolean paidForTest;

    public AliPay(Activity activity, Handler handler) {
    }

    /** For tests only: make pay() answer paid (true) or unpaid (false, the default). */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /** Blocks like the SDK's pay() and returns its raw result string. */
    public String pay(String orderInfo) {
        if (paidForTest) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={4000};memo={order not paid};result={}";
    }
}
