/*
 * Builds a fresh main-screen Fragment for a tab number from 1 to 5 and clears its arguments before
 * returning it.
 */
package com.lge.fitness.contents;

import android.app.Fragment;

import com.lge.fitness.main.ActivityFragment;
import com.lge.fitness.main.HeartRateFragment;
import com.lge.fitness.main.HomeFragment;
import com.lge.fitness.main.MoreFragment;
import com.lge.fitness.main.WorkoutFragment;

public class ContentsFragmentFactory {

	/**
	 * Any num outside 1 to 5 leaves fg null, so setArguments throws a NullPointerException.
	 */
	public static Fragment getNewInstance(int num, String type) {
        Fragment fg = getContentsFragment(num);
        fg.setArguments(null);
        return fg;
	}

    /**
     * Each call creates a new instance, and nothing is cached.
     */
    private static Fragment getContentsFragment(int num) {
    	Fragment fg = null;
    	switch (num) {
    	case 1:
    		fg = new HomeFragment();
    		break;
    	case 2:
    		fg = new ActivityFragment();
    		break;
    	case 3:
    		fg = new HeartRateFragment();
    		break;
    	case 4:
    		fg = new WorkoutFragment();
    		break;
    	case 5:
    		fg = new MoreFragment();
    		break;
    	}
    	return fg; 
    }
}
