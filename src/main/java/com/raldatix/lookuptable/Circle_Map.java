/*
 * Turns an index from 0 to 20 into a drawable resource id for a bar image, with one table of
 * white-bar drawables and one of gray-bar drawables. Each method builds its table on every call
 * and returns the entry at the given position.
 */
package com.raldatix.lookuptable;

import com.raldatix.runniiapp.R;

//แผนที่วงกลม
public class Circle_Map {

    public int progresswhiteBar(int number){
        // 21 entries read by position: number 0 gives pic_bar_w_0, 7 gives pic_bar_w_35 and 20
        // gives pic_bar_w_100.
        int[] ProgressImag = new int[]{R.drawable.pic_bar_w_0,
                R.drawable.pic_bar_w_5,
                R.drawable.pic_bar_w_10,
                R.drawable.pic_bar_w_15,
                R.drawable.pic_bar_w_20,
                R.drawable.pic_bar_w_25,
                R.drawable.pic_bar_w_30,
                R.drawable.pic_bar_w_35,
                R.drawable.pic_bar_w_40,
                R.drawable.pic_bar_w_45,
                R.drawable.pic_bar_w_50,
                R.drawable.pic_bar_w_55,
                R.drawable.pic_bar_w_60,
                R.drawable.pic_bar_w_65,
                R.drawable.pic_bar_w_70,
                R.drawable.pic_bar_w_75,
                R.drawable.pic_bar_w_80,
                R.drawable.pic_bar_w_85,
                R.drawable.pic_bar_w_90,
                R.drawable.pic_bar_w_95,
                R.drawable.pic_bar_w_100
        };
        // Any number outside 0 to 20, including negatives, throws ArrayIndexOutOfBoundsException;
        // there is no clamping.
        return ProgressImag[number];
    }

    public int progressgrayBar(int number) {
        // Also 21 entries indexed from 0: number 1 gives pic_bar_g_05 and 7 gives pic_bar_g_35.
        // Keep the same length as the white table so both methods accept the same range.
        int[] ProgressImag = new int[]{R.drawable.pic_bar_g_0,
                R.drawable.pic_bar_g_05,
                R.drawable.pic_bar_g_10,
                R.drawable.pic_bar_g_15,
                R.drawable.pic_bar_g_20,
                R.drawable.pic_bar_g_25,
                R.drawable.pic_bar_g_30,
                R.drawable.pic_bar_g_35,
                R.drawable.pic_bar_g_40,
                R.drawable.pic_bar_g_45,
                R.drawable.pic_bar_g_50,
                R.drawable.pic_bar_g_55,
                R.drawable.pic_bar_g_60,
                R.drawable.pic_bar_g_65,
                R.drawable.pic_bar_g_70,
                R.drawable.pic_bar_g_75,
                R.drawable.pic_bar_g_80,
                R.drawable.pic_bar_g_85,
                R.drawable.pic_bar_g_90,
                R.drawable.pic_bar_g_95,
                R.drawable.pic_bar_g_90
        };
        // Same bounds as progresswhiteBar: 0 to 20 inclusive, and anything else throws
        // ArrayIndexOutOfBoundsException.
        return ProgressImag[number];
    }
}
