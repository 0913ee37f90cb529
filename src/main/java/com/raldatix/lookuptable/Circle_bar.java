/*
 * Turns an index from 0 to 20 into a drawable resource id for a circle image. progressCircle reads
 * the pic_circle set and progressCirclewithoutAnimation reads the pic_circle_cal set; both are
 * laid out the same way, so one index works for either method.
 */
package com.raldatix.lookuptable;

import com.raldatix.runniiapp.R;

public class Circle_bar {

    /**
     * The table is built on each call and read by position with no bounds check.
     */
    public int progressCircle(int number){
        // Position n holds the drawable whose suffix is five times n: number 4 gives pic_circle_20
        // and 20 gives pic_circle_100.
        int[] ProgressImag = new int[]{R.drawable.pic_circle_0,
                R.drawable.pic_circle_5,
                R.drawable.pic_circle_10,
                R.drawable.pic_circle_15,
                R.drawable.pic_circle_20,
                R.drawable.pic_circle_25,
                R.drawable.pic_circle_30,
                R.drawable.pic_circle_35,
                R.drawable.pic_circle_40,
                R.drawable.pic_circle_45,
                R.drawable.pic_circle_50,
                R.drawable.pic_circle_55,
                R.drawable.pic_circle_60,
                R.drawable.pic_circle_65,
                R.drawable.pic_circle_70,
                R.drawable.pic_circle_75,
                R.drawable.pic_circle_80,
                R.drawable.pic_circle_85,
                R.drawable.pic_circle_90,
                R.drawable.pic_circle_95,
                R.drawable.pic_circle_100
        };
        // Numbers below 0 or above 20 throw ArrayIndexOutOfBoundsException.
        return ProgressImag[number];
    }

    public int progressCirclewithoutAnimation(int number){
        // Same layout as progressCircle: number 4 gives pic_circle_cal_20 and 20 gives
        // pic_circle_cal_100.
        int[] ProgressImag = new int[]{R.drawable.pic_circle_cal_0,
                R.drawable.pic_circle_cal_5,
                R.drawable.pic_circle_cal_10,
                R.drawable.pic_circle_cal_15,
                R.drawable.pic_circle_cal_20,
                R.drawable.pic_circle_cal_25,
                R.drawable.pic_circle_cal_30,
                R.drawable.pic_circle_cal_35,
                R.drawable.pic_circle_cal_40,
                R.drawable.pic_circle_cal_45,
                R.drawable.pic_circle_cal_50,
                R.drawable.pic_circle_cal_55,
                R.drawable.pic_circle_cal_60,
                R.drawable.pic_circle_cal_65,
                R.drawable.pic_circle_cal_70,
                R.drawable.pic_circle_cal_75,
                R.drawable.pic_circle_cal_80,
                R.drawable.pic_circle_cal_85,
                R.drawable.pic_circle_cal_90,
                R.drawable.pic_circle_cal_95,
                R.drawable.pic_circle_cal_100
        };
        // Valid range is 0 to 20 inclusive; anything else throws ArrayIndexOutOfBoundsException.
        return ProgressImag[number];
    }
}
