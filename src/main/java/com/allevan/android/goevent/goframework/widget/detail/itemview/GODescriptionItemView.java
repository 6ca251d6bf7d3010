/*
 * Description item view that renders its item's text as HTML and colors the text and its links
 * from the color manager. It reports link taps to the metrics manager before the platform's link
 * handling opens them. prepareItemView sets the styling and movement method, setObject sets the
 * text, and the nested movement method looks up the URL span under each finger-up event.
 */
package com.allevan.android.goevent.goframework.widget.detail.itemview;

import android.content.Context;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.gcframework.widget.itemview.ItemViewPositionable;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;

import greendroid.widget.item.Item;
import greendroid.widget.item.TextItem;
import greendroid.widget.itemview.DescriptionItemView;

public class GODescriptionItemView extends DescriptionItemView implements ItemViewPositionable {

	// =========================================================================
	// Constructors
	// =========================================================================

	public GODescriptionItemView(Context context) {
		this(context, null);
	}

	public GODescriptionItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GODescriptionItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// =========================================================================
	// Inherited Methods
	// =========================================================================

	/* (non-Javadoc)
	 * @see greendroid.widget.itemview.DescriptionItemView#prepareItemView()
	 */
	@Override
	public void prepareItemView() {
		super.prepareItemView();
		
		setTextColor(GOColorManager.from(getContext()).getColor("text"));
		setLinkTextColor(GOColorManager.from(getContext()).getColor("text_link"));
        
        setMovementMethod(MetricsLinkMovementMethod.getInstance());
		
		// These calls come after setMovementMethod, which can switch focusable and clickable on,
		// so these settings are the ones that stay in effect.
		setFocusable(false);
		setClickable(false);
		setLongClickable(false);
	}

	/* (non-Javadoc)
	 * @see greendroid.widget.itemview.DescriptionItemView#setObject(greendroid.widget.item.Item)
	 */
	@Override
	public void setObject(Item object) {
		String text = ((TextItem) object).text;
		// A null or empty text becomes an empty string before HTML parsing.
		this.setText(Html.fromHtml(TextUtils.isEmpty(text) ? "" : text));
	}
	
	// =========================================================================
	// Overriden Methods
	// =========================================================================

	@Override
	public void setPosition(int position) {
		// The position is ignored; every row gets the same transparent-to-pressed background.
		GCViewUtils.setBackground(this, 
				GOColorManager.from(getContext())
				.getStateListColorDrawable("transparent", 
										"list_cell_pressed", 
										"list_cell_pressed"));
	}
	
	// =========================================================================
	// Inner Classes
	// =========================================================================
	
	public static class MetricsLinkMovementMethod extends LinkMovementMethod {
		
		/**
		 * Created lazily by getInstance and shared by every view that uses it.
		 */
		static MetricsLinkMovementMethod instance;


	    public static MetricsLinkMovementMethod getInstance() {
	        if (instance == null)
	            instance = new MetricsLinkMovementMethod();
	
	        return instance;
	    }
	    
	    @Override
	    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) 
	    {
	        int action = event.getAction();
	
	        // Only finger-up events are examined, but every event, including this one, is still
	        // passed to the parent method.
	        if (action == MotionEvent.ACTION_UP) {
	            int x = (int) event.getX();
	            int y = (int) event.getY();
	
	            // Converts the touch point to text-layout coordinates, e.g. x 120 with total left
	            // padding 16 and scrollX 0 gives 104. The layout then maps the line and horizontal
	            // position to a character offset.
	            x -= widget.getTotalPaddingLeft();
	            y -= widget.getTotalPaddingTop();

	            x += widget.getScrollX();
	            y += widget.getScrollY();
	
	            Layout layout = widget.getLayout();
	            int line = layout.getLineForVertical(y);
	            int off = layout.getOffsetForHorizontal(line, x);
	
	            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);	
	
	            // Only the first URL span at that offset is reported, and only when its URL is
	            // non-empty.
	            if (link.length != 0) {
	                String url = link[0].getURL();
	                
	                if (!TextUtils.isEmpty(url)) {
	                	GOMetricsManager.sendMetricsForUrlClicked(widget.getContext(), url);
	                }
	            }
	        }
	
	        return super.onTouchEvent(widget, buffer, event);
	    }
	    
	}
}
