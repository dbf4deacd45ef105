/*
 * Builds an animated GIF from base64 image data URLs sent in under a caller-chosen id, then copies
 * the finished file into MediaStore and reports the result to native code. The expected order is
 * init to create the map, create to open a temp file in the app's external pictures directory and
 * start an encoder, add for each frame, then save to finish and publish. Each public method after
 * init posts its work to the UI thread, so the map is read and filled there and queued calls run
 * in the order posted.
 */
package selvinex.gif;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import com.elredor.core.framework.NativeApplication;
import com.elredor.core.util.InputStreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SelvinexGifJSExtension {
	/**
	 * Stays null until init runs; a repeated create with the same id replaces the earlier entry.
	 */
	private HashMap<String, GifFile> gifDestinations;
	
	
	public void init()
	{
		gifDestinations = new HashMap<String, GifFile>();
	}

	public void add(final String gifID, final String base64, final int delay) {
		NativeApplication.getInstance().getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				// An id with no successful create is skipped without any message.
				GifFile gifFile = gifDestinations.get(gifID);
				if (gifFile != null) {
					// Setting the delay before each frame lets every frame carry its own delay,
					// overriding the 500 set in create.
					gifFile.encoder.setDelay(delay);
					byte[] decodedBytes = null;
					String data = null;
					try {
					    // Group 2 is everything after ";base64,", so "data:image/png;base64,AAAA"
					    // yields "AAAA"; input that does not match leaves data null, nothing is
					    // decoded and the failure message below is printed.
					    String imagePattern = "data:image/(.*);base64,(.*)";
					    Pattern pattern = Pattern.compile(imagePattern);
					    Matcher m = pattern.matcher(base64);
					    if(m.find())
					        data =  m.toMatchResult().group(2);
					    if(data != null)
					    	decodedBytes = Base64.decode(data.getBytes(), Base64.DEFAULT);					    
					}
					// On failure, retry decoding the payload with each other Base64 flag in turn
					catch(IllegalArgumentException eg)
					{
					    try {
					        eg.printStackTrace();
					        decodedBytes = Base64.decode(data.getBytes(), Base64.CRLF);
					    }
					    catch(IllegalArgumentException ecrlf)
					    {
					        try {
					            ecrlf.printStackTrace();
					            decodedBytes = Base64.decode(data.getBytes(), Base64.NO_CLOSE);
					        }
					        catch(IllegalArgumentException enc)
					        {
					            try {
					                enc.printStackTrace();
					                decodedBytes = Base64.decode(data.getBytes(), Base64.NO_PADDING);
					            } catch(IllegalArgumentException enp)
					            {
					                try {
					                    enp.printStackTrace();
					                    decodedBytes = Base64.decode(data.getBytes(), Base64.NO_WRAP);
					                }
					                catch(IllegalArgumentException enw)
					                {
					                    try {
					                        enw.printStackTrace();
					                        decodedBytes = Base64.decode(data.getBytes(), Base64.URL_SAFE);
					                    }
					                    catch(IllegalArgumentException eurl)
					                    {
					                        eurl.printStackTrace();
					                    }
					                }
					            }
					        }
					    }
					}
					// decodedBytes stays null only when the pattern did not match or every decode
					// attempt threw.
					if(decodedBytes != null)
					{
					    Bitmap imgBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
					    gifFile.encoder.addFrame(imgBitmap);
					}
					else System.out.println("Cannot decode Base64 image");
				}
			}
		});
	}

	public void create(final String gifID, final int frames) {
		NativeApplication.getInstance().getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				try
				{
					// createTempFile inserts a generated part between "tmp_" and ".gif", so a
					// unique file is created.
					File file = File.createTempFile("tmp_", ".gif", NativeApplication.getInstance().getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES));
					OutputStream os = new FileOutputStream(file);
					GifFile gifFile = new GifFile(file.getAbsolutePath(), os);
					gifFile.encoder.setFrameRate(frames);
					gifFile.encoder.setDelay(500);
					gifFile.encoder.setRepeat(0);
					gifFile.encoder.start(os);
					// The entry is stored only after setup succeeds; if anything throws, the id
					// stays unregistered, later add calls are skipped and save reports null.
					gifDestinations.put(gifID, gifFile);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void save(final String gifID, final long callbackPointer) {
		NativeApplication.getInstance().getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				// An unknown id gives null here, and the resulting NullPointerException is caught
				// below and reported as a null path.
				GifFile gifFile = gifDestinations.get(gifID);
				try {
					// The encoder is finished and its stream closed before the file is read back,
					// so the copy below reads the finished file.
					gifFile.encoder.finish();
					gifFile.os.close();
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
					values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/gif");
					Uri uri = NativeApplication.getInstance().getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					if (uri != null) {
						// MediaStore takes no file path (Android 10 on), so the GIF is copied into the new entry.
						try (OutputStream gallery = NativeApplication.getInstance().getActivity().getContentResolver().openOutputStream(uri)) {
							gallery.write(InputStreamUtils.loadDataFromInputStream(new FileInputStream(gifFile.path)));
						}
						// The native side receives the content URI's path component, not a
						// filesystem path.
						nativeSaveCallback(callbackPointer, uri.getPath());
					}
					else nativeSaveCallback(callbackPointer, null);
				} catch (Exception e) {
					e.printStackTrace();
					nativeSaveCallback(callbackPointer, null);
				}
			}
		});
	}
	/**
	 * Receives the pointer passed to save, with the saved path, or null on any failure.
	 */
	private native void nativeSaveCallback(long handler, String path);

	
	/**
	 * Holds the stream that save closes and the path of the file that save copies into MediaStore.
	 */
	private class GifFile
	{
		public String path;
		public OutputStream os;
		public AnimatedGifEncoder encoder;
		
		public GifFile(String path, OutputStream os)
		{
			this.path = path;
			this.os = os;
			this.encoder = new AnimatedGifEncoder();
		}
	}
}
