/*
 * A custom View that stretches a background bitmap over the whole view, then draws theme text and
 * image items placed on a 600-unit grid, then a watermark bitmap that the user drags with one
 * finger and scales by pinching with a second. A global-layout listener records the view's size
 * once, and setmWatermark sizes the watermark from it, so setmWatermark needs to be called after
 * layout. Touch handling updates the watermark centre and touchScale, and setWatermarkPos turns
 * them into mWatermarkRec, which both drawing and hit-testing read. saveBitmap only sets a flag;
 * the next onDraw repeats the drawing onto an offscreen ARGB_8888 bitmap and hands it to the
 * OnWatermarkListener.
 */
package com.raldatix.model;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;

public class EditPicView extends View {
	
	private static final String LOG_TAG = "water_editpicview";
	private Context ctx;
	
	public static interface OnWatermarkListener{
		public void onWatermarkSaveToBitmap(Bitmap b);
	}

	/**
	 * Used only for the watermark's paint; the background and theme items are drawn with other
	 * paints.
	 */
	private int mAlpha = 245; //0-255
	private Paint mPaint;

	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_DRAG = 1;
	private static final int TOUCH_ZOOM = 2;
	/**
	 * Goes from NONE to DRAG on a touch inside the watermark, from DRAG to ZOOM on a second
	 * finger, and back to NONE on the final lift.
	 */
	private int touch_mode = TOUCH_NONE;
	
	/**
	 * x_pos and y_pos are the watermark centre in view pixels; the deltas hold the finger's offset
	 * from that centre at grab time, so the watermark doesn't jump to the finger.
	 */
	private int x_pos = 0, y_pos = 0, x_delta=0, y_delta=0;
	/**
	 * touchlastScale is the scale left by the previous pinch, so successive pinches multiply;
	 * touchlastDistance is the squared finger spread when the pinch began.
	 */
	private float touchScale = 1.0f, touchlastScale = 1.0f, touchlastDistance;
	private static final float MAX_SCALE = 5f;
	
	private Bitmap mBmp = null;
	private Bitmap mWatermark = null;
	private Rect mWatermarkRec = null;
	/**
	 * Zero until the first layout pass runs the listener set up in the constructor.
	 */
	private int layout_width, layout_height;
	private int watermark_width, watermark_height;
	private OnWatermarkListener watermarkListener = null;
	private ThemeInfo mThemeinfo = null;
	
	/**
	 * One-shot request read and cleared by drawView.
	 */
	private boolean doSaveBitmap = false;

	/**
	 * The watermark's width is a quarter of the view width.
	 */
	public static final int WATERMARK_SCALE_FACTOR = 4; //1/4 for width
	
	public EditPicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		
		//paint setting
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mWatermarkRec = new Rect();
		
		// Registered here, before layout, so the first global layout records the measured size.
		setOnMeasureCallback();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(mBmp!=null){
			drawView(canvas);
		}
		
	}
	
	private void drawView(Canvas canvas) {
		// The background fills the full view, so it is stretched without keeping its aspect ratio.
		Rect rec = new Rect();
		rec.left = 0; rec.right = layout_width;
		rec.top = 0; rec.bottom = layout_height;
		// This paint carries mAlpha and is used only for the watermark.
		Paint paint = new Paint();
		paint.setAlpha(mAlpha);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);	//for quality at scaling
		
		//draw bitmap as background
		canvas.drawBitmap(mBmp, null, rec, mPaint);
		
		//draw theme (positions are given on a 600-unit grid)
		if(mThemeinfo!=null) {
			ArrayList<ThemeObj> objs = mThemeinfo.getItems();
			for(int i=0;i<objs.size();i++) {
				ThemeObj obj = objs.get(i);
				// These locals shadow the watermark's x_pos and y_pos fields; e.g. grid x 300 in a
				// 1080-wide view gives 540.
				int x_pos = layout_width * obj.x_pos / 600;
				int y_pos = layout_height * obj.y_pos / 600;
				
				switch(obj.type) {
				case ThemeObj.TYPE_TEXT:	//text
					Paint paint_txt = new Paint();
					Rect txt_rect = new Rect();
					paint_txt.setTypeface(obj.typeface);
					paint_txt.setColor(obj.color);
					paint_txt.setTextSize(obj.txt_size);
					paint_txt.setAntiAlias(true);
					// Bounds are measured only to shift x for alignment; y_pos stays the text
					// baseline.
					paint_txt.getTextBounds(obj.text, 0, obj.text.length(), txt_rect);
					switch(obj.align) {
					case ThemeObj.ALIGN_LEFT:	//left

						break;
					case ThemeObj.ALIGN_CENTER:	//center
						// A 200-pixel-wide text starts 100 pixels left of the point.
						x_pos -= txt_rect.width()/2;
						break;
					case ThemeObj.ALIGN_RIGHT: //right
						x_pos -= txt_rect.width();
						break;
					default:
						break;
					}
					
					canvas.drawText(obj.text, x_pos, y_pos, paint_txt);
					break;
				case ThemeObj.TYPE_IMAGE:	//image
					Paint paint_img = new Paint();
					Rect img_rect = new Rect();
					
					// Both sizes scale by layout_width, so items keep their grid aspect ratio
					// whatever the view height; img_w 100 in a 1080-wide view gives 180 pixels.
					int img_size_w = obj.img_w * layout_width / 600;
					int img_size_h = obj.img_h * layout_width / 600;
					
					// The rectangle is centred on the point; halving drops a pixel from odd sizes.
					img_rect.left = x_pos - img_size_w/2;
					img_rect.right = x_pos + img_size_w/2;
					img_rect.top = y_pos - img_size_h/2;
					img_rect.bottom = y_pos + img_size_h/2;
					
					paint_img.setAntiAlias(true);
					canvas.drawBitmap(obj.bitmap, null, img_rect, paint_img);
					break;
				}
			}
		}
		
		//draw watermark
		if(mWatermark!=null) {
			canvas.drawBitmap(mWatermark, null, mWatermarkRec, paint);
		}
		
		// Cleared before rendering so each saveBitmap call produces one image.
		if(doSaveBitmap){
			doSaveBitmap = false;
			//convert to bitmap postcard
			Bitmap imageBitmap = Bitmap.createBitmap(layout_width,
	                layout_height, Bitmap.Config.ARGB_8888);
			// The offscreen canvas is the view's size and repeats the on-screen steps, so an edit
			// to one block must be copied to the other for saved images to match the screen.
			Canvas canvas_bitmap = new Canvas(imageBitmap);
			
			//draw bitmap as background
			canvas_bitmap.drawBitmap(mBmp, null, rec, mPaint);
			
			//draw theme
			if(mThemeinfo!=null) {
				ArrayList<ThemeObj> objs = mThemeinfo.getItems();
				for(int i=0;i<objs.size();i++) {
					ThemeObj obj = objs.get(i);
					int x_pos = layout_width * obj.x_pos / 600;
					int y_pos = layout_height * obj.y_pos / 600;
					
					switch(obj.type) {
					case ThemeObj.TYPE_TEXT:	//text
						Paint paint_txt = new Paint();
						Rect txt_rect = new Rect();
						paint_txt.setTypeface(obj.typeface);
						paint_txt.setColor(obj.color);
						paint_txt.setTextSize(obj.txt_size);
						paint_txt.setAntiAlias(true);
						paint_txt.getTextBounds(obj.text, 0, obj.text.length(), txt_rect);
						switch(obj.align) {
						case ThemeObj.ALIGN_LEFT:	//left
							break;
						case ThemeObj.ALIGN_CENTER:	//center
							x_pos -= txt_rect.width()/2;
							break;
						case ThemeObj.ALIGN_RIGHT: //right
							x_pos -= txt_rect.width();
							break;
						default:
							break;
						}
						
						canvas_bitmap.drawText(obj.text, x_pos, y_pos, paint_txt);
						break;
					case ThemeObj.TYPE_IMAGE:	//image
						Paint paint_img = new Paint();
						Rect img_rect = new Rect();
						
						int img_size_w = obj.img_w * layout_width / 600;
						int img_size_h = obj.img_h * layout_width / 600;
						
						img_rect.left = x_pos - img_size_w/2;
						img_rect.right = x_pos + img_size_w/2;
						img_rect.top = y_pos - img_size_h/2;
						img_rect.bottom = y_pos + img_size_h/2;
						
						paint_img.setAntiAlias(true);
						canvas_bitmap.drawBitmap(obj.bitmap, null, img_rect, paint_img);
						break;
					}
				}
			}
			
			//draw watermark
			if(mWatermark!=null) {
				canvas_bitmap.drawBitmap(mWatermark, null, mWatermarkRec, paint);
			}
			
			// Called without a null check, so setWatermarkListener must come before saveBitmap.
			watermarkListener.onWatermarkSaveToBitmap(imageBitmap);
		}
	}
	
	private void setOnMeasureCallback()
	{
		ViewTreeObserver vto = getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		    @Override
		    public void onGlobalLayout() {
		    	// Removed on the first callback, so only the first layout's size is kept.
		    	removeOnGlobalLayoutListener(this);
		        layout_width  = getMeasuredWidth();  
		        layout_height = getMeasuredHeight(); 
		    }
		});
	}
	
	@TargetApi(16)
	private void removeOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener listener) {
		// Below API 16 only the older method name exists.
		if (Build.VERSION.SDK_INT < 16) {
			getViewTreeObserver().removeGlobalOnLayoutListener(listener);
		} else {
			getViewTreeObserver().removeOnGlobalLayoutListener(listener);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_DOWN:
	            Log.v(LOG_TAG, "ACTION_DOWN");
	            // Edges count as inside; a touch elsewhere leaves mode NONE and the rest of that
	            // gesture moves nothing.
	            if(x>=mWatermarkRec.left && x<=mWatermarkRec.right && y>=mWatermarkRec.top && y<=mWatermarkRec.bottom) {
	            	x_delta = x - x_pos;
	            	y_delta = y - y_pos;
	            	touch_mode = TOUCH_DRAG;
	            }
	            break;
	        case MotionEvent.ACTION_POINTER_DOWN:
	            Log.v(LOG_TAG, "ACTION_POINTER_DOWN");
	            // A second finger zooms only if the first one grabbed the watermark.
	            if(touch_mode==TOUCH_DRAG) {
	            	touch_mode = TOUCH_ZOOM;
	            	// Distances stay squared, so spreading the fingers from 100 to 200 pixels
	            	// gives 10000 to 40000, a scale factor of 4.
	            	touchlastDistance = (event.getX(1) - event.getX(0)) * (event.getX(1) - event.getX(0)) + (event.getY(1) - event.getY(0)) * (event.getY(1) - event.getY(0));
	            }
	            break;
	        case MotionEvent.ACTION_UP:
	        	if(touch_mode==TOUCH_DRAG) {
	        		Log.v(LOG_TAG, "TOUCH_DRAG touch up");
	        	} else if(touch_mode==TOUCH_ZOOM) {
	        		Log.v(LOG_TAG, "TOUCH_ZOOM touch up");
	        		// The scale reached becomes the base for the next pinch.
	        		touchlastScale = touchScale;
	        	}	
        		touch_mode = TOUCH_NONE;
	            break;
	        case MotionEvent.ACTION_MOVE:
	            if(touch_mode==TOUCH_ZOOM) {
	            	// After one finger lifts the mode stays ZOOM, but single-pointer moves are
	            	// skipped here until the last lift.
	            	if(event.getPointerCount()==2) {
	            		float distance = (event.getX(1) - event.getX(0)) * (event.getX(1) - event.getX(0)) + (event.getY(1) - event.getY(0)) * (event.getY(1) - event.getY(0));
	            		float scale = distance / touchlastDistance;
	            		touchScale = (touchlastScale * scale);
	            		
	            		// Clamps keep the scale between 1 and MAX_SCALE and rebase touchlastScale
	            		// to the limit.
	            		if(touchScale < 1) {
	            			touchScale = 1.0f;
	            			touchlastScale = 1.0f;
	            		}
	            		
	            		if(touchScale >= MAX_SCALE) {
	            			touchScale = MAX_SCALE;
	            			touchlastScale = MAX_SCALE;
	            		}
	            			Log.v(LOG_TAG, "sacle = " + touchScale);
	            		// Rebuilds the rectangle around the unchanged centre at the new scale.
	            		setWatermarkPos(x_pos, y_pos);
	            	}
	            } else if(touch_mode==TOUCH_DRAG) {
	            	// The centre follows the finger, keeping the grab offset.
	            	x_pos = x - x_delta;
	            	y_pos = y - y_delta;
	            	
	            	setWatermarkPos(x_pos, y_pos);
	            }
	            break;
	    }
		// Consuming every event keeps the whole gesture coming to this view.
		return true;
	}
	
	public int getLayoutWidth() { return layout_width; }
	public int getLayoutHeight() { return layout_height; }
	public int getWatermarkWidth() { return watermark_width; }
	public int getWatermarkHeight() { return watermark_height; }
	
	/**
	 * Half-sizes are scaled and truncated before adding: width 270 at scale 2 gives a rectangle
	 * from x-270 to x+270. The centre is not stored; drags take their offset from the x_pos and
	 * y_pos fields.
	 */
	public void setWatermarkPos(int new_x_pos, int new_y_pos){
		
			mWatermarkRec.left = (new_x_pos-(int)(watermark_width*touchScale/2));
			mWatermarkRec.right = (int)(watermark_width*touchScale/2)+new_x_pos;
			mWatermarkRec.top = (new_y_pos-(int)(watermark_height*touchScale/2)) ;
			mWatermarkRec.bottom = (int)(watermark_height*touchScale/2)+new_y_pos;
		invalidate();
		
	}
	
	/**
	 * Null hides everything, watermark included, because onDraw skips drawView without a picture.
	 */
	public void setPicture(Bitmap b){
		mBmp = b;
		invalidate();
}
	
	public void setmWatermark(Bitmap b){
		mWatermark = b;
		if( mWatermark != null){
			int width = mWatermark.getWidth();
			int height = mWatermark.getHeight();
			// A 1080-wide view and a 400x200 bitmap give 270x135, centred in the view; before
			// layout the width is 0. touchScale is not reset, so a new watermark keeps the last
			// pinch scale.
			watermark_width = layout_width/WATERMARK_SCALE_FACTOR;
			watermark_height = watermark_width * height/width;
			x_pos = layout_width/2;
			y_pos = layout_height/2;
			setWatermarkPos(x_pos, y_pos);
		} else{
			invalidate();
		}
	}
	
	public void setTheme(ThemeInfo new_theme) {
		mThemeinfo = new_theme;
		invalidate();
	}
	
	/**
	 * The image is delivered only once a picture is set; until then the flag stays raised.
	 */
	public void saveBitmap(){
		doSaveBitmap = true;
		invalidate();
	}
	
	public void setWatermarkListener(OnWatermarkListener listener){
		watermarkListener = listener;
	}
}
