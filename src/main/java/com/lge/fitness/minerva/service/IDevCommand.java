/*
 * Contract for an object that takes an int command and returns an int.
 */
package com.lge.fitness.minerva.service;

public interface IDevCommand {

	public int onSendCommand(int contents);
}
