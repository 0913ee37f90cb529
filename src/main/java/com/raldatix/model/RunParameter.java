/*
 * Computes per-interval running figures from two GPS fixes. parameter() stores the great-circle
 * distance and a scaled time gap, speed() divides them and caches the result in the speed field,
 * and distance_sum() uses that cached speed to drop implausible intervals. The calls must run in
 * that order, because distance_sum() reads the field that only speed() writes.
 */
package com.raldatix.model;

import android.location.Location;

public class RunParameter {
	private double speed;//現在速度
	private double time_delta;//時間差
	private double dist_delta;//距離差
	
	public void parameter(Location loc1,Location loc2,double time1,double time2)
	{
		//--------------執行距離-----------------
		dist_delta=distance_ptp(loc2.getLatitude(),loc2.getLongitude(),loc1.getLatitude(),loc1.getLongitude());
		//--------------配速-----------------
		time_delta=(Math.abs(time1-time2)/10);//時間差除以10
	}
	public double speed()
	{
		// When the time gap is zero, for example two fixes with equal timestamps, speed is set to
		// 0 instead of an infinite or NaN value.
		if (time_delta!=0){
		speed=dist_delta/time_delta;
		}
		else {
			speed =0;
		}
		return speed;
	}
	public double distance_sum()
	{
		double dis;			
		// An interval counts only if the cached speed is at most 5.5 and the jump is at most 700
		// m; otherwise it adds 0 to the total.
		if(speed>5.5)
		{dis=0;}else if(dist_delta>700){dis=0;}else {dis=dist_delta;}	
		
		return dis;
	}
	public double calorie(String weight,double speed,double distance)
	{
		double voc,calorie = 0,calorimax=0;
		// Here speed is the parameter and not the field, and a speed of 0 returns 0. weight must
		// parse as a double, or parseDouble throws NumberFormatException.
		if (speed!=0)
		{
			if (speed<1.95)//7 km/hr
			{voc=((3.5/(60*speed))+0.1);}
			else {
				voc=((3.5/(60*speed))+0.2);}
			calorimax=(Double.parseDouble(weight)*voc*5/1000)*distance;
		}
		calorie=calorimax;
		return calorie;
	}
	public double distance_ptp(double lat2,double log2,double lat1,double log1)
	{
		double EARTH_R=6371,dis_var=1000;//公里,公尺
		double rad_log1,rad_log2,rad_Lat1,rad_Lat2,distance,h;
		rad_log1=(Math.PI*log1)/180.0;
		rad_log2=(Math.PI*log2)/180.0;
		rad_Lat1=(Math.PI*lat1)/180.0;
		rad_Lat2=(Math.PI*lat2)/180.0;
		// h is the haversine term built from half the latitude and longitude differences in
		// radians.
		h=Math.pow(Math.sin(Math.abs(rad_Lat1-rad_Lat2)/2), 2)+
				Math.cos(rad_Lat1)*Math.cos(rad_Lat2)*
						Math.pow(Math.sin(Math.abs(rad_log1-rad_log2)/2),2);
		// The central angle 2·asin(√h) is multiplied by the 6371 km radius and then by 1000 to
		// give metres; for example, two points 0.001° of latitude apart come out at about 111 m.
		distance=2*Math.asin(Math.sqrt(h))*EARTH_R*dis_var;
		return distance;
	}


}
