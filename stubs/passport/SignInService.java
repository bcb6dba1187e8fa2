/*
 * Stand-in for the outside sign-in service (passport / SSO login and its phone codes), which can't
 * be had here. It signs in one fixed local test user at once and reports every code as sent.
 */
package passport;

public final class SignInService {
    private static final String TEST_USER = "{\"uid\":\"10001\",\"puid\":\"10001\",\"fid\":\"1\","
            + "\"name\":\"Test User\",\"schoolname\":\"Test School\"}";

    private SignInService() {
    }

    /** Signs in through the given login page; returns the account as JSON. */
    public static String signIn(String loginUrl) {
        return TEST_USER;
    }

    /** Sends a verification code to the phone; returns the message to show. */
    public static String sendPhoneCode(String phone, String nationalCode) {
        return "Code sent to +" + nationalCode + " " + phone;
    }
}
