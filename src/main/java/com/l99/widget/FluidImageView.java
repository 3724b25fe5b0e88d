/*
 * Draws its image scaled and then rotated about pivot points, taking the angle, scale factors and
 * pivots from styled attributes in the three-argument constructor. onSizeChanged resets both
 * pivots to the view's centre, so pivots set before a size change are replaced. onDraw applies the
 * transforms to the canvas before ImageView draws.
 */
package com.l99.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.l99.R;

/**
 * 在ImageView的基础上提供简单的伸缩、旋转效果
 * 旋转轴默认是自身的中点，
 * 缩放效果默认也以自身的中点为中心
 * 
 */
public class FluidImageView extends ImageView 
{
	//旋转角度
	protected float rotate;
	//缩放比例
	protected float scale_x,scale_y;
	//旋转的中心坐标
	protected float rotate_px,rotate_py;
	//缩放的中心坐标
	protected float scale_px,scale_py;
	
	public FluidImageView(Context context) {
		super(context);
		// Rotation keeps its field default of 0; only the scale needs setting so the image is
		// drawn at normal size.
		scale_x = scale_y = 1.0f;
	}

	public FluidImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FluidImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		int defStyleRes = 0;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FluidImageView, 0, defStyleRes);
		float roate = a.getFloat(0, 0.0f);
		// An angle outside -360..360 is ignored and rotation stays 0.
		if(roate>=-360.0f && roate<=360.0f)
			setRotate(roate);

		float rotate_px = a.getFloat(3, 1.0f);
		setRotate_Px(rotate_px);

		float rotate_py = a.getFloat(4, 1.0f);
		setRotate_Py(rotate_py);
		
		float scale_x = a.getFloat(1, 1.0f);
		setScale_X(scale_x);

		float scale_y = a.getFloat(2, 1.0f);
		setScale_Y(scale_y);

		float scale_px = a.getFloat(5, 1.0f);
		setScale_Px(scale_px);

		float scale_py = a.getFloat(6, 1.0f);
		setScale_Py(scale_py);
		
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
		rotate_px=(float)w/2.0f;//设置旋转中心点为自身的中点
		rotate_py=(float)h/2.0f;
		scale_px=(float)w/2.0f;//设置缩放中心为自身的中点
		scale_py=(float)h/2.0f;
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		canvas.scale(scale_x, scale_y,scale_px,scale_py);
		canvas.rotate(rotate,rotate_px,rotate_py);
		super.onDraw(canvas);
	}
	
	public float getRotate() {
		return rotate;
	}

	/**
	 * None of the setters invalidate, so a new value shows only on the next draw.
	 */
	public void setRotate(float degree) {
		this.rotate = degree;
	}

	/**
	 * Overrides View.getScaleX to return this class's own factor rather than the View property.
	 */
	@Override
	public float getScaleX() {
		return scale_x;
	}

	public void setScale_X(float scale_x) {
		this.scale_x = scale_x;
	}
	
	@Override
	public float getScaleY() {
		return scale_y;
	}

	public void setScale_Y(float scale_y) {
		this.scale_y = scale_y;
	}

	public float getRotatePx() {
		return rotate_px;
	}

	public void setRotate_Px(float rotate_px) {
		this.rotate_px = rotate_px;
	}

	public float getRotatePy() {
		return rotate_py;
	}

	public void setRotate_Py(float rotate_py) {
		this.rotate_py = rotate_py;
	}
	
	public float getScalePx() {
		return scale_px;
	}

	public void setScale_Px(float scale_px) {
		this.scale_px = scale_px;
	}

	public float getScalePy() {
		return scale_py;
	}

	public void setScale_Py(float scale_py) {
		this.scale_py = scale_py;
	}
	
	
}
