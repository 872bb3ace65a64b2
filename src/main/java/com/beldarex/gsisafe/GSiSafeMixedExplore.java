/*
 * An Android list screen where the user picks files and starts encryption or decryption of them;
 * the "KEY_OP" extra sets the mode, 0 for encrypt and any other value for decrypt. currentPath
 * holds either a pseudo-layer token ("First_layer", "Second_layer", "Thired_layer"), "/" for the
 * mount-point list, or a real directory. browseTo refills the parallel fileNames/filePaths lists
 * behind the adapter for that path, then updateButtons enables the one active action button. The
 * encrypt and decrypt buttons go through checkCardState and then encryptOrDecryptSelected, which
 * hands a file list to the shared GSiSafe application object. It then starts a PIN/PUK screen or
 * the processing screen, sometimes after an overwrite prompt.
 */
package com.beldarex.gsisafe;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * onClick dispatches on the clicked view's id, covering the action buttons plus refresh, SD info,
 * help, PIN change, update, about and exit.
 */
public class GSiSafeMixedExplore extends GSiBaseListActivity implements
		View.OnClickListener
{
	// ////////////////
	// constants
	// ////////////////
	private static final int[] buttonIds = new int[]
	{ R.id.btn_enc, // Encrypt
			R.id.btn_dec, // Decrypt
			R.id.btn_markall, // Selectall
			R.id.btn_marknone, // Cancelall
			R.id.btn_refresh
	// Refresh
	};	
	/**
	 * Icon for the button at the same index in buttonIds; initButtons reads only the first four.
	 */
	private static int[] buttonIcons = new int[]
	{ R.drawable.ic_lock_lock, R.drawable.ic_menu_set_as
			, R.drawable.ic_menu_mark
			, R.drawable.ic_menu_clear_playlist,
			R.drawable.ic_menu_refresh
	};
	/**
	 * Title resource for the button at the same index in buttonIds.
	 */
	private static int[] buttonTitles = new int[]
	{ R.string.TK_SAFE_MARK_ENCRYPT_PPI, R.string.TK_SAFE_MARK_DECRYPT_PPI
			, R.string.TK_SAFE_MARK_MARKALL_PPI
			, R.string.TK_SAFE_MARK_UNMARKALL_PPI
			, R.string.TK_SAFE_INPUTDIR_REFRESH_PPLI
	};

	/**
	 * Order matters: the row tapped in the "Second_layer" list picks the URI by its position. The
	 * last entry is the generic files table, which browseTo filters to exclude audio, image and
	 * video types.
	 */
	private static Uri[] mediaUris = new Uri[]
	{ MediaStore.Images.Media.EXTERNAL_CONTENT_URI
			, MediaStore.Video.Media.EXTERNAL_CONTENT_URI
			, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
			Uri.parse( "content://media/external/file" )
	};

	/**
	 * Filled in onCreate from R.xml.mimetypes and used to pick the MIME type of the ACTION_VIEW
	 * intent in onListItemClick; it stays null if parsing throws.
	 */
	private MimeTypeTable mimeTypes;
	/**
	 * Read once, in onCreate. It picks the visible action button, the .gsf filter, the title image
	 * and the start location.
	 */
	private int operation;

	
	
	/**
	 * Single-button dialog that shows msgId under the error header; the confirm button gets a
	 * MixedExploreCloseListener holding this dialog.
	 */
	private void showMessageDialog( int msgId )
	{
		final Dialog dialog = new Dialog( this );
		dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
		dialog.getWindow( )
				.setBackgroundDrawableResource(
						com.beldarex.gsisafe.R.drawable.menu_transparent );
		dialog.setContentView( com.beldarex.gsisafe.R.layout.my_dialog_1 );
		TextView tv = (TextView) ( dialog
				.findViewById( com.beldarex.gsisafe.R.id.dMessage ) );
		tv.setText( msgId );
		tv = (TextView) ( dialog.findViewById( com.beldarex.gsisafe.R.id.dwarn_text ) );
		tv.setText( com.beldarex.gsisafe.R.string.TK_SAFE_ERROR_PPT );
		ImageButton ib = (ImageButton) ( dialog.findViewById( com.beldarex.gsisafe.R.id.dConfirm ) );
		ib.setOnClickListener( new MixedExploreCloseListener( this, dialog ) );
		dialog.show( );
	}

	// ///////////////
	// members
	// ///////////////

	private ArrayList fileNames = null;
	/**
	 * fileNames and filePaths are untyped lists of String kept index-aligned, so a list position
	 * indexes both, and the adapter and checked-item positions refer to the same index.
	 */
	private ArrayList filePaths = null;
	FileRowAdapter adapter = null;
	/**
	 * Application object, cast in onCreate; it carries the shared state (encrypt mode, output dir,
	 * file list, rootPath, safe state) that the PIN and processing screens also use.
	 */
	GSiSafe safe = null;
	FadeToast messageBar = null;
	ImageView titleImage = null;
	ImageView bottomBarImage = null;
	/**
	 * Set as the click listener on the four wrapped action buttons in initButtons.
	 */
	View.OnClickListener clickListener = new MixedExploreActionButtonListener( this );
	/**
	 * Changed only by setLayer; onPause copies it into safe.rootPath, and refresh, resume and
	 * rotation browse back to it.
	 */
	String currentPath = "";
	/**
	 * Set when a "Second_layer" row is tapped and read by the "Thired_layer" branch of browseTo.
	 */
	private Uri currentMediaUri;
	/**
	 * Stays -1 until setTitleImage runs; onConfigurationChanged re-applies it to the freshly
	 * inflated title view.
	 */
	private int titleResId = -1;
	/**
	 * touchX and touchY are read in onListItemClick as screen coordinates and compared with the
	 * checkbox's on-screen bounds.
	 */
	private View.OnTouchListener touchListener = new MixedExploreTouchListener( this );
	float touchX = 0; 
	float touchY = 0; 

	/**
	 * Always stores resId for later restore; callers pass update false when they have just set the
	 * image themselves, as onCreate does.
	 */
	private void setTitleImage( int resId, boolean update )
	{
		titleResId = resId;
		if( update )
		{
			titleImage.setImageResource( titleResId );
		}
	}

	/**
	 * Four entries after initButtons: 0 encrypt, 1 decrypt, 2 mark all, 3 unmark all.
	 */
	private GSiCustomButton[] actionButtons = null;

	/**
	 * Records the location and shows exactly one of the encrypt/decrypt buttons for the current
	 * operation; it does not touch the list contents.
	 */
	private void setLayer( String path )
	{
		currentPath = path;

		if( operation == 0 )
		{ // encrypt mode
			actionButtons[0].setVisibility( View.VISIBLE );
			actionButtons[1].setVisibility( View.GONE );
		}
		else
		{
			actionButtons[1].setVisibility( View.VISIBLE );
			actionButtons[0].setVisibility( View.GONE );
		}

		updateButtons( );
	}

	/**
	 * Walks every current row, then updateButtons re-evaluates the enable state and the
	 * single-item warning.
	 */
	void setAllChecked( boolean checked )
	{
		ListView lv = getListView( );

		for( int i = 0; i < fileNames.size( ); ++i )
			lv.setItemChecked( i, checked );

		updateButtons( );
	}

	/**
	 * Reads only the DATA column and wraps each row's value in a File without checking that it
	 * exists; a query with no rows yields an empty array. The cursor is closed before returning.
	 */
	private File[] listFilesFromUri( Uri uri )
	{
		String[] mediaColumns = new String[]
		{ MediaStore.MediaColumns.DATA };

		Cursor c = getContentResolver( ).query( uri, mediaColumns, null, null,
				null );

		int fileNameColumn = c.getColumnIndexOrThrow( MediaStore.MediaColumns.DATA );

		List<File> files = new ArrayList<File>( );

		while( c.moveToNext( ) )
		{
			String path = c.getString( fileNameColumn );
			File file = new File( path );
			files.add( file );
		}
		c.close( );

		return files.toArray( new File[0] );
	}

	/**
	 * Rebuilds both lists for d and notifies the adapter; every branch except the two early
	 * returns ends by updating the bottom bar and buttons.
	 */
	final void browseTo( String d )
	{
		// Old checked positions point into the list that is about to be replaced, so they are
		// dropped first.
		getListView( ).clearChoices( );
		if( d.equalsIgnoreCase( "/" ) )
		{
			setLayer( d );
			fileNames.clear( );
			filePaths.clear( );
			// show mount point list, sd card first
			ArrayList mps = GSiSafe.listMountPoints( );
			String sdCardPath = safe.findSdCardPath( );
			if( mps.contains( sdCardPath ) )
			{
				// Moves the SD card path to the front. Example: mps [a, sd, b] has a first, so the
				// loop finds sd at i=1, removes it and inserts it at 0, giving [sd, a, b].
				if( ( (String) mps.get( 0 ) ).compareToIgnoreCase( sdCardPath ) != 0 )
					for( int i = 0; i < mps.size( ); ++i )
					{
						if( ( (String) mps.get( i ) ).compareToIgnoreCase( sdCardPath ) == 0 )
						{
							mps.remove( i );
							mps.add( 0, sdCardPath );
						}

					}
			}

			// Only mount points that exist as directories are listed; the row shows getName, so
			// "/mnt/sdcard" is shown as "sdcard".
			for( int i = 0; i < mps.size( ); ++i )
			{
				File f = new File( (String) mps.get( i ) );
				if( f.exists( ) && f.isDirectory( ) )
				{
					fileNames.add( f.getName( ) );
					filePaths.add( f.getPath( ) );
				}
			}

			adapter.notifyDataSetChanged( );
		}
		else if( d.equalsIgnoreCase( "First_layer" ) )
		{
			setLayer( d );
			fileNames.clear( );
			filePaths.clear( );

			// show File & Media
			for( int i = 0; i < 2; ++i )
			{
				fileNames.add( "First_layer" );
				filePaths.add( "First_layer" );
			}

			adapter.notifyDataSetChanged( );
		}
		else if( d.equalsIgnoreCase( "Second_layer" ) )
		{
			setLayer( d );
			fileNames.clear( );
			filePaths.clear( );

			// Four token rows, one per mediaUris entry; the tapped position selects the URI.
			for( int i = 0; i < 4; ++i )
			{
				fileNames.add( "Second_layer" );
				filePaths.add( "Second_layer" );
			}
			adapter.notifyDataSetChanged( );
		}
		else if( d.equalsIgnoreCase( "Thired_layer" ) )
		{
			setLayer( d );
			fileNames.clear( );
			filePaths.clear( );

			java.io.File[] files = listFilesFromUri( currentMediaUri );

			if( files != null )
				java.util.Arrays.sort( files );
			else
			{
				Log.d( "GSiSafe", currentMediaUri.toString( ) + "cannot be list!" );
				return;
			}

			// Compared against the last mediaUris entry, the generic files table.
			if( currentMediaUri.toString( )
					.equalsIgnoreCase( mediaUris[mediaUris.length - 1].toString( ) ) )
			{
				// generic file list: keep only what is not audio, image or video
				for( int i = 0; i < files.length; ++i )
				{
					java.io.File f = files[i];
					if( !f.isDirectory( ) )
					{
						String path = f.getPath( );
						Boolean include = false;

						// Example: "a.pdf" gives "application/pdf", type "application" is not in
						// "audio,image,video", so the file is kept. A null MIME type, as for a
						// name without an extension, drops the file.
						String mtype = getMimeType( path );
						if( mtype != null )
						{
							String type = mtype.substring( 0, mtype.indexOf( "/" ) );
							if( !"audio,image,video".contains( type ) )
								include = true;
						}

						if( include )
						{
							fileNames.add( f.getName( ) );
							filePaths.add( f.getPath( ) );
						}
					}
				}

			}
			else
			{
				// Image, video and audio tables: every non-directory entry is listed as is.
				for( int i = 0; i < files.length; ++i )
				{
					java.io.File f = files[i];
					if( !f.isDirectory( ) )
					{
						fileNames.add( f.getName( ) );
						filePaths.add( f.getPath( ) );
					}
				}
			}
			adapter.notifyDataSetChanged( );
		}
		else
		{
			// show any folder under any mount point
			while( true )
			{
				File f = new File( d );
				if( f.exists( ) )
				{
					break;
				}

				Log.d( "GSiSafe", d.toString( ) + "not exist!" );
				d = f.getParent( );
			}

			setLayer( d );
			Log.d( "GSiSafe", "updating folder" + currentPath );
			fileNames.clear( );
			filePaths.clear( );

			java.io.File[] files = new java.io.File( d ).listFiles( );
			

			if( files != null )
				java.util.Arrays.sort( files );
			
			ArrayList mps = GSiSafe.listMountPoints( );
			if( files == null )
			{
				Log.d( "GSiSafe", d + "cannot be list!" );
				return;
			}

			// Directories come first, leaving out mount points since those are reached from "/"; a
			// second pass adds the files.
			for( int i = 0; i < files.length; ++i )
			{
				java.io.File f = files[i];
				if( f.isDirectory( ) && !mps.contains( f.getAbsolutePath( ) ) )
				{
					fileNames.add( f.getName( ) );
					filePaths.add( f.getPath( ) );
				}
			}
			for( int i = 0; i < files.length; ++i )
			{
				java.io.File f = files[i];
				if( !f.isDirectory( ) )
				{
					// Encrypt mode shows only files not ending in ".gsf", decrypt mode only files
					// ending in it, both case-insensitive.
					if( operation == 0 )
					{
						if( !f.getPath( ).toLowerCase( ).endsWith( ".gsf" ) )
						{
							fileNames.add( f.getName( ) );
							filePaths.add( f.getPath( ) );
						}
					}
					else
					{
						if( f.getPath( ).toLowerCase( ).endsWith( ".gsf" ) )
						{
							fileNames.add( f.getName( ) );
							filePaths.add( f.getPath( ) );
						}
					}
				}
			}

			adapter.notifyDataSetChanged( );
		}

		// The bottom bar image is shown only in portrait.
		if( getResources( ).getConfiguration( ).orientation == Configuration.ORIENTATION_PORTRAIT )
		{
			bottomBarImage.setVisibility( View.VISIBLE );
		}
		else
		{
			bottomBarImage.setVisibility( View.GONE );
		}

		updateButtons( );

	}

	/**
	 * Takes the text from the last dot and asks MimeTypeMap for its type. A path with no dot makes
	 * substring(-1) throw, which is caught, so the method returns null.
	 */
	private static String getMimeType( String path )
	{
		String mtype = null;
		try
		{
			String ext = path.substring( path.lastIndexOf( "." ) );
			String extension = MimeTypeMap.getFileExtensionFromUrl( ext );
			if( ext != null )
			{
				MimeTypeMap mime = MimeTypeMap.getSingleton( );
				mtype = mime.getMimeTypeFromExtension( extension );
				
			}
		}
		catch( Exception e )
		{
			e.printStackTrace( );
		}
		
		return mtype;
	}

	/**
	 * Needs setContentView to have run, since it looks up views. onConfigurationChanged calls it
	 * again after re-inflating, which also makes a new FadeToast and new title and bottom-bar
	 * references.
	 */
	private void initButtons( )
	{

		actionButtons = new GSiCustomButton[buttonIds.length - 1];

		for( int i = 0; i < ( buttonIds.length - 1 ); i++ )
		{
			actionButtons[i] = (GSiCustomButton) findViewById( buttonIds[i] );

			actionButtons[i].setIconResource( buttonIcons[i] );
			GSiCustomButton.reset( );
			actionButtons[i].setButtonTag( i );

			if( i <= 4 && actionButtons[i] != null )
			{
				// 0:enc 1:dec 2:markall 3:unmark
				actionButtons[i].setOnButtonClickListener( clickListener );
			}
		}

		messageBar = new FadeToast( this );
		titleImage = (ImageView) findViewById( R.id.Select_title );
		bottomBarImage = (ImageView) findViewById( R.id.Select_BottomBar );
	}

	/**
	 * Relies on actionButtons and messageBar from initButtons. With at least one row checked, the
	 * active button is enabled and selected, and a warning appears when exactly one is checked.
	 */
	private void updateButtons( )
	{
		if( hasCheckedItems( ) )
		{
			if( messageBar != null )
			{
				messageBar.hide( );
			}

			if( operation == 0 )
			{ // encrypt mode
				if( this.getListView( ).getCheckedItemCount( ) <= 1 )
				{
					messageBar.showMessage(
							getString( R.string.TK_SAFE_DELETE_ENC_WARN ),
							false );
				}
				actionButtons[0].setEnabled( true );
				actionButtons[0].setSelected( true );
			}
			else
			{
				if( this.getListView( ).getCheckedItemCount( ) <= 1 )
				{
					messageBar.showMessage(
							getString( R.string.TK_SAFE_DELETE_DEC_WARN ),
							false );
				}

				actionButtons[1].setEnabled( true );
				actionButtons[1].setSelected( true );
			}
		}
		else
		{
			if( operation == 0 )
			{ // encrypt mode
				actionButtons[0].setEnabled( false );
				actionButtons[0].setSelected( false );
			}
			else
			{
				actionButtons[1].setEnabled( false );
				actionButtons[1].setSelected( false );
			}
		}

	}

	/**
	 * Three outcomes: card not ready gives a retry/cancel dialog; service not bound gives an error
	 * dialog; otherwise the selected files are processed right away.
	 */
	final void checkCardState( )
	{
		if( !safe.isCardReady( ) )
		{

			final Dialog dialog = new Dialog( this );
			dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
			dialog.getWindow( )
					.setBackgroundDrawableResource(
							com.beldarex.gsisafe.R.drawable.menu_transparent );
			dialog.setContentView( com.beldarex.gsisafe.R.layout.my_dialog_2 );
			TextView tv = (TextView) ( dialog
					.findViewById( com.beldarex.gsisafe.R.id.dMessage ) );
			tv.setText( com.beldarex.gsisafe.R.string.TK_SAFE_PLZ_INSERT_GSICARD_READABLE_CONFIRM_PPI );
			tv = (TextView) ( dialog
					.findViewById( com.beldarex.gsisafe.R.id.dwarn_text ) );
			tv.setText( com.beldarex.gsisafe.R.string.TK_SAFE_ATTENTION_PPT );

			ImageButton ib = (ImageButton) ( dialog
					.findViewById( com.beldarex.gsisafe.R.id.dConfirm ) );
			ib.setOnClickListener( new MixedExploreCardRetryListener( this, dialog ) );
			ib = (ImageButton) ( dialog.findViewById( com.beldarex.gsisafe.R.id.dCancel ) );
			ib.setOnClickListener( new MixedExploreCardCancelListener( this, dialog ) );
			dialog.show( );

		}
		else if( !safe.isServiceBound( ) )
		{
			final Dialog dialog = new Dialog( this );
			dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
			dialog.getWindow( )
					.setBackgroundDrawableResource(
							com.beldarex.gsisafe.R.drawable.menu_transparent );
			dialog.setContentView( com.beldarex.gsisafe.R.layout.my_dialog_1 );
			TextView tv = (TextView) ( dialog
					.findViewById( com.beldarex.gsisafe.R.id.dMessage ) );
			tv.setText( com.beldarex.gsisafe.R.string.TK_SAFE_REGIST_MSG );
			tv = (TextView) ( dialog
					.findViewById( com.beldarex.gsisafe.R.id.dwarn_text ) );
			tv.setText( com.beldarex.gsisafe.R.string.TK_SAFE_ERROR_PPT );

			ImageButton ib = (ImageButton) ( dialog
					.findViewById( com.beldarex.gsisafe.R.id.dConfirm ) );
			ib.setOnClickListener( new MixedExploreServiceDismissListener( this, dialog ) );
			dialog.show( );
		}
		else
		{
			encryptOrDecryptSelected( );
		}

	}

	/**
	 * Both branches set the same output directory, "<sdcard>/GSiSafe", and mkdirs creates it if
	 * missing.
	 */
	private void encryptOrDecryptSelected( )
	{
		if( safe.isEncryptMode( ) )
		{
			safe.setOutputDir( safe.getSdCardPath( ) + "/" + "GSiSafe" );
		}
		else
		{
			safe.setOutputDir( safe.getSdCardPath( ) + "/" + "GSiSafe" );
		}

		File outputDir = new File( safe.getOutputDir( ) );
		outputDir.mkdirs( );

		// Read from the shared object, which onClick sets just before calling checkCardState.
		boolean encMode = safe.encryptMode;
		SparseBooleanArray sba = getListView( ).getCheckedItemPositions( );

		ArrayList fileList = new ArrayList( );

		String slash = "/";
		// For a real directory, "/mnt/sdcard/Docs" and "a.txt" give "/mnt/sdcard/Docs/a.txt". In
		// media layers, currentPath is "Thired_layer", so dir starts with that token and the
		// stored full path is used instead.
		String dir = currentPath + slash;
		if( encMode )
		{
			for( int i = 0; i < fileNames.size( ); ++i )
			{
				if( sba.get( i ) )
				{
					if( !( (String) fileNames.get( i ) ).toLowerCase( )
							.endsWith( ".gsf" ) )
					{
						if( dir.startsWith( "Thired_layer" ) )
						{
							fileList.add( (String) filePaths.get( i ) );
						}
						else
						{
							fileList.add( dir + (String) fileNames.get( i ) );
						}
					}
				}
			}
		}
		else
		{
			// Decrypt mode keeps only checked rows ending in ".gsf", always built as dir plus
			// name.
			for( int i = 0; i < fileNames.size( ); ++i )
			{
				if( sba.get( i ) )
				{
					if( ( (String) fileNames.get( i ) ).toLowerCase( )
							.endsWith( ".gsf" ) )
					{
						fileList.add( dir + (String) fileNames.get( i ) );
					}
				}
			}
		}

		safe.setFileList( fileList );

		// Routing by safe state: 0 goes to PUK lock, 1 to PIN unlock, 2 to the overwrite check,
		// and 3 to a PIN screen whose result comes back in onActivityResult with request code 0;
		// any other value does nothing.
		int safeStatus = safe.getSafeState( );
		switch( safeStatus )
		{
			case 0 :
			{
				Intent intent = new Intent( );
				intent.setClass( this, GSiSafePukLock.class );

				startActivity( intent );
				break;
			}
			case 1 :
			{
				Intent intent = new Intent( );
				intent.setClass( this, GSiSafePinUnlock.class );
				startActivity( intent );
				break;
			}
			case 2 :
			{
				checkOverwriteAndStart( );
				break;
			}
			case 3 :
			{
				Intent intent = new Intent( );
				// Example: a status code of 39 gives 39 % 20 = 19, so GSiSafePinChange opens with
				// MODE_KEY 1; otherwise GSiSafePinQuery opens.
				if( ( safe.getStatusCode( ) % 20 ) == 19 )
				{
					intent.setClass( this, GSiSafePinChange.class );
					// set pin mode
					Bundle bd = new Bundle( );
					bd.putInt( "MODE_KEY", 1 );
					intent.putExtras( bd );

				}
				else
				{
					intent.setClass( this, GSiSafePinQuery.class );
				}

				startActivityForResult( intent, 0 );
				break;

			}

			default :
			{
				break;
			}
		}

		return;

	}

	/**
	 * True when the list has at least one checked position.
	 */
	final boolean hasCheckedItems( )
	{
		return ( getListView( ).getCheckedItemCount( ) > 0 );
	}

	/**
	 * Shown when encrypt or decrypt is pressed with nothing checked.
	 */
	final void showSelectFileDialog( )
	{
		final Dialog dialog = new Dialog( this );
		dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
		dialog.getWindow( )
				.setBackgroundDrawableResource(
						com.beldarex.gsisafe.R.drawable.menu_transparent );
		dialog.setContentView( com.beldarex.gsisafe.R.layout.my_dialog_1 );
		TextView tv = (TextView) ( dialog
				.findViewById( com.beldarex.gsisafe.R.id.dMessage ) );
		tv.setText( com.beldarex.gsisafe.R.string.TK_SAFE_PLZ_SELECT_FILE_PPI );
		tv = (TextView) ( dialog
				.findViewById( com.beldarex.gsisafe.R.id.dwarn_text ) );
		tv.setText( com.beldarex.gsisafe.R.string.TK_SAFE_ATTENTION_PPT );

		ImageButton ib = (ImageButton) ( dialog
				.findViewById( com.beldarex.gsisafe.R.id.dConfirm ) );
		ib.setOnClickListener( new MixedExploreSelectFileDismissListener( this, dialog ) );

		dialog.show( );
	}

	final void openProcessing( )
	{
		Intent intent = new Intent( );
		intent.setClass( this, GSiSafeProcessing.class );

		startActivity( intent );
		
	}

	/**
	 * The prompt text depends on safe.encryptMode; confirming or cancelling goes through the
	 * listeners set in showOverwriteAlert.
	 */
	private void checkOverwriteAndStart( )
	{
		if( safe.checkOutputExists( ) )
		{
			int prompt = safe.encryptMode
					? R.string.TK_SAFE_ENCRYPT_FILE_EXIST_ISCOVER_PPI
					: R.string.TK_SAFE_DECRYPT_FILE_EXIST_ISCOVER_PPI;

			showOverwriteAlert( prompt );
		}
		else
		{
			openProcessing( );
		}
	}

	/**
	 * Two-button dialog: confirm goes to MixedExploreOverwriteListener and cancel to
	 * MixedExploreHomeListener, each holding the dialog.
	 */
	final void showOverwriteAlert( int prompt )
	{
		final Dialog dialog = new Dialog( this );
		dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
		dialog.getWindow( )
				.setBackgroundDrawableResource(
						com.beldarex.gsisafe.R.drawable.menu_transparent );
		dialog.setContentView( com.beldarex.gsisafe.R.layout.my_dialog_2 );
		TextView tv = (TextView) ( dialog
				.findViewById( com.beldarex.gsisafe.R.id.dMessage ) );
		tv.setText( prompt );
		tv = (TextView) ( dialog.findViewById( com.beldarex.gsisafe.R.id.dwarn_text ) );
		tv.setText( com.beldarex.gsisafe.R.string.TK_SAFE_ATTENTION_PPT );

		ImageButton ib = (ImageButton) ( dialog
				.findViewById( com.beldarex.gsisafe.R.id.dConfirm ) );
		ib.setOnClickListener( new MixedExploreOverwriteListener( this, dialog ) );

		ib = (ImageButton) ( dialog.findViewById( com.beldarex.gsisafe.R.id.dCancel ) );
		ib.setOnClickListener( new MixedExploreHomeListener( this, dialog ) );

		dialog.show( );
	}

	/**
	 * Resets the shared root to the system root and browses there, so the list no longer points
	 * into the removed card.
	 */
	@Override 
	protected final void onSDCardRemoved( )
	{
		safe.rootPath = safe.getSystemRoot( );
		browseTo( safe.getSystemRoot( ) );
	}

	/**
	 * Re-lists the current location before the base class handles the event.
	 */
	@Override
	protected final void onSDCardInserted( )
	{
		browseTo( currentPath );
		super.onSDCardInserted( );
	}

	/**
	 * Cleared when a row is tapped or a request-0 result returns. onResume and
	 * onConfigurationChanged show the hint bar only while it is true.
	 */
	boolean showHint = true;

	/**
	 * Runs before onResume. Request 0 is the PIN screen from encryptOrDecryptSelected, and
	 * processing resumes only if the PIN was verified.
	 */
	@Override
	protected void onActivityResult( int requestCode, int resultCode,
			Intent data )
	{
		showHint = true;
		switch( requestCode )
		{
			case 0 :
			{
				showHint = false;
				if( safe.isPinVerified( ) )
				{
					checkOverwriteAndStart( );
					
				}

				break;
			}
			default :
			{
				break;
			}
		}
	}

	@Override
	public void onClick( View v )
	{
		switch( v.getId( ) )
		{
			// Reloads the same location, which drops the current checks because browseTo clears
			// choices.
			case R.id.btn_refresh :
			{
				browseTo( currentPath );
				break;
			}
			case R.id.btn_sdinfo :
			{
				if( GSiSafe.isSdCardMounted( ) )
				{

					Intent intent = new Intent( );
					intent.setClass( this, GSiSafeSDInfo.class );
					startActivity( intent );
				}
				else
				{
					this.showMessageDialog( R.string.TK_SDCARD_REMOVE_FMW );
				}

				break;
			}
			case R.id.btn_help :
			{
				Intent intent = new Intent( );
				intent.setAction( Intent.ACTION_VIEW );
				intent.addCategory( Intent.CATEGORY_BROWSABLE );
				intent.setData( Uri.parse( "http://www.vendor-home.example" ) );
				startActivity( intent );
				break;
			}
			// The target screen is chosen from the safe state first. The service-bound check then
			// either shows the error dialog or starts that screen.
			case R.id.btn_changepin :
			{
				if( GSiSafe.isSdCardMounted( ) )
				{
					if( !safe.isCardReady( ) )
					{
						showMessageDialog( R.string.TK_SAFE_PLZ_INSERT_GSICARD_PPI );
						break;
					}

					int status = safe.getSafeState( );
					Intent intent = new Intent( );
					switch( status )
					{
						case 0 :
						{
							intent.setClass( this, GSiSafePukLock.class );
							break;
						}
						case 1 :
						{
							intent.setClass( this, GSiSafePinUnlock.class );
							break;
						}
						// Any state other than 0 or 1 opens PIN change with MODE_KEY 0.
						default :
						{
							// set pin mode
							Bundle bd = new Bundle( );
							bd.putInt( "MODE_KEY", 0 );
							intent.putExtras( bd );

							intent.setClass( this, GSiSafePinChange.class );
							break;
						}
					}

					if( !safe.isServiceBound( ) )
					{
						final Dialog dialog = new Dialog( this );
						dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
						dialog.getWindow( )
								.setBackgroundDrawableResource(
										com.beldarex.gsisafe.R.drawable.menu_transparent );
						dialog.setContentView( com.beldarex.gsisafe.R.layout.my_dialog_1 );
						TextView tv = (TextView) ( dialog
								.findViewById( com.beldarex.gsisafe.R.id.dMessage ) );
						tv.setText( com.beldarex.gsisafe.R.string.TK_SAFE_REGIST_MSG );
						tv = (TextView) ( dialog
								.findViewById( com.beldarex.gsisafe.R.id.dwarn_text ) );
						tv.setText( com.beldarex.gsisafe.R.string.TK_SAFE_ERROR_PPT );

						ImageButton ib = (ImageButton) ( dialog
								.findViewById( com.beldarex.gsisafe.R.id.dConfirm ) );
						ib.setOnClickListener( new MixedExplorePinServiceDismissListener( this, dialog ) );

						dialog.show( );
						break;
					}

					startActivity( intent );
				}
				else
				{
					showMessageDialog( R.string.TK_SAFE_PLZ_INSERT_GSICARD_PPI );
				}
				break;
			}
			case R.id.btn_update :
			{
				Intent intent = new Intent( );
				intent.setAction( Intent.ACTION_VIEW );
				intent.addCategory( Intent.CATEGORY_BROWSABLE );
				intent.setData( Uri.parse( "http://www.vendor-home.example" ) );
				startActivity( intent );
				break;
			}
			// Builds the message from the installed versionName and versionCode plus a fixed
			// string.
			case R.id.btn_about :
			{
				PackageManager pm = getPackageManager( );
				PackageInfo info = null;
				try
				{
					info = pm.getPackageInfo( "com.beldarex.gsisafe", 0 );
				}
				catch( PackageManager.NameNotFoundException e )
				{
					e.printStackTrace( );
					Log.e( "GSiSafe", "package name not found!" );
				}

				String fmw = getString( R.string.TK_COMMON_ABOUT_GSISAFEVERSION_FMW )
						+ ":\n"
						+ info.versionName
						+ " ( "
						+ info.versionCode
						+ " )\n"
						+ getString( R.string.TK_COMMON_ABOUT_GSISAVERSION_FMW )
						+ ": 111219_0011";
				final Dialog dialog = new Dialog( this );
				dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
				dialog.getWindow( )
						.setBackgroundDrawableResource(
								com.beldarex.gsisafe.R.drawable.menu_transparent );
				dialog.setContentView( com.beldarex.gsisafe.R.layout.my_dialog_1 );
				TextView tv = (TextView) ( dialog
						.findViewById( com.beldarex.gsisafe.R.id.dMessage ) );
				tv.setText( fmw );
				tv = (TextView) ( dialog
						.findViewById( com.beldarex.gsisafe.R.id.dwarn_text ) );
				tv.setText( com.beldarex.gsisafe.R.string.TK_SAFE_ABOUT_MLT );

				ImageButton ib = (ImageButton) ( dialog
						.findViewById( com.beldarex.gsisafe.R.id.dConfirm ) );
				ib.setOnClickListener( new MixedExploreAboutDismissListener( this, dialog ) );

				dialog.show( );

				break;
			}
			// Undoes the receiver registration and service connection made in onCreate, clears
			// safe.busy and closes the screen.
			case R.id.btn_exit :
			{
				safe.disconnect( );
				safe.unregisterMountReceiver( );
				safe.busy = false;
				finish( );
				break;
			}
			// The mode must be set on the shared object before checkCardState, because
			// encryptOrDecryptSelected reads it.
			case R.id.btn_enc :
			{
				if( hasCheckedItems( ) )
				{
					safe.setEncryptMode( true );
					checkCardState( );
				}
				else
				{
					showSelectFileDialog( );
				}
				break;
			}
			case R.id.btn_dec :
			{
				if( hasCheckedItems( ) )
				{
					safe.setEncryptMode( false );
					checkCardState( );
				}
				else
				{
					showSelectFileDialog( );
				}
				break;
			}
			case R.id.btn_markall :
			{
				setAllChecked( true );
				break;
			}
			case R.id.btn_marknone :
			{
				setAllChecked( false );
				break;
			}

			default :
			{
				break;
			}

		}

	}
 
	/**
	 * Re-inflates the layout, so every view reference is fetched again. Checked positions are
	 * captured from the old ListView before setContentView, then re-applied by index after
	 * browseTo rebuilds the same path.
	 */
	@Override
	public void onConfigurationChanged( Configuration newConfig )
	{
		super.onConfigurationChanged( newConfig );
		
		{
			SparseBooleanArray sba = getListView( ).getCheckedItemPositions( );
			
			setContentView( R.layout.mixed_explore );

			ListView listView = getListView( );

			initButtons( );
			browseTo( currentPath );

			// The same adapter, and so the same fileNames/filePaths lists, is attached to the new
			// ListView.
			setListAdapter( adapter );

			titleImage.setImageResource( titleResId );

			listView.setItemsCanFocus( false );
			listView.setChoiceMode( ListView.CHOICE_MODE_MULTIPLE );

			for( int i = 0; i < fileNames.size( ); ++i )
			{
				if( sba.get( i ) )
					listView.setItemChecked( i, true );
			}
			updateButtons( );

			listView.setOnTouchListener( touchListener );

			if( showHint )
			{
				if( !hasCheckedItems( ) )
				{
					if( operation == 0 )
					{ // encrypt mode
						messageBar.setMessage( getString( R.string.TK_SAFE_MARK_INFO_ENC ) );
					}
					else
					{
						messageBar.setMessage( getString( R.string.TK_SAFE_MARK_INFO_DEC ) );
					}

					messageBar.showBar( true );
				}
			}

		}

	}

	/**
	 * Sets the mode, title and start location but does not fill the list; onResume, which follows,
	 * calls browseTo(currentPath).
	 */
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setContentView( R.layout.mixed_explore );
		initButtons( );

		safe = (GSiSafe) getApplication( );

		Bundle bd = getIntent( ).getExtras( );
		operation = bd.getInt( "KEY_OP" );

		if( operation == 0 )
		{
			titleImage.setImageResource( R.drawable.title_encrption );
			setTitleImage( R.drawable.title_encrption, false );
			// Encrypt mode starts at the two-row "First_layer" menu; decrypt mode starts in
			// "<sdcard>/GSiSafe".
			setLayer( "First_layer" );
		}
		else
		{
			titleImage.setImageResource( R.drawable.title_decyption );
			setTitleImage( R.drawable.title_decyption, false );
			setLayer( safe.getSdCardPath( ) + "/" + "GSiSafe" );
		}

		// add mime type
		MimeTypeParser mtp = new MimeTypeParser( );

		XmlResourceParser in = getResources( ).getXml( R.xml.mimetypes );
		try
		{
			mimeTypes = mtp.parse( in );
		}
		catch( XmlPullParserException e )
		{
			Log.e( "GSiSafe",
					"PreselectedChannelsActivity: XmlPullParserException", e );
		}
		catch( IOException e )
		{
			Log.e( "GSiSafe", "IOException", e );
		}
		finally
		{
			in.close( );
		}
		// Paired with the disconnect and unregister calls in the exit button handler.
		safe.registerMountReceiver( );
		safe.connectService( );

		fileNames = new ArrayList( );
		filePaths = new ArrayList( );

		// The adapter keeps these same list objects, so browseTo only clears and refills them and
		// then notifies.
		adapter = new FileRowAdapter( this, fileNames, filePaths );
		setListAdapter( adapter );

		ListView listView = getListView( );

		listView.setItemsCanFocus( false );

		listView.setChoiceMode( ListView.CHOICE_MODE_MULTIPLE );

		listView.setOnTouchListener( touchListener );

	}

	/**
	 * Back key: at the system root it returns to "First_layer". Decrypt mode closes at
	 * "<sdcard>/GSiSafe" and otherwise goes to the parent. Encrypt mode steps Thired → Second →
	 * First → close, and from a mount point goes to "/"; any other key goes to the base class.
	 */
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		boolean ret = false;

		String mountPoint = safe.getSystemRoot( );

		if( keyCode == KeyEvent.KEYCODE_BACK )
		{
			if( messageBar != null )
				messageBar.hide( );

			if( !currentPath.equals( mountPoint ) )
			{
				if( operation == 1 )
				{
					if( ( safe.getSdCardPath( ) + "/" + "GSiSafe" ).compareToIgnoreCase( currentPath ) == 0 )
					{
						finish( );
					}
					else
					{
						File f = new File( currentPath );
						if( currentPath.equalsIgnoreCase( "First_layer" ) )
						{
							finish( );
							ret = true;
						}
						else
						{
							browseTo( f.getParent( ) );
						}
					}

				}
				else
				{
					if( currentPath.equalsIgnoreCase( "First_layer" ) )
					{
						finish( );
						ret = true;
					}
					else
					{
						if( currentPath.equalsIgnoreCase( "Second_layer" ) )
						{
							browseTo( "First_layer" );
						}
						else if( currentPath.equalsIgnoreCase( "Thired_layer" ) )
						{
							// Inside this encrypt-mode branch operation is 0, so the encryption
							// title is restored, replacing the media-type title set when the layer
							// was entered.
							if( operation == 0 )
							{
								setTitleImage( R.drawable.title_encrption, true );
							}
							else
							{
								setTitleImage( R.drawable.title_decyption, true );
							}

							browseTo( "Second_layer" );
						}
						else
						{
							ArrayList mps = GSiSafe.listMountPoints( );
							boolean foundmp = false; // found if it is a mount
														// point

							for( int i = 0; i < mps.size( ); ++i )
							{
								if( ( (String) mps.get( i ) ).compareToIgnoreCase( currentPath ) == 0 )
								{
									foundmp = true;
									break;
								}
							}

							if( foundmp )
							{
								browseTo( "/" );
							}
							else
							{
								// Plain directory: move to its parent and clear the adapter cache.
								File f = new File( currentPath );
								browseTo( f.getParent( ) );
								adapter.clearCache( );
							}
						}
					}
				}

				ret = true;
			}
			else
			{
				browseTo( "First_layer" );
				ret = true;
			}
		}
		else
		{
			ret = super.onKeyDown( keyCode, event );
		}

		return ret;

	}

	/**
	 * A directory opens it, token rows move between layers by position, and .gsf rows only refresh
	 * buttons. Other files are either toggled or opened, depending on whether the touch hit the
	 * checkbox.
	 */
	@Override
	protected void onListItemClick( ListView l, View v, int position, long id )
	{

		if( messageBar != null )
		{
			messageBar.hide( );
			showHint = false;
		}

		String d = (String) filePaths.get( position );
		java.io.File file = new java.io.File( d );
		
		if( file.isDirectory( ) )
		{
			this.getListView( ).clearChoices( );
			browseTo( file.getPath( ) );
		}
		else if( file.getName( )
				.equalsIgnoreCase( "First_layer" ) )
		{
			this.getListView( ).clearChoices( );
			if( position == 0 )
			{
				browseTo( "Second_layer" );
			}
			else
			{
				browseTo( "/" );
			}
		}
		else if( file.getName( ).equalsIgnoreCase( "Second_layer" ) )
		{
			this.getListView( ).clearChoices( );
			// Position indexes both mediaUris and FileRowAdapter.secondLayerTexts, so the two must
			// stay in the same order.
			currentMediaUri = mediaUris[position];
			setTitleImage( FileRowAdapter.secondLayerTexts[position], true );
			browseTo( "Thired_layer" );
		}
		else if( file.getName( ).toLowerCase( ).endsWith( ".gsf" ) )
		{
			updateButtons( );
		}
		else
		{
			View checkBox = v.findViewById( R.id.checkbox );

			float x = touchX;
			float y = touchY;

			// Get the location of the top left of the view in absolute co-ords
			int[] locs = new int[2];
			checkBox.getLocationOnScreen( locs );
			int left = locs[0];
			int top = locs[1];

			// Get the view dimensions and check if the x and y locations lie
			// within the
			// area occupied by the view
			int w = checkBox.getWidth( );
			int h = checkBox.getHeight( );
			// Example: checkbox at left 400, top 200, 48×48 and touch at (420, 230) is inside, so
			// only the buttons update; a touch at (100, 230) opens the file instead.
			boolean onCheckbox = ( x < left || x > left + w || y < top || y > h
					+ top ) ? false : true;

			if( !onCheckbox )
			{
				Intent intent = new Intent( );
				intent.setAction( android.content.Intent.ACTION_VIEW );
				String type = mimeTypes.getMimeType( file.getName( ) );
				intent.setDataAndType( Uri.fromFile( file ), type );
				try
				{
					startActivity( intent );
				}
				catch( ActivityNotFoundException e )
				{
					messageBar.showMessage(
							getString( R.string.application_not_available ),
							true );
				}

				// revert the check state changed by this click
				this.getListView( ).setItemChecked( position,
						!this.getListView( )
								.getCheckedItemPositions( )
								.get( position ) );
			}
			else
			{
				// just update buttons
				updateButtons( );
			}
		}

		closeOptionsMenu( );
		super.onListItemClick( l, v, position, id );
	}

	/**
	 * Replaces the stored intent; operation is read only in onCreate, so a new KEY_OP does not
	 * change the mode here.
	 */
	@Override
	protected void onNewIntent( Intent newIntent )
	{
		this.setIntent( newIntent );

		super.onNewIntent( newIntent );

	}

	@Override
	protected void onPause( )
	{
		// Saves the current location into the shared object before leaving.
		safe.rootPath = currentPath;
		if( messageBar != null )
			messageBar.hide( );
		super.onPause( );
	}

	/**
	 * Checked rows are saved as index→path before browseTo clears choices. A row is re-checked
	 * only if the same index still holds the same path. Example: if a new file now sorts ahead of
	 * row 3, row 3 holds a different path and stays unchecked.
	 */
	@Override
	protected void onResume( )
	{
		SparseArray<String> indexPathTable = new SparseArray<String>( );
		ListView lv = getListView( );
		SparseBooleanArray sba = lv.getCheckedItemPositions( );
		for( int i = 0; i < sba.size( ); ++i )
		{
			int key = sba.keyAt( i );
			// get the object by the key.
			boolean ischecked = sba.get( key );
			if( ischecked )
				indexPathTable.append( key, (String) filePaths.get( key ) );
		}

		browseTo( currentPath );

		if( showHint )
		{
			if( !hasCheckedItems( ) )
			{
				if( operation == 0 )
				{ // encrypt mode
					messageBar.setMessage( getString( R.string.TK_SAFE_MARK_INFO_ENC ) );
				}
				else
				{
					messageBar.setMessage( getString( R.string.TK_SAFE_MARK_INFO_DEC ) );
				}

				messageBar.showBar( true );
			}
		}

		if( indexPathTable.size( ) > 0 )
		{
			for( int i = 0; i < fileNames.size( ); ++i )
			{
				if( indexPathTable.indexOfKey( i ) >= 0 )
				{
					if( indexPathTable.get( i )
							.equalsIgnoreCase( (String) filePaths.get( i ) ) )
					{
						lv.setItemChecked( i, true );
					}

				}
			}

			updateButtons( );
		}
		super.onResume( );
	}

	/**
	 * Only delegates to the base class.
	 */
	@Override
	protected void onStop( )
	{
		super.onStop( );
	}

}
