/*
 * All notification fields, including sequence, type and read state, are held as strings rather
 * than numbers or booleans.
 */
package com.lge.fitness.minerva.data;

/**
 * Value Object for Store Band Notification
 */

public class BandNotisData extends BaseDevData {
    public String NotisTitle;
    public String NotisStartDate;
    public String NotisEndDate;
    
    public String NotisMessage;
    public String NotisSeq;
    public String NotisType;
    public String NotisRead;
}
