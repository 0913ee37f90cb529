/*
 * Maps a number to an Android raw audio resource id for spoken prompts by indexing a fixed array,
 * rebuilt on each call; an index outside an array's range throws ArrayIndexOutOfBoundsException.
 */
package com.raldatix.lookuptable;

import com.raldatix.runniiapp.R;

public class VoiceService {
	
	public VoiceService(){
		
	}
	//中文
	public int voiceServiceCH(int ch1Int){
		// Valid for 0 to 10; index 0 and index 10 both give tts_ch_10, and 3 gives tts_ch_3.
		int[] ChinaServe = {R.raw.tts_ch_10, R.raw.tts_ch_1, R.raw.tts_ch_2, R.raw.tts_ch_3, R.raw.tts_ch_4, R.raw.tts_ch_5, R.raw.tts_ch_6, R.raw.tts_ch_7, R.raw.tts_ch_8, R.raw.tts_ch_9, R.raw.tts_ch_10};
				
		
		return ChinaServe[ch1Int];
		
		
	}
	
	public int km(int ch1Int){
		// 0 is the Chinese clip, 1 and 2 the English singular and plural.
		int[] ChinaServe = {R.raw.tts_ch_kilometer, R.raw.tts_en_kilometer, R.raw.tts_en_kilometers};
		 
		return ChinaServe[ch1Int];
		
	}

	
	//英文

	public int voiceServiceEN(int en1Int){
		int[] EnglishServe = {R.raw.tts_en_0, R.raw.tts_en_1, R.raw.tts_en_2, R.raw.tts_en_3, R.raw.tts_en_4, R.raw.tts_en_5, R.raw.tts_en_6, R.raw.tts_en_7, R.raw.tts_en_8, R.raw.tts_en_9, R.raw.tts_en_10, R.raw.tts_en_11, R.raw.tts_en_12, R.raw.tts_en_13, R.raw.tts_en_14, R.raw.tts_en_15, R.raw.tts_en_16, R.raw.tts_en_17, R.raw.tts_en_18, R.raw.tts_en_19};
				
		
		return EnglishServe[en1Int];
		
	}	
	
	public int voiceServiceEN_ten(int en1Int){
		// Indexed by tens digit, 0 to 9: 4 gives tts_en_40, 0 gives tts_en_1.
		int[] EnglishServe = {R.raw.tts_en_1, R.raw.tts_en_10, R.raw.tts_en_20, R.raw.tts_en_30, R.raw.tts_en_40, R.raw.tts_en_50, R.raw.tts_en_60, R.raw.tts_en_70, R.raw.tts_en_80, R.raw.tts_en_90};
				
		
		return EnglishServe[en1Int];
		
	}	
	
	
	
}
