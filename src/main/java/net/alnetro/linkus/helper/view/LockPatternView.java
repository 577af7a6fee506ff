/*
 * Draws a 3x3 grid of dots and records, in order, the dots that a finger passes over. A touch down
 * clears the old pattern and starts a new one. Each move adds any newly hit dot, batched
 * historical points included. Lifting or cancelling hands the listener a copy of the list. onDraw
 * reads the same state: the pattern, whether a drag is in progress, the last touch point, the
 * display mode and stealth mode.
 */
package net.alnetro.linkus.helper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 gesture pattern view: the finger links cells, and the listener hears when a pattern starts,
 * is cleared, or is finished with the cells touched in order.
 */
public class LockPatternView extends View {

	/**
	 * One dot of the grid; two cells are equal when they stand at the same row and column.
	 */
	public static final class Cell {
		/**
		 * Rows and columns are zero-based, 0 to 2.
		 */
		public final int row;
		public final int column;

		Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Cell && ((Cell) o).row == row && ((Cell) o).column == column;
		}

		@Override
		public int hashCode() {
			// Each of the nine cells gets its own value from 0 to 8; row 1, column 2 gives 5.
			return row * 3 + column;
		}
	}

	/**
	 * How the drawn pattern is shown: Wrong draws it in red.
	 */
	public enum DisplayMode {
		Correct, Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternDetected(List<Cell> pattern);
	}

	/**
	 * The touched cells in order, with no cell twice; cleared on each touch down.
	 */
	private final ArrayList<Cell> pattern = new ArrayList<Cell>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnPatternListener listener;
	private DisplayMode displayMode = DisplayMode.Correct;
	private boolean tactileFeedback = true;
	private boolean stealthMode;
	/**
	 * True from touch down until up or cancel; while it is true, onDraw adds a segment from the
	 * last cell to the finger.
	 */
	private boolean inProgress;
	/**
	 * The last touch point, in view coordinates.
	 */
	private float touchX, touchY;

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		this.listener = listener;
	}

	public void setTactileFeedbackEnabled(boolean enabled) {
		tactileFeedback = enabled;
	}

	/**
	 * In stealth mode the touched cells and the path are not drawn.
	 */
	public void setInStealthMode(boolean inStealthMode) {
		stealthMode = inStealthMode;
		invalidate();
	}

	public void setDisplayMode(DisplayMode mode) {
		displayMode = mode;
		invalidate();
	}

	public void clearPattern() {
		pattern.clear();
		inProgress = false;
		// Clearing also turns a Wrong display back to Correct.
		displayMode = DisplayMode.Correct;
		invalidate();
	}

	private float cellWidth() {
		// Padding is left out and the rest is split into three columns: width 330 with padding 15
		// on each side gives 100 per cell.
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
	}

	private float cellHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerX(int column) {
		// With left padding 15 and cell width 100, column 1 gives 15 + 1.5 * 100 = 165.
		return getPaddingLeft() + (column + 0.5f) * cellWidth();
	}

	private float centerY(int row) {
		return getPaddingTop() + (row + 0.5f) * cellHeight();
	}

	/**
	 * The cell whose dot (a circle of a third of the cell) holds the point, or null.
	 */
	private Cell hitCell(float x, float y) {
		// The radius is a third of the smaller cell side, so neighbouring dots' hit circles never
		// overlap; cells of 100 by 120 give a radius of about 33.3.
		float radius = Math.min(cellWidth(), cellHeight()) / 3f;
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				float dx = x - centerX(column), dy = y - centerY(row);
				if (dx * dx + dy * dy <= radius * radius) {
					// A new Cell is made for each hit; pattern.contains depends on equals
					// comparing row and column.
					return new Cell(row, column);
				}
			}
		}
		return null;
	}

	private void addCellAt(float x, float y) {
		Cell cell = hitCell(x, y);
		// A cell already in the pattern is skipped, and cells lying between two hit dots are not
		// added.
		if (cell != null && !pattern.contains(cell)) {
			pattern.add(cell);
			if (tactileFeedback) {
				performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled view returns false and leaves the event unconsumed.
		if (!isEnabled()) {
			return false;
		}
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// clearPattern sets inProgress to false, so it is set to true after the clear.
			clearPattern();
			inProgress = true;
			if (listener != null) {
				listener.onPatternStart();
			}
			addCellAt(touchX, touchY);
			break;
		case MotionEvent.ACTION_MOVE:
			// A move event batches the earlier points, and checking each of them keeps a fast
			// swipe from skipping a dot.
			for (int i = 0; i < event.getHistorySize(); i++) {
				addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			addCellAt(touchX, touchY);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			inProgress = false;
			if (listener != null) {
				// A gesture that touched no dot is reported as cleared rather than detected.
				if (pattern.isEmpty()) {
					listener.onPatternCleared();
				} else {
					// A copy, so the next touch down's clear does not empty the list the listener
					// holds.
					listener.onPatternDetected(new ArrayList<Cell>(pattern));
				}
			}
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Math.min(cellWidth(), cellHeight()) / 3f;
		// Wrong draws in red and Correct in blue.
		int color = displayMode == DisplayMode.Wrong ? Color.RED : Color.rgb(0x1E, 0x88, 0xE5);
		// Stealth hides the path and the filled dots only while the mode is Correct.
		boolean showPath = !stealthMode || displayMode == DisplayMode.Wrong;
		// The line width is a quarter of the dot radius.
		paint.setStrokeWidth(radius / 4f);
		if (showPath && !pattern.isEmpty()) {
			paint.setColor(color);
			for (int i = 1; i < pattern.size(); i++) {
				Cell a = pattern.get(i - 1), b = pattern.get(i);
				canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), paint);
			}
			if (inProgress) {
				Cell last = pattern.get(pattern.size() - 1);
				canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, paint);
			}
		}
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				boolean touched = showPath && pattern.contains(new Cell(row, column));
				paint.setColor(touched ? color : Color.GRAY);
				paint.setStyle(touched ? Paint.Style.FILL : Paint.Style.STROKE);
				// Touched dots are filled at half the radius; the others are gray rings at the
				// full radius.
				canvas.drawCircle(centerX(column), centerY(row), touched ? radius / 2f : radius, paint);
			}
		}
		paint.setStyle(Paint.Style.STROKE);
	}
}
