// Stand-in for the old Facebook Android SDK's FacebookError (an error the Facebook server reports),
// as the login screen's sign-in listener receives it.
package com.lge.fitness.sns;

public class FacebookError extends RuntimeException {
    public FacebookError(String message) {
        super(message);
    }
}
