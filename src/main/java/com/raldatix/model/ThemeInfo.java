/*
 * Collects the text and image items of a theme layout into one ordered list, which callers read
 * with getItems(). Each addObj overload builds a ThemeObj, fills anything the caller leaves out
 * from the DEFAULT_* values, and appends it. addTextObj also converts its size from dp to pixels
 * using the screen density, and addImgObj passes an explicit height and width. Items keep
 * insertion order and nothing is deduplicated, so adding the same object twice lists it twice.
 */
package com.raldatix.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import java.util.ArrayList;

public class ThemeInfo {
	public final int DEFAULT_TXT_SIZE=70;
	public final int DEFAULT_IMG_SIZE=150;
	public final int DEFAULT_ALIGN=0;	
	public final boolean DEFAULT_IS_BOLD=false;

	public ArrayList<ThemeObj> themeObjs = new ArrayList<ThemeObj>();//儲存所有圖或字的項目
	
	public ThemeInfo(){		
	}
	
	public ArrayList<ThemeObj> getItems(){
		// Returns the live list rather than a copy, so the caller and this object see the same
		// items.
		return themeObjs;
	}
	
	//輸入文字或是圖片
	public void addObj(ThemeObj new_obj){
		themeObjs.add(new_obj);
	}
	//-------------------輸入文字的相關函式------------------------
	//xy座標
	public void addObj(String new_txt,int new_x_pos,int new_y_pos){
		// Text added this way gets size 70, alignment 0 (ALIGN_LEFT) and no bold.
		ThemeObj new_obj = new ThemeObj(ThemeObj.TYPE_TEXT, new_txt, new_x_pos,new_y_pos, DEFAULT_TXT_SIZE, DEFAULT_ALIGN, DEFAULT_IS_BOLD);
		themeObjs.add(new_obj);
	}
	//xy座標以及相對於xy座標的對齊方式，ALIGN_LEFT or ALIGN_CENTER or ALIGN_RIGHT 
	public void addObj(String new_txt,int new_x_pos,int new_y_pos,int new_align){
		ThemeObj new_obj = new ThemeObj(ThemeObj.TYPE_TEXT, new_txt, new_x_pos,new_y_pos, DEFAULT_TXT_SIZE,new_align,DEFAULT_IS_BOLD);
		themeObjs.add(new_obj);
	}
	//xy座標以及相對於xy座標的對齊方式，ALIGN_LEFT or ALIGN_CENTER or ALIGN_RIGHT ,是否為粗體 
	public void addObj(String new_txt,int new_x_pos,int new_y_pos,int new_align,boolean new_isBold){
		ThemeObj new_obj = new ThemeObj(ThemeObj.TYPE_TEXT, new_txt, new_x_pos,new_y_pos, DEFAULT_TXT_SIZE,new_align,new_isBold);
		themeObjs.add(new_obj);
	}
	//xy座標以及相對於xy座標的對齊方式，ALIGN_LEFT or ALIGN_CENTER or ALIGN_RIGHT ,是否為粗體 ,字體大小
	public void addObj(String new_txt,int new_x_pos,int new_y_pos,int txt_size,int new_align,boolean new_isBold){
		ThemeObj new_obj = new ThemeObj(ThemeObj.TYPE_TEXT, new_txt, new_x_pos,new_y_pos, txt_size,new_align,new_isBold);
		themeObjs.add(new_obj);
	}
	//-------------------輸入圖片的相關函式------------------------
	//xy座標
	public void addObj(Bitmap new_bmp,int new_x_pos,int new_y_pos){
		// Only img_size is set, to 150 by default, so img_h and img_w stay 0.
		ThemeObj new_obj = new ThemeObj(ThemeObj.TYPE_IMAGE,new_bmp,new_x_pos,new_y_pos,DEFAULT_IMG_SIZE);
		themeObjs.add(new_obj);
	}
	//xy座標，以及圖示的大小
	public void addObj(Bitmap new_bmp,int new_x_pos,int new_y_pos,int img_size){
		ThemeObj new_obj = new ThemeObj(ThemeObj.TYPE_IMAGE,new_bmp,new_x_pos,new_y_pos,img_size);
		themeObjs.add(new_obj);
	}
	public void addTextObj(Context context,String new_txt,int x,int y,float size,int new_align,Typeface text_type, int Color){
		// For example, 16 dp at density 2.0 gives 32 px. The int cast truncates, so 10.5 dp at
		// density 1.5 gives 15.75, which becomes 15.
		int px_size=(int)convertDpToPixel(size,context);
		// This constructor sets typeface and color but leaves isBold false.
		ThemeObj new_obj = new ThemeObj(ThemeObj.TYPE_TEXT, new_txt, x,y,px_size,new_align,text_type,Color);
		
		this.themeObjs.add(new_obj);
	
	}
	
	public void addImgObj(Bitmap new_bmp,int new_x_pos,int new_y_pos,int h,int w){
		// Sets img_h and img_w but leaves img_size at its default.
		ThemeObj new_obj = new ThemeObj(ThemeObj.TYPE_IMAGE,new_bmp,new_x_pos,new_y_pos,h,w);
		themeObjs.add(new_obj);
	}
	
	public static float convertDpToPixel(float dp, Context context) {
		float px = dp * getDensity(context);
		return px;
	}

	public static float getDensity(Context context) {
		// density is the number of pixels per dp on the current display.
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.density;
	}
	
}
