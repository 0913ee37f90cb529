package com.raldatix.model;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns the content Uri that the gallery returns into the picture's file path, by asking the
 * media store for its DATA column. Each method fits a range of Android versions, and callers pick
 * one by Build.VERSION.SDK_INT.
 */
public class RealPathUtil {

	/**
	 * From Android 4.4 the gallery returns a document Uri whose id reads "image:123"; the number
	 * is the picture's row in the media store.
	 */
	public static String getRealPathFromURI_API19(Context context, Uri uri) {
		String filePath = "";
		String wholeID = DocumentsContract.getDocumentId(uri);
		String id = wholeID.split(":")[1];
		String[] column = { MediaStore.Images.Media.DATA };
		String sel = MediaStore.Images.Media._ID + "=?";
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel,
				new String[] { id }, null);
		int columnIndex = cursor.getColumnIndex(column[0]);
		if (cursor.moveToFirst()) {
			filePath = cursor.getString(columnIndex);
		}
		cursor.close();
		return filePath;
	}

	public static String getRealPathFromURI_API11to18(Context context, Uri contentUri) {
		String result = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		CursorLoader cursorLoader = new CursorLoader(context, contentUri, proj, null, null, null);
		Cursor cursor = cursorLoader.loadInBackground();
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			result = cursor.getString(columnIndex);
			cursor.close();
		}
		return result;
	}

	public static String getRealPathFromURI_BelowAPI11(Context context, Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
		int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String result = cursor.getString(columnIndex);
		cursor.close();
		return result;
	}

}
