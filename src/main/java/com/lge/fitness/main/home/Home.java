/*
 * Holds two constant tables, MONTH and DAY, of eight int values each; the private constructor
 * prevents instances.
 */
package com.lge.fitness.main.home;

public final class Home {
    public static final int[] MONTH = { 2131165208, 2131165209,
        2131165210, 2131165211, 2131165212,
        2131165213, 2131165214, 2131165215 };

    public static final int[] DAY = { 2131165216, 2131165217,
        2131165218, 2131165219, 2131165220,
        2131165221, 2131165222, 2131165223 };

    private Home() {}
}
