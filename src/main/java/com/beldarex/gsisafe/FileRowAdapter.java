/*
 * Binds a list of file rows, where items holds each row's display string and filePaths holds the
 * path at the same position. getView picks a row layout, reuses or re-inflates the recycled view,
 * then fills the icon, label and picture according to the file's kind. The items "b1" and "b2"
 * become back rows, and mount points and files named First_layer or Second_layer get fixed
 * drawables chosen by position. Other files get a cached thumbnail, or a placeholder while a
 * ThumbnailTask loads one. The icon's pathtag records which file's thumbnail it shows, and each
 * ViewHolder keeps the task last started for its row.
 */
package com.beldarex.gsisafe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldarex.async.Status;
import com.beldarex.async.ThumbnailHelper;

import io.generify.android.imagecache.ImageCache;
import io.generify.android.imagecache.ImageCacheParams;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class FileRowAdapter extends BaseAdapter implements
		View.OnClickListener {

	/**
	 * Drawable tables indexed by row position: the First_layer arrays cover positions 0 and 1, and
	 * the Second_layer arrays cover positions 0 to 3.
	 */
	private static final int[] firstLayerIcons = { R.drawable.mmy_doc_icon,
			R.drawable.mmy_data_icon };
	private static final int[] firstLayerTexts = { R.drawable.mmy_doc_text,
			R.drawable.mmy_data_text };
	private static final int[] secondLayerIcons = {
			R.drawable.mmy_picture_icon, R.drawable.mmy_video_icon,
			R.drawable.mmy_record_icon, R.drawable.mmy_data_icon };
	public static final int[] secondLayerTexts = { R.drawable.mmy_picture_text,
			R.drawable.mmy_video_text, R.drawable.mmy_record_text,
			R.drawable.mmy_data_text_1 };
	/**
	 * Text images for mount-point rows after the first, indexed by position minus one, so they
	 * cover positions 1 to 10.
	 */
	private static final int[] othersTexts = { R.drawable.mmy_others_text_1,
			R.drawable.mmy_others_text_2, R.drawable.mmy_others_text_3,
			R.drawable.mmy_others_text_4, R.drawable.mmy_others_text_5,
			R.drawable.mmy_others_text_6, R.drawable.mmy_others_text_7,
			R.drawable.mmy_others_text_8, R.drawable.mmy_others_text_9,
			R.drawable.mmy_others_text_10 };
	/**
	 * Held weakly so the adapter does not keep the context alive; it is read when the cache is
	 * built and passed to each thumbnail lookup and task.
	 */
	private WeakReference contextRef;

	private Bitmap backupIcon;
	private Bitmap backIcon;
	private Bitmap folderIcon;
	private Bitmap fileIcon;
	private Bitmap gsfIcon;
	private Bitmap audioIcon;
	private Bitmap videoIcon;
	/**
	 * Display strings per row; entry i pairs with filePaths entry i.
	 */
	private ArrayList items;
	/**
	 * Mount points, fetched on the first directory row and then kept for the adapter's lifetime.
	 */
	private ArrayList storagePaths;
	private ArrayList filePaths;
	private LayoutInflater inflater;
	private ImageCache imageCache;

	public FileRowAdapter(Context context, ArrayList items, ArrayList fileList) {
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.filePaths = fileList;

		// Placeholder bitmaps are decoded once here and shared by every row.
		backupIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.backup);
		backIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.backup);
		folderIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.mmy_doc_icon);
		fileIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.data);
		gsfIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.data);
		audioIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.music);
		videoIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.vedio);

		contextRef = new WeakReference(context);

		// Memory-only cache of thumbnails keyed by image Uri string, emptied by clearCache.
		ImageCacheParams imageConfig = new ImageCacheParams(
				(Context) contextRef.get(), "GSiSafe");
		imageConfig.diskCacheEnabled = false;
		imageConfig.memoryCacheEnabled = true;
		imageCache = new ImageCache(imageConfig);
	}

	public void onClick(View v) {

	}

	/**
	 * Takes the suffix from the last dot, dot included, so "/music/a.mp3" gives ".mp3", passes it
	 * through getFileExtensionFromUrl and looks the result up in the platform map. A path with no
	 * dot makes substring(-1) throw, and the catch then returns null, as it does for an unknown
	 * extension.
	 */
	public static String getMimeType(String path) {
		String mimetype = null;
		String extension = "";
		try {
			int startindex = path.lastIndexOf(".");
			extension = path.substring(startindex);
			String fileExtension = MimeTypeMap.getFileExtensionFromUrl(extension);
			if (extension != null) {
				MimeTypeMap mime = MimeTypeMap.getSingleton();
				mimetype = mime.getMimeTypeFromExtension(fileExtension);
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

		return mimetype;
	}

	public void clearCache() {
		imageCache.clearCache();
	}

	/**
	 * True only for a position inside filePaths whose path is not a directory; a path that does
	 * not exist is not a directory either, so it counts as a file.
	 */
	public boolean isFileAt(int pos) {
		if (pos >= filePaths.size())
			return false;

		File file = new File(filePaths.get(pos).toString());
		return !file.isDirectory();
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int i) {
		return items.get(i);
	}

	/**
	 * Ids are positions, which hasStableIds reports as stable.
	 */
	public long getItemId(int i) {
		return i;
	}

	public boolean hasStableIds() {
		return true;
	}

	// Get view from adapter. first check if row can be recycled
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder comes either from a freshly inflated view or from the recycled view's tag,
		// and is replaced whenever the view is re-inflated.
		ViewHolder holder;
		// filePaths must have an entry for every position getCount reports, because it is read
		// here before items.
		File file = new File(filePaths.get(position).toString());

		if (convertView == null) // set up a new row view
		{

			// Plain files get the checkbox layout; directories and files named First_layer or
			// Second_layer use file_row.
			boolean includeCheckbox = false;

			if (file.isDirectory()) {
				convertView = inflater.inflate(R.layout.file_row, null);
			} else {
				if (file.getName().equalsIgnoreCase("First_layer")) {
					convertView = inflater.inflate(R.layout.file_row, null);
				} else {
					if (file.getName().equalsIgnoreCase("Second_layer")) {
						convertView = inflater.inflate(R.layout.file_row, null);
					} else {
						convertView = inflater.inflate(
								R.layout.file_row_with_checkbox, null);
						includeCheckbox = true;
					}
				}
			}
			holder = new ViewHolder(this);
			holder.label = (TextView) convertView.findViewById(R.id.text);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkbox);
			holder.contentPic = (ImageView) convertView
					.findViewById(R.id.contentpic);

			// Checkbox rows hide the picture that mount-point and layer rows use for their text
			// image.
			if (includeCheckbox) {
				holder.contentPic.setVisibility(View.GONE);
			}
			// The holder is stored as the view's tag so that a recycled row can skip the
			// findViewById calls.
			convertView.setTag(holder);
		} else // recycle old row view
		{
			holder = (ViewHolder) convertView.getTag();

			// Layer rows are always re-inflated rather than reused, so each gets a fresh holder.
			if (file.getName().equalsIgnoreCase("First_layer")) {
				convertView = inflater.inflate(R.layout.file_row, null);
				holder = new ViewHolder(this);
				holder.label = (TextView) convertView.findViewById(R.id.text);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkbox);
				holder.contentPic = (ImageView) convertView
						.findViewById(R.id.contentpic);
				convertView.setTag(holder);
			} else if (file.getName().equalsIgnoreCase("Second_layer")) {
				convertView = inflater.inflate(R.layout.file_row, null);
				holder = new ViewHolder(this);
				holder.label = (TextView) convertView.findViewById(R.id.text);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkbox);
				holder.contentPic = (ImageView) convertView
						.findViewById(R.id.contentpic);
				convertView.setTag(holder);
			} else {
				// A null checkBox means findViewById found no checkbox in the recycled layout. The
				// view is re-inflated when that layout does not fit the row, and a recycled
				// checkbox row is kept only for a plain file.
				if ((holder.checkBox == null) && file.isDirectory()) {
					convertView = inflater.inflate(R.layout.file_row, null);
					holder = new ViewHolder(this);
					holder.label = (TextView) convertView
							.findViewById(R.id.text);
					holder.icon = (ImageView) convertView
							.findViewById(R.id.icon);
					holder.checkBox = (CheckBox) convertView
							.findViewById(R.id.checkbox);
					holder.contentPic = (ImageView) convertView
							.findViewById(R.id.contentpic);
					holder.contentPic.setVisibility(View.GONE);
					convertView.setTag(holder);
				} else if ((holder.checkBox == null) && !file.isDirectory()) {
					convertView = inflater.inflate(
							R.layout.file_row_with_checkbox, null);
					holder = new ViewHolder(this);
					holder.label = (TextView) convertView
							.findViewById(R.id.text);
					holder.icon = (ImageView) convertView
							.findViewById(R.id.icon);
					holder.checkBox = (CheckBox) convertView
							.findViewById(R.id.checkbox);
					holder.contentPic = (ImageView) convertView
							.findViewById(R.id.contentpic);
					convertView.setTag(holder);
				} else if ((holder.checkBox != null) && file.isDirectory()) {
					convertView = inflater.inflate(R.layout.file_row, null);
					holder = new ViewHolder(this);
					holder.label = (TextView) convertView
							.findViewById(R.id.text);
					holder.icon = (ImageView) convertView
							.findViewById(R.id.icon);
					holder.checkBox = (CheckBox) convertView
							.findViewById(R.id.checkbox);
					holder.contentPic = (ImageView) convertView
							.findViewById(R.id.contentpic);
					holder.contentPic.setVisibility(View.GONE);
					convertView.setTag(holder);
				}
			}
		}

		// b1 and b2 are marker items, not file names; clearing the icon tag makes a later bind of
		// this view start a fresh thumbnail load.
		if (((String) items.get(position)).toString().equals("b1")) {
			holder.label.setText("Back to /");
			holder.icon.setImageBitmap(backupIcon);
			holder.icon.setTag(R.id.pathtag, null);
			holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			if (((String) items.get(position)).toString().equals("b2")) {
				holder.label.setText("..");
				holder.icon.setImageBitmap(backIcon);
				holder.icon.setTag(R.id.pathtag, null);
				holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			} else {
				holder.label.setText(file.getName());

				if (file.isDirectory()) {
					// A directory whose path string matches a mount point is shown as a storage
					// row.
					if (storagePaths == null) {
						storagePaths = GSiSafe.listMountPoints();
					}
					if (storagePaths.contains(file.getPath())) {

						// Position 0 is shown as the SD card, and later mount points use
						// othersTexts[position - 1]; for example, position 3 shows
						// mmy_others_text_3.
						if (position == 0) {
							holder.icon
									.setImageResource(R.drawable.mmy_sdcard_icon);
							holder.icon.setTag(R.id.pathtag, null);
							holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
							holder.label.setVisibility(View.GONE);
							holder.contentPic
									.setImageResource(R.drawable.mmy_sdcard_text);
							holder.contentPic
									.setScaleType(ImageView.ScaleType.FIT_CENTER);
							holder.contentPic.setVisibility(View.VISIBLE);
						} else {
							holder.icon
									.setImageResource(R.drawable.mmy_others_icon);
							holder.icon.setTag(R.id.pathtag, null);
							holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
							holder.label.setVisibility(View.GONE);
							holder.contentPic
									.setImageResource(othersTexts[position - 1]);
							holder.contentPic
									.setScaleType(ImageView.ScaleType.FIT_CENTER);
							holder.contentPic.setVisibility(View.VISIBLE);
						}
					} else {
						holder.icon.setImageBitmap(folderIcon);
						holder.icon.setTag(R.id.pathtag, null);
						holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
						holder.contentPic.setVisibility(View.GONE);
					}
				} else if (file.getName().equalsIgnoreCase("First_layer")) {
					// position indexes the two-entry arrays, so a First_layer row must sit at
					// position 0 or 1.
					holder.icon.setImageResource(firstLayerIcons[position]);
					holder.icon.setTag(R.id.pathtag, null);
					holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
					holder.label.setVisibility(View.GONE);
					holder.contentPic.setImageResource(firstLayerTexts[position]);
					holder.contentPic.setScaleType(ImageView.ScaleType.FIT_CENTER);
				} else if (file.getName().equalsIgnoreCase("Second_layer")) {
					// position indexes the four-entry arrays, so a Second_layer row must sit at a
					// position from 0 to 3.
					holder.icon.setImageResource(secondLayerIcons[position]);
					holder.icon.setTag(R.id.pathtag, null);
					holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
					holder.label.setVisibility(View.GONE);
					holder.contentPic.setImageResource(secondLayerTexts[position]);
					holder.contentPic.setScaleType(ImageView.ScaleType.FIT_CENTER);
				} else {

					// .gsf files, matched case-insensitively on the item text, show gsfIcon and
					// never load a thumbnail.
					if (((String) items.get(position)).toString()
							.toLowerCase().endsWith(".gsf")) {
						holder.icon.setImageBitmap(gsfIcon);
						holder.icon.setTag(R.id.pathtag, null);
						holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
						holder.contentPic.setVisibility(View.GONE);
					} else {
						boolean loadThumbnail = false;

						// pathtag holds the absolute path whose thumbnail the icon already shows,
						// or null when it shows none.
						String path = (String) holder.icon
								.getTag(R.id.pathtag);

						// only reload when the row shows a different file
						if (path == null
								|| file.getAbsolutePath().compareToIgnoreCase(
										path) != 0) {
							// The image Uri string is the cache key, the same key ThumbnailTask
							// stores under when it finishes.
							Uri aUri = ThumbnailHelper.findImageUri(
									file.getAbsolutePath(),
									(Context) contextRef.get());

							Bitmap aBm = null;
							if (aUri != null) {
								aBm = imageCache.getBitmap(aUri.toString());
							}
							holder.contentPic.setVisibility(View.GONE);

							// A cache hit is shown at once and tagged with its path, so binding
							// the same file again later does nothing.
							if (aBm != null) {
								holder.icon.setImageBitmap(aBm);
								holder.icon.setTag(R.id.pathtag,
										file.getAbsolutePath());
								holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
								holder.icon.setBackgroundResource(R.drawable.icon_bg);

							} else {
								loadThumbnail = true;

								String fMimeType;

								// Until the task finishes, audio and video files show their type
								// icon, and anything else, including an unknown type, shows the
								// generic file icon.
								fMimeType = getMimeType((String) filePaths.get(position));
								boolean useFileIcon = true;
								if (fMimeType != null) {
									if (fMimeType.toLowerCase().startsWith(
											"audio")) {
										useFileIcon = false;
										holder.icon.setImageBitmap(audioIcon);
									} else if (fMimeType.toLowerCase()
											.startsWith("video")) {
										useFileIcon = false;
										holder.icon.setImageBitmap(videoIcon);
									}

								}

								if (useFileIcon) {

									holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);

									holder.icon.setImageBitmap(fileIcon);
								}

							}

							if (loadThumbnail) {
								holder.icon.setBackgroundResource(R.drawable.icon_bg);
								holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);

								// The tag stays null while loading, so binding this row again
								// before the task succeeds starts another load; the task sets the
								// path only on success.
								holder.icon.setTag(R.id.pathtag, null);

								ThumbnailTask aTask = new ThumbnailTask();

								ThumbnailParams param = new ThumbnailParams();
								param.contextRef = contextRef;
								// The task holds the icon and the cache only weakly, so it does
								// not keep a discarded row or adapter alive.
								param.imageViewRef = new WeakReference(
										holder.icon);
								param.cacheRef = new WeakReference(imageCache);
								param.filePath = file.getAbsolutePath();

								// A recycled holder may still own a task started for its previous
								// file; that task is cancelled while pending or running, before
								// the new task replaces it.
								if (holder.task != null) {
									if (holder.task.getStatus() == Status.PENDING
											|| holder.task.getStatus() == Status.RUNNING) {
										holder.task.cancel();
									}
								}

								// uriString stays null when no image Uri was found, which makes
								// the task decode straight from filePath.
								if (aUri != null) {
									param.uriString = aUri.toString();
									holder.task = aTask;
									aTask.execute(new ThumbnailParams[] { param });

								} else {
									holder.task = aTask;
									aTask.execute(new ThumbnailParams[] { param });

								}
							}

						}

					}
					// Plain files reach this line with a row inflated from file_row_with_checkbox
					// above, so the checkbox is shown.
					holder.checkBox.setVisibility(View.VISIBLE);
				}
			}
		}
		return convertView;

	}

}
