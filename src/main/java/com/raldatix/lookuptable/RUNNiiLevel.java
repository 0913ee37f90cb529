/*
 * Converts an accumulated score, called a grade, into a level from 0 to 15, a badge drawable, a
 * tier name and a percentage of progress through the current level. Every method reads the one
 * threshold table that the constructor fills, so each instance carries its own copy and needs no
 * further setup. Each lookup walks the table from level 1 upward and stops at the first threshold
 * greater than the score. The bands are half-open, so a score equal to a threshold already counts
 * as that level.
 */
package com.raldatix.lookuptable;

import com.raldatix.runniiapp.R;

public class RUNNiiLevel {
    /**
     * ru_level[n] is the lowest score that reaches level n, and the values rise strictly from 1 to
     * 200; index 0 is never assigned and stays 0.
     */
    int[] ru_level = new int[16];
    public RUNNiiLevel() {
        ru_level[1]=1;
        ru_level[2]=6;
        ru_level[3]=10;
        ru_level[4]=16;
        ru_level[5]=22;
        ru_level[6]=28;
        ru_level[7]=40;
        ru_level[8]=52;
        ru_level[9]=64;
        ru_level[10]=84;
        ru_level[11]=104;
        ru_level[12]=124;
        ru_level[13]=148;
        ru_level[14]=172;
        ru_level[15]=200;
    }

    /**
     * Returns the minimum score for a level. Level 0 gives 0, and any level outside 0 to 15 throws
     * ArrayIndexOutOfBoundsException.
     */
    public int runniiLevelToGrade(int level) {
        return ru_level[level];
    }

    /**
     * Returns the level for a score, so 30 fails the test against 28 and passes the one against
     * 40, giving level 6. Scores below 1 give 0, and scores of 200 or more give 15.
     */
    public int runniiGrade(int grade) {
        int level_mark=0;

        if      (grade< ru_level[1]){level_mark=0;
        } else if (grade< ru_level[2]) {level_mark=1;
        } else if (grade< ru_level[3]) {level_mark=2;
        } else if (grade< ru_level[4]) {level_mark=3;
        } else if (grade< ru_level[5]) {level_mark=4;
        } else if (grade< ru_level[6]) {level_mark=5;
        } else if (grade< ru_level[7]) {level_mark=6;
        } else if (grade< ru_level[8]) {level_mark=7;
        } else if (grade< ru_level[9]) {level_mark=8;
        } else if (grade< ru_level[10]) {level_mark=9;
        } else if (grade< ru_level[11]) {level_mark=10;
        } else if (grade< ru_level[12]) {level_mark=11;
        } else if (grade< ru_level[13]) {level_mark=12;
        } else if (grade< ru_level[14]) {level_mark=13;
        } else if (grade< ru_level[15]) {level_mark=14;
        } else {level_mark=15;}
        return(level_mark);
    }

    /**
     * Uses the same bands as runniiGrade and returns the index_level_n drawable for level n, so 30
     * gives index_level_6.
     */
    public int runniiBadge(int grade) {
        int level_mark=0;

        if      (grade< ru_level[1]){
            level_mark= R.drawable.index_level_0;
        } else if (grade< ru_level[2]) {
            level_mark= R.drawable.index_level_1;
        } else if (grade< ru_level[3]) {
            level_mark= R.drawable.index_level_2;
        } else if (grade< ru_level[4]) {
            level_mark= R.drawable.index_level_3;
        } else if (grade< ru_level[5]) {
            level_mark= R.drawable.index_level_4;
        } else if (grade< ru_level[6]) {
            level_mark= R.drawable.index_level_5;
        } else if (grade< ru_level[7]) {
            level_mark= R.drawable.index_level_6;
        } else if (grade< ru_level[8]) {
            level_mark= R.drawable.index_level_7;
        } else if (grade< ru_level[9]) {
            level_mark= R.drawable.index_level_8;
        } else if (grade< ru_level[10]) {
            level_mark= R.drawable.index_level_9;
        } else if (grade< ru_level[11]) {
            level_mark= R.drawable.index_level_10;
        } else if (grade< ru_level[12]) {
            level_mark= R.drawable.index_level_11;
        } else if (grade< ru_level[13]) {
            level_mark= R.drawable.index_level_12;
        } else if (grade< ru_level[14]) {
            level_mark= R.drawable.index_level_13;
        } else if (grade< ru_level[15]) {
            level_mark= R.drawable.index_level_14;
        } else {
            level_mark= R.drawable.index_level_15;}
        return(level_mark);
    }

    /**
     * The argument is compared with score thresholds, not with level numbers, so it is read on the
     * score scale. Each tier spans three levels: 1 to 15 gives NEW, 16 to 39 RUNNER, 40 to 83
     * MASTER, 84 to 147 EXPERT, and 148 or more TOP. Below 1 the method returns a single space.
     */
    public String runniiGradeName(int level) {
        String Lv;
        if(level< ru_level[1]){Lv=" ";
        } else if(level< ru_level[4]){Lv="NEW";
        } else if(level< ru_level[7]){Lv="RUNNER";
        } else if(level< ru_level[10]){Lv="MASTER";
        } else if(level< ru_level[13]){Lv="EXPERT";
        } else{Lv="TOP";}
        return Lv;
    }

    /**
     * Returns how far, in percent, a score has moved from its level's threshold, down, toward the
     * next one, up. For 30 the band runs from 28 to 40, so the result is 100*(30-28)/(40-28),
     * which is 200/12 and truncates to 16. Inside a band the result lies between 0 and 99. Because
     * the table rises strictly, the divisor is never zero. A score below 1 gives 0, and a score at
     * the top level gives 100.
     */
    public int runniiGradeEXP(int grade) {
        int level_mark=0;
        int up,down;
        if      (grade< ru_level[1]){level_mark=0;
        } else if (grade< ru_level[2]){up=2;down=1; level_mark=100*(grade- ru_level[down])/( ru_level[up]- ru_level[down]);
        } else if (grade< ru_level[3]){up=3;down=2; level_mark=100*(grade- ru_level[down])/( ru_level[up]- ru_level[down]);
        } else if (grade< ru_level[4]){up=4;down=3; level_mark=100*(grade- ru_level[down])/( ru_level[up]- ru_level[down]);
        } else if (grade< ru_level[5]){up=5;down=4; level_mark=100*(grade- ru_level[down])/( ru_level[up]- ru_level[down]);
        } else if (grade< ru_level[6]){up=6;down=5; level_mark=100*(grade- ru_level[down])/( ru_level[up]- ru_level[down]);
        } else if (grade< ru_level[7]){up=7;down=6; level_mark=100*(grade- ru_level[down])/( ru_level[up]- ru_level[down]);
        } else if (grade< ru_level[8]){up=8;down=7; level_mark=100*(grade- ru_level[down])/( ru_level[up]- ru_level[down]);
        } else if (grade< ru_level[9]){up=9;down=8; level_mark=100*(grade- ru_level[down])/( ru_level[up]- ru_level[down]);
        } else if (grade< ru_level[10]){up=10;down=9; level_mark=100*(grade- ru_level[down])/( ru_level[up]- ru_level[down]);
        } else if (grade< ru_level[11]){up=11;down=10; level_mark=100*(grade- ru_level[down])/( ru_level[up]- ru_level[down]);
        } else if (grade< ru_level[12]){up=12;down=11; level_mark=100*(grade- ru_level[down])/( ru_level[up]- ru_level[down]);
        } else if (grade< ru_level[13]){up=13;down=12; level_mark=100*(grade- ru_level[down])/( ru_level[up]- ru_level[down]);
        } else if (grade< ru_level[14]){up=14;down=13; level_mark=100*(grade- ru_level[down])/( ru_level[up]- ru_level[down]);
        } else if (grade< ru_level[15]){up=15;down=14; level_mark=100*(grade- ru_level[down])/( ru_level[up]- ru_level[down]);
        } else {level_mark=100;}
        return(level_mark);
    }


}
