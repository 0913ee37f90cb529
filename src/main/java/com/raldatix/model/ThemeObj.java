/*
 * Holds one drawable item of a theme, text or image, as public fields that a renderer reads
 * directly. The type field (TYPE_TEXT or TYPE_IMAGE) decides which fields apply: text items use
 * text, size, alignment, bold, typeface and color, while image items use bitmap with either
 * img_size or img_h and img_w. The constructors are package-private, so code outside
 * com.raldatix.model cannot call them. Each constructor sets only its own subset of fields and
 * leaves the rest at the defaults declared below.
 */
package com.raldatix.model;

import android.graphics.Bitmap;
import android.graphics.Typeface;

public class ThemeObj {
	
	public static final boolean TEXT_BOLD=true;
	public static final int TEXT_SIZE_S=45;
	public static final int TEXT_SIZE_M=70;
	public static final int TEXT_SIZE_L=90;
	public static final boolean TEXT_NOT_BOLD=false;
	public static final int IMG_SIZE=150;
	public static final int ALIGN_CENTER=1;
	public static final int ALIGN_RIGHT=2;
	public static final int ALIGN_LEFT=0;
	public static final int TYPE_TEXT=0;
	public static final int TYPE_IMAGE=1;
	public static final int SIZE_STANDARD=1080;
	
	public String text=null;//文字內容
	public Bitmap bitmap=null;//圖片
	public Typeface typeface;//字體
	public int color;
	public boolean isBold=false;//是否為粗體
	public int type=0;//物件類別(文字or圖片)
	public int align=0;//在x,y座標上的對齊(置中or靠左or靠右)
	public int x_pos=0;//x座標
	public int y_pos=0;//y座標
	public int txt_size=TEXT_SIZE_M;//文字的大小
	public int img_h,img_w;//圖片大小
	public int img_size=IMG_SIZE;
	
	/**
	 * Sets only the type; every other field keeps its default.
	 */
	ThemeObj(int new_type){
		
		type = new_type;
		
	}
	//輸入文字
	ThemeObj(int new_type,String new_txt,int new_x_pos,int new_y_pos,int new_txt_size,int new_align,boolean new_isBold){
		
		type = new_type;
		text = new_txt;
		x_pos = new_x_pos;
		y_pos = new_y_pos;
		txt_size = new_txt_size;
		align = new_align;
		isBold = new_isBold;
		
	}
	/**
	 * Unlike the previous text constructor, this one leaves isBold at false.
	 */
	ThemeObj(int new_type,String new_txt,int new_x_pos,int new_y_pos,int new_txt_size,int new_align,Typeface text_type, int Color){
		type = new_type;
		text = new_txt;
		x_pos = new_x_pos;
		y_pos = new_y_pos;
		txt_size = new_txt_size;
		align = new_align;
		typeface=text_type;
		color=Color;
		
	}
	//輸入圖片
	ThemeObj(int new_type,Bitmap new_bp,int new_x_pos,int new_y_pos,int new_img_size){		
		type = new_type;
		bitmap = new_bp;
		x_pos = new_x_pos;
		y_pos = new_y_pos;	
		img_size=new_img_size;
	}
	
	/**
	 * img_size keeps IMG_SIZE here; only img_h and img_w carry the size.
	 */
	ThemeObj(int new_type,Bitmap new_bp,int new_x_pos,int new_y_pos,int h,int w){		
		type = new_type;
		bitmap = new_bp;
		x_pos = new_x_pos;
		y_pos = new_y_pos;	
		img_h=h;
		img_w=w;
	}
	
	/**
	 * Meant for ALIGN_LEFT, ALIGN_CENTER or ALIGN_RIGHT, but any int is stored unchecked.
	 */
	public void setAlign(int new_value){
		align = new_value;
	}
	
	public void enableBold(boolean new_value){
		isBold = new_value;
	}
	
}
