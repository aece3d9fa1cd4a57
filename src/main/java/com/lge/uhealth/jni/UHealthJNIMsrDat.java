/*
 * One measurement record made of a timestamp, the msr_type, dat_type and spec codes, and one
 * payload object per data kind.
 */
package com.lge.uhealth.jni;

class UHealthJNIMsrDat {
      public UHealthJNITime         time;

      public int                    msr_type;
      public int                    dat_type;
      public int                    spec;

      public UHealthJNIMsrBG        bg;
      public UHealthJNIMsrBP        bp;
      public UHealthJNIMsrBC        bc;
      public UHealthJNIMsrAM        am;
      public UHealthJNIMsrREQ       req;

    public UHealthJNIMsrDat(){
        time = new UHealthJNITime();
        // Both defaults of 0 equal the NONE codes, UH_MSR_NONE and UH_MSR_DAT_NONE.
        msr_type = 0;
        dat_type = 0;
        spec = 0;

        bg = new UHealthJNIMsrBG();
        bp = new UHealthJNIMsrBP();
        bc = new UHealthJNIMsrBC();
        am = new UHealthJNIMsrAM();
        req = new UHealthJNIMsrREQ();
    }

}
