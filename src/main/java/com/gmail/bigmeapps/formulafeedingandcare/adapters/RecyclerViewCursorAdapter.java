package com.gmail.bigmeapps.formulafeedingandcare.adapters;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the adapters that show database rows. Each item is one cursor row: the cursor is moved
 * to the item's position and handed to the subclass to bind. The cursor may be null until the
 * first query result arrives through changeCursor; the list is empty then.
 */
public abstract class RecyclerViewCursorAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private Cursor mCursor;

    public RecyclerViewCursorAdapter(Cursor cursor) {
        mCursor = cursor;
    }

    /**
     * Binds the row the cursor is positioned on.
     */
    protected abstract void onBindViewHolder(VH holder, Cursor cursor);

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        mCursor.moveToPosition(position);
        onBindViewHolder(holder, mCursor);
    }

    @Override
    public int getItemCount() {
        return mCursor == null ? 0 : mCursor.getCount();
    }

    /**
     * Shows the rows of a new cursor and closes the old one.
     */
    public void changeCursor(Cursor cursor) {
        if (cursor == mCursor) {
            return;
        }
        Cursor oldCursor = mCursor;
        mCursor = cursor;
        notifyDataSetChanged();
        if (oldCursor != null) {
            oldCursor.close();
        }
    }
}
