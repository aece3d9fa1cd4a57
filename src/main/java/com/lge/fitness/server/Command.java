/*
 * Bundles one outgoing request: the command to run, a Bundle, a ResponseListener and extra string
 * parameters, kept in fields set by the full constructor or by the setters after the no-argument
 * constructor. Implementing CommandInterface makes every key constant usable here without
 * qualification.
 */
package com.lge.fitness.server;

import android.os.Bundle;

public class Command implements CommandInterface {
    private ServerCommandInterface mCommand;
    private Bundle mBundle;
    private ResponseListener mListener;

    private String[] mParams;

    /**
     * Calling with no trailing strings leaves mParams as an empty array rather than null; the
     * no-argument constructor leaves every field null.
     */
    public Command(ServerCommandInterface command, Bundle bundle, ResponseListener listener, String... params) {
        mCommand = command;
        mBundle = bundle;
        mListener = listener;

        mParams = params;
    }

    public Command() {
    }

    public ServerCommandInterface getCommand() {
        return mCommand;
    }

    public void setCommand(ServerCommandInterface command) {
        mCommand = command;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public void setBundle(Bundle bundle) {
        mBundle = bundle;
    }

    public ResponseListener getListener() {
        return mListener;
    }

    public void setListener(ResponseListener listener) {
        mListener = listener;
    }

    public String[] getParams() {
        return mParams;
    }

    public void setParams(String[] params) {
        mParams = params;
    }
}
