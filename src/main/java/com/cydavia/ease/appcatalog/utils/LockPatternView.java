/*
 * Turns touches into an ordered list of grid cells and draws the grid, the chosen cells and the
 * path between them. onTouchEvent feeds each touch point to detectAndAddHit, which maps it to a
 * cell through the centre hit bands. It adds that cell, plus any skipped middle cell, through
 * addCell. pattern keeps the order and selected mirrors it for quick lookups. The listener hears
 * the start, each added cell, the finished pattern on lift, and clears; the host answers by
 * setting the display mode, which only recolours, or by clearing or disabling input.
 */
package com.cydavia.ease.appcatalog.utils;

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
 * 3x3 gesture pattern input: a finger drawn over the grid selects cells, reported to a
 * PatternListener. The path is drawn unless the screen hides it (AppUtils.stealthFlag "1").
 */
public class LockPatternView extends View {

	/**
	 * One point of the grid. Cells are cached, so Cell.of(row, column) always gives the same object.
	 */
	public static class Cell {
		/**
		 * Built once in the static block, so cells can be compared with ==; of throws for a row or
		 * column outside 0 to 2.
		 */
		private static final Cell[][] cells = new Cell[3][3];

		static {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					cells[i][j] = new Cell(i, j);
				}
			}
		}

		private final int row;
		private final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		public static Cell of(int row, int column) {
			return cells[row][column];
		}

		@Override
		public String toString() {
			return "(row=" + row + ",clmn=" + column + ")";
		}
	}

	public enum DisplayMode {
		Correct, Wrong
	}

	public interface PatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	/**
	 * Only the middle 60 percent of each row and column responds: in a 100-pixel cell the band
	 * runs from 20 to 80, so a diagonal swipe through the corner gaps picks no extra cell.
	 */
	private static final float HIT_FACTOR = 0.6f;

	private PatternListener listener;
	/**
	 * Holds the cells in the order chosen; it is always changed together with selected, through
	 * addCell and resetPattern.
	 */
	private final ArrayList<Cell> pattern = new ArrayList<Cell>(9);
	/**
	 * selected[row][column] mirrors pattern, so duplicates are refused without scanning the list.
	 */
	private final boolean[][] selected = new boolean[3][3];
	private DisplayMode displayMode = DisplayMode.Correct;
	private boolean inputEnabled = true;
	private boolean tactileFeedbackEnabled = true;
	private boolean patternInProgress = false;
	/**
	 * Last touch point, used as the end of the line that follows the finger while a pattern is in
	 * progress.
	 */
	private float touchX = -1;
	private float touchY = -1;
	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Each screen starts with the path shown; the gesture login screen sets stealthFlag to "1"
		// after inflating this view when the trajectory setting is off.
		AppUtils.stealthFlag = "0";
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStrokeWidth(3);
		circlePaint.setColor(Color.LTGRAY);
		dotPaint.setStyle(Paint.Style.FILL);
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setStrokeWidth(8);
		pathPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnPatternListener(PatternListener listener) {
		this.listener = listener;
	}

	public void setTactileFeedbackEnabled(boolean enabled) {
		tactileFeedbackEnabled = enabled;
	}

	public void setDisplayMode(DisplayMode mode) {
		// Only the colour changes; resetPattern and startPattern set it back to Correct.
		displayMode = mode;
		invalidate();
	}

	public void clearPattern() {
		resetPattern();
	}

	public void enableInput() {
		inputEnabled = true;
	}

	public void disableInput() {
		inputEnabled = false;
	}

	private void resetPattern() {
		pattern.clear();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				selected[i][j] = false;
			}
		}
		displayMode = DisplayMode.Correct;
		invalidate();
	}

	private boolean isStealth() {
		return "1".equals(AppUtils.stealthFlag);
	}

	private float cellWidth() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
	}

	private float cellHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerX(int column) {
		return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
	}

	private float centerY(int row) {
		return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
	}

	/** Row or column whose hit band holds the coordinate, or -1. */
	private int hitIndex(float pos, float start, float size) {
		// Example: a start of 10 and a size of 100 give a 60-pixel band, which for index 1 runs
		// from 130 to 190, so a position of 125 returns -1.
		float hitSize = size * HIT_FACTOR;
		for (int i = 0; i < 3; i++) {
			float hitStart = start + i * size + (size - hitSize) / 2f;
			if (pos >= hitStart && pos <= hitStart + hitSize) {
				return i;
			}
		}
		return -1;
	}

	private Cell detectAndAddHit(float x, float y) {
		int row = hitIndex(y, getPaddingTop(), cellHeight());
		int column = hitIndex(x, getPaddingLeft(), cellWidth());
		// Touches outside every band and cells already chosen add nothing, so each cell appears at
		// most once.
		if (row < 0 || column < 0 || selected[row][column]) {
			return null;
		}
		if (!pattern.isEmpty()) {
			// A straight jump over a cell not yet chosen takes that cell too.
			Cell last = pattern.get(pattern.size() - 1);
			int dRow = row - last.getRow();
			int dColumn = column - last.getColumn();
			// On a 3x3 grid each step is 0, 1 or 2; when neither is 1, the move jumps over a
			// middle cell and halving finds it. (0,0) to (2,2) takes (1,1) first and (0,0) to
			// (0,2) takes (0,1), while (0,0) to (2,1) has a step of 1 and adds nothing extra.
			if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
				int midRow = last.getRow() + dRow / 2;
				int midColumn = last.getColumn() + dColumn / 2;
				if (!selected[midRow][midColumn]) {
					// The middle cell is added before the target and gets its own
					// onPatternCellAdded call, but no haptic feedback.
					addCell(Cell.of(midRow, midColumn));
				}
			}
		}
		Cell cell = Cell.of(row, column);
		addCell(cell);
		if (tactileFeedbackEnabled) {
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
					HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
		}
		return cell;
	}

	private void addCell(Cell cell) {
		selected[cell.getRow()][cell.getColumn()] = true;
		pattern.add(cell);
		if (listener != null) {
			// The listener gets the live list, which keeps changing; only onPatternDetected
			// receives a copy.
			listener.onPatternCellAdded(pattern);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!inputEnabled || !isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Every new touch starts a fresh pattern, wiping the one left on screen after the
				// last lift.
				resetPattern();
				touchX = event.getX();
				touchY = event.getY();
				if (detectAndAddHit(touchX, touchY) != null) {
					startPattern();
				} else if (patternInProgress) {
					// A miss while a stale pattern is still marked in progress ends that pattern
					// and tells the listener.
					patternInProgress = false;
					if (listener != null) {
						listener.onPatternCleared();
					}
				}
				invalidate();
				return true;
			case MotionEvent.ACTION_MOVE:
				// Walks the batched historical points and then the current one (when i equals the
				// history size), so a fast swipe still crosses every band it passed.
				for (int i = 0; i <= event.getHistorySize(); i++) {
					touchX = i < event.getHistorySize() ? event.getHistoricalX(i) : event.getX();
					touchY = i < event.getHistorySize() ? event.getHistoricalY(i) : event.getY();
					// A pattern starts on the first hit, even if the initial touch missed the
					// grid.
					if (detectAndAddHit(touchX, touchY) != null && !patternInProgress) {
						startPattern();
					}
				}
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
				// A lift with no cells reports nothing; otherwise the cells stay shown, without
				// the trailing line, until the next touch or clearPattern.
				if (!pattern.isEmpty()) {
					patternInProgress = false;
					if (listener != null) {
						listener.onPatternDetected(new ArrayList<Cell>(pattern));
					}
				}
				invalidate();
				return true;
			case MotionEvent.ACTION_CANCEL:
				// A cancel only clears a pattern that is still being drawn.
				if (patternInProgress) {
					patternInProgress = false;
					resetPattern();
					if (listener != null) {
						listener.onPatternCleared();
					}
				}
				return true;
			default:
				return false;
		}
	}

	private void startPattern() {
		patternInProgress = true;
		displayMode = DisplayMode.Correct;
		if (listener != null) {
			listener.onPatternStart();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Circles take 30 percent of the smaller cell side: cells of 200 by 150 give a radius of
		// 45.
		float radius = Math.min(cellWidth(), cellHeight()) * 0.3f;
		// The flag is read on every draw, so a change shows at the next invalidate; in stealth
		// only the empty circles are drawn.
		boolean showPath = !isStealth();
		int color = displayMode == DisplayMode.Wrong ? Color.RED : Color.rgb(0x33, 0xb5, 0xe5);
		dotPaint.setColor(color);
		pathPaint.setColor(color);

		if (showPath) {
			for (int i = 1; i < pattern.size(); i++) {
				Cell a = pattern.get(i - 1);
				Cell b = pattern.get(i);
				canvas.drawLine(centerX(a.getColumn()), centerY(a.getRow()),
						centerX(b.getColumn()), centerY(b.getRow()), pathPaint);
			}
			// The trailing line from the last cell to the finger appears only while a pattern is
			// in progress.
			if (patternInProgress && !pattern.isEmpty()) {
				Cell last = pattern.get(pattern.size() - 1);
				canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), touchX, touchY, pathPaint);
			}
		}
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				canvas.drawCircle(centerX(j), centerY(i), radius, circlePaint);
				if (showPath && selected[i][j]) {
					canvas.drawCircle(centerX(j), centerY(i), radius / 3f, dotPaint);
				}
			}
		}
	}
}
