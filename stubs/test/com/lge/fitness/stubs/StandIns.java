/*
 * Starts the stand-in servers on 127.0.0.1 (firmware, account, fitness data, RunKeeper, JalriNo's
 * revoke, Twitter's sign-in and status update) and points the app at them through the system
 * properties fitness.fw.check.url, fitness.epm.url, fitness.server.url, runkeeper.authorize.url,
 * runkeeper.token.url, runkeeper.activities.url, jalrino.url, fitness.twitter.url and
 * fitness.twitter.oauth.url. Used by the start (AppStart) and the tests.
 */
package com.lge.fitness.stubs;

import java.io.IOException;

public class StandIns {
    public final FirmwareServer firmware;
    public final AccountServer accounts;
    public final FitnessServer fitness;
    public final RunKeeperServer runkeeper;
    public final JalriNoServer jalrino;
    public final TwitterServer twitter;

    public StandIns() throws IOException {
        firmware = new FirmwareServer();
        accounts = new AccountServer();
        fitness = new FitnessServer(accounts);
        runkeeper = new RunKeeperServer();
        jalrino = new JalriNoServer();
        System.setProperty("fitness.fw.check.url", firmware.checkUrl());
        System.setProperty("fitness.epm.url", accounts.base());
        System.setProperty("fitness.server.url", fitness.base());
        System.setProperty("runkeeper.authorize.url", runkeeper.base() + "/apps/authorize");
        System.setProperty("runkeeper.token.url", runkeeper.base() + "/apps/token");
        System.setProperty("runkeeper.activities.url", runkeeper.base() + "/fitnessActivities");
        System.setProperty("jalrino.url", jalrino.base());
        twitter = new TwitterServer();
        System.setProperty("fitness.twitter.url", twitter.base());
        System.setProperty("fitness.twitter.oauth.url", twitter.base() + "oauth/");
    }

    public void stop() {
        firmware.stop();
        accounts.stop();
        fitness.stop();
        runkeeper.stop();
        jalrino.stop();
        twitter.stop();
    }
}
