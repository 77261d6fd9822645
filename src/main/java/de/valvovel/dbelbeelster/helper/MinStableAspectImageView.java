/*
 * Changes only measuring: the three constructors pass straight to ImageView, and onMeasure keeps
 * the offered width while choosing the height.
 */
package de.valvovel.dbelbeelster.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that keeps the aspect ratio of its drawable for the given width,
 * but never becomes lower than the offered height.
 */
public class MinStableAspectImageView extends ImageView {
 
    public MinStableAspectImageView(Context context) {
        super(context);
    }
 
    public MinStableAspectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
 
    public MinStableAspectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
 
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	try{
	        final int width = MeasureSpec.getSize(widthMeasureSpec);
	        // Example: width 400 with a 200 by 100 drawable gives 200; an offered height of 300
	        // makes the view 300 tall, an offered 150 makes it 200. No drawable, or a zero
	        // intrinsic width, throws and falls back to ImageView's own measuring.
	        final int height = width * getDrawable().getIntrinsicHeight() / getDrawable().getIntrinsicWidth();
	        if(height>MeasureSpec.getSize(heightMeasureSpec)){
	        	setMeasuredDimension(width, height);
	        }else{
	        	setMeasuredDimension(width, MeasureSpec.getSize(heightMeasureSpec));
	        }
    	}catch(Exception ex){
    		 super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	}
    }
 
}
