/*
 * Turns weight and height in centimetres into BMI, truncated to one decimal.
 */
package com.raldatix.model;

public class BMI_setting {
/*
 * 
 * input weight,height >> return BMI
 * 
 */	
	public Float BMI(float weight, int height){
		float h = (float) height/100;
		float b = weight/(h*h);
		// Truncates rather than rounds: 22.87 becomes 228, then 22.8.
		int a = (int)(b * 10);
		float BMI = (float)a/10;
		return BMI;
		}
}
