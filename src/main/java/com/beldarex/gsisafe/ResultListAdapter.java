/*
 * List adapter for the results of a batch file operation. Each position pairs a path with a
 * success flag and is shown as the file name, a success or fail mark, and a type icon. The type
 * icon depends on the .gsf extension, then on FileRowAdapter's MIME lookup, and uses thumbnails
 * given through setThumbnails for images. Rows reuse a ResultRowHolder kept as the view tag.
 */
package com.beldarex.gsisafe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public final class ResultListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
	private ArrayList paths;
	/**
	 * Optional. When it is set, it is indexed like paths, because getView reads the entry at the
	 * same position for image files.
	 */
	private ArrayList thumbnails = null;
	/**
	 * Parallel to paths: results[i] is the outcome for paths.get(i), so the array needs at least
	 * as many entries as paths.
	 */
	private boolean[] results;
    private Bitmap successIcon;
    private Bitmap failIcon;
	private Bitmap musicIcon;
	private Bitmap videoIcon;
	private Bitmap dataIcon;
    
    public ResultListAdapter(Context context, ArrayList paths, boolean[] results) {
        inflater = LayoutInflater.from(context);
        this.paths = paths;
        this.results = results;
        successIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.success);
        failIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.fail);
        musicIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.music);
        // All five icons are decoded once here and shared by every row.
        videoIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.vedio);
        dataIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.data);
    }
    
    public final void setThumbnails(ArrayList thumbnails) {
        this.thumbnails = thumbnails;
    }

    public final int getCount() {
        // The count follows paths, so results and any thumbnails list must cover every index.
        return paths.size();
    }

    public final Object getItem(int position) {
        return paths.get(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup viewGroup) {
        ResultRowHolder holder;

        // A recycled row keeps its holder in the tag, so the three findViewById lookups run only
        // for new rows.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.file_result_row, null);
            holder = new ResultRowHolder(this);
            holder.nameView = (TextView)convertView.findViewById(R.id.text);
            holder.iconView = (ImageView)convertView.findViewById(R.id.icon);
            holder.resultView = (ImageView)convertView.findViewById(R.id.result);
            convertView.setTag(holder);
        } else {
            holder = (ResultRowHolder) convertView.getTag();
        }
        // Only the last path segment is shown, so files with the same name in different folders
        // look alike.
        File file = new File(paths.get(position).toString());
        holder.nameView.setText(file.getName());
        
        if (results[position]) {
        	holder.resultView.setImageBitmap(successIcon);
        } else {
        	holder.resultView.setImageBitmap(failIcon);
        }
        
        // A .gsf name in any case gets the data icon, and the icon's pathtag is cleared on this
        // branch.
        if (paths.get(position).toString().toLowerCase().endsWith(".gsf")) {
        	holder.iconView.setImageBitmap(dataIcon);
        	holder.iconView.setTag(R.id.pathtag, null);
        } else {
        	String mime = FileRowAdapter.getMimeType(paths.get(position).toString());
        	boolean set = false;
        	// The checks do not exclude each other. For a MIME type such as image/png with no
        	// thumbnails set, nothing matches, set stays false and the data icon is used.
        	if (mime != null) {
	            if (mime.toLowerCase().startsWith("audio")) {
	            	holder.iconView.setImageBitmap(musicIcon);
	            	set = true;
	            }
	            if (mime.toLowerCase().startsWith("video")) {
	            	holder.iconView.setImageBitmap(videoIcon);
	            	set = true;
	            }
	            // set becomes true whatever the list holds at this position, so once thumbnails is
	            // set, image rows skip the data icon fallback.
	            if (mime.toLowerCase().startsWith("image") && thumbnails != null) {
	            	Bitmap bitmap = (Bitmap)thumbnails.get(position);
	            	holder.iconView.setImageBitmap(bitmap);
	            	set = true;
	            }
        	}
            if (!set) {
            	holder.iconView.setImageBitmap(dataIcon);
            }
        }
    	// This is reapplied on each bind, so recycled rows use FIT_CENTER whatever image they now
    	// show.
    	holder.iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    	
        return convertView;
    }
}
