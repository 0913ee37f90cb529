/*
 * Maps a body weight to a fixed table value by 10-unit band and multiplies it by 5. For example,
 * weight 65 falls in the under-70 band and gives 341 × 5 = 1705.
 */
package com.raldatix.model;

public class VO2Max {
	int avg_vo2 = 3000;
	public int getCalorie(int weight){
		int totalcalorie = 0;
        // Bands are tested from the lowest up, so a weight matches the first bound it is below;
        // 100 and above take 260.
        if (weight < 40)
            totalcalorie = 270;
        else if (weight < 50)
            totalcalorie = 273;
        else if (weight < 60)
            totalcalorie = 293;
        else if (weight < 70)
            totalcalorie = 341;
        else if (weight < 80)
            totalcalorie = 312;
        else if (weight < 90)
            totalcalorie = 263;
        else if (weight < 100)
            totalcalorie = 261;
        else
            totalcalorie = 260;
		
        totalcalorie = totalcalorie * 5;
		return totalcalorie;
	}
	
}
