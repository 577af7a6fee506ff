package net.alnetro.juketek.view.zoomimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view that pinches to zoom and drags to move. In cut mode it draws a centred square frame,
 * and getBitmap returns the part of the image inside that frame (the avatar crop).
 */
public class ImageViewTouch extends ImageView {

	private final Matrix imageMatrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private final Paint framePaint = new Paint();
	private Bitmap bitmap;
	private float minZoom = 1f, maxZoom = 1f, zoom = 1f;
	private float lastX, lastY;
	private boolean cutImageMode;
	private boolean fitted;

	public ImageViewTouch(Context context) {
		this(context, null);
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		// MATRIX is needed for setImageMatrix to take effect.
		setScaleType(ScaleType.MATRIX);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setColor(Color.WHITE);
		framePaint.setStrokeWidth(2f);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps the step so zoom stays within minZoom..maxZoom. For example, zoom 2.8,
				// maxZoom 3 and a gesture of 1.2 give a factor of 3 / 2.8 ≈ 1.07, so zoom lands on
				// 3.
				float factor = Math.max(minZoom / zoom, Math.min(maxZoom / zoom, detector.getScaleFactor()));
				zoom *= factor;
				imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(imageMatrix);
				return true;
			}
		});
	}

	public void setCutImageMode(boolean cutImageMode) {
		this.cutImageMode = cutImageMode;
		invalidate();
	}

	/**
	 * Shows the bitmap fitted to the view; zoom is then kept between minZoom and maxZoom times that
	 * fit.
	 */
	public void setImageBitmap(Bitmap bitmap, float minZoom, float maxZoom) {
		this.bitmap = bitmap;
		this.minZoom = minZoom;
		this.maxZoom = maxZoom;
		this.zoom = 1f;
		// If the view has no size yet, onSizeChanged does the fit later.
		fitted = false;
		super.setImageBitmap(bitmap);
		fitToView();
	}

	private void fitToView() {
		if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// For example, a 1080x1920 view and a 2000x1000 bitmap give scale 0.54. The image becomes
		// 1080x540, moved down (1920 - 540) / 2 = 690.
		float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
		imageMatrix.setScale(scale, scale);
		imageMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f,
				(getHeight() - bitmap.getHeight() * scale) / 2f);
		setImageMatrix(imageMatrix);
		fitted = true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only until the first fit; later size changes keep the user's pan and zoom.
		if (!fitted) {
			fitToView();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// No panning during a pinch or with several fingers. The last point is still updated,
			// so the next drag does not jump.
			if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
				imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				setImageMatrix(imageMatrix);
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		default:
			break;
		}
		// Consumes every event so the gesture keeps coming to this view.
		return true;
	}

	/** The centred square that cut mode crops to, in view coordinates. */
	private RectF cropFrame() {
		// 80% of the shorter side. For example, a 1080x1920 view gives side 864 and left edge 108.
		float side = Math.min(getWidth(), getHeight()) * 0.8f;
		return new RectF((getWidth() - side) / 2f, (getHeight() - side) / 2f, (getWidth() + side) / 2f,
				(getHeight() + side) / 2f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (cutImageMode) {
			canvas.drawRect(cropFrame(), framePaint);
		}
	}

	/**
	 * The whole bitmap, or in cut mode the part of it under the frame; null without a bitmap or
	 * when the frame covers none of it.
	 */
	public Bitmap getBitmap() {
		if (bitmap == null || !cutImageMode || getWidth() == 0 || getHeight() == 0) {
			return bitmap;
		}
		Matrix inverse = new Matrix();
		// The inverse maps view coordinates back to bitmap pixels.
		imageMatrix.invert(inverse);
		RectF area = cropFrame();
		inverse.mapRect(area);
		// Clamped to the bitmap, so a frame partly off the image yields a smaller crop.
		int left = Math.max(0, (int) area.left);
		int top = Math.max(0, (int) area.top);
		int right = Math.min(bitmap.getWidth(), (int) area.right);
		int bottom = Math.min(bitmap.getHeight(), (int) area.bottom);
		if (right <= left || bottom <= top) {
			return null;
		}
		return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
	}
}
