/*
 * ListView whose checked positions, when the adapter is a FileRowAdapter, are cleared for each row
 * that isFileAt rejects, so only file rows come back checked; with any other adapter the standard
 * result is returned unchanged.
 */
package com.beldarex.gsisafe;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PartiallyCheckableList extends ListView
{
	
	public PartiallyCheckableList(Context context)
	{
		super(context);
	}

	public PartiallyCheckableList(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public PartiallyCheckableList(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public SparseBooleanArray getCheckedItemPositions()
	{
		SparseBooleanArray checked;
		ListAdapter adapter = this.getAdapter();
		if(adapter instanceof FileRowAdapter)
		{
			FileRowAdapter fileAdapter = (FileRowAdapter)adapter;
			checked = super.getCheckedItemPositions();
			// The base method returns null when the choice mode is none, and then nothing is
			// filtered.
			if (checked != null)  
			{
				// Uncheck every checked row that is not a file
				for(int i=0; i<fileAdapter.getCount(); i++)
				{
				 if(checked.get(i)&&!(fileAdapter.isFileAt(i)))
				  checked.put(i, false);
				}
			}
		}
		else
		{
			checked = super.getCheckedItemPositions();
		}
		return checked;
	}

}
