/*
 * Lets the user pick a JPEG or PNG from the gallery, shows a 200x200 preview of it and stores a
 * rescaled copy in an image directory on external storage. A tap on the row built by generate
 * saves the old value, sets data to a new millisecond timestamp, points file at that name plus
 * .jpg, registers this control with the main activity and launches the picker with request code
 * 41223. captureOK then takes the result, writes the file and sets hasImage. generate must run
 * before captureOK, because captureOK updates the image and ll that generate creates. getData
 * reports the timestamp name and, once a bitmap exists, starts an upload thread.
 */
package profiles.controls;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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

import debug.RmDebug;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Element;

import send.images.RasImagesUploadThread;

import threads.RasThreadsManager;

public class ControlGallery extends Control {
	/**
	 * 200x200 thumbnail of the last picked image, used for the preview and shown again by generate
	 * after a rollback; savePhoto only checks it for null.
	 */
	private Bitmap bitmap;
	private ImageView image;
	private LinearLayout ll;
	private SimpleDateFormat sdf;
	private File file;
	private File dire;
	private Date now;
	/**
	 * Quality passed to Bitmap.compress; 50 unless <compression> gives another value.
	 */
	private int compression;
	/**
	 * Scale applied to the picked image when it is at most 1200 wide and 768 high; 1 unless
	 * <scaleFactor> overrides it.
	 */
	private float scaleFactor;
	private String base64;
	private String query;
	/**
	 * Value of data before the latest tap, restored when the pick is cancelled or cannot be
	 * loaded.
	 */
	private String previousData;
	private boolean hasImage;

	public ControlGallery(profiles.modules.Module module, Element parameter) {
		// Pattern down to the millisecond, so each tap yields a 17-digit name used both as data
		// and as the file name.
		this.sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		this.main= MainActivity.getInstance();
		this.compression = 50;
		this.scaleFactor = 1f;
		this.module = module;
		setParameters(parameter);
		this.data = "";
		this.image = new ImageView(this.main);
		this.ll = new LinearLayout(this.main);
		this.printData=false;
		// dire must exist before any tap, since the click handler builds file inside it.
		createFile();
	}

	private void createFile() {
		
		dire = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/Data/RMDATA/image");
		// mkdirs creates missing parents and returns false without throwing when the directory
		// exists or cannot be made, so a failure only shows when the file is written.
		dire.mkdirs();
	}

	@Override
	public View generate() {
    	// Fresh views on every call; captureOK writes into whichever pair was created last.
    	this.image = new ImageView(this.main);
    	this.ll = new LinearLayout(this.main);
		image.setMinimumHeight(100);
		// Placeholder icon looked up by name at run time; it shows until a picture is chosen.
		int identifier = main.getResources().getIdentifier("ic_photo_capture", "drawable",
				main.getPackageName());
		image.setImageResource(identifier);
		// Set values in case it comes from a rollback.
		if (hasImage) {
			image.setImageBitmap(bitmap);
		}
		ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                main.setCtrlGallery(ControlGallery.this);
                // Copy kept so captureOK can undo the name change if the picker returns no usable
                // image.
                previousData = "" + data;
                now = new Date();
                data = sdf.format(now);
                file = new File(dire, data + ".jpg");
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                String[] mimeTypes = {"image/jpeg", "image/png"};
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                // The module dialog is closed while the picker is open; captureOK reopens it
                // first.
                module.closeDialog();
                main.startActivityForResult(intent, 41223);
            }
        });
		
		ll.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(lp);
		ll.setGravity(Gravity.CENTER);
		ll.setPadding(5, 10, 5, 10);
		ll.addView(image);

		return ll;
	}

	@Override
	protected void setParameters(Element parameter) {
		idDb = Integer.parseInt(parameter.getAttribute("idBd"));
		label = parameter.getElementsByTagName("label").item(0).getTextContent();
		idNextModuleTrue = Integer.parseInt(parameter.getElementsByTagName("idNextModuleTrue").item(0).getTextContent());
		// in case required is not present.
		if (parameter.getElementsByTagName("required").item(0) != null) {
			// The same <required> number feeds both fields: validate demands an image only when it
			// is 1, so 0 and, for example, 2 both pass without one.
			minimumChar = Integer.parseInt(parameter.getElementsByTagName("required").item(0).getTextContent());
			required = Integer.parseInt(parameter.getElementsByTagName("required").item(0).getTextContent());
		}
		// in case compression factor is not present.
		if (parameter.getElementsByTagName("compression").item(0) != null
				&& !parameter.getElementsByTagName("compression").item(0).getTextContent().equals("")) {
			compression = Integer.parseInt(parameter.getElementsByTagName("compression").item(0).getTextContent());
		}
		// in case scaleFactor is not present.
		if (parameter.getElementsByTagName("scaleFactor").item(0) != null && !parameter.getElementsByTagName("scaleFactor").item(0).getTextContent().equals("")) {
			scaleFactor = Float.parseFloat(parameter.getElementsByTagName("scaleFactor").item(0).getTextContent());
		}
		
		setValuesForModuleNextIdInCaseOfPlanIsActive(parameter);
		
		// <query> must be present, otherwise item(0) is null and this call throws.
		query = parameter.getElementsByTagName("query").item(0).getTextContent();

	}

	@Override
	public void clearData() {
		// Only the flag and the name are reset; bitmap and any file on disk stay as they are.
		hasImage = false;
		this.data = "";
	}

	@Override
	public String getData() {
		String s;
		if (printData) {
			// Each call with printData set also runs savePhoto, so two calls with a bitmap present
			// start two upload threads.
			s = formatIdBd() + "#EQ#" + data;
			savePhoto();
		}else{
			s="";
		}
		return s;
	}

	@Override
	public boolean validate() {
		boolean res = true;
		if (required == 0) {
			res = true;
		} else {
			if (minimumChar == 1) {
				res = hasImage;
			}
		}
		return res;
	}

	@Override
	public int getIdNextModule() {
		return idNextModuleTrue;
	}

	@Override
	public void saveData() {
	}

	public void captureOK(int resultCode, Intent imageReturnedIntent) {
		// Reopens the dialog closed before the picker, whether or not a picture was chosen.
		module.showDialog();
		if (resultCode == Activity.RESULT_OK) {
			Bitmap original = null;
			try {
				Uri selectedImage = imageReturnedIntent.getData();
				original = MediaStore.Images.Media.getBitmap(main.getContentResolver(), selectedImage);
				// Thumbnail for the preview only; the full original is what gets scaled and
				// written.
				bitmap = ThumbnailUtils.extractThumbnail(original, 200, 200);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				RmDebug.LogE("RMERROR: "+Thread.currentThread().getStackTrace()[2].getClassName()+ "." + Thread.currentThread().getStackTrace()[2].getMethodName()+".Line:"+Thread.currentThread().getStackTrace()[2].getLineNumber(), new Exception(e.getMessage()));
				// The error ends the wizard only when no earlier pick left a thumbnail in bitmap.
				if (bitmap == null) {
                    Toast.makeText(main,
                            RM_Decoder.getInstance().getStringFromResources(R.string.error) +". "+RM_Decoder.getInstance().getStringFromResources(R.string.please_free_memory_for_uploading_file),
                            Toast.LENGTH_LONG
                    ).show();
					module.closeDialog();
					module.getWizard().forcedTerminateWizard();
				}
			} catch (Exception e) {
				e.printStackTrace();
				RmDebug.LogE("RMERROR: "+Thread.currentThread().getStackTrace()[2].getClassName()+ "." + Thread.currentThread().getStackTrace()[2].getMethodName()+".Line:"+Thread.currentThread().getStackTrace()[2].getLineNumber(), e);
			}
			// original is null when loading failed, which sends the pick to the restore branch
			// below.
			if (bitmap != null && original != null) {
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				int ancho = original.getWidth();
				int alto = original.getHeight();
				float scale = scaleFactor;
				// Width is checked first; height applies only when the width is 1200 or less.
				// Integer division truncates before the divide by 100: a width of 1600 gives 75,
				// scale 0.75 and 1200 pixels; 1300 gives 92, scale 0.92 and 1196 pixels.
				if (ancho > 1200) {
					scale = (120000 / ancho) / 100.0f;
					RmDebug.Log("ControlPhoto", "Factor de escalado en ", "" + scale);
				} else if (alto > 768) {
					// For example, a height of 1024 gives 75 and scale 0.75, so 768 pixels; a
					// 1000x2000 image gives 38 and is stored as 380x760.
					scale = (76800 / alto) / 100.0f;
					RmDebug.Log("ControlPhoto", "Factor de escalado en ", "" + scale);
				}
				// When neither bound is exceeded, each pick uses the configured scaleFactor.
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(original, (int) (original.getWidth() * scale),
						(int) (original.getHeight() * scale), true);
				byte[] im = byteArrayOutputStream.toByteArray();
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(file);
					// Writes the scaled copy to file, the name fixed at the tap.
					scaledBitmap.compress(Bitmap.CompressFormat.PNG, compression, out);
				} catch (Exception e) {
					e.printStackTrace();
					RmDebug.LogE("RMERROR: "+Thread.currentThread().getStackTrace()[2].getClassName()+ "." + Thread.currentThread().getStackTrace()[2].getMethodName()+".Line:"+Thread.currentThread().getStackTrace()[2].getLineNumber(),e);
				} finally {
					try {
						if (out != null) {
							// Closing in finally releases the stream even when compress throws.
							out.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
						RmDebug.LogE("RMERROR: "+Thread.currentThread().getStackTrace()[2].getClassName()+ "." + Thread.currentThread().getStackTrace()[2].getMethodName()+".Line:"+Thread.currentThread().getStackTrace()[2].getLineNumber(),e);
					}
				}
				base64 = Base64.encodeToString(im, Base64.DEFAULT);

				image.setImageBitmap(bitmap);
				ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				image.refreshDrawableState();
				// Set only after a successful load, so validate accepts a required control from
				// here on.
				hasImage = true;
				module.validateControls();
			} else {
				// A pick that could not be loaded keeps the earlier name, as a cancelled one does.
				data = "" + previousData;
			}
		} else {
			// Cancelled pick: data goes back to its value before the tap.
			data = "" + previousData;
		}

	}

	private void savePhoto() {
		// The thread is created with nothing from this control; only the null check depends on it.
		if (bitmap != null) {
			RasImagesUploadThread hilo=new RasImagesUploadThread();
			RasThreadsManager.getInstance().executeRasThread(hilo);
		}

	}

	/**
	 * Image directory, exposed for callers outside this class.
	 */
	public File getDire() {
		return dire;
	}

}
