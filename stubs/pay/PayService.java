/*
 * Stand-in for the outside payment service that pays red packets, which can't be had here. It takes
 * no money: every payment answers unpaid, unless a test itself has set payments to go through.
 */
package pay;

import java.util.UUID;

public final class PayService {
    private static boolean paid;

    private PayService() {
    }

    /** Only a test's own call sets this: whether payments go through. */
    public static void setPaid(boolean paid) {
        PayService.paid = paid;
    }

    /** Pays the amount (yuan) for what the subject names; the payment's id, or null when it was not paid. */
    public static String pay(String subject, String amount) {
        return paid ? UUID.randomUUID().toString() : null;
    }
}
