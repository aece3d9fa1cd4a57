/*
 * Declares a start and stop pair of calls, and implementers decide what each call means.
 */
package com.lge.fitness.main.heartrate;

public interface HRMController {
    void start();
    void stop();
}
