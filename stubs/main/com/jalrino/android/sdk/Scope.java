// Stand-in for the JalriNo SDK's access scopes (com.jalrino.android.sdk.Scope), a sign-in SDK that
// can't be had: the scope the app asks for.
package com.jalrino.android.sdk;

public enum Scope {
    Diary
}
