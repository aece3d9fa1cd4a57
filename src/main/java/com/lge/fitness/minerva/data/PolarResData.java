/*
 * Adds no fields; it only gives BaseDevData's status fields a distinct type.
 */
package com.lge.fitness.minerva.data;

public class PolarResData extends BaseDevData {
}
