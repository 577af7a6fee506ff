/*
 * Wraps the caller's adapter so header and footer views each take up whole rows of a GridView.
 * Grid positions come in three runs: headers.size()*columns cells, then the inner count rounded up
 * to a multiple of columns, then footers.size()*columns cells. Only the first cell of a header or
 * footer row returns that view; the other cells of the row, and the cells padding the last item
 * row, are invisible fillers. FullWidthLayout stretches the first cell across the grid's inner
 * width, and RowFiller copies the height of the cell before it.
 */
package net.alnetro.juketek.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView whose header and footer views each fill a whole row: the headers' rows come first,
 * then the adapter's cells (the last row padded), then the footers' rows.
 */
public class GridViewWithHeaderAndFooter extends GridView {

	/**
	 * Each entry is a FullWidthLayout around the caller's view; entry i fills header row i.
	 */
	private final ArrayList<View> headers = new ArrayList<View>();
	private final ArrayList<View> footers = new ArrayList<View>();

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Must be called before setAdapter. */
	public void addHeaderView(View view) {
		// The grid is handed this wrapper, not the caller's view, for the row's first cell.
		headers.add(new FullWidthLayout(view));
	}

	/** Must be called before setAdapter. */
	public void addFooterView(View view) {
		footers.add(new FullWidthLayout(view));
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Null passes through unwrapped. Otherwise grid positions count header cells too: with 3
		// columns and one header, inner item 0 is grid position 3.
		super.setAdapter(adapter == null ? null : new HeaderFooterAdapter(adapter));
	}

	/**
	 * A non-positive column count falls back to 1, so the adapter's divisions and modulo never
	 * divide by zero.
	 */
	private int columns() {
		int n = getNumColumns();
		return n > 0 ? n : 1;
	}

	/** Takes the grid's inner width whatever width its cell is given. */
	private final class FullWidthLayout extends FrameLayout {
		FullWidthLayout(View view) {
			super(view.getContext());
			addView(view);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			GridViewWithHeaderAndFooter grid = GridViewWithHeaderAndFooter.this;
			// Ignores the width spec, which is only one column wide, and uses the grid's measured
			// width less its padding, never below 0.
			int width = Math.max(0, grid.getMeasuredWidth() - grid.getPaddingLeft() - grid.getPaddingRight());
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	/** Empty cell as high as the cell before it in its row, so the next row starts below both. */
	private static final class RowFiller extends View {
		RowFiller(Context context) {
			super(context);
			setVisibility(INVISIBLE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			ViewGroup parent = (ViewGroup) getParent();
			// With no parent, or as the first child, the height is 0. In a 3-column row whose
			// header cell measures 120px, cell 1 copies 120 and cell 2 copies cell 1, so the row
			// is 120px tall.
			int i = parent == null ? -1 : parent.indexOfChild(this);
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), i > 0 ? parent.getChildAt(i - 1).getMeasuredHeight() : 0);
		}
	}

	private final class HeaderFooterAdapter extends BaseAdapter {
		private final ListAdapter inner;

		HeaderFooterAdapter(ListAdapter inner) {
			this.inner = inner;
			// Forwards change and invalidate events so the grid recounts the padded positions.
			inner.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		private int headerCells() {
			return headers.size() * columns();
		}

		private int paddedItems() {
			int c = columns();
			// Rounds up to a full row: with 3 columns, 7 items give (7+2)/3*3 = 9, the last 2
			// being fillers; 0 items give 0.
			return (inner.getCount() + c - 1) / c * c;
		}

		/** Position in the inner adapter, or -1 for a header, footer or filler cell. */
		private int innerPosition(int position) {
			// With 2 headers and 3 columns, position 6 maps to item 0, while position 4 is a
			// header cell and gives -1.
			int p = position - headerCells();
			return p >= 0 && p < inner.getCount() ? p : -1;
		}

		@Override
		public int getCount() {
			return headerCells() + paddedItems() + footers.size() * columns();
		}

		@Override
		public Object getItem(int position) {
			int p = innerPosition(position);
			return p < 0 ? null : inner.getItem(p);
		}

		@Override
		public long getItemId(int position) {
			int p = innerPosition(position);
			return p < 0 ? -1 : inner.getItemId(p);
		}

		@Override
		public boolean hasStableIds() {
			return inner.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Header, footer and filler cells are disabled through isEnabled.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int p = innerPosition(position);
			return p >= 0 && inner.isEnabled(p);
		}

		@Override
		public int getViewTypeCount() {
			return inner.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			int p = innerPosition(position);
			// Header, footer and filler views are marked to be ignored, so the grid does not
			// recycle them into item cells or hand item views back for them.
			return p < 0 ? ITEM_VIEW_TYPE_IGNORE : inner.getItemViewType(p);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int p = innerPosition(position);
			if (p >= 0) {
				return inner.getView(p, convertView, parent);
			}
			int c = columns();
			int header = headerCells();
			int footerStart = header + paddedItems();
			// With 3 columns, 1 header and 7 items, header is 3 and footerStart is 12. Position 0
			// is header 0, positions 1, 2, 10 and 11 are fillers, and 12 is footer 0.
			if (position % c == 0 && position < header) {
				return headers.get(position / c);
			}
			if (position % c == 0 && position >= footerStart) {
				return footers.get((position - footerStart) / c);
			}
			return new RowFiller(parent.getContext());
		}
	}
}
