/*
 * Unit label strings for wgt, bod_fat, mus_mas, ske_mus and bmi. All start empty, not null.
 */
package com.lge.uhealth.jni;

class UHealthJNIMsrBCUnit {
      public String wgt;
      public String bod_fat;
      public String mus_mas;
      public String ske_mus;
      public String bmi;

    public UHealthJNIMsrBCUnit(){
        wgt = "";
        bod_fat = "";
        mus_mas = "";
        ske_mus = "";
        bmi = "";
    }

}
