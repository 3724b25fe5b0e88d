/*
 * Shows progress by clipping a foreground drawable with a ClipDrawable whose level, from 0 to
 * 10000, comes from progress divided by the maximum. With animation on, each draw raises the level
 * by 250 toward the target until it arrives. With animation off, the level is set at once.
 */
package com.l99.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;

import com.l99.R;

/**
 * 进度条
 */
public class ProgressBar extends ImageView 
{
	private final int DURATION = 40;
	/**
	 * Full ClipDrawable level; MAX_LEVEL/DURATION gives the 250 step per frame.
	 */
	private final int MAX_LEVEL = 10000;
	
	private int progress_max;
	private int progress;
	private int level;
	private boolean progress_anim;
	private ClipDrawable progress_drawable;
	
	public ProgressBar(Context context) {
		this(context, null);
	}

	public ProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a= context.obtainStyledAttributes(attrs, R.styleable.ProgressBar2, defStyle,0);
		
		boolean progres_anim = a.getBoolean(6,false);
		setProgress_anim(progres_anim);
		
		Drawable background = a.getDrawable(0);
		setBackgroundDrawable(background);
		
		// 1 is ClipDrawable.HORIZONTAL, and the gravity default clips from the left.
		int orientation = a.getInt(5, 1);
		int gravity = a.getInt(4, Gravity.LEFT);
		Drawable foreground = a.getDrawable(1);
		
		progress_drawable = new ClipDrawable(foreground, gravity, orientation);
		setImageDrawable(progress_drawable);
		
		int progress = a.getInteger(2,0);
		int progress_max = a.getInteger(3, 100);
		setProgress(progress, progress_max);
		
		a.recycle();
	}

	public boolean isProgress_anim() {
		return progress_anim;
	}

	public void setProgress_anim(boolean progress_anim) {
		this.progress_anim = progress_anim;
	}

	public int getProgress_max() {
		return progress_max;
	}

	public void setProgress_max(int progress_max) {
		setProgress(progress, progress_max);
		
	}
	public int getProgress()
	{
		return progress;
	}
	
	public void setProgress(int progress)
	{
		setProgress(progress, progress_max);
	}

	/**
	 * The shown level is reset to 0 first, so in animated mode the bar grows again from empty,
	 * unlike progressTo. progress_max must be nonzero because it is the divisor. Progress 30 of
	 * 100 gives level 3000.
	 */
	public void setProgress(int progress, int progress_max) {
		progress_drawable.setLevel(0);

		this.progress = progress;
		this.progress_max = progress_max;
		
		int level = progress * 10000 / progress_max;
		progressToLevel(level);
	}
	
	/**
	 * 以动画的形式前进
	 */
	public void progressTo(int progress)
	{
		this.progress = progress;
		
		int level = progress * 10000 / progress_max;
		progressToLevel(level);
	}

	private void progressToLevel(int level) 
	{
		this.level = level;
		int oldlevel = progress_drawable.getLevel();
		// When animating, only one step is applied here and onDraw supplies the rest; a target
		// below the current level is set at once because min picks it.
		if(oldlevel!=level)
		{
			if ( progress_anim )
				progress_drawable.setLevel(Math.min(oldlevel + MAX_LEVEL/DURATION, level));
			else
				progress_drawable.setLevel(level);
		}
	}
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		// A changed level makes the drawable redraw, so this runs every frame until level is
		// reached; going from 0 to 3000 takes 12 steps.
		int oldlevel = progress_drawable.getLevel();
		if( oldlevel < level )
			progress_drawable.setLevel(Math.min(oldlevel + MAX_LEVEL/DURATION, level));
	}
	
}
