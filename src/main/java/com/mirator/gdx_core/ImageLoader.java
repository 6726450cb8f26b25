/*
 * Loads images from URLs into scene2d Image widgets and caches each decoded image as a CIM file in
 * a directory set by init(). _displayWrapped first reads the cache file named after the URL's
 * hashCode. If that read fails, it downloads the URL, writes the cache file and posts texture
 * creation to the render thread. On HTTP or network errors it falls back to a placeholder
 * Drawable. downloadImage is a separate path: it writes a URL straight to a given file and reports
 * through a callback.
 */
package com.mirator.gdx_core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.mirator.gdx_core.util.handler.UIObjectErrCallback;

import java.io.File;

public class ImageLoader {

	/**
	 * Must be set through init() before any display call, since cache file paths are built from
	 * it.
	 */
	private static String pathToCacheDir;
	private static String LOG = "ImageLoader";
	/**
	 * Used as the placeholder by display(). While it is null, a failed load leaves the Image
	 * unchanged.
	 */
	private static Drawable defaultImage;

	public static void init(String pathToCacheDir){
		Gdx.app.debug(LOG, "init with path: " + pathToCacheDir);
		ImageLoader.pathToCacheDir = pathToCacheDir;

		// Creates the directory and any missing parents; an existing directory is fine.
		new File(ImageLoader.pathToCacheDir).mkdirs();
	}

	private static void removeCachedFilesOlderAsWeek(){
		File dir = new File(pathToCacheDir);
		// The cutoff is 7 days, which is 604,800,000 ms before now. Older plain files are deleted
		// and subdirectories are skipped.
		long cutoff = System.currentTimeMillis() - 7L * 24 * 60 * 60 * 1000;
		for (File file : dir.listFiles()){
			if (file.isFile()){
				if (file.lastModified() < cutoff) {
						file.delete();
					}
			}
		}
	}

	public static void downloadImage(String urlStr, final String destPath, final UIObjectErrCallback<String, Void> fileDownloadedCallback){
		Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.GET);
		httpRequest.setUrl(urlStr);
		Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {
			@Override
			public void handleHttpResponse(Net.HttpResponse httpResponse) {
				int statusCode = httpResponse.getStatus().getStatusCode();
				// A non-200 status is reported as "net" plus the code, for example "net404", and
				// nothing is written.
				if (statusCode != HttpStatus.SC_OK) {
					Gdx.app.log(LOG, "An error ocurred since statusCode is not OK. code=" + statusCode);
					if (fileDownloadedCallback != null)fileDownloadedCallback.onError("net"+statusCode);
					return;
				}
				byte[] body = httpResponse.getResult();
				final Pixmap pixmap = new Pixmap(body, 0, body.length);
				try {
					PixmapIO.writeCIM(new FileHandle(new File(destPath)), pixmap);
				} catch (GdxRuntimeException e){

					if (fileDownloadedCallback != null)fileDownloadedCallback.onError(e.getMessage());
					return;
				} finally {
					pixmap.dispose();
				}

				if (fileDownloadedCallback != null)fileDownloadedCallback.onSuccess(null);
			}
			@Override
			public void failed(Throwable throwable) {
				if (fileDownloadedCallback != null)fileDownloadedCallback.onError(throwable.getMessage());
			}

			@Override
			public void cancelled() {
			}
		});
	}

	private static void _displayWrapped(String urlStr, final Image imageView, final boolean rounded, final Drawable placeholderTexture){
		// A null URL does nothing and keeps whatever the Image already shows.
		if (urlStr == null) return;

		// hashCode can be negative, which gives names such as "-42.cim".
		final String cacheFileName = urlStr.hashCode() + ".cim";
		try{
			Pixmap pixmap = PixmapIO.readCIM(new FileHandle(new File(pathToCacheDir + File.separator + cacheFileName)));

			// On a cache hit the Texture is created on the calling thread, so display calls must
			// come from the render thread.
			displayInCurrentThread(pixmap, imageView, rounded);
		}catch(GdxRuntimeException e){
			final String url = urlStr;
			final Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.GET);
			httpRequest.setUrl(url);
			Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {
				@Override
				public void handleHttpResponse(Net.HttpResponse httpResponse) {
					int statusCode = httpResponse.getStatus().getStatusCode();
					if (statusCode != HttpStatus.SC_OK) {
						Gdx.app.log(LOG, "An error ocurred since statusCode is not OK. code=" + statusCode + " url=" + url);
						tryDisplayDefaultImageUIThread(imageView, placeholderTexture);
						return;
					}
					
					byte[] body = httpResponse.getResult();
					final Pixmap pixmap = new Pixmap(body, 0, body.length);
	                try {
		                PixmapIO.writeCIM(new FileHandle(new File(pathToCacheDir + File.separator + cacheFileName)), pixmap);
	                } catch (GdxRuntimeException e){
		                // If the cache write fails, the placeholder is posted first. The image
		                // posted next then replaces it, because posted runnables run in order.
		                tryDisplayDefaultImageUIThread(imageView, placeholderTexture);
	                }

					// The HTTP callback does not run on the render thread, so GL texture creation
					// is posted there.
					displayUIThread(pixmap, imageView, rounded);
				}
				@Override
				public void failed(Throwable throwable) {
					tryDisplayDefaultImageUIThread(imageView, placeholderTexture);
				}

				@Override
				public void cancelled() {

				}
			});
		}
	}

	public static void display(String urlStr, final Image imageView){
		// Both public entry points pass rounded=false; they differ only in which placeholder a
		// failure shows.
		_displayWrapped(urlStr, imageView, false, defaultImage);
	}

	public static void displaySimple(String urlStr, final Image imageView, Drawable placeholderTexture){
		_displayWrapped(urlStr, imageView, false, placeholderTexture);
	}

	private static void tryDisplayDefaultImageUIThread(final Image imageView, final Drawable placeholderTexture) {
		Gdx.app.postRunnable(new Runnable(){
				@Override
				public void run() {
				if (placeholderTexture != null){
					imageView.setDrawable(placeholderTexture);
				}
			}
		});
	}
    
    private static void displayUIThread(final Pixmap pixmap, final Image imageView, final boolean roundCorners) {
        Gdx.app.postRunnable(new Runnable(){
                @Override
                public void run() {
	                // The texture is built from the masked copy when rounding is on. Both pixmaps
	                // are then disposed, and the texture stays owned by the new drawable.
	                Pixmap roundCornersMap = roundCorners ? applyAvatarMask(pixmap) : pixmap;
	                Texture texture = new Texture(roundCornersMap);
	                if (roundCornersMap != pixmap) roundCornersMap.dispose();
	                pixmap.dispose();
                imageView.setDrawable(new TextureRegionDrawable(new TextureRegion(texture)));
            }
        });
    }
	private static void displayInCurrentThread(final Pixmap pixmap, final Image imageView, final boolean roundCorners) {
		Pixmap roundCornersMap = roundCorners ? applyAvatarMask(pixmap) : pixmap;
		Texture texture = new Texture(roundCornersMap);
		if (roundCornersMap != pixmap) roundCornersMap.dispose();
		pixmap.dispose();
		imageView.setDrawable(new TextureRegionDrawable(new TextureRegion(texture)));
	}

	/**
	 * Paints opaque white outside a quarter circle in the top-left and bottom-right corners, using
	 * radius = height × radiusRatio. For example, height 100 and ratio 0.2 give radius 20. Pixel
	 * (0,0) has distance² 800 > 400 and is painted, while (19,19) has 2 and is kept.
	 */
	public static void makeRounded(Pixmap pixmap, float radiusRatio){
		int width = pixmap.getWidth();
		int height = pixmap.getHeight();

		int radius = (int) (height * radiusRatio);

		Pixmap.Blending blending = pixmap.getBlending();
		// With no blending, the white overwrites the pixels instead of mixing with them; the
		// caller's blending is restored at the end.
		pixmap.setBlending(Pixmap.Blending.None);

		pixmap.setColor(1.0f, 1.0f, 1.0f, 1.0f);

		int dx;
		int dy;

		int rSquared = radius * radius;

		for (dx = (width - radius); dx < width; ++dx) {
			final float dxSquared = (dx - (width - radius)) * (dx - (width - radius));
			for (dy = (height - radius); dy < height; ++dy) {

				if ((((dy - (height - radius)) * (dy - (height - radius))) + (dxSquared )) > rSquared) {
					pixmap.drawPixel(dx, dy);
				}
			}
		}

		for (dx = 0; dx < radius; ++dx) {
			final float dxSquared = (dx - (radius)) * (dx - (radius));
			for (dy = 0; dy < radius; ++dy) {

				if (((((dy - (radius)) * (dy - (radius))) + (dxSquared )) > rSquared)) {
					pixmap.drawPixel(dx, dy);
				}
			}
		}

		pixmap.setBlending(blending);

	}
	
  // Scales the image to the mask size and takes the alpha channel from the mask
  static Pixmap applyAvatarMask(Pixmap pixmap) {

	  // The mask is loaded from an internal asset on each call; its texture and pixmap are
	  // disposed before returning.
	  Texture texture = new Texture(Gdx.files.internal("images/ava_mask_100x100.png"));
	  TextureData textureData = texture.getTextureData();
	  textureData.prepare();
	  
	  Pixmap maskPixmap = textureData.consumePixmap();
	    
	  
	  // The result takes the mask's size, whatever the input's size was.
	  Pixmap resultPixmap = new Pixmap(maskPixmap.getWidth(), maskPixmap.getHeight(), Pixmap.Format.RGBA8888);
      Pixmap effectPixmap = new Pixmap(maskPixmap.getWidth(), maskPixmap.getHeight(), Pixmap.Format.RGBA8888);
	  // Bilinear filtering smooths the stretch done by drawPixmap below.
	  effectPixmap.setFilter(Pixmap.Filter.BiLinear);
	  resultPixmap.setBlending(Pixmap.Blending.None);
      

	  // Stretches the whole source onto the mask-sized pixmap.
	  effectPixmap.drawPixmap(pixmap, 0, 0, pixmap.getWidth(), pixmap.getHeight(), 0, 0, effectPixmap.getWidth(), effectPixmap.getHeight());
	  for (int x = 0; x < maskPixmap.getWidth(); x++) {
          for (int y = 0; y < maskPixmap.getHeight(); y++) {
        	  
 
        	  Color bg = new Color(effectPixmap.getPixel(x, y));
        	  Color fg = new Color(maskPixmap.getPixel(x, y));
        	  
        	  // Takes color from the scaled image and alpha from the mask; with no blending,
        	  // drawPixel writes this value directly.
        	  Color mixed = new Color(bg.r, bg.g, bg.b, fg.a);
        	  resultPixmap.drawPixel(x, y, Color.rgba8888(mixed));
        	
	      }
      }
	  texture.dispose();
	  maskPixmap.dispose();
	  effectPixmap.dispose();
	  
	  // The caller owns and must dispose the returned pixmap.
	  return resultPixmap;
  }

	public static void setDefaultImage(Drawable texture) {
		defaultImage = texture;
	}
}
