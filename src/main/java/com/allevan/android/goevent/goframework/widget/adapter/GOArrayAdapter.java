/*
 * Base list adapter that splits getView into newView, called only when no view is recycled, and
 * bindView, called for every row; subclasses supply both.
 */
package com.allevan.android.goevent.goframework.widget.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.allevan.android.goevent.goframework.util.GOUtils;

import java.util.List;

public abstract class GOArrayAdapter<T extends GOUtils.BaseType> extends ArrayAdapter<T> {
	
	public GOArrayAdapter(Context context, List<T> objects) {
		super(context, 0, objects);
	}
	
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getItemViewType(int)
	 */
	@Override
	public int getItemViewType(int position) {
		T obj = getItem(position);
		// The row type comes from the item's base type; a null item maps to Integer.MIN_VALUE.
		return (obj != null)? obj.getBaseType() : Integer.MIN_VALUE;
	}
	
	/**
	 * Same as a BaseAdapter.getView() with new view and binding done in two separate method
	 */
	@NonNull
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int type = getItemViewType(position);
        // A recycled view is reused whatever type it was built for, so subclasses that mix layouts
        // must check the type themselves.
        if (convertView == null) {
            convertView = newView(getContext(), parent, position, type);
        }
        
        bindView(getContext(), convertView, position, type);
        return convertView;
    }
	
	public abstract View newView(Context context, ViewGroup parent, int position, int type);
	
	public abstract void bindView(Context context, View view, int position, int type);
}
