/*
 * Same percentage and battery-icon mapping as RUNNiiPower, with the methods in reverse order.
 */
package com.raldatix.model;

import com.raldatix.runniiapp.R;

public class RUNNiiPower2 {
	public int getBattery(int p){
		// Each 30000 of p moves one icon up; p must stay below 330000.
		int power = p*10/300000;
		int[] icon= {R.drawable.pic_battery_0, R.drawable.pic_battery_10, R.drawable.pic_battery_20,R.drawable.pic_battery_30, R.drawable.pic_battery_40, R.drawable.pic_battery_50,R.drawable.pic_battery_60, R.drawable.pic_battery_70, R.drawable.pic_battery_80,R.drawable.pic_battery_90, R.drawable.pic_battery_100};
		return icon[power];
	}
	
	public String getPower(int p, int tatal){
		// Integer percent, truncated; a tatal of zero throws ArithmeticException.
		int power = p*100/tatal;
		String show = power+"%";
		return show;
	}
}
