/*
 * Reads colours, ring width, text size, max and the show-text flag from the RoundProgressBar
 * styleable once. Each onDraw then paints a full ring, a progress arc over it, and optionally the
 * percent. setProgress stores a clamped value and invalidates, which schedules that redraw.
 */
package beckett.kuso.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import beckett.kuso.R;

/**
 * A ring that fills clockwise from the top as the progress grows, with the percent in its middle.
 */
public class RoundProgressBar extends View {

	private Paint paint;
	private RectF oval = new RectF();

	private int roundColor;// 圆环的颜色
	private int roundProgressColor;// 进度的颜色
	private float roundWidth;// 圆环的宽度
	private int textColor;// 百分比文字的颜色
	private float textSize;// 百分比文字的大小
	private int max;// 最大进度
	private boolean textIsDisplayable;// 是否显示百分比

	private int progress;// 当前进度

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		// The defaults use scaled density, so 4 and 14 behave like sp. For example, 4 × 3.0 gives
		// 12 px on a density-3 screen.
		float density = context.getResources().getDisplayMetrics().scaledDensity;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.GRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.WHITE);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 4 * density);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.WHITE);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 14 * density);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		a.recycle();
		// A zero or negative max would divide by zero in onDraw, so it falls back to 100.
		if (max <= 0) {
			max = 100;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Read once so the arc and the percent use the same value.
		int current = progress;
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		// Half the stroke is taken off so the ring's outer edge stays inside the view. For
		// example, a 100 × 80 view with width 8 gives a radius of 40 - 4 = 36.
		float radius = Math.min(centerX, centerY) - roundWidth / 2;
		if (radius <= 0) {
			return;
		}

		// 外层圆环
		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setAntiAlias(true);
		canvas.drawCircle(centerX, centerY, radius, paint);

		// 进度
		paint.setColor(roundProgressColor);
		oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
		// Starts at -90 degrees (12 o'clock) and sweeps clockwise. For example, progress 25 of 100
		// sweeps 90 degrees.
		canvas.drawArc(oval, -90, 360f * current / max, false, paint);

		// 百分比
		if (textIsDisplayable) {
			// The long multiply keeps current × 100 from overflowing int when max is large. For
			// example, 1 of 3 gives 33%.
			int percent = (int) (current * 100L / max);
			String text = percent + "%";
			// The stroke width and style are reset because the ring passes left them at STROKE.
			// The next onDraw sets STROKE again.
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			float textWidth = paint.measureText(text);
			// Ascent is negative, so subtracting half of ascent + descent moves the baseline down
			// and centres the text vertically.
			canvas.drawText(text, centerX - textWidth / 2, centerY - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}

	/**
	 * Sets the progress, kept between 0 and max, and redraws.
	 */
	public void setProgress(int progress) {
		if (progress < 0) {
			progress = 0;
		}
		if (progress > max) {
			progress = max;
		}
		this.progress = progress;
		invalidate();
	}
}
