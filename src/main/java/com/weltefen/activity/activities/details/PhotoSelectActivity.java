/*
 * Offers a choice between taking a photo with the camera and picking an existing image, on a small
 * screen that closes on cancel or on a touch no button takes. The camera path saves the returned
 * bitmap as a JPEG on external storage. The picker path hands the chosen image's result Intent
 * back to the caller with RESULT_OK.
 */
package com.weltefen.activity.activities.details;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.weltefen.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoSelectActivity extends Activity implements View.OnClickListener {
    
	private Button cameraButton;
	private Button pictureButton;
	private Button cancelButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activities_photos_dialog);
		cameraButton=(Button)findViewById(R.id.photo_detail_camera);
		pictureButton=(Button)findViewById(R.id.photo_detail_picture);
		cancelButton=(Button)findViewById(R.id.photo_detail_cancel);
		cameraButton.setOnClickListener(this);
		pictureButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	/**
	 * Activity.onTouchEvent only gets touches that no view consumed, so tapping away from the
	 * buttons closes the screen; returning true consumes the event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
	
	
	@Override
	@SuppressLint("SimpleDateFormat")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// The camera result reads the "data" extra, which is the bitmap the camera returned with
		// the result. The picked-image result, request 2, is handed back to the caller.
		case 1:
			if(resultCode==RESULT_OK){
			    // SD卡是否存在
			    if (Environment.getExternalStorageState().equals(
			                Environment.MEDIA_MOUNTED)) {
			            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			            File file = null;
			            FileOutputStream fos = null;
			            file = new File(Environment.getExternalStorageDirectory()
			                    .getPath() + "/yqe/image/");
			            if (!file.exists()) {
			                file.mkdirs();
			            }
			            // The file name is the current time to the second, in yyyyMMddHHmmss.jpg
			            // form. Two shots in the same second share a name, so the later one
			            // overwrites the earlier. Quality 100 is the highest JPEG setting.
			            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			            Date date = new Date();
			            String filename = format.format(date);
			            String path = Environment.getExternalStorageDirectory()
			                    .getPath() + "/yqe/image/";
			            try {
			                fos = new FileOutputStream(path + filename + ".jpg");
			                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			            } catch (FileNotFoundException e1) {
			                e1.printStackTrace();
			            } finally {
			                try {
			                    if (fos != null) {
			                        fos.flush();
			                        fos.close();
			                    }
			                } catch (IOException e) {
			                    e.printStackTrace();
			                }
			         }
				}
			}
			// Case 1 falls through to here and stops, so after saving, the activity stays open and
			// sets no result.
			default:
				break;
		case 2:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, data);
				finish();
			}
			break;
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_detail_camera:
			
			 // No EXTRA_OUTPUT is set, so the camera returns its image in the data extra that
			 // request 1's result reads.
			 Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			 intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);//action is capture
			 startActivityForResult(intent, 1);
			break;
		case R.id.photo_detail_picture:
			Intent request = new Intent();
		    request.setType("image/*");
            request.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(request, 2);
	        break;
		case R.id.photo_detail_cancel:
			finish();
			break;
		default:
			break;
		}
	}
	
	
	
}
