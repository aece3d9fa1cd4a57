/*
 * Holds life and workout percentages, per-slot calorie arrays and their sums for a life activity
 * graph. Both arrays start as MAX zeroed floats. Setters replace the arrays by reference without
 * checking their length, and nothing here keeps the sums or percentages in step with the arrays.
 */
package com.lge.fitness.main.data;

public class LifeActivityGraphData {

	/**
	 * Length of both calorie arrays until a setter replaces them.
	 */
	private static final int MAX = 4;
	private double lifePercent;
	private double workoutPercent;
	private float[] lifeCalories = new float[MAX];
	private float[] workoutCalories = new float[MAX];

	private double lifeSumCalories;
	private double workoutSumCalories;

	public double getLifePercent() {
		return lifePercent;
	}

	public void setLifePercent(double lifePercent) {
		this.lifePercent = lifePercent;
	}

	public double getWorkoutPercent() {
		return workoutPercent;
	}

	public void setWorkoutPercent(double workoutPercent) {
		this.workoutPercent = workoutPercent;
	}

	public float[] getLifeCalories() {
		return lifeCalories;
	}

	public void setLifeCalories(float[] lifeCalories) {
		this.lifeCalories = lifeCalories;
	}

	public float[] getWorkoutCalories() {
		return workoutCalories;
	}

	public void setWorkoutCalories(float[] workoutCalories) {
		this.workoutCalories = workoutCalories;
	}

	public double getLifeSumCalories() {
		return lifeSumCalories;
	}

	public void setLifeSumCalories(double lifeSumCalories) {
		this.lifeSumCalories = lifeSumCalories;
	}

	public double getWorkoutSumCalories() {
		return workoutSumCalories;
	}

	public void setWorkoutSumCalories(double workoutSumCalories) {
		this.workoutSumCalories = workoutSumCalories;
	}

}
