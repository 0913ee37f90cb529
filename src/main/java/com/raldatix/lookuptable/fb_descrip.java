/*
 * Builds a sharing caption for a pairing activity, in Chinese when langIs is 0 and English
 * otherwise; fb_content always returns null.
 */
package com.raldatix.lookuptable;

public class fb_descrip {

	public fb_descrip(){
		
	}
	    
		public String fb_title(int taskCount, int langIs, int host_distance, int guest_distance, int host_cal, int guest_cal){
			String descrip = "";
			if(langIs==0){
				if(taskCount==0){
					descrip = "正在進行RUNNii運動配對， 累積熱量 "+host_cal+" kcal";
				}else{
				// Only a strictly larger host distance counts as leading, so equal distances, e.g.
				// 5 and 5, take the behind wording; only host_cal enters the text.
				if(host_distance>guest_distance){
					descrip = "正在進行RUNNii運動配對，目前領先中， 累積熱量 "+host_cal+" kcal";
				}else{
					descrip = "正在進行RUNNii運動配對， 目前落後，快幫他加油，累積熱量 "+host_cal+" kcal";
				}
				}
			}else{
				if(taskCount==0){
					descrip = "RUNNii activity,Total calorie "+host_cal+" kcal";
				}else{
					if(host_distance>guest_distance){
						descrip = "RUNNii activity, currently leading, Total calorie "+host_cal+" kcal";
					}else{
						descrip = "RUNNii activity, currently behind, come cheer him on, Total calorie "+host_cal+" kcal";
					}
				}
				
			}
			return descrip;			
		}
	
		public String fb_content(int taskCount, int host_distance, int guest_distance, int host_cal, int guest_cal){
			return null;			
		}	

}
