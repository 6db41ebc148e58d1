/*
 * Loads bitmaps into ImageViews through three tiers: an in-memory LruCache, a DiskLruCache holding
 * raw downloaded bytes, and then either an HTTP GET (for uris starting with "http") or a
 * compressed decode of a local file. Every lookup keys both caches by MD5.MD5Hash of the uri.
 * Background work runs as AsyncTasks on one shared five-thread pool. Each task fills the memory
 * cache and then calls load or loadForInfor again; that second call finds the bitmap in memory and
 * hands it to the view, posting through mHandler when it is not on the UI thread. The ProgressBar
 * variants follow the same path and also hide the bar and show the view.
 */
package com.alralia.android.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jakewharton.disklrucache.DiskLruCache;
import com.weltefen.DemoApplication;
import com.weltefen.utils.MD5;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 *
 * 定义了异步加载图片的逻辑<br>
 *
 * 定义了基于内存或者磁盘的缓存<br>
 *
 */
public class XOImageLoader {

	/**
	 * 主要用于保证UI被主线程更新
	 */
	private Handler mHandler = new Handler();

	/**
	 * 内存级别图片缓存
	 */
	private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 16)) {
		// Both sides of the limit are counted in kilobytes: the cap is a sixteenth of the heap
		// ceiling in KB, so a 64 MB heap gives 65536 / 16 = 4096 KB.
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Integer division rounds down: a 400 by 400 bitmap at four bytes per pixel is 640000
			// bytes and counts as 625, while anything under 1024 bytes counts as 0.
			return value.getByteCount() / 1024;
		}
	};

	/**
	 * 磁盘级别图片缓存
	 */
	private DiskLruCache diskCache = null;

	/**
	 * 图片异步加载器
	 */
	private ExecutorService executorService;

	/**
	 * 单例
	 * 
	 * @return XOImageLoader的实例
	 */
	public static XOImageLoader getInstance() {
		// The holder class is initialized on first access, so the instance, its Handler, its pool
		// and its disk cache are all created on the thread that first calls this. That thread must
		// have a Looper, because new Handler() requires one, and posted view updates run on that
		// thread.
		return inner.loader;
	}

	/**
	 * 加载并压缩本地图片
	 * 
	 * @param path
	 * @return
	 */
	public Bitmap loadLocal(String path) {
		// Decodes synchronously on the calling thread within bounds of 480 and 640 and touches
		// neither cache.
		Bitmap bitmap = ImageCompress.compress(path, 480, 640);
		Log.i("XOImage", bitmap.getByteCount() + " by path:" + path);
		return bitmap;
	}

	/**
	 * 通过uri异步加载图片
	 * 
	 * @param uri
	 * @param view
	 */
	public void load(String uri, ImageView view) {
		// The memory cache, the disk cache and every background task use this same key, so every
		// size decoded for one uri shares one slot.
		String id = MD5.MD5Hash(uri);
		Bitmap image = cache.get(id);
		if (image != null) {
			long tid = Thread.currentThread().getId();
			// The bitmap is set directly only on the thread recorded in
			// DemoApplication.UIThreadID; background tasks reach this point after filling the
			// cache, so they must post instead.
			if (tid == DemoApplication.UIThreadID) {
				view.setImageBitmap(image);
			} else {
				mHandler.post(new UIUploader(view, image));
			}
		} else {
			try {
				// readDisk returns true once a disk entry exists and its decode is queued, and
				// that task updates the view later. No network or file load starts here, even if
				// that decode fails.
				if (readDisk(uri, view)) {
					return;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// "https" uris also match this prefix; any other string is treated as a local file
			// path.
			if (uri.startsWith("http")) {
				// 来自于网络
				loadImage(uri, view);
			} else {
				// 来自于本地
				loadLocalImage(uri, view);
			}
		}
	}

	/**
	 * 加载本地异步图片
	 * 
	 * @param uri
	 * @param view
	 */
	private void loadLocalImage(final String uri, final ImageView view) {
		// A null bar makes the task finish through load rather than loadForInfor.
		loadLocalImage(uri, view, null);
	}

	private void loadLocalImage(final String uri, final ImageView view, final ProgressBar pb) {
		AsyncTask<Object, Void, Void> loadTask = new AsyncTask<Object, Void, Void>() {
			@Override
			protected Void doInBackground(Object... params) {
				String uri = (String) params[0];
				ImageView view = (ImageView) params[1];
				// 将原本图片也存在内存中
				String id = MD5.MD5Hash(uri);
				// Local images are bounded at 400 by 400 and kept in memory only, unlike
				// downloads, which are also written to the disk cache. After eviction they are
				// decoded again.
				Bitmap image = ImageCompress.compress(uri, 400, 400);
				cache.put(id, image);
				if (pb != null) {
					loadForInfor(uri, view, pb);
				} else {
					// This second call finds the bitmap just stored and, since it runs off the UI
					// thread, posts it through mHandler.
					load(uri, view);
				}
				return null;
			}
		};
		loadTask.executeOnExecutor(executorService, uri, view);
	}

	/**
	 * Always decodes with compressForFile2 at 100 by 100 and replaces whatever is cached for this
	 * uri, so later load calls for the same uri get this small version until it is evicted.
	 */
	public void loadLocalImage2(final String uri, final ImageView view) {
		AsyncTask<Object, Void, Void> loadTask = new AsyncTask<Object, Void, Void>() {
			@Override
			protected Void doInBackground(Object... params) {
				String uri = (String) params[0];
				ImageView view = (ImageView) params[1];
				// 将原本图片也存在内存中
				String id = MD5.MD5Hash(uri);
				Bitmap image = ImageCompress.compressForFile2(uri, 100, 100);
				cache.put(id, image);
				load(uri, view);
				return null;
			}
		};
		loadTask.executeOnExecutor(executorService, uri, view);
	}

	/**
	 * 从网络异步加载图片
	 * 
	 * @param uri
	 * @param view
	 */
	private void loadImage(final String uri, final ImageView view) {
		AsyncTask<Object, Void, Void> loadTask = new AsyncTask<Object, Void, Void>() {
			@Override
			protected Void doInBackground(Object... params) {
				String uri = (String) params[0];
				ImageView view = (ImageView) params[1];

				// A new client is built for each request, and the whole response body is buffered
				// in memory before decoding.
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(uri);
				// 发送URI请求，并获得响应结果
				try {
					HttpResponse response = httpclient.execute(httpget);
					// Any status other than 200 ends the task without touching the view.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						// 先将请求的result转为字节数组
						HttpEntity entity = response.getEntity();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						entity.writeTo(baos);
						byte[] arr = baos.toByteArray();
						// 再讲字节数组转换成为Bitmap
						Bitmap image = BitmapFactory.decodeByteArray(arr, 0, arr.length);
						// 最后，缓存并且显示出来
						String id = MD5.MD5Hash(uri);
						// If BitmapFactory cannot decode the body it returns null, and the image
						// is neither cached nor shown.
						if (id != null && image != null) {
							// 内存缓存
							cache.put(id, image);
							// 磁盘缓存
							saveDisk(arr, id);
							load(uri, view);
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					// 主动释放内存緩存
					long free = Runtime.getRuntime().freeMemory();
					Log.w("XOImage", "when oom happend, we have freeMemory:" + free);
					// Clears every memory entry. The request is not retried, and the view stays as
					// it was.
					cache.evictAll();
					System.gc();
				}

				return null;
			}
		};
		loadTask.executeOnExecutor(executorService, uri, view);
	}

	/**
	 * Same lookup order as load, for views paired with a ProgressBar. pb must be non-null, because
	 * every success path hides it and makes the view visible.
	 */
	public void loadForInfor(String uri, ImageView view, ProgressBar pb) {
		String id = MD5.MD5Hash(uri);

		Bitmap image = cache.get(id);
		if (image != null) {
			long tid = Thread.currentThread().getId();
			if (tid == DemoApplication.UIThreadID) {
				view.setImageBitmap(image);
				pb.setVisibility(View.GONE);
				view.setVisibility(View.VISIBLE);
			} else {
				mHandler.post(new UIUploaderForInfor(view, image, pb));
			}
		} else {
			try {
				if (readDisk(uri, view, pb)) {
					return;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (uri.startsWith("http")) {
				loadImage(uri, view, pb);
			} else {
				loadLocalImage(uri, view, pb);
			}
		}
	}

	private void loadImage(final String uri, final ImageView view, final ProgressBar pb) {
		AsyncTask<Object, Void, Void> loadTask = new AsyncTask<Object, Void, Void>() {
			@Override
			protected Void doInBackground(Object... params) {
				String uri = (String) params[0];
				ImageView view = (ImageView) params[1];

				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(uri);
				// 发送URI请求，并获得响应结果
				try {
					HttpResponse response = httpclient.execute(httpget);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						// 先将请求的result转为字节数组
						HttpEntity entity = response.getEntity();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						entity.writeTo(baos);
						byte[] arr = baos.toByteArray();
						// 再讲字节数组转换成为Bitmap
						Bitmap image = BitmapFactory.decodeByteArray(arr, 0, arr.length);
						// 最后，缓存并且显示出来
						String id = MD5.MD5Hash(uri);
						if (id != null && image != null) {
							// 内存缓存
							cache.put(id, image);
							// 磁盘缓存
							saveDisk(arr, id);
							// Passes pb along so that the reload, now hitting memory, swaps the
							// bar for the image.
							loadForInfor(uri, view, pb);
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					// 主动释放内存緩存
					long free = Runtime.getRuntime().freeMemory();
					Log.w("XOImage", "when oom happend, we have freeMemory:" + free);
					cache.evictAll();
					System.gc();
				}

				return null;
			}
		};
		loadTask.executeOnExecutor(executorService, uri, view);
	}

	/**
	 * 构造
	 */
	public XOImageLoader() {
		// Every AsyncTask here shares these five threads, so at most five downloads, decodes or
		// disk reads run at once and the rest queue.
		executorService = Executors.newFixedThreadPool(5);
		try {
			File dir = getDiskCacheDir("pixelco-tmp");
			if (!dir.exists()) {
				dir.createNewFile();
			}
			Log.i("XOImageLoader", "初始化本地文件存储，地址：" + dir.getAbsolutePath());
			// Opens the cache under pixelco/tmp/ with app version 1, one value per entry and a cap
			// of 1024 * 1024 * 20 = 20971520 bytes. If an IOException is thrown, diskCache stays
			// null and saveDisk and readDisk skip the disk tier.
			diskCache = DiskLruCache.open(getDiskCacheDir("pixelco/tmp/"), 1, 1, 1024 * 1024 * 20);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 定义UI回调函数
	 * 
	 * 由于回调函数可能出现在主线程或者非主线程，那么就需要在主线程更新UI
	 * 
	 */
	interface Callback extends Runnable {
		/**
		 * Because the interface extends Runnable, implementers must supply both run and callback.
		 */
		public void callback(Object... params);
	}

	/**
	 * UI 管理者<br>
	 * 
	 * 使用Runnable类型的使用定义好了如何在UI线程上更新图片
	 * 
	 */
	private class UIUploader implements Runnable {

		/**
		 * 待更新的视图
		 */
		private ImageView view;

		/**
		 * 可视化图片
		 */
		private Bitmap image;

		/**
		 * 构造
		 * 
		 * @param view
		 */
		public UIUploader(ImageView view, Bitmap image) {
			this.view = view;
			this.image = image;
		}

		/**
		 * 在UI线程更新视图
		 */
		@Override
		public void run() {
			// Runs on mHandler's thread; the view and bitmap stay referenced until this runnable
			// executes.
			view.setImageBitmap(image);
		}
	}

	/**
	 * UI 管理者<br>
	 * 
	 * 使用Runnable类型的使用定义好了如何在UI线程上更新图片
	 * 
	 */
	private class UIUploaderForInfor implements Runnable {

		/**
		 * 待更新的视图
		 */
		private ImageView view;

		/**
		 * 可视化图片
		 */
		private Bitmap image;

		private ProgressBar pb;

		/**
		 * 构造
		 * 
		 * @param view
		 */
		public UIUploaderForInfor(ImageView view, Bitmap image, ProgressBar pb) {
			this.view = view;
			this.image = image;
			this.pb = pb;
		}

		/**
		 * 在UI线程更新视图
		 */
		@Override
		public void run() {
			// The bitmap is set before the bar is hidden, so the view never becomes visible while
			// still empty.
			view.setImageBitmap(image);
			pb.setVisibility(View.GONE);
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The JVM initializes this holder once, on the first getInstance call, which makes creation of
	 * the shared instance lazy and thread-safe. The public constructor still allows other
	 * instances, each with its own caches and pool.
	 */
	static class inner {

		/**
		 * 单例
		 */
		static final XOImageLoader loader = new XOImageLoader();
	}

	// ------------------------------------------------ 文件缓存 ------------ //

	/**
	 * 获得缓存的存储地址
	 * 
	 * @param uniqueName
	 *            缓存文件名称
	 * @return 缓存的存储地址
	 */
	private File getDiskCacheDir(String uniqueName) {
		String cachePath;
		// External storage is chosen when it is mounted or not removable; otherwise the data
		// directory is used. Only the path is built here; nothing is created on disk.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
			cachePath = Environment.getExternalStorageDirectory().getPath();
		} else {
			cachePath = Environment.getDataDirectory().getPath();
		}
		File file = new File(cachePath + File.separator + uniqueName);
		return file;
	}

	/**
	 * 将图片以流文件的方式保存至磁盘
	 * 
	 * @param arr
	 *            图片数据
	 * @param id
	 *            用于标示该图片的ID
	 * @throws IOException
	 *             当操作磁盘遇到问题的时候
	 */
	private void saveDisk(byte[] arr, String id) throws IOException {
		// Skipped when the disk cache failed to open in the constructor.
		if (diskCache == null) {
			return;
		}
		// DiskLruCache.edit returns null while another edit of the same key is open, so when two
		// downloads of one uri overlap, only the writer holding the editor stores its bytes.
		DiskLruCache.Editor editor = diskCache.edit(id);
		if (editor == null) {
			Log.e("XOImage", "DiskLruCache.Editor==null");
		} else {
			// Index 0 is the only value slot, matching the valueCount of 1 passed at open.
			OutputStream stream = editor.newOutputStream(0);
			stream.write(arr);
			editor.commit();
		}
	}

	/**
	 * 使用uri寻找磁盘缓存中的文件
	 * 
	 * 如果找到，则使用其更新view
	 * 
	 * @param uri
	 *            图像地址
	 * @param view
	 *            更新的视图
	 * @return 当存在该文件时候,返回true,若不存在,返回false
	 * @throws IOException
	 */
	private boolean readDisk(String uri, ImageView view) throws IOException {
		return readDisk(uri, view, null);
	}

	private boolean readDisk(String uri, ImageView view, final ProgressBar pb) throws IOException {
		if (diskCache == null) {
			return false;
		}
		String id = MD5.MD5Hash(uri);
		// This lookup runs on the caller's thread; only reading and decoding the snapshot moves to
		// the pool.
		DiskLruCache.Snapshot snapshot = diskCache.get(id);
		if (snapshot != null) {
			AsyncTask<Object, Void, Void> at = new AsyncTask<Object, Void, Void>() {
				@Override
				protected Void doInBackground(Object... params) {
					DiskLruCache.Snapshot snapshot = (DiskLruCache.Snapshot) params[0];
					String uri = (String) params[1];
					String id = MD5.MD5Hash(uri);
					ImageView view = (ImageView) params[2];

					InputStream istream = snapshot.getInputStream(0);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buff = new byte[1024];
					int len = 0;
					try {
						// read returns -1 at end of stream. If an IOException occurs mid-read, the
						// bytes copied so far are kept and a decode is still attempted.
						while ((len = istream.read(buff)) >= 0) {
							baos.write(buff, 0, len);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					byte[] arr = baos.toByteArray();
					Bitmap image = BitmapFactory.decodeByteArray(arr, 0, arr.length);
					// A failed decode leaves the view untouched, and since readDisk has already
					// returned true, no fallback load starts.
					if (image != null) {
						cache.put(id, image);
						if (pb != null) {
							loadForInfor(uri, view, pb);
						} else {
							load(uri, view);
						}
					}

					return null;
				}

			};
			at.executeOnExecutor(executorService, snapshot, uri, view);
			// true means only that an entry exists and a read was queued, not that an image was
			// decoded.
			return true;
		}
		return false;
	}
}
