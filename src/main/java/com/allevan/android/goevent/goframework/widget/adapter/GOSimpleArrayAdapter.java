/*
 * List adapter that shows each item as a GOListViewCell configured with a shared size, right
 * padding and subtitle line limit. newView builds and configures the cell once, and bindView fills
 * it on each pass from items that are GODatabaseHashMap records, reading the header, title,
 * subtitles, tag color and thumbnail keys. Subclasses can change the cell class through
 * instanciateView and the shown text and image through the protected getters.
 */
package com.allevan.android.goevent.goframework.widget.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.model.GODatabaseHashMap;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;

import java.util.List;

public class GOSimpleArrayAdapter<T extends GOUtils.BaseType> extends GOArrayAdapter<T> {
	
	/**
	 * Fallback values used by the shorter constructors.
	 */
	protected static GOListViewCell.CellSize DEFAULT_CELL_SIZE    = GOListViewCell.CellSize.Large;
	protected static boolean                 DEFAULT_NEEDS_RIGHT_PADDING = false;
	protected static int                     DEFAULT_SUBTITLE_MAX_LINES = 1;
	
	protected GOListViewCell.CellSize mCellSize;
	protected boolean mNeedRightPadding;
	protected int mSubtitleMaxLines;
	
	
	public GOSimpleArrayAdapter(Context context, List<T> objects) {
		this(context, objects, DEFAULT_CELL_SIZE);
	}
	
	public GOSimpleArrayAdapter(Context context, List<T> objects, GOListViewCell.CellSize cellSize) {
		this(context, objects, cellSize, DEFAULT_NEEDS_RIGHT_PADDING);
	}
	
	public GOSimpleArrayAdapter(Context context, List<T> objects, GOListViewCell.CellSize cellSize, boolean needRightPadding) {
		this(context, objects, cellSize, needRightPadding, DEFAULT_SUBTITLE_MAX_LINES);
	}
	
	public GOSimpleArrayAdapter(Context context, List<T> objects, GOListViewCell.CellSize cellSize, boolean needRightPadding, int subtitleMaxLines) {
		super(context, objects);
		mCellSize = cellSize;
		mNeedRightPadding = needRightPadding;
		mSubtitleMaxLines = subtitleMaxLines;
	}
	

	/**
	 * Hook for subclasses to supply another cell class; the type argument lets them choose one per
	 * row type.
	 */
	protected GOListViewCell instanciateView(Context context, int type) {
		return new GOListViewCell(context);
	}
	
	@Override
	public View newView(Context context, ViewGroup parent, int position, int type) {
		GOListViewCell cell = instanciateView(context, type);
		cell.setSize(mCellSize);
		cell.needsRightPadding(mNeedRightPadding);
		cell.setSubtitleLineCount(mSubtitleMaxLines);
		return cell;
	}

	
	@Override
	public void bindView(Context context, View view, int position, int type) {
		Object obj = getItem(position);
		
		// Views or items of other kinds are skipped, so such a row keeps whatever its recycled
		// cell showed before.
		if(view instanceof GOListViewCell && obj instanceof GODatabaseHashMap){
			GOListViewCell cell = (GOListViewCell) view;
			GODatabaseHashMap databaseHashMap = (GODatabaseHashMap) obj;
			
			// The divider is shown by default and hidden when the row has a header or is the first
			// row. For example, position 0 without a header shows neither a header nor a divider.
			cell.setDividerVisible(true);
			
			String header = databaseHashMap.getHeader();
			if (!TextUtils.isEmpty(header)) {
				cell.setHeader(header);
				cell.setDividerVisible(false);
			} else {
				cell.setHeader(null);
				if (position == 0) {
					cell.setDividerVisible(false);
				} 
			}
			
			cell.setTitle(getCellTitle(databaseHashMap));
			cell.setSubtitle(getCellSubtitle(databaseHashMap));
			
			cell.setSubtitle2(getCellSubtitle2(databaseHashMap));
			int color = databaseHashMap.getTagColor();
			// A tag color of 0 hides the tag bar.
			cell.setTagBarEnabled(color != 0);
			cell.setTagBarColor(color);
			setCellThumbnail(context, databaseHashMap, cell);
		}
	}
	
	@Override
	@NonNull
	public View getView(int position, View convertView, ViewGroup parent) {
		final int type = getItemViewType(position);
        if (convertView == null) {
            convertView = newView(getContext(), parent, position, type);
        }
        
        bindView(getContext(), convertView, position, type);
        
        return convertView;
    }

	private void setCellThumbnail(Context context, GODatabaseHashMap databaseHashMap, GOListViewCell cell) {
		int baseType = databaseHashMap.getBaseType();

		// An UNDEFINED base type hides the image view instead of loading a thumbnail.
		if (baseType != GOUtils.BaseType.UNDEFINED) {
			GOImageManager.from(context).setThumbnailImage(cell.getImageView(), baseType, getImageId(databaseHashMap), getPhotoSuffix(databaseHashMap));
		} else {
			cell.hideImageView();
		}
	}
	
	protected String getCellTitle(GODatabaseHashMap databaseHashMap) {
		return databaseHashMap.get("Title");
	}
	
	protected String getCellSubtitle(GODatabaseHashMap databaseHashMap) {
		return  databaseHashMap.get("Subtitle");
	}
	
	protected String getCellSubtitle2(GODatabaseHashMap databaseHashMap) {
		return databaseHashMap.get("Subtitle2");
	}
	
	protected int getImageId(GODatabaseHashMap databaseHashMap) {
		String objectId = databaseHashMap.get("ObjectId");
		// ObjectId takes precedence, and Id is the fallback when ObjectId is empty; e.g. ObjectId
		// "" and Id "42" give 42. Integer.valueOf throws NumberFormatException if the chosen value
		// is null or not a number.
		return Integer.valueOf(TextUtils.isEmpty(objectId) ? databaseHashMap.get("Id") : objectId);
	}
	
	protected String getPhotoSuffix(GODatabaseHashMap databaseHashMap) {
		return databaseHashMap.get("PhotoSuffix");
	}
}
