/*
 * Draws text on a view of fixed size as lines of equal character count: charsPerLine is the view
 * width divided by the text size. Without spans, the text is cut into full segments plus a
 * remainder. With spans, the first one, which must be a RelativeSizeSpan, enlarges one character
 * and the text around it is laid out to leave room for it. Each baseline is the previous one plus
 * the text size plus lineSpacing, starting from originY.
 */
package cn.org.bjca.anysign.android.R3.api.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;

public final class SpanTextView extends View
{
	//==========================================================================================
	// Class Static Variables
	//==========================================================================================
	
	private static final float originX = 0;
	private static final float originY = 0;
	
	
	//==========================================================================================
	// Object Variables
	//==========================================================================================
	
	private SpannableString text = new SpannableString("");
	/**
	 * Shared by every draw; onDraw switches its text size for the enlarged character and restores
	 * it straight after.
	 */
	private Paint paint;
	
	private int viewWidth;
	private int viewHeight;
	
	private int lineLength;
	
	/**
	 * Extra pixels between consecutive baselines, added on top of the text size.
	 */
	private float lineSpacing;
	private float padding;
	
	
	//==========================================================================================
	// Methods
	//==========================================================================================
	
	/*
	 * constructor(s) start
	 */
	
	public SpanTextView(Context context, int width, int height)
	{
		super(context);
		
		paint = new Paint();
		
		viewWidth = width;
		viewHeight = height;
		
		paint.setAntiAlias(true);
	}
	
	/*
	 * constructor(s) end
	 */
	
	/*
	 * public final getter(s) as well as setter(s) start
	 */
	
	public final CharSequence getText()
	{
		return text;
	}
	
	public final void setFontSize(float s)
	{
		paint.setTextSize(s);
	}
	
	/**
	 * Only spacingAdd is stored; it takes effect on the next draw, because no invalidate is posted
	 * here.
	 */
	public final void setLineSpacing(float spacingAdd, float spacingMulti)
	{
		lineSpacing = spacingAdd;
	}
	
	public final void setTextColor(int color)
	{
		paint.setColor(color);
	}
	
	public final void setText(CharSequence charSequence)
	{
		// A String is wrapped in a new SpannableString; any other CharSequence must already be a
		// SpannableString, or the cast throws ClassCastException.
		if (charSequence instanceof String)
			text = new SpannableString(charSequence);
		else
			text = (SpannableString)charSequence;
		
		postInvalidate();
	}
	
	/*
	 * public final getter(s) as well as setter(s) end
	 */
	
	/*
	 * override method(s) start
	 */
	
	@Override
	protected final void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		final SpannableString string = text;
		final int length = string.length();
		final Object[] tags = string.getSpans(0, length, Object.class);
		final int tagLen = tags.length;
		if (tagLen == 0)
		{
			float origin = originY;
			final float textSize = paint.getTextSize();
			// Example: width 300 and text size 30 give 10 chars per line; 23 chars make
			// segmentCount 2 and remainder 3, drawn as [0,10), [10,20), [20,23).
			final int charsPerLine = (int)(viewWidth / paint.getTextSize());
			int segmentCount = text.length() / charsPerLine;
			final int remainder = text.length() - segmentCount * charsPerLine;
			int lpStart = 0;
			int lpEnd = lpStart + charsPerLine;
			for (int i = 0; i < segmentCount; ++i)
			{
				// The baseline moves before drawing, so the first line sits textSize + lineSpacing
				// below originY.
				origin += textSize + lineSpacing;
				canvas.drawText(text, lpStart, lpEnd,
						originX, origin, paint);
				lpStart += charsPerLine;
				lpEnd = lpStart + charsPerLine;
			}
			if (remainder > 0)
			{
				origin += textSize + lineSpacing;
				final int lpStartRemainder = lpStart;
				final int lpEndRemainder
				= lpStartRemainder + remainder;
				canvas.drawText(text, lpStartRemainder, lpEndRemainder,
						originX, origin, paint);
			}
		}
		
		else
		{
			// Only the first span is used, and only the character at its start index is enlarged.
			final RelativeSizeSpan tag = (RelativeSizeSpan)tags[0];
			final int tagStart = text.getSpanStart(tag);
			final int charsPerLine = (int)(viewWidth / paint.getTextSize());
			final float sizeChange = tag.getSizeChange();
			// Number of normal character cells the enlarged character takes, truncated: sizeChange
			// 1.5 gives (int)2.5 = 2.
			final int sizeChangeInt = (int)(sizeChange + 1);
			final int segmentSkipCount = tagStart / charsPerLine;
			float origin = originY;
			for (int i = 0; i < segmentSkipCount; ++i)
			{
				final int lpStart = i * charsPerLine;
				origin += paint.getTextSize() + lineSpacing;
				canvas.drawText(text, lpStart, lpStart + charsPerLine,
						originX, origin, paint);
			}
			
			final int tagStartRelative = tagStart % charsPerLine;
			final float textSize = paint.getTextSize();
			// first index of the line that holds the tag
			final int tagLineStart = segmentSkipCount * charsPerLine;
			// Example with 10 chars per line and a 2-cell tag: a tag in column 9 gives 9 + 2 = 11
			// > 10 and takes the wrapping branch; a tag in column 3 fits.
			if (tagStartRelative + sizeChangeInt > charsPerLine)
			{
				// the enlarged character does not fit into the line,
				// so it starts a new line
				int lpStartRemainder = tagLineStart;
				int lpEndRemainder = lpStartRemainder + tagStartRelative;
				origin += textSize + lineSpacing;
				canvas.drawText(text, lpStartRemainder, lpEndRemainder,
						originX, origin, paint);
				// The baseline for the enlarged character advances by the normal text size, not
				// the enlarged one.
				paint.setTextSize(sizeChange * textSize);
				lpStartRemainder = lpEndRemainder;
				lpEndRemainder = lpStartRemainder + 1;
				origin += lineSpacing + textSize;
				canvas.drawText(text, lpStartRemainder, lpEndRemainder,
						originX, origin, paint);
				// Restored before the next draw so getTextSize() below returns the normal size;
				// the rest of the line starts sizeChangeInt cells to the right on the same
				// baseline.
				paint.setTextSize(textSize);
				lpStartRemainder = lpEndRemainder;
				lpEndRemainder = lpStartRemainder
						+ Math.min(text.length() - lpStartRemainder, charsPerLine - sizeChangeInt);
				canvas.drawText(text, lpStartRemainder, lpEndRemainder,
						sizeChangeInt * paint.getTextSize() + originX, origin, paint);
				final int remaining = text.length() - lpEndRemainder;
				// The +1 covers a final partial line; each end index is clamped to the text
				// length.
				final int segmentCount = remaining / charsPerLine + 1;
				for (int i = 0; i < segmentCount; ++i)
				{
					lpStartRemainder = lpEndRemainder;
					lpEndRemainder = lpStartRemainder + charsPerLine;
					lpEndRemainder = lpEndRemainder > text.length() ? text.length() : lpEndRemainder;
					origin += paint.getTextSize() + lineSpacing;
					canvas.drawText(text, lpStartRemainder, lpEndRemainder,
							originX, origin, paint);
				}
			}
			
			else
			{
				origin += textSize + lineSpacing;
				canvas.drawText(text, tagLineStart, tagStart,
						originX, origin, paint);
				
				paint.setTextSize(sizeChange * textSize);
				final float tagOriginTemp = tagStartRelative * textSize;
				canvas.drawText(text, tagStart, tagStart + 1,
						tagOriginTemp, origin, paint);
				paint.setTextSize(textSize);
				
				// Fills the rest of the tag's line: the free cells are charsPerLine minus the
				// tag's column minus the cells it takes, capped by the characters left.
				final int remainingTagSpace = Math.min(text.length() - tagStart - 1,
						charsPerLine - sizeChangeInt - tagStartRelative);
				int lpStart = tagStart + 1;
				if (remainingTagSpace > 0)
				{
					canvas.drawText(text, lpStart, lpStart + remainingTagSpace,
							tagOriginTemp + sizeChange * paint.getTextSize(), origin, paint);
				}
				final int nextLineStart = (segmentSkipCount + 1) * charsPerLine;
				final int remaining = text.length() - nextLineStart + sizeChangeInt;
				if (remaining > 0)
				{
					// Continues where the tag line stopped: with 10 per line, a tag at 13 and 2
					// cells, the tag line draws [10,13), then 13 enlarged, then [14,19), and the
					// next line starts at 20 - 2 + 1 = 19.
					lpStart = nextLineStart - sizeChangeInt + 1;
					final int segmentCount = remaining / charsPerLine + 1;
					for (int i = 0; i < segmentCount; ++i)
					{
						int lpEnd = lpStart + charsPerLine;
						lpEnd = lpEnd > text.length() ? text.length() : lpEnd;
						origin += paint.getTextSize() + lineSpacing;
						canvas.drawText(text, lpStart, lpEnd,
								originX, origin, paint);
						lpStart = lpEnd;
					}
				}
			}
		}
	}
	
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Ignores the parent's measure specs and always reports the width and height given to the
		// constructor.
		setMeasuredDimension(viewWidth, viewHeight);
	}
	
	/*
	 * override method(s) end
	 */
}
