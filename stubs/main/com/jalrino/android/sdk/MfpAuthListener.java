// Stand-in for the JalriNo SDK's sign-in callback (com.jalrino.android.sdk.MfpAuthListener), a sign-in
// SDK that can't be had: the calls the app implements.
package com.jalrino.android.sdk;

import android.os.Bundle;

public interface MfpAuthListener {
    void onComplete(Bundle extras);

    void onMfpError(MfpAuthError error);

    void onError(MfpWebError error);

    void onCancel(Bundle values);
}
