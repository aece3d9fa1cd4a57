/*
 * Starts the stand-in servers on 127.0.0.1 (firmware, account, fitness data, Twitter's status
 * update) and points the app at them through the system properties fitness.fw.check.url,
 * fitness.epm.url, fitness.server.url and fitness.twitter.url. Used by the start (AppStart) and the tests.
 */
package com.lge.fitness.stubs;

import java.io.IOException;

public class StandIns {
    public final FirmwareServer firmware;
    public final AccountServer accounts;
    public final FitnessServer fitness;
    public final TwitterServer twitter;

    public StandIns() throws IOException {
        firmware = new FirmwareServer();
        accounts = new AccountServer();
        fitness = new FitnessServer(accounts);
        twitter = new TwitterServer();
        System.setProperty("fitness.fw.check.url", firmware.checkUrl());
        System.setProperty("fitness.epm.url", accounts.base());
        System.setProperty("fitness.server.url", fitness.base());
        System.setProperty("fitness.twitter.url", twitter.base());
    }

    public void stop() {
        firmware.stop();
        accounts.stop();
        fitness.stop();
        twitter.stop();
    }
}
