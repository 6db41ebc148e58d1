/*
 * Loads a set of images in the background, preferring a locally saved file for each URL and
 * otherwise fetching it over HTTP and saving it, then shrinks and rounds each one into a small
 * avatar bitmap. The many constructors differ only in which targets they fill. On completion the
 * result array is stored in a SparseArray at the given position and/or in a map under the user
 * name. It is then handed to a MultiPhotoView or, if none was given, set as the background of a
 * plain ImageView. A single HttpClient is created per execution and reused for every URL in that
 * run.
 */
package com.weltefen.activity.group;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.widget.ImageView;
import android.widget.ListView;

import com.alralia.android.net.ImageCompress;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadImagesTask extends AsyncTask<String, Bitmap, Bitmap[]> {
	Bitmap[] images = null;
	MultiPhotoView photoView = null;
	ImageView imageView = null;
	Context context;
	int id = 0;
	/**
	 * When set, onPostExecute stores the result array here at index position.
	 */
	SparseArray<Bitmap[]> bitMapArray = null;
	int position = 0;
	/**
	 * Selects 30x30 compression with corner radius 15 instead of the 50x50 sizes.
	 */
	boolean isSmall = false;
	/**
	 * Filled in onPostExecute only when userName is also non-null.
	 */
	Map<String, Bitmap[]> mapCache = null;
	Map<String, MultiPhotoView> viewCache = null;
	String key = null;
	/**
	 * Defaults to true; it is passed to MultiPhotoView.setImages and, when false with exactly one
	 * URL, picks the larger corner radius.
	 */
	boolean isGroup = true;
	String userName;
	ListView listView = null;
	String[] urls = null;
	
	public DownloadImagesTask(Context c, int pos, MultiPhotoView photoView) {
		this.photoView = photoView;
		context = c;
		position = pos;
	}
	
	public DownloadImagesTask(Context c, SparseArray<Bitmap[]> images,
			int pos, MultiPhotoView photoView) {
		this.photoView = photoView;
		context = c;
		bitMapArray = images;
		position = pos;

	}
	
	public DownloadImagesTask(Context c, ImageView photoView) {
		context = c;
		this.imageView = photoView;
		
	}
	
	
	public DownloadImagesTask(Context c, SparseArray<Bitmap[]> images,
			int pos, MultiPhotoView photoView, boolean isgroup) {
		this.photoView = photoView;
		context = c;
		bitMapArray = images;
		position = pos;
		isGroup = isgroup;

	}

	public DownloadImagesTask(Context c, SparseArray<Bitmap[]> images,
			int pos, MultiPhotoView photoView, boolean isS, boolean isgroup) {
		this.photoView = photoView;
		context = c;
		bitMapArray = images;
		position = pos;
		isGroup = isgroup;
		isSmall = isS;

	}

	public DownloadImagesTask(Context c, SparseArray<Bitmap[]> images,
			int pos, MultiPhotoView photoView, boolean isS, boolean isgroup,
			ListView listView) {
		this.photoView = photoView;
		context = c;
		bitMapArray = images;
		position = pos;
		isGroup = isgroup;
		isSmall = isS;
		this.listView = listView;

	}

	public DownloadImagesTask(Context c, MultiPhotoView photoView) {
		this.photoView = photoView;
		context = c;
	}

	public DownloadImagesTask(Context c, MultiPhotoView photoView, boolean isS) {
		this.photoView = photoView;
		context = c;
		isSmall = isS;
		
	}
	
	public DownloadImagesTask(Context c, Map<String, Bitmap[]> map,
			 String userName,
			MultiPhotoView photoView, boolean isS) {
		this.photoView = photoView;
		context = c;
		mapCache = map;
		isSmall = isS;
		this.userName = userName;
	}
	
	/**
	 * Here the boolean parameter sets isGroup, not isSmall, so isSmall keeps its default of false.
	 */
	public DownloadImagesTask(Context c, Map<String, Bitmap[]> map,
			 String userName,
			boolean isS, MultiPhotoView photoView) {
		this.photoView = photoView;
		context = c;
		mapCache = map;
		isGroup = isS;
		this.userName = userName;
	}
	
	
	
	public DownloadImagesTask(Context c,
			Map<String, MultiPhotoView> viewsCache, String cacheKey,
			MultiPhotoView photoView) {
		context = c;
		viewCache = viewsCache;
		this.photoView = photoView;
		key = cacheKey;
	}

	@Override
	protected Bitmap[] doInBackground(String... ulrs) {
		this.urls = ulrs;
		String fileName = null;
		HttpClient client = new DefaultHttpClient();
		Bitmap[] bitmaps = null;

		try {
			if (ulrs != null && ulrs.length > 0) {
				// One slot per URL; a slot stays null when the server answers with a status other
				// than 200.
				bitmaps = new Bitmap[ulrs.length];
				for (int i = 0; i < ulrs.length; i++) {

					// FileUtil derives the local file name from the URL, so the same URL maps to
					// the same saved file on later runs.
					fileName = FileUtil.getFileName(ulrs[i]);

					// use the locally cached file if present, otherwise download and cache it
					if (FileUtil.isExit(context, fileName)) {
						
						// Example: isSmall gives 30x30 with radius 15; a lone URL with isGroup
						// false gives 50x50 with radius 48; otherwise 50x50 with radius 30.
						if(isSmall){
							bitmaps[i] = FileUtil.toRoundBitmap(context, ImageCompress.compress(FileUtil.readImage(context, fileName), 30, 30), 15);
						}else{
							if(bitmaps.length==1&&isGroup==false){
								bitmaps[i] = FileUtil.toRoundBitmap(context, ImageCompress.compress(FileUtil.readImage(context, fileName), 50, 50), 48);
							}else{
								bitmaps[i] = FileUtil.toRoundBitmap(context, ImageCompress.compress(FileUtil.readImage(context, fileName), 50, 50), 30);
							}
						}
					} else {
						HttpGet get = new HttpGet(ulrs[i]);

						HttpResponse response;

						response = client.execute(get);

						// The body of a 200 response is saved to local storage before decoding, so
						// the next run for this URL takes the cached branch.
						if (response.getStatusLine().getStatusCode() == 200) {
							final HttpEntity entity = response.getEntity();

							InputStream is = entity.getContent();

							byte[] data;
							data = readStream(is);
							FileUtil.writeImage(context, data, FileUtil.getFileName(ulrs[i]));
							if(isSmall){
								bitmaps[i] = FileUtil.toRoundBitmap(context, ImageCompress.compress(data, 30, 30), 15);
							}else{
								if(bitmaps.length==1&&isGroup==false){
									// Same size choice as the cached branch, but a lone non-group
									// image is rounded with radius 50 here.
									bitmaps[i] = FileUtil.toRoundBitmap(context,  ImageCompress.compress(data, 50, 50), 50);
								}else{
									bitmaps[i] = FileUtil.toRoundBitmap(context, ImageCompress.compress(data, 50, 50), 30);
								}
								
							}
						}else{
							// Other statuses print a message and leave this slot null while the
							// loop moves on to the next URL.
							System.out.println("\u56fe\u7247\u4e0b\u8f7d\u5931\u8d25");
						}
					}
				}

			}

		} catch (ClientProtocolException e) {
			// Any failure ends the loop early, and the partly filled array is still returned with
			// the remaining slots null.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when no URLs were passed, since the array is only created for a non-empty argument
		// list.
		return bitmaps;

	}

	@Override
	protected void onPostExecute(Bitmap[] bitmaps) {

		// Runs on the UI thread, and the caches are updated before the view so they already hold
		// the result when it is shown.
		if (bitMapArray != null) {
			bitMapArray.put(position, bitmaps);
		}
		
		if(mapCache!=null&&userName!=null){
			
			mapCache.put(userName, bitmaps);
			
		}
		
		

		// A MultiPhotoView takes precedence; the imageView branch is reached only through the
		// ImageView constructor.
		if (photoView != null) {
			
			if(isGroup){
				photoView.setImages(bitmaps, isSmall, true);
			}else{
				photoView.setImages(bitmaps, isSmall, false);
			}

		}else if(imageView!=null){
			// Only the first bitmap is used for a plain ImageView.
			imageView.setBackground(new BitmapDrawable(bitmaps[0]));
		}

		
		
	}

	/**
	 * Copies the stream in 1 KB chunks until read returns -1, then closes both streams, so the
	 * whole body is held in memory.
	 */
	public byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.flush();
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

}
