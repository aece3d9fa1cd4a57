// Stand-in for the JalriNo SDK's response types (com.jalrino.android.sdk.ResponseType), a sign-in SDK
// that can't be had: the type the app asks for.
package com.jalrino.android.sdk;

public enum ResponseType {
    Token
}
