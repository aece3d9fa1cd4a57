/*
 * Activity record made of a type code, the totals cal, step, dist and dur, and a count plus an
 * array of pattern blocks.
 */
package com.lge.uhealth.jni;

class UHealthJNIMsrAM {
      public int                    type;

      public int                    cal;
      public int                    step;
      public double                 dist;
      public int                    dur;
      /**
       * ptn_block_cnt is stored separately from ptn_block. The array starts null while the count
       * starts at 0.
       */
      public int                    ptn_block_cnt;
      public UHealthJNIMsrBlockAM[] ptn_block;

    public UHealthJNIMsrAM(){
        type = 0;

        cal = 0;
        step = 0;
        dist = 0;
        dur = 0;
        ptn_block_cnt = 0;
        ptn_block = null;
    }
}
