/*
 * A LinearLayout that inflates a layout holding an image and a text label, then fills them from
 * XML attributes read in its two-argument constructor. Setting a click listener first runs an
 * overridable hook, then registers the listener as usual.
 */
package com.jy.wuliuc.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jy.wuliuc.R;

//定义一个自定义控件Myimagebutton，利用R.styleable.MyView中的属性给控件赋值
public class MyImageButton extends LinearLayout{
	private TextView textView;
	private ImageView imageView;
	/**
	 * Nothing is inflated here, so textView and imageView stay null with this constructor.
	 */
	public MyImageButton(Context context) {
		super(context);
		
	}
	
	@SuppressLint("NewApi")
	public MyImageButton(Context context, AttributeSet attrs){
		super(context,attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyView);
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated children, so the findViewById calls below
		// can find them.
		layoutInflater.inflate(R.layout.myimagebutton, this);
		imageView = (ImageView) findViewById(R.id.imageView1);
		textView = (TextView) findViewById(R.id.textView1);
		int textColor = typedArray.getColor(R.styleable.MyView_textColor, Color.WHITE);
        float textSize = typedArray.getDimension(R.styleable.MyView_textSize, 36);
        int imageId = typedArray.getInt(R.styleable.MyView_image, 0);
        String textText = typedArray.getString(R.styleable.MyView_text);
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setText(textText);
        imageView.setImageResource(imageId);
        typedArray.recycle();
	}
	
	public void setOnClickListener(OnClickListener l) {
		// The hook runs before the listener is registered; subclasses can override it.
		auxiliaryFunction();
	    super.setOnClickListener(l);
	}
	
	protected void auxiliaryFunction() {
	    Log.i("test", "sdfasdfdf");
	}

}
