/*
 * Turns charge readings into a percentage text and a battery icon resource.
 */
package com.raldatix.model;

import com.raldatix.runniiapp.R;

public class RUNNiiPower {
	/**
	 * 電量顯示
	 * input: p已充電(小的),tatal總充電(大的)
	 * return: 百分比(%),home充電池圖示(int)
	 */
	public String getPower(int p, int tatal){
		// Integer percent, truncated; a tatal of zero throws ArithmeticException.
		int power = p*100/tatal;
		String show = power+"%";
		return show;
	}
	
	public int getBattery(int p){
		// p must be 0 to 329999 to index the eleven icons; 150000 gives 5, pic_battery_50.
		int power = p*10/300000;
		int[] icon= {R.drawable.pic_battery_0, R.drawable.pic_battery_10, R.drawable.pic_battery_20,R.drawable.pic_battery_30, R.drawable.pic_battery_40, R.drawable.pic_battery_50,R.drawable.pic_battery_60, R.drawable.pic_battery_70, R.drawable.pic_battery_80,R.drawable.pic_battery_90, R.drawable.pic_battery_100};
		return icon[power];

	}
	
}
