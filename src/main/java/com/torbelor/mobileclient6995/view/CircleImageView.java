/*
 * Draws the view's drawable clipped to an oval and then strokes a coloured border around it. The
 * drawable is drawn into an offscreen layer, and a cached oval mask bitmap is applied with DST_IN
 * so only pixels under the oval survive. The layer is restored before the border is drawn, so the
 * border is not masked. Border colour, width and the use-height-for-width option come from the
 * CircularImage styled attributes; setUseDefaultStyle switches back to plain ImageView drawing.
 */
package com.torbelor.mobileclient6995.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torbelor.mobileclient6995.R;

public class CircleImageView extends ImageView {
	
	/**
	 * Defaults that apply when the view is built from code without attributes.
	 */
	private int borderColor = Color.parseColor("#9C9DA7");
	private int borderWidth = 10;
	private Bitmap maskBitmap;
	private Paint maskPaint;
	private boolean square;
	private boolean useDefaultStyle = false;
	/**
	 * DST_IN keeps the destination pixels only where the mask is opaque, which is what cuts the
	 * drawn image to the oval.
	 */
	private static final Xfermode dstInXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
	public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularImage);
		borderColor = a.getColor(R.styleable.CircularImage_border_color, borderColor);
		square = a.getBoolean(R.styleable.CircularImage_depend_on_height, false);
		// The default border is 2dp rounded to pixels: density 3 gives (int) 6.5 = 6, and density
		// 1.5 gives (int) 3.5 = 3.
		borderWidth = a.getDimensionPixelOffset(R.styleable.CircularImage_border_width, (int) (2 * context.getResources().getDisplayMetrics().density + 0.5f));
		a.recycle();
	}

	/**
	 * Keeps the field defaults: border width 10 and no use of height for width.
	 */
	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public void setUseDefaultStyle(boolean useDefaultStyle) {
		this.useDefaultStyle = useDefaultStyle;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (useDefaultStyle) {
			super.onDraw(canvas);
		} else {
			Drawable drawable = getDrawable();
			// In the circular mode a null or nine-patch drawable draws nothing at all, not even
			// the border.
			if (null != drawable && !(drawable instanceof NinePatchDrawable)) {
				if (null == maskPaint) {
					maskPaint = new Paint();
					maskPaint.setFilterBitmap(false);
					maskPaint.setAntiAlias(true);
					maskPaint.setXfermode(dstInXfermode);
				}
				int sc;
				int width = getWidth();
				int height = getHeight();
				// With square set, the drawn area is height by height from the left edge, whatever
				// the real width is.
				if (square) {
					width = height;
				}
				// The layer isolates the drawable so the DST_IN mask below clips only it and not
				// what is already on the canvas.
				sc = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
				drawable.setBounds(0, 0, width, height); 
				drawable.draw(canvas);
				// The mask is built for the drawn size and reused until it is recycled or the size
				// changes.
				if (maskBitmap == null || maskBitmap.isRecycled() || maskBitmap.getWidth() != width || maskBitmap.getHeight() != height) {
					maskBitmap = createCircleBitmap(width, height);
				}
				canvas.drawBitmap(this.maskBitmap, 0, 0, this.maskPaint);
				canvas.restoreToCount(sc);
				// Drawn after restoreToCount so the stroke lands on the real canvas outside the
				// masked layer.
				drawBorder(canvas, width, height);
			}
		}
	}

	private void drawBorder(Canvas canvas, int width, int height) {
		if (0 != borderWidth) {
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setAntiAlias(true);
			paint.setColor(borderColor);
			paint.setStrokeWidth(borderWidth);
			// The stroke is centred on the path, so an oval inset by borderWidth / 2 keeps it inside
			// the view and follows the oval mask. For example, width and height 100 and border 10
			// give a circle of radius 45, with the outer edge at 50.
			float inset = borderWidth / 2f;
			canvas.drawOval(new RectF(inset, inset, width - inset, height - inset), paint);
		}
	}

	public Bitmap createCircleBitmap(int w, int h) {
	     // 创建一个指定大小的位图 
	     Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	     // 为这个位图创建画布 
	     Canvas canvas = new Canvas(output);
	     // 创建画笔 
	     Paint paint = new Paint();
	     // The mask oval is inset by borderWidth - 3 but at least 1, so its edge lies under the
	     // border stroke. For example, borderWidth 10 gives margin 7, which falls inside the
	     // stroke band from 0 to 10 along each axis; borderWidth 3 gives 0 and then margin 1.
	     int margin = 3;
	    if((borderWidth - margin)>0)
	    {
	    	margin = borderWidth - margin;
	    }else {
			margin = 1;
		}
	    // 椭圆的外接矩形
	    RectF rect = new RectF(margin, margin, w - margin, h - margin);
	    // 在画布上绘制一个椭圆
	    canvas.drawOval(rect, paint);
	    return output;
	  }
}
