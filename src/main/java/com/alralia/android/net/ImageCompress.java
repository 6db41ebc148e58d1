/*
 * Decodes images from byte arrays, file paths or bitmaps at a reduced size and optionally
 * re-encodes them as JPEG. Most methods decode twice. The first pass reads only the original width
 * and height. calculateInSampleSize turns those and a requested size into a whole-number sample
 * factor, and the second pass loads the pixels at that factor in RGB_565. The JPEG variants
 * compress the result at quality 80, while compressQ derives the quality from the bitmap's byte
 * size and recycles its input.
 */
package com.alralia.android.net;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.weltefen.utils.url.BitmapUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.output.ByteArrayOutputStream;

public class ImageCompress {
	
	
	/**
	 * The target is a square a quarter of the display width less 26 pixels: a 1080-pixel display
	 * gives (1080-26)/4 = 263 by integer division.
	 */
	public static Bitmap compress(Activity activity,byte[] image,int sizeType){
		
		BitmapFactory.Options options=new BitmapFactory.Options();
		//设置inJustDecodeBounds为true后，decodeFile并不分配空间，但是可计算出原始图片的长度和宽度，即options.outWidth和options.outHeight。
		options.inJustDecodeBounds=true;
		BitmapFactory.decodeByteArray(image, 0, image.length,options);
		//windowmanager 
		int winMgrWidth = activity.getWindowManager().getDefaultDisplay().getWidth();		
		int bmpWidth = (int)((winMgrWidth-26)/4) ;
		options.inSampleSize=calculateInSampleSize(options, bmpWidth,bmpWidth);
		options.inJustDecodeBounds=false;
		// RGB_565 stores two bytes per pixel and no alpha, half the memory of ARGB_8888.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap2=BitmapFactory.decodeByteArray(image, 0, image.length,options);
		return bitmap2;
	}

	/**
	 * Same two-pass decode as the file-path variant, but from a byte array, with the requested
	 * width and height used as given.
	 */
	public static Bitmap compress(byte[] image,int reqWidth,int reqHight){
		
		BitmapFactory.Options options=new BitmapFactory.Options();
		//设置inJustDecodeBounds为true后，decodeFile并不分配空间，但是可计算出原始图片的长度和宽度，即options.outWidth和options.outHeight。
		options.inJustDecodeBounds=true;
		BitmapFactory.decodeByteArray(image, 0, image.length,options);
		
		
		options.inSampleSize=calculateInSampleSize(options, reqWidth,reqHight);
		options.inJustDecodeBounds=false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap2=BitmapFactory.decodeByteArray(image, 0, image.length,options);
		return bitmap2;
	}
	
	/**
	 * 生成指定大小的图片
	 * @param bit
	 * @param reqWidth
	 * @param reqHight
	 * @return
	 */
	public static  Bitmap compress(Bitmap bit,int reqWidth,int reqHight) {
		// The bitmap is turned into bytes by BitmapUtils.Bitmap2Bytes and then decoded again
		// through the byte-array path with sampling.
		byte[] dist = BitmapUtils.Bitmap2Bytes(bit);
		return compress(dist, reqWidth,reqHight);
	}
	
	public static  Bitmap compress(String pathName,int reqWidth,int reqHight) {
		
		BitmapFactory.Options options=new BitmapFactory.Options();
		//设置inJustDecodeBounds为true后，decodeFile并不分配空间，但是可计算出原始图片的长度和宽度，即options.outWidth和options.outHeight。
		options.inJustDecodeBounds=true;
		BitmapFactory.decodeFile(pathName, options);
		
		
		options.inSampleSize=calculateInSampleSize(options, reqWidth,reqHight);
		options.inJustDecodeBounds=false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap2=BitmapFactory.decodeFile(pathName, options);
		return bitmap2;
		
	}
	/**
	 * 根据路径得到图片的长宽比
	 * @param pathName
	 * @return
	 */
	public static  float getRatio(String pathName) {
		
		// Returns width divided by height, so 4000x3000 gives 1.333; compressForFile(String,int)
		// stores the inverse, height over width, as "radio".
		BitmapFactory.Options options=new BitmapFactory.Options();
		//设置inJustDecodeBounds为true后，decodeFile并不分配空间，但是可计算出原始图片的长度和宽度，即options.outWidth和options.outHeight。
		options.inJustDecodeBounds=true;
		BitmapFactory.decodeFile(pathName, options);
		
		return (float)options.outWidth/(float)options.outHeight;	
	}
	/**
	 * 将图片按指定尺寸采样后以JPEG格式压缩
	 * @param pathName
	 * @param reqWidth
	 * @param reqHight
	 * @return byte[] 
	 */
	public static byte[] compressForFile(String pathName,int reqWidth,int reqHight){
		// Samples to the requested size, then encodes at JPEG quality 80 and returns the encoded
		// bytes.
		BitmapFactory.Options options=new BitmapFactory.Options();
		//设置inJustDecodeBounds为true后，decodeFile并不分配空间，但是可计算出原始图片的长度和宽度，即options.outWidth和options.outHeight。
		options.inJustDecodeBounds=true;
		BitmapFactory.decodeFile(pathName, options);
		
		
		options.inSampleSize=calculateInSampleSize(options, reqWidth,reqHight);
		options.inJustDecodeBounds=false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap2=BitmapFactory.decodeFile(pathName, options);
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();//Byte记录压缩质量
		bitmap2.compress(Bitmap.CompressFormat.JPEG, 80, baos);               //质量压缩方法，把压缩后的数据存放到baos中
		byte[] baosArray = baos.toByteArray();		
		
		return baosArray;
	}
	
	/**
	 * 将图片按指定尺寸采样后以JPEG格式压缩
	 * @param pathName
	 * @param reqWidth
	 * @param reqHight
	 * @return byte[]
	 */
	public static byte[] compressForFile2Bytes(String pathName,int reqWidth,int reqHight){
		// Same steps as compressForFile(String,int,int): a sampled decode, then JPEG at quality
		// 80.
		BitmapFactory.Options options=new BitmapFactory.Options();
		//设置inJustDecodeBounds为true后，decodeFile并不分配空间，但是可计算出原始图片的长度和宽度，即options.outWidth和options.outHeight。
		options.inJustDecodeBounds=true;
		BitmapFactory.decodeFile(pathName, options);
		
		
		options.inSampleSize=calculateInSampleSize(options, reqWidth,reqHight);
		options.inJustDecodeBounds=false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap2=BitmapFactory.decodeFile(pathName, options);
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();//Byte记录压缩质量
		bitmap2.compress(Bitmap.CompressFormat.JPEG, 80, baos);               //质量压缩方法，把压缩后的数据存放到baos中
		byte[] baosArray = baos.toByteArray();		

		return baosArray;
	}
	

	/**
	 * Returns the sampled bitmap directly, without JPEG encoding.
	 */
	public static Bitmap compressForFile2(String pathName,int reqWidth,int reqHight){

		BitmapFactory.Options options=new BitmapFactory.Options();
		//设置inJustDecodeBounds为true后，decodeFile并不分配空间，但是可计算出原始图片的长度和宽度，即options.outWidth和options.outHeight。
		options.inJustDecodeBounds=true;
		BitmapFactory.decodeFile(pathName, options);
		
		
		options.inSampleSize=calculateInSampleSize(options, reqWidth,reqHight);
		options.inJustDecodeBounds=false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap2=BitmapFactory.decodeFile(pathName, options);
	
		return bitmap2;
	}
	/**
	 * 将图片按指定宽度等比例采样后以JPEG格式压缩
	 * @param pathName
	 * @param width
	 * @return Map<String, Object>  radio长宽比 bytes字节 image图片
	 */
	public static Map<String, Object> compressForFile(String pathName,int width){
		// Returns a map with "radio" (height over width), "bytes" (JPEG at quality 80) and "image"
		// (the sampled bitmap).
		Map<String, Object> map = new HashMap<String, Object>();
		BitmapFactory.Options options=new BitmapFactory.Options();
		//设置inJustDecodeBounds为true后，decodeFile并不分配空间，但是可计算出原始图片的长度和宽度，即options.outWidth和options.outHeight。
		options.inJustDecodeBounds=true;
		options.inSampleSize = 1;
		BitmapFactory.decodeFile(pathName, options);
		
		
		float radio = (float)options.outHeight/(float)options.outWidth;
		map.put("radio", radio);
		// The requested height keeps the original aspect ratio: a 3000x4000 image with width 600
		// gives round(600*4000/3000) = 800, both ratios are then 5, and the sample size is 5.
		int height = Math.round((float)width*options.outHeight/options.outWidth);
		options.inSampleSize=calculateInSampleSize(options, width,height);
		options.inJustDecodeBounds=false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap2=BitmapFactory.decodeFile(pathName, options);
		
		byte[] dist = BitmapUtils.Bitmap2Bytes(bitmap2);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();//Byte记录压缩质量
		// p is 20,000,000 divided by the byte length from Bitmap2Bytes, so 1,000,000 bytes gives
		// 20; here it is only logged, capped at 100, and the JPEG quality stays 80.
		double p = (100*1000*200.0/(dist.length));

		Log.i("XOImage","质量压缩比例:" + (p < 100 ? (int)p:100)+" 文件尺寸:"+dist.length);
		bitmap2.compress(Bitmap.CompressFormat.JPEG, 80, baos);               //质量压缩方法，把压缩后的数据存放到baos中
		byte[] baosArray = baos.toByteArray();		
		
		Log.i("XOImage","压缩后的文件大小："+baosArray.length);
		map.put("bytes", baosArray);
		map.put("image", bitmap2);
		return map;
	}
	
	/**
	 * 将图片以JPEG格式压缩
	 * @param bitmap
	 * @param reqWidth
	 * @param reqHight
	 * @return byte[] 
	 */
	public static byte[] compressForFile(Bitmap bitmap,int reqWidth,int reqHight){
		// Encodes the bitmap as it is at JPEG quality 80, with no resampling step.
		byte[] dist = BitmapUtils.Bitmap2Bytes(bitmap);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();//Byte记录压缩质量
		double p = (100*1000*200.0/(dist.length));

		Log.i("XOImage","质量压缩比例:" + (p < 100 ? (int)p:100)+" 文件尺寸:"+dist.length);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);               //质量压缩方法，把压缩后的数据存放到baos中
		byte[] baosArray = baos.toByteArray();		
		
		Log.i("XOImage","压缩后的文件大小："+baosArray.length);
		return baosArray;
	}
	
	
	/**
	 * 将图片按指定尺寸采样后以JPEG格式压缩
	 * @param uri
	 * @param reqWidth
	 * @param reqHight
	 * @return byte[] 
	 */
	public static byte[] compressForFile(Uri uri,int reqWidth,int reqHight){
		// The uri's path is used as a file path for both decodes.
		BitmapFactory.Options options=new BitmapFactory.Options();
		//设置inJustDecodeBounds为true后，decodeFile并不分配空间，但是可计算出原始图片的长度和宽度，即options.outWidth和options.outHeight。
		options.inJustDecodeBounds=true;
		BitmapFactory.decodeFile(uri.getPath(), options);
		options.inSampleSize=calculateInSampleSize(options, reqWidth,reqHight);
		
		options.inJustDecodeBounds=false;
		
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap2=BitmapFactory.decodeFile(uri.getPath(), options);
		
		byte[] dist = BitmapUtils.Bitmap2Bytes(bitmap2);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();//Byte记录压缩质量
		double p = (100*1000*200.0/(dist.length));

		Log.i("XOImage","质量压缩比例:" + (p < 100 ? (int)p:100)+" 文件尺寸:"+dist.length);
		bitmap2.compress(Bitmap.CompressFormat.JPEG, 80, baos);               //质量压缩方法，把压缩后的数据存放到baos中
		byte[] baosArray = baos.toByteArray();		
		
		Log.i("XOImage","压缩后的文件大小："+baosArray.length);
		return baosArray;
	}
	
	/**
	 * 根据原图大小计算质量比例进行JPEG压缩，并回收原图
	 * @param bitmap
	 * @return
	 */
	public static Bitmap compressQ(Bitmap bitmap,int type) {
		// Quality is 20,000,000 over the byte length from Bitmap2Bytes, capped at 100: 400,000
		// bytes gives quality 50, while anything at or below 200,000 bytes gives 100.
		byte[] dist = BitmapUtils.Bitmap2Bytes(bitmap);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();//Byte记录压缩质量
		double p = (100*1000*200.0/(dist.length));

		Log.i("XOImage","质量压缩比例:" + (p < 100 ? (int)p:100)+" 文件尺寸:"+dist.length);
		bitmap.compress(Bitmap.CompressFormat.JPEG, p < 100 ?(int)p:100, baos);               //质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		byte[] baosArray = baos.toByteArray();		
		// Decoding the JPEG bytes back gives a bitmap that carries the compression loss.
		Bitmap bit = BitmapFactory.decodeByteArray(baosArray,0,baosArray.length); 
		// The input is recycled only after both the encode and the decode are done, so callers
		// must not draw or reuse the bitmap they passed in.
		bitmap.recycle();
		Log.i("XOImage","压缩后的文件大小："+baosArray.length+" bitmap图片大小:"+bit.getByteCount());
		return bit;
	}

	/**
	 * 计算采样比例
	 * 
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {
		// 原始图片的宽度和高度
		int width = options.outWidth;
		int height = options.outHeight;
		int inSampleSize = 1;
		
		// Both sides must exceed the request; a 1000x300 image asked for 480x480 keeps a sample
		// size of 1.
		if(width>reqWidth&&height>reqHeight){
			
			int widthRatio=Math.round((float)width/reqWidth);
			int heightRatio=Math.round((float)height/reqHeight);
			
			// Takes the smaller rounded ratio: 2000x1500 asked for 480x480 gives round(4.17)=4 and
			// round(3.125)=3, so 3, which leaves the height at 500 rather than below the request.
			inSampleSize=Math.min(widthRatio, heightRatio);
		}
		return inSampleSize;
	}
 
}
