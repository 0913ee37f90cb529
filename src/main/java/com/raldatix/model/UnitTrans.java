/*
 * Converts run distances and times into display values. Integer arithmetic truncates rather than
 * rounds each result to a fixed number of decimals. The pace methods are built on MeterToKm and
 * SectoMinute.
 */
package com.raldatix.model;

public class UnitTrans {

	public Float MeterToKm(int distance){//公尺轉公里
    	int D;
    	Float Dist;
    	// Truncates to two decimals: 1234 m gives 123400/1000 = 123, so 1.23 km.
    	D=distance*100/1000;
    	Dist=(float)D/100;  
    	return Dist;
    }
    public Float MeterToKm2(int distance){//公尺轉公里
    	int D;
    	Float Dist;
    	// Truncates to one decimal: 1234 m gives 12, so 1.2 km.
    	D=distance/100;
    	Dist=(float)D/10;  
    	return Dist;
    }
    public Float SectoMinute(int sec){//秒值轉分值
    	int min; 
    	float min_f;
		
    	// For example, 125 s gives 1250/60 = 20, so 2.0 minutes.
    	min=sec*10/60;
    	min_f=(float)min/10;
		return min_f;	
    }
    
    public Float MinKM1(int execution_dist, int sec){//配速(公尺轉公里)
    	Float pace_f;
    	float min,km;
    	int pace;
		// Distances under 10 m come out as 0 km and give pace 0, which avoids dividing by zero.
		if(MeterToKm(execution_dist)==0)
		{pace_f=(float)0;}
		else{
			min=SectoMinute(sec);
	    	km=MeterToKm(execution_dist);
	    	pace=(int)Math.floor((min/km)*10);
	    	pace_f=(float)pace/10;}
		return pace_f;   
    }
    
    public String MinKM2(int execution_dist, int sec){//配速(分秒值)
    	//動態紀錄運動分/秒
		String pace_s;
  		int min_,sec_,pace;
  		float km;	
  		if(MeterToKm(execution_dist)==0)
  		{pace_s="0'0''";}
  		else
  		{
  			km=MeterToKm(execution_dist);
  			// Seconds per km: 5000 m in 1500 s gives 300, which is shown as 5'00''.
  			pace=(int)Math.floor((sec/km));
  			min_=pace/60;
  			sec_=pace%60;
  			if(sec_<10){
  				pace_s=""+min_+"'0"+sec_+"''";}
  			else{
  				pace_s=""+min_+"'"+sec_+"''";
  			}    		
  		}   
  		return pace_s;
    }
    public Float SpeedToPace(float s)
    {
    	float p;//pace
    	float p1;//計算未取到小數點一位前
    	int p_n;//pace to int
    	if(s==0){p=0;}
    	else{
    		p1=(float)1/s;
    		// For example, s = 4 gives 0.25 × 16 = 4.0; multiplying by 10 and then truncating
    		// keeps one decimal.
    		p1=p1*16;
    		p_n=(int)(p1*10);
    		p=(float)p_n/10;
    	}
    	return p;  	
    }

}
