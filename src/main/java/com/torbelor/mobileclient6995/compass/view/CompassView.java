/*
 * An ImageView that draws its image rotated by angle degrees about the view's center. setAngle
 * stores the angle and invalidates, and onDraw applies it.
 */
package com.torbelor.mobileclient6995.compass.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CompassView extends ImageView
{
	private Drawable drawable = null;

	private float angle = 0f;

	public CompassView(Context context)
	{
		super(context);
	}

	public CompassView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CompassView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// The drawable is fetched and sized to the view only at the first draw, then reused.
		if (drawable == null)
		{
			drawable = this.getDrawable();
			drawable.setBounds(0, 0, this.getWidth(), this.getHeight());
		}

		canvas.save();
		canvas.rotate(angle, this.getWidth() / 2, this.getHeight() / 2);
		drawable.draw(canvas);
		canvas.restore();
	}

	/** 修改角度并且刷新画布 **/
	public void setAngle(float angle)
	{
		this.angle = angle;
		invalidate();
	}

}
