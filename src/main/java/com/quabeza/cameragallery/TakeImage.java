/*
 * Lets a caller get a photo from the camera or the device gallery, then downscales it, applies its
 * EXIF rotation and writes it as a JPEG to a timestamped file under the QuabeZa folder on external
 * storage. onCreate chooses the target file name in the static path field and launches the
 * matching system activity. onActivityResult receives the outcome and passes the source file to
 * setImageCrop, which decodes and rotates it and hands the bitmap to savebitmap. The finished
 * file's location goes back to the caller in the "filePath" extra; otherwise path is cleared and
 * RESULT_CANCELED is set.
 */
package com.quabeza.cameragallery;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class TakeImage extends Activity {

	private final int CAMERA_PIC_REQUEST = 0;
	private final int REQ_CODE_PICK_IMAGE = 1;
	/**
	 * Folder for the processed images; onCreate creates it if it does not exist yet.
	 */
	private final String capture_dir = Environment.getExternalStorageDirectory() + "/QuabeZa/";
	/**
	 * Static, so it holds the output file of the latest launch; both result branches write to and
	 * report this value, and it is reset to an empty string on cancel or failure.
	 */
	public static String path = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();

		if (extras != null) {

			File file = new File(capture_dir);
			if(!file.exists()){
				file.mkdirs();
			}

			// The current time in milliseconds gives each launch a distinct name; the camera
			// writes its full-size photo here and setImageCrop later overwrites it with the
			// processed version.
			path = capture_dir + System.currentTimeMillis() + ".jpg";
			// Only "camera" and "gallery", in any letter case, start a request; any other value
			// launches nothing.
			String image_from = extras.getString("from");
			if(image_from.equalsIgnoreCase("camera")){

				Uri imageFileUri = Uri.fromFile(new File(path));
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// EXTRA_OUTPUT makes the camera save straight to path, so the result intent
				// carries no image and the file is read back from path.
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
				startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);

			}else if(image_from.equalsIgnoreCase("gallery")){
				Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.INTERNAL_CONTENT_URI);
				intent.setType("image/*");
				startActivityForResult(intent, REQ_CODE_PICK_IMAGE);
			}

		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A non-OK result for either request clears path and reports RESULT_CANCELED.
		if (resultCode == Activity.RESULT_OK) {

			if (requestCode == REQ_CODE_PICK_IMAGE) {
				Uri selectedImage = data.getData();
				if (selectedImage != null) {
					String filePath = null;
					// Resolves the content URI to a filesystem path through the MediaStore DATA
					// column, which sits at index 0 because it is the only projected column.
					Cursor cursor = getContentResolver().query(selectedImage,
							new String[]{MediaStore.Images.Media.DATA},
							null, null, null);
					cursor.moveToFirst();
					filePath = cursor.getString(0);
					// The gallery file is only read; the processed copy goes to path, so the
					// caller receives path rather than the picked file's location.
					boolean processed = setImageCrop(filePath);
					System.out.println("$$$$$$$$$$path of gallery"+filePath);
					cursor.close();
					Intent intent = new Intent();
					intent.putExtra("filePath", path);
					setResult(processed ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
					finish();
				}

			}
			if (requestCode == CAMERA_PIC_REQUEST) {


				try {
					// Reads the full-size camera file at path and rewrites that same file with the
					// scaled, rotated image.
					if (!setImageCrop(path))
						throw new IllegalStateException("photo not processed");
					Intent intent = new Intent();
					System.out.println("$$$$$$$$$$path of Camera"+path);
					intent.putExtra("filePath", path);
					setResult(Activity.RESULT_OK, intent);
					finish();

				} catch (Exception e) {
					e.printStackTrace();
					// Clearing path keeps a failed file name from being reported later.
					path = "";
					setResult(Activity.RESULT_CANCELED);
					finish();
				}

			}


		} else {
			path = "";
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** Returns false when the image could not be read or decoded. */
	private boolean setImageCrop(String filePath) {
		// Decodes twice: the first pass reads only the dimensions, and the second decodes at a
		// power-of-two subsample so a large photo is not loaded at full size.
		try {
			// The new size we want to scale to
			final int REQUIRED_SIZE = 400;

			// Find the correct scale value. It should be the power of 2.
			int scale = 1;

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			FileInputStream bounds = new FileInputStream(filePath);
			BitmapFactory.decodeStream(bounds, null,
					options);
			bounds.close();

				// Scale doubles while one more halving keeps both sides at or above 400. For
				// 3000x2000: scale 2 (1500x1000), then scale 4 (750x500), then 3000/4/2=375 stops,
				// so the bitmap decodes at about 750x500. A side under 800 px keeps scale 1.
				while (true) {

					if (options.outWidth
							/ scale / 2 >= REQUIRED_SIZE
							&& options.outHeight
							/ scale / 2 >= REQUIRED_SIZE) {
						scale *= 2;
					} else {
						break;
					}
				}


			// Decode with inSampleSize

			BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
			sampleOptions.inSampleSize = scale;
			FileInputStream in = new FileInputStream(filePath);
			Bitmap bm = BitmapFactory.decodeStream(in, null, sampleOptions);
			in.close();

			int rotate = 0;

			// A missing or non-numeric orientation tag throws here and is swallowed, so rotate
			// stays 0 and no rotation is applied.
			try {
				ExifInterface exif = new ExifInterface(filePath);
				String orientString = exif
						.getAttribute(ExifInterface.TAG_ORIENTATION);
				rotate = Integer.valueOf(orientString);

			} catch (Exception e) {
				e.printStackTrace();
			}

			android.graphics.Matrix matrix = new android.graphics.Matrix();
			// Only the four unmirrored orientations are mapped; any other value leaves the
			// identity matrix.
			if (rotate == ExifInterface.ORIENTATION_NORMAL) {

				matrix.postRotate(0);

			} else if (rotate == ExifInterface.ORIENTATION_ROTATE_90) {

				matrix.postRotate(90);

			} else if (rotate == ExifInterface.ORIENTATION_ROTATE_270) {

				matrix.postRotate(270);

			} else if (rotate == ExifInterface.ORIENTATION_ROTATE_180) {

				matrix.postRotate(180);

			}

			// Builds a filtered, rotated copy; width and height swap for 90 and 270 degrees.
			bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
					matrix, true);

			// Always writes to the static path, whatever file filePath named.
			savebitmap(bm, path);
			bm.recycle();
			return true;

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void savebitmap(Bitmap img, String filePath) {
		try {
			OutputStream fout = null;

			File imageFile = new File(filePath);
			// For the camera case this deletes the source, which is safe only because it was
			// already decoded into memory.
			if (imageFile.isFile()) {
				imageFile.delete();
			}

			fout = new FileOutputStream(new File(filePath));
			img.compress(Bitmap.CompressFormat.JPEG, 100, fout);

			File savedImageFile = new File(filePath);

			// Size is logged in whole kilobytes by integer division, e.g. 150000 bytes logs 146KB.
			Log.e("Bitmap Size", "Bitmap Size"
					+ savedImageFile.length() / 1024 + "KB");

		} catch (Exception e) {
			// Write errors are only printed, so setImageCrop still returns true.
			e.printStackTrace();
		}

	}
}
