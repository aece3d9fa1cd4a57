/*
 * Receives the outcome of one HttpConnector.request through one of its two methods.
 */
package com.lge.fitness.server;

/**
 * Answer of a server request. onResultOK gets every reply the server sent, errors included;
 * onResultError gets null when no reply could be read.
 */
public interface ResponseListener {
    void onResultOK(ResultData data);

    void onResultError(ResultData data);
}
