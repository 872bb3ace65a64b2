/*
 * List adapter that shows file entries from two parallel lists. The names list gives the row
 * count, the item value and two marker values, and the paths list at the same index gives the file
 * whose name and kind are shown. Rows reuse a FileListRowHolder stored as the view tag. All icons
 * are decoded once in the constructor.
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

public final class FileListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Parallel to names: getView reads both lists at the same index.
     */
    private ArrayList paths;
    private ArrayList names;
    private Bitmap rootIcon;
    private Bitmap parentIcon;
    private Bitmap folderIcon;
    private Bitmap plainFileIcon;
    private Bitmap encryptedFileIcon;
    
    public FileListAdapter(final Context context, final ArrayList names, final ArrayList paths) {
    	super();
        inflater = LayoutInflater.from(context);
        this.names = names;
        this.paths = paths;
    	// The root and parent entries use the same drawable, decoded into two separate bitmaps.
    	rootIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.backup);
    	parentIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.backup);
    	folderIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.folder02);
    	plainFileIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.nonencrypt02);
    	encryptedFileIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.encrypt02);
    }

    @Override
    public final int getCount() {
        // The count comes from names, so paths needs at least as many entries.
        return names.size();
    }

    @Override
    public final Object getItem(final int position) {
        return names.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View convertView,
            final ViewGroup viewGroup) {
        FileListRowHolder holder;

        // A recycled row already carries its holder as the tag, so view lookups happen only when a
        // row is first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.file_row, null);
            holder = new FileListRowHolder(this);
            holder.nameView = (TextView)convertView.findViewById(R.id.text);
            holder.iconView = (ImageView)convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (FileListRowHolder) convertView.getTag();
        }
        // The File is built for every row, marker rows included, so paths needs an entry at those
        // positions too.
        File file = new File(paths.get(position).toString());

        // The names value b1 marks the entry back to the root and b2 marks the parent entry. Any
        // other row shows the last path segment taken from paths.
        if (names.get(position).toString().equals("b1")) {
        	holder.nameView.setText("Back to /");
        	holder.iconView.setImageBitmap(rootIcon);
        } else if (names.get(position).toString().equals("b2")) {
        	holder.nameView.setText("..");
        	holder.iconView.setImageBitmap(parentIcon);
        } else {
        	holder.nameView.setText(file.getName());
	        // isDirectory checks the file system on each bind. A path that does not exist is not a
	        // directory, so it gets a file icon.
	        if (file.isDirectory()) {
	        	holder.iconView.setImageBitmap(folderIcon);
	        } else {
	        	// The extension is read from names, not from the path, and case is ignored, so
	        	// report.GSF gets the encrypted icon.
	        	if (names.get(position).toString().toLowerCase().endsWith(".gsf")) {
	        		holder.iconView.setImageBitmap(encryptedFileIcon);
	        	} else {
	        		holder.iconView.setImageBitmap(plainFileIcon);
	        	}
	        }
        }
        
        return convertView;
    }
}
