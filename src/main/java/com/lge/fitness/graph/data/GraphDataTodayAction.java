/*
 * Holds one day's activity totals: goal and action calories, steps, per-activity kcal and
 * distance, all starting at zero.
 */
package com.lge.fitness.graph.data;

public class GraphDataTodayAction extends GraphData {
	
	/**
	 * These three are boxed Integers set to 0 in the constructor, so they are not null after
	 * construction.
	 */
	public Integer mGoalCal;
	public Integer mActionCal;
	public Integer mTotalStep;
	public int mDailyKcal;
	public int mWalkingKcal;
	public int mRuningKcal;
	public int mGoingUpKcal;
	public int mEtcKcal;
	public float mTotalDistance;

	public GraphDataTodayAction() {
		super();
		mGoalCal = 0;
		mActionCal = 0;
		mTotalStep = 0;
		
		// Kcal 
		mDailyKcal = 0;
		mWalkingKcal = 0;
		mRuningKcal = 0;
		mGoingUpKcal = 0;
		mEtcKcal = 0;
		mTotalDistance = 0;
	}
}
