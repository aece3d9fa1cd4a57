/*
 * Unit label strings for the activity fields dur, cal, step and dist. Each starts as an empty
 * string rather than null.
 */
package com.lge.uhealth.jni;

class UHealthJNIMsrAMUnit {
      public String dur;
      public String cal;
      public String step;
      public String dist;

    public UHealthJNIMsrAMUnit(){
        dur = "";
        cal = "";
        step = "";
        dist = "";
    }

}
