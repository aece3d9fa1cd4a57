package com.lge.fitness.server;

/**
 * Constants shared with the fitness server's callers.
 */
public interface ServerConstant {
}
