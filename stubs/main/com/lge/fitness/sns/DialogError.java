// Stand-in for the old Facebook Android SDK's DialogError (the sign-in dialog failed to load), as
// the login screen's sign-in listener receives it.
package com.lge.fitness.sns;

public class DialogError extends Throwable {
    public DialogError(String message) {
        super(message);
    }
}
