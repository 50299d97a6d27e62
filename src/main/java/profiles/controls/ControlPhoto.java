/*
 * Photo-capture control. Tapping its view launches the camera to write a JPEG, named by a
 * millisecond timestamp, into an image folder on external storage, and captureOK handles the
 * camera result. On success it shows a 200x200 thumbnail, rewrites the file downscaled and
 * JPEG-compressed, and sets hasImage, which validate uses when a photo is required. data holds the
 * timestamp name and is restored from previousData if the capture is not accepted. getData, when
 * printData is set, starts an upload thread and reports the id with that name.
 */
package profiles.controls;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenlarel.routeassistant2.MainActivity;
import com.fenlarel.routeassistant2.R;

import complements.decoding.RM_Decoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Element;

import profiles.modules.Module;

import send.images.RasImagesUploadThread;

import threads.RasThreadsManager;

public class ControlPhoto extends Control {

	private File dire;
	private ImageView image;
	private Bitmap bitmap;
	private String base64;
	private LinearLayout ll;
	private File file;
	/**
	 * JPEG quality passed to Bitmap.compress, overridable by the compression tag.
	 */
	private int compression = 50;
	/**
	 * Used only when the photo is at most 1200 wide and 768 high; larger photos get a computed
	 * scale instead.
	 */
	private float scaleFactor = 1;
	private String query;
	private Date now;
	/**
	 * Seventeen-digit timestamp down to milliseconds, so captures taken in different milliseconds
	 * get different file names.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	private boolean hasImage;
	private String previousData;

	public ControlPhoto(Module module, Element profileSetup) {

		main = MainActivity.getInstance();
		this.module = module;
		this.setParameters(profileSetup);
		this.data = "";

		image = new ImageView(main);
		ll = new LinearLayout(main);
		// With printData false, getData returns an empty string and starts no upload.
		this.printData = false;
		createFile();
	}

	private void createFile() {

		dire = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +"/Android/Data/RMDATA/image");
		dire.mkdirs();
	}

	@Override
	public View generate() {

		image = new ImageView(main);
		ll = new LinearLayout(main);

		image.setMinimumHeight(100);

		int resId = main.getResources().getIdentifier("ic_photo_capture", "drawable", main.getPackageName());
		image.setImageResource(resId);

		if(hasImage) image.setImageBitmap(bitmap);

		ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Registers this control with the activity and closes the module dialog before
				// starting the camera; captureOK reopens it. The old name goes into previousData
				// so a rejected capture can restore it.
				main.setCtrlPhoto(ControlPhoto.this);
				previousData = "" + data;
				now = new Date();
				data = sdf.format(now);

				file = new File(dire, data +".jpg");
				Uri uri = Uri.fromFile(file);
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				intent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_LOCKED);
				module.closeDialog();
				main.startActivityForResult(intent, 48447);	
			}
		});

		ll.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(params);
		ll.setGravity(Gravity.CENTER);
		ll.setPadding(5, 10, 5, 10);

		ll.addView(image);
		return ll;
	}

	@Override
	protected void setParameters(Element profileSetup) {
		idDb = Integer.parseInt(profileSetup.getAttribute("idBd"));
		label = profileSetup.getElementsByTagName("label").item(0).getTextContent();
		// label, idNextModuleTrue and query tags must exist; compression and scaleFactor are
		// optional and ignored when empty.
		idNextModuleTrue = Integer.parseInt(profileSetup.getElementsByTagName("idNextModuleTrue").item(0).getTextContent());

		// minimumChar is read from the required tag when it exists. A value of 1 makes validate
		// demand an image.
		if(profileSetup.getElementsByTagName("required").item(0) != null) {
			minimumChar = Integer.parseInt(profileSetup.getElementsByTagName("required").item(0).getTextContent());
			required = Integer.parseInt(profileSetup.getElementsByTagName("required").item(0).getTextContent());
		}

		if(profileSetup.getElementsByTagName("compression").item(0) != null) {
			if(!profileSetup.getElementsByTagName("compression").item(0).getTextContent().equals(""))
				compression = Integer.parseInt(profileSetup.getElementsByTagName("compression").item(0).getTextContent());
		}

		if(profileSetup.getElementsByTagName("scaleFactor").item(0) != null){
			if(!profileSetup.getElementsByTagName("scaleFactor").item(0).getTextContent().equals(""))
				scaleFactor = Float.parseFloat(profileSetup.getElementsByTagName("scaleFactor").item(0).getTextContent());
		}

		setValuesForModuleNextIdInCaseOfPlanIsActive(profileSetup);

		query = profileSetup.getElementsByTagName("query").item(0).getTextContent();
	}

	@Override
	public void clearData() {
		hasImage = false;
		data = "";
	}

	@Override
	public String getData() {
		if(printData) {
			String id = formatIdBd();
			savePhoto();
			return  id+"#EQ#"+data;
		}
		else
			return "";
	}

	@Override
	public boolean validate() {
		// Only minimumChar 1 enforces a photo, and then validate returns hasImage. With no image
		// and required 0, or any other minimumChar, it passes.
		if(hasImage || required != 0) {
			if (minimumChar==1) {
				return hasImage;
			}
		}
		return true;
	}

	@Override
	public int getIdNextModule() {
		return idNextModuleTrue;
	}

	@Override
	public void saveData() {

	}

	public void captureOK(int resultCode) {

		// Reopens the dialog closed in onClick, whatever the result code.
		module.showDialog();

		if (resultCode == Activity.RESULT_OK) {

			Bitmap extractedBitmap = null;
			try {
				// The file is decoded twice: once at full size for rescaling and once for the
				// 200x200 display thumbnail.
				extractedBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				bitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(file.getAbsolutePath()), 200, 200);	
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				// An out-of-memory error aborts the wizard only when bitmap is still null; the
				// rest proceeds only if both bitmaps exist.
				if (bitmap == null) {
					Toast.makeText(main, RM_Decoder.getInstance().getStringFromResources(R.string.error) + ". " + RM_Decoder.getInstance().getStringFromResources(R.string.please_free_memory_for_uploading_file), Toast.LENGTH_LONG).show();
					module.closeDialog();
					module.getWizard().forcedTerminateWizard();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (bitmap != null && extractedBitmap != null) {
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				// Each capture starts from the configured factor.
				float scale = scaleFactor;
				// Width over 1200 takes priority. 120000/width is integer division, then divided
				// by 100, so a 4000x3000 photo gets 30/100 = 0.30 and becomes 1200x900. Otherwise
				// a height over 768 scales too: a 1000x1000 photo gets 76/100 = 0.76 and becomes
				// 760x760.
				if (extractedBitmap.getWidth() > 1200) {
					scale = 120000/extractedBitmap.getWidth();
					scale /= 100f;
				} else if (extractedBitmap.getHeight() > 768) {
					scale = 76800/extractedBitmap.getHeight();
					scale /= 100f;
				}

				Bitmap compressedBitmap = Bitmap.createScaledBitmap(
						extractedBitmap, (int)(extractedBitmap.getWidth() * scale), 
						(int)(extractedBitmap.getHeight() * scale), true);

				byte[] byteArray = byteArrayOutputStream .toByteArray();

				FileOutputStream out = null;

				try {
					// The downscaled JPEG overwrites the full-size capture at the same path;
					// failures are only logged.
					out = new FileOutputStream(file);
					compressedBitmap.compress(Bitmap.CompressFormat.JPEG, compression, out); 
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (out != null) {
							out.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				base64 = Base64.encodeToString(byteArray, Base64.DEFAULT);
				image.setImageBitmap(bitmap);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				ll.setLayoutParams(params);
				image.refreshDrawableState();
				hasImage = true;
				module.validateControls();
			}
		} else {
			// A result other than RESULT_OK restores the previous name, leaving hasImage and the
			// shown image as they were.
			data = "" + previousData;
		}
	}

	private void savePhoto() {
		// Starts the upload through RasThreadsManager only once some capture has produced a
		// bitmap.
		if (this.bitmap != null) {
			RasImagesUploadThread ras = new RasImagesUploadThread();
			RasThreadsManager.getInstance().executeRasThread(ras);
		}
	}

	public File getDire() {
		return dire;
	}
}
