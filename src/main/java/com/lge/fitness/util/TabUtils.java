/*
 * Maps the five tab constants to default resource ids for each tab's label string, icon drawable
 * and background drawable.
 */
package com.lge.fitness.util;

import com.lge.fitness.R;

public final class TabUtils {

    private TabUtils() {
    }

    /**
     * Numbering starts at 1; these are the values the three lookup methods switch on.
     */
    public static final int HOME_TAB = 1;

    public static final int ACTIVITY_TAB = 2;

    public static final int HEART_TAB = 3;

    public static final int WORKOUT_TAB = 4;

    public static final int MORE_TAB = 5;

    public static int getDefaultTabName(int list) {
        // Unknown values fall back to the More label, so 0 or 6 returns R.string.more, the same as
        // MORE_TAB.
        int tabName = R.string.more;
        switch (list) {
            case HOME_TAB:
                tabName = R.string.home;
                break;
            case ACTIVITY_TAB:
                tabName = R.string.activity;
                break;
            case HEART_TAB:
                tabName = R.string.heart_rate;
                break;
            case WORKOUT_TAB:
                tabName = R.string.workout;
                break;
            case MORE_TAB:
                tabName = R.string.more;
                break;
            default:
                break;
        }
        return tabName;
    }

    public static int getDefaultTabImage(int list) {
        // Unknown values likewise get the More icon.
        int tabImage = R.drawable.icon_menu_more;
        switch (list) {
            case HOME_TAB:
                tabImage = R.drawable.icon_menu_home;
                break;
            case ACTIVITY_TAB:
                tabImage = R.drawable.icon_menu_activity;
                break;
            case HEART_TAB:
                tabImage = R.drawable.icon_menu_heart;
                break;
            case WORKOUT_TAB:
                tabImage = R.drawable.icon_menu_workout;
                break;
            case MORE_TAB:
                tabImage = R.drawable.icon_menu_more;
                break;
            default:
                break;
        }
        return tabImage;
    }

    public static int getDefaultTabBack(int list) {

        // Only HOME_TAB (menu_l_s) and MORE_TAB (menu_r_s) get their own backgrounds. ACTIVITY_TAB
        // through WORKOUT_TAB and out-of-range values all get menu_c_s.
        int tabImage = R.drawable.menu_c_s;
        switch (list) {
            case HOME_TAB:
                tabImage = R.drawable.menu_l_s;
                break;
            case MORE_TAB:
                tabImage = R.drawable.menu_r_s;
                break;
            default:
                break;
        }
        return tabImage;
    }

}
