/*
 * Builds dates from the GMT clock and formats stored dates for display. Each formatting method
 * first rebuilds the instant as a Calendar in the device zone with the zone's offset added, as
 * showDateFromGMT does, then reads fields from that shifted Calendar. getDayBetweenDate compares
 * the shifted day with today's local day and returns either a clock time, a month and year, or a
 * relative label built from Lang text for the given langIs.
 */
package com.raldatix.model;

import com.raldatix.lookuptable.Lang;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class GMTTranfer {
/*
 * input day offset int >> GMT date format
 * input GMT date date >> show loacal time to Calendar
 * 
 */
	private Lang lang;
	
	/**
	 * Returns a local-zone Date whose year and day of year are GMT's today plus day, with hour and
	 * minute copied from the GMT clock. A lenient Calendar rolls days past the year end into the
	 * next year.
	 */
	public Date setGMTdate(int day){
		Calendar c_gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		int d = c_gmt.get(Calendar.DAY_OF_YEAR) + day;
		// Only year, day of year, hour and minute are set, so seconds and milliseconds keep the
		// local clock's current values.
		Calendar end_day = Calendar.getInstance();
		end_day.set(Calendar.YEAR, c_gmt.get(Calendar.YEAR));
		end_day.set(Calendar.DAY_OF_YEAR, d);
		end_day.set(Calendar.HOUR_OF_DAY, c_gmt.get(Calendar.HOUR_OF_DAY));
		end_day.set(Calendar.MINUTE, c_gmt.get(Calendar.MINUTE));
		Date date=end_day.getTime();
		return date;
	}

	public Calendar showDateFromGMT(Date date){

		Calendar end_fromsystem = Calendar.getInstance();
		end_fromsystem.setTime(date);

		// Only the device's zone ID is taken from this Calendar.
		Calendar loc_id = Calendar.getInstance();      	   
		TimeZone zone_id = loc_id.getTimeZone();
		long gmtTime = end_fromsystem.getTime().getTime();
		// Adds the zone's offset at that instant, daylight saving included, so the fields read that
		// much later than the instant's local time, e.g. 8 hours later in UTC+8.
		long timezoneAlteredTime = gmtTime +
		 TimeZone.getTimeZone(zone_id.getID()).getOffset(gmtTime);

		Calendar loc_end = Calendar.getInstance(TimeZone.getTimeZone(zone_id.getID()));
		loc_end.setTimeInMillis(timezoneAlteredTime);
		return loc_end;
	}
	
	public String getDayBetweenDate(Date date,int langIs){
		// A new Lang is made on every call and kept in the field.
		lang = new Lang();
		Calendar end_fromsystem = Calendar.getInstance();
		end_fromsystem.setTime(date);

		Calendar loc_id = Calendar.getInstance();      	   
		TimeZone zone_id = loc_id.getTimeZone();
		long gmtTime = end_fromsystem.getTime().getTime();
		long timezoneAlteredTime = gmtTime +
		 TimeZone.getTimeZone(zone_id.getID()).getOffset(gmtTime);

		Calendar loc_end = Calendar.getInstance(TimeZone.getTimeZone(zone_id.getID()));
		loc_end.setTimeInMillis(timezoneAlteredTime);
		
		String showDate;
		// The stored date's fields come from the shifted Calendar, while today's come from the
		// unshifted current time.
		int d1 = loc_end.get(Calendar.DAY_OF_YEAR);
		int y1 = loc_end.get(Calendar.YEAR);
		
		Calendar now = Calendar.getInstance();
		int d2 = now.get(Calendar.DAY_OF_YEAR);
		int y2 = now.get(Calendar.YEAR);
		
		// A day across a year boundary goes to the month and year branch, not the one-day label.
		if(y1 == y2){
			// Same day shows zero-padded 24-hour time, e.g. 9:05 gives "09:05".
			if (d2 == d1){
				 int date_ = loc_end.get(Calendar.DATE); 
				 int month_ = loc_end.get(Calendar.MONTH) + 1 ;	
				 int year_ = loc_end.get(Calendar.YEAR);
				 
				 String h, min_s;
				 int H = loc_end.get(Calendar.HOUR_OF_DAY);
				if(H<10)  h = "0"+ H ;
				 else h = Integer.toString(H);
				 int mm = loc_end.get(Calendar.MINUTE);
				
				 if(mm<10)  min_s = "0"+ mm ;
				 else min_s = Integer.toString(mm);
				 

					 showDate = (h +":"+ min_s);

			}else{
				if(d2-d1 == 1){
					showDate = (lang.y_day(langIs));
				}else{
					// Under 30 days shows the count before lang.day(langIs); a later date in the
					// same year also lands here with a negative count.
					if((d2-d1)<30)
						showDate = ((d2-d1) + lang.day(langIs));
					else{
						// Whole 30-day blocks: 45 days gives 1 and lang.l_month(langIs), 75 days
						// gives 2 followed by lang.month(langIs).
						int ms = (d2-d1)/30;
						if(ms==1) showDate = lang.l_month(langIs);
						else showDate = (ms + lang.month(langIs));
					}
				}
				
			}
		}else{
			// Any other year, earlier or later, shows a zero-padded month, a slash and the
			// four-digit year.
			int date_ = loc_end.get(Calendar.DATE); 
			 int month_ = loc_end.get(Calendar.MONTH) + 1 ;	
			 int year_ = loc_end.get(Calendar.YEAR);
			 
		
			 String h, min_s;
			 int H = loc_end.get(Calendar.HOUR_OF_DAY);
			if(H<10)  h = "0"+ H ;
			 else h = Integer.toString(H);
			 String mm_s, y_s;
			 
			 if(month_<10)  mm_s = "0"+ month_ ;
			 else mm_s = month_ + "";
			 
			 int mm = loc_end.get(Calendar.MINUTE);
			 if(mm<10)  min_s = "0"+ mm ;
			 else min_s = Integer.toString(mm);
			 
			 y_s=Integer.toString(year_);
			showDate =((mm_s +"/"+  y_s));
		}
		
		return showDate;
	}
	
	public String showDatewithyyyymmdd(Date date){
		Calendar end_fromsystem = Calendar.getInstance();
		end_fromsystem.setTime(date);

		Calendar loc_id = Calendar.getInstance();      	   
		TimeZone zone_id = loc_id.getTimeZone();
		long gmtTime = end_fromsystem.getTime().getTime();
		long timezoneAlteredTime = gmtTime +
		 TimeZone.getTimeZone(zone_id.getID()).getOffset(gmtTime);

		Calendar loc_end = Calendar.getInstance(TimeZone.getTimeZone(zone_id.getID()));
		loc_end.setTimeInMillis(timezoneAlteredTime);
		
		String showDate;
		int date_ = loc_end.get(Calendar.DATE); 
		int month_ = loc_end.get(Calendar.MONTH) + 1 ;	
		int year_ = loc_end.get(Calendar.YEAR);
		 // Builds year/MM/dd with month and day padded, e.g. month 3 day 7 gives the year then
		 // "/03/07".
		 if(month_<10)  showDate = year_ +"/0"+ month_ ;
		 else showDate = year_+ "/" + month_;
		 if(date_<10) showDate += "/0"+date_;
		 else showDate += "/"+date_;
		 return showDate;
	}
	
	public String showDatewithmmdd(Date date){
		Calendar end_fromsystem = Calendar.getInstance();
		end_fromsystem.setTime(date);

		Calendar loc_id = Calendar.getInstance();      	   
		TimeZone zone_id = loc_id.getTimeZone();
		long gmtTime = end_fromsystem.getTime().getTime();
		long timezoneAlteredTime = gmtTime +
		 TimeZone.getTimeZone(zone_id.getID()).getOffset(gmtTime);

		Calendar loc_end = Calendar.getInstance(TimeZone.getTimeZone(zone_id.getID()));
		loc_end.setTimeInMillis(timezoneAlteredTime);
		
		String showDate;
		int date_ = loc_end.get(Calendar.DATE); 
		int month_ = loc_end.get(Calendar.MONTH) + 1 ;	
		int year_ = loc_end.get(Calendar.YEAR);
		 // Builds MM/dd, padding each part to two digits.
		 if(month_<10)  showDate = "0"+ month_ +"/";
		 else showDate = month_ +"/";
		 if(date_<10) showDate += "0"+date_;
		 else showDate += date_;
		 return showDate;
	}
	
	public String showDatewithyyyymm(Date date){
		Calendar end_fromsystem = Calendar.getInstance();
		end_fromsystem.setTime(date);

		Calendar loc_id = Calendar.getInstance();      	   
		TimeZone zone_id = loc_id.getTimeZone();
		long gmtTime = end_fromsystem.getTime().getTime();
		long timezoneAlteredTime = gmtTime +
		 TimeZone.getTimeZone(zone_id.getID()).getOffset(gmtTime);

		Calendar loc_end = Calendar.getInstance(TimeZone.getTimeZone(zone_id.getID()));
		loc_end.setTimeInMillis(timezoneAlteredTime);
		
		String showDate;
		int date_ = loc_end.get(Calendar.DATE); 
		int month_ = loc_end.get(Calendar.MONTH) + 1 ;	
		int year_ = loc_end.get(Calendar.YEAR);
		 // Builds year/MM with the month padded to two digits.
		 if(month_<10)  showDate = year_ +"/0"+ month_ ;
		 else showDate = year_+ "/" + month_;
		 return showDate;
	}
}
