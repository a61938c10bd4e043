package com.belvaren.candyapps.utils;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows adapters and single views one after another as one list. Pieces are grouped in sections
 * by id: sections keep the order in which they were first used, and pieces inside a section the
 * order in which they were added.
 */
public class MergeAdapter extends BaseAdapter {

	/**
	 * One adapter or one view, with the section it belongs to.
	 */
	private static class Piece {
		final int sectionId;
		final ListAdapter adapter;
		final View view;
		DataSetObserver observer;
		/** First view type of the adapter's rows, or -1 when its rows are not recycled. */
		int typeOffset = -1;

		Piece(int sectionId, ListAdapter adapter, View view) {
			this.sectionId = sectionId;
			this.adapter = adapter;
			this.view = view;
		}

		int getCount() {
			return adapter != null ? adapter.getCount() : 1;
		}
	}

	private final List<Piece> pieces = new ArrayList<Piece>();
	private final int viewTypeCount;
	private int nextTypeOffset = 0;

	/**
	 * ListView reads the view type count only once, when the adapter is set, and pieces may be
	 * added later, so the count is fixed here.
	 *
	 * @param viewTypeCount the number of view types the added adapters may use in all. Types are
	 *            never reused after a removal; the rows of an adapter that no longer fits are
	 *            not recycled. Single views are never recycled.
	 */
	public MergeAdapter(int viewTypeCount) {
		// ListView rejects a view type count below 1, so pass at least 1.
		this.viewTypeCount = viewTypeCount;
	}

	public void addAdapter(ListAdapter adapter, int sectionId) {
		final Piece piece = new Piece(sectionId, adapter, null);
		// With viewTypeCount 3, an adapter of 2 types takes 0 and 1; a second one of 2 types does
		// not fit and gets -1; a third one of 1 type takes 2.
		final int types = adapter.getViewTypeCount();
		if (nextTypeOffset + types <= viewTypeCount) {
			piece.typeOffset = nextTypeOffset;
			// nextTypeOffset only grows, so types freed by a removal are never handed out again.
			nextTypeOffset += types;
		}
		// Child adapters fill themselves asynchronously, so their changes are passed on.
		piece.observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};
		adapter.registerDataSetObserver(piece.observer);
		addPiece(piece);
	}

	/**
	 * The view is shown as a disabled row, for example a section header.
	 */
	public void addView(View view, int sectionId) {
		addPiece(new Piece(sectionId, null, view));
	}

	/**
	 * Removes every adapter and view added with this section id.
	 */
	public void removeSectionById(int sectionId) {
		boolean removed = false;
		// Going backwards, removing at i does not shift the pieces still to be checked.
		for (int i = pieces.size() - 1; i >= 0; i--) {
			final Piece piece = pieces.get(i);
			if (piece.sectionId == sectionId) {
				if (piece.adapter != null) {
					// Unregistered so that a removed adapter's later changes no longer refresh
					// this list.
					piece.adapter.unregisterDataSetObserver(piece.observer);
				}
				pieces.remove(i);
				removed = true;
			}
		}
		if (removed) {
			notifyDataSetChanged();
		}
	}

	private void addPiece(Piece piece) {
		// After the last piece of the same section, or at the end for a new section.
		int index = pieces.size();
		// The scan goes to the end so the last match wins, which keeps the add order inside a
		// section.
		for (int i = 0; i < pieces.size(); i++) {
			if (pieces.get(i).sectionId == piece.sectionId) {
				index = i + 1;
			}
		}
		pieces.add(index, piece);
		notifyDataSetChanged();
	}

	/**
	 * Finds the piece holding a position; the position inside the piece is left in local[0].
	 */
	private Piece findPiece(int position, int[] local) {
		int rest = position;
		for (Piece piece : pieces) {
			final int count = piece.getCount();
			// A piece with no rows never matches; the position falls through to the next piece.
			if (rest < count) {
				local[0] = rest;
				return piece;
			}
			rest -= count;
		}
		// Reached for any position at or past getCount().
		throw new IndexOutOfBoundsException("No row at " + position);
	}

	@Override
	public int getCount() {
		int count = 0;
		for (Piece piece : pieces) {
			count += piece.getCount();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		final int[] local = new int[1];
		final Piece piece = findPiece(position, local);
		return piece.adapter != null ? piece.adapter.getItem(local[0]) : piece.view;
	}

	@Override
	public long getItemId(int position) {
		final int[] local = new int[1];
		final Piece piece = findPiece(position, local);
		// A single view has no id of its own, so its merged position is used.
		return piece.adapter != null ? piece.adapter.getItemId(local[0]) : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int[] local = new int[1];
		final Piece piece = findPiece(position, local);
		return piece.adapter != null ? piece.adapter.getView(local[0], convertView, parent)
				: piece.view;
	}

	@Override
	public int getViewTypeCount() {
		return viewTypeCount;
	}

	@Override
	public int getItemViewType(int position) {
		final int[] local = new int[1];
		final Piece piece = findPiece(position, local);
		if (piece.adapter == null || piece.typeOffset < 0) {
			return IGNORE_ITEM_VIEW_TYPE;
		}
		final int type = piece.adapter.getItemViewType(local[0]);
		// IGNORE_ITEM_VIEW_TYPE is passed on unshifted, so that row stays unrecycled.
		return type == IGNORE_ITEM_VIEW_TYPE ? type : piece.typeOffset + type;
	}

	@Override
	public boolean isEnabled(int position) {
		final int[] local = new int[1];
		final Piece piece = findPiece(position, local);
		// Single views always read as disabled rows.
		return piece.adapter != null && piece.adapter.isEnabled(local[0]);
	}

	@Override
	public boolean areAllItemsEnabled() {
		for (Piece piece : pieces) {
			// One single view is enough to make the answer false, because its row is disabled.
			if (piece.adapter == null || !piece.adapter.areAllItemsEnabled()) {
				return false;
			}
		}
		return true;
	}
}
