package com.lge.fitness.minerva.service.request;

/**
 * the base wrapping of all manager's request data 
 */

public class BaseRequestData {

}
