/*
 * Draws a loading screen before the main content. The constructor reads the display size and locks
 * the orientation to match it. It picks a background: a "defback" drawable stretched to the screen
 * if that resource exists, otherwise a splash PNG chosen by screen height, and failing that a
 * generic image chosen by the smaller screen side. onDraw paints a black fill, the image, and
 * centred title and subtitle text near four fifths of the height. sSetMessage changes the text
 * from any thread and requests a redraw.
 */
package com.drarolix.ctl;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;

import com.drarolix.ctl.util.AWTools;

import java.io.IOException;
import java.io.InputStream;

public class AWNDKDefaultView extends View
{
	public AWNDKDefaultView(final Context p_context)
	{
		super(p_context);
		setTag("Default View");
		DisplayMetrics metrics = new DisplayMetrics();
		AWTools.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		viewWidth = metrics.widthPixels;
		viewHeight = metrics.heightPixels;
		// A taller-than-wide screen locks to sensor portrait; anything else, including a square
		// screen, to sensor landscape.
		AWTools.getActivity().setRequestedOrientation(viewWidth < viewHeight ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		title = "Loading";
		subtitle = "";

		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setShadowLayer(3, 1, 1, Color.LTGRAY);
		textPaint.setTextAlign(Align.CENTER);
		textPaint.setAntiAlias(true);
		// One fortieth of the height with a floor of 11: a height of 400 gives 10, raised to 11; a
		// height of 1920 gives 48.
		textSize = viewHeight / 40;
		textSize = textSize <= 10 ? 11 : textSize;
		textPaint.setTextSize(textSize);

		backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.BLACK);

		String package_name=AWTools.getActivity().getPackageName();
		// getIdentifier returns 0 when no such drawable exists, which selects the PNG path.
		final int ref=AWTools.getActivity().getResources().getIdentifier("defback","drawable",package_name);
		AWTools.trace(AWTools.AWTRACE_DEBUG,"defback, drawable, "+package_name+" = ref = "+ref);
		if (ref!=0)
		{
			AWTools.trace(AWTools.AWTRACE_DEBUG,"new default view system!!!!!!");
			background=AWTools.getActivity().getResources().getDrawable(ref);
			// Bounds are set once here; onSizeChanged does not update them.
			background.setBounds(0,0,viewWidth,viewHeight);
			AWTools.trace(AWTools.AWTRACE_DEBUG,"default bounds: "+background.getBounds());
		}
		else
		{
			AWTools.trace(AWTools.AWTRACE_DEBUG,"Select default png: width="+viewWidth+" height="+viewHeight);
			String filename;
			// Portrait example: height 1280 is not above 1280 but is above 1024, so
			// default800x1280.png is chosen.
			if (viewWidth < viewHeight)
			{
				// portrait
				if (viewHeight > 1440)
				{
					filename = "default1280x1920.png";
				}
				else if (viewHeight > 1280)
				{
					filename = "default900x1440.png";
				}
				else if (viewHeight > 1024)
				{
					filename = "default800x1280.png";
				}
				else if (viewHeight >= 970)
				{
					filename = "default600x1024.png";
				}
				else if (viewHeight >= 800)
				{
					filename = "default480x854.png";
				}
				else if (viewHeight >= 480)
				{
					filename = "default320x480.png";
				}
				else
				{
					filename = "default240x400.png";
				}
			}
			else
			{
				// landscape
				if (viewHeight >= 1100)
				{
					filename = "default1920x1280.png";
				}
				else if (viewHeight >= 800)
				{
					filename = "default1440x900.png";
				}
				else if (viewHeight >= 560)
				{
					filename = "default1024x600.png";
				}
				else if (viewHeight >= 480)
				{
					filename = "default854x480.png";
				}
				else if (viewHeight >= 320)
				{
					filename = "default480x320.png";
				}
				else
				{
					filename = "default400x240.png";
				}
			}

			AWTools.trace(AWTools.AWTRACE_DEBUG,"Selected default png "+filename);

			// Divisor for the vertical position: 3 puts a generic image a third of the way down,
			// while 2 centres a size-specific one.
			int titlePixelDepth = 3;

			InputStream inputStream = AWTools.getInputStream(filename);
			if (inputStream == null)
			{
				// Picks by the smaller side: a 720x1280 screen gives 720, hence default_480.png.
				int size = Math.min(viewWidth, viewHeight);
				String filename2;
				if (size < 480)
				{
					filename2 = "default_320.png";
				}
				else
				{
					if (size < 800)
					{
						filename2 = "default_480.png";
					}
					else
					{
						filename2 = "default_800.png";
					}
				}

				inputStream = AWTools.getInputStream(filename2);
				if (inputStream == null)
				{
					// With neither file found, splashBitmap stays null and onDraw paints only the
					// fill and the text.
					return;
				}
			}
			else
			{
				titlePixelDepth = 2;
			}

			splashBitmap = BitmapFactory.decodeStream(inputStream);

			try
			{
				inputStream.close();
			}
			catch (IOException e)
			{
			}

			// Centres horizontally: a 480-wide bitmap on a 720-wide screen gets x = 120; a bitmap
			// wider than the screen gives a negative x.
			bitmapX = (viewWidth - splashBitmap.getWidth()) / 2;
			bitmapY = (viewHeight - splashBitmap.getHeight()) / titlePixelDepth;
		}
	}

	/**
	 * Reaches the view through the activity's defaultView field; postInvalidate makes it callable
	 * off the UI thread.
	 */
	public static void sSetMessage(String p_title, String p_subtitle)
	{
		AWNDKDefaultView v = AWTools.getActivity().defaultView;
		if (v != null)
		{
			v.title = p_title;
			v.subtitle = p_subtitle;
			v.postInvalidate();
		}
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		Activity savecontext=AWTools.getActivity();

		// Draws nothing while the activity or its display is unavailable.
		if ((savecontext!=null) &&
		(savecontext.getWindowManager()!=null)&&
		(savecontext.getWindowManager().getDefaultDisplay()!=null))
		{
			canvas.drawRect(0, 0, viewWidth, viewHeight, backgroundPaint);
			if (background != null)
			{
				background.draw(canvas);
			}
			else if (splashBitmap != null)
			{
				canvas.drawBitmap(splashBitmap, bitmapX, bitmapY, null);
			}

			if (title != null)
			{
				// Integer maths: a height of 1280 puts the title baseline at 4 * 256 = 1024, and
				// with textSize 32 the subtitle sits at 1088.
				canvas.drawText(title, viewWidth / 2, 4 * (viewHeight / 5), textPaint);
			}
			if (subtitle != null)
			{
				canvas.drawText(subtitle, viewWidth / 2, (4 * (viewHeight / 5)) + (2 * textSize), textPaint);
			}
		}
	}

	@Override
	public void onSizeChanged(final int p_xnew, final int p_ynew, final int p_xold, final int p_yold)
	{
		// The sizes passed in are ignored and the display metrics are re-read; bitmapX and bitmapY
		// are not recomputed.
		DisplayMetrics metrics = new DisplayMetrics();

		Activity savecontext=AWTools.getActivity();

		if ((savecontext!=null) &&
		(savecontext.getWindowManager()!=null)&&
		(savecontext.getWindowManager().getDefaultDisplay()!=null))
		{
			savecontext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			viewWidth = metrics.widthPixels;
			viewHeight = metrics.heightPixels;
		}
	}

	public Bitmap splashBitmap;
	public Drawable background;
	public int bitmapX;
	public int bitmapY;
	public int viewWidth;
	public int viewHeight;

	public String title;
	public String subtitle;
	public Paint textPaint;
	public int textSize;
	public Paint backgroundPaint;
}
