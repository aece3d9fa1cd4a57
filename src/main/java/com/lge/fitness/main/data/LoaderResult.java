/*
 * Empty common supertype that the result holders here extend, so one variable can carry any of
 * them.
 */
package com.lge.fitness.main.data;

public class LoaderResult {
}
