/*
 * Holds shared int constants: graph kinds numbered from 0 with -1 as the invalid marker, and
 * string keys for four calorie categories.
 */
package com.lge.fitness.graph;

public final class GraphType {
    
    public static final int INVALID = -1;
    
    public static final int TODAY_ACTION = 0;
    public static final int TODAY_ACTION_DETAIL = 1;
    public static final int HISTORY_DAYVIEW_ACTION = 2;
    public static final int HISTORY_DAYVIEW_ACTION_DETAIL = 3;
    public static final int HISTORY_WEEKVIEW_ATTINMENT = 4;    
    public static final int HISTORY_WEEKVIEW_GRAPH_1 = 5;
    public static final int HISTORY_WEEKVIEW_GRAPH_2 = 6;
    public static final int HISTORY_WEEKVIEW_GRAPH_4 = 7;
    public static final int HISTORY_WEEKVIEW_GRAPH_5 = 8;
    public static final int HISTORY_WEEKVIEW_GRAPH_6 = 9;
    public static final int HISTORY_MONTHVIEW_GRAPH_6 = 10;
    
    /**
     * Each MAP_DATA_TODAYACTION_* constant below is the index of its key in this array, so the two
     * must stay in the same order.
     */
    public static final String[] MAP_DATA_NAME = { "walkingkcal",	// 0
    												"runingkcal",	// 1
    												"goingupkcal",	// 2
    												"etckcal"		// 3
    };
    
    public static final int MAP_DATA_TODAYACTION_WALKINGKCAL   = 0;
    public static final int MAP_DATA_TODAYACTION_RUNINGKAL     = 1;
    public static final int MAP_DATA_TODAYACTION_GOINGUPKCAL     = 2;
    public static final int MAP_DATA_TODAYACTION_ETCKCAL     = 3;
    
    /**
     * Instance field defaulting to zero, unlike the static constants.
     */
    public int mGoingUpKcal = 0;
}
