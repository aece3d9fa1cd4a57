/*
 * Body-composition record made of double readings plus an integer wgt_unit.
 */
package com.lge.uhealth.jni;

class UHealthJNIMsrBC {
      public double                 wgt;
      /**
       * wgt, bod_fat, mus_mas and ske_mus each have companion _std or _pct fields. bmi has bmi_low
       * and bmi_up instead.
       */
      public double                 wgt_std;
      public double                 wgt_pct;
      public double                 bod_fat;
      public double                 bod_fat_std;
      public double                 mus_mas;
      public double                 mus_mas_pct;
      public double                 ske_mus;
      public double                 ske_mus_pct;
      public double                 bmi;
      public double                 bmi_low;
      public double                 bmi_up;
      /**
       * min and min_std are plain instance fields that follow the same _std pairing as wgt and
       * bod_fat.
       */
      public double                 min;
      public double                 min_std;
      public int                    wgt_unit;

    /**
     * Every field is set to zero, so an unfilled reading cannot be told apart from a real zero
     * value.
     */
    public UHealthJNIMsrBC(){
        wgt = 0;
        wgt_std = 0;
        wgt_pct = 0;
        bod_fat = 0;
        bod_fat_std = 0;
        mus_mas = 0;
        mus_mas_pct = 0;
        ske_mus = 0;
        ske_mus_pct = 0;
        bmi = 0;
        bmi_low = 0;
        bmi_up = 0;
        min = 0;
        min_std = 0 ;
        wgt_unit = 0;
    }
}
