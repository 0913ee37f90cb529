/*
 * Integer index helpers: ratios scaled by ten, and an average over two packed values.
 */
package com.raldatix.model;

public class RUNNiiIndex {
	
	//點數指數
	public int getPartnerIndex(int h, int g){
		int index;
		if(g != 0)
			index = h *10/g;
		else index = h *10;
		return index;
	}
	
	//自動運動指數
	public int getActivityIndex(int h, int total){
		// A total of zero throws ArithmeticException.
		int index = ((h *10)/total);
	
		return index;
	}
	//新版指數計算(最新值 與 上次的值)
	public int getNewIndex(int last, int next){
		// Averages the last two digits and keeps next's hundreds: 305 and 417 give 400 plus 11, so
		// 411.
		int Last = last % 100;
		int Next = next % 100;
		int avg = (Last + Next)/2;
		int time = next/100;
		int index = time*100 + avg;
		return index;
	}
}
