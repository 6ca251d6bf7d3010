package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.StateSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.google.zxing.Dimension;
import com.allevan.android.goevent.gcframework.ImageCache;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawable;
import com.allevan.android.goevent.gcframework.drawable.AutoDarkenDrawable;
import com.allevan.android.goevent.goframework.util.GOFileUtils;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class manages images in the app: local image and design folders,
 * resources and remote images loaded through Glide.
 */
public class GOImageManager implements GOManager {

	/**
	 * This is used with find() and is case-sensitive. "photo.jpeg" maps to the key "photo", but
	 * "photo.JPG" is skipped.
	 */
	private static Pattern namePattern = Pattern.compile("(.*)\\.(jpg|jpeg|png|gif)");

	private HashMap<String, String> designPaths;
	private HashMap<String, String> imagePaths;

	private Context context;
	private BitmapFactory.Options decodeOptions;

	@SuppressWarnings("unused")
	private int densityScale;

	private static GOImageManager instance;

	public enum PhotoNumber {

		PHOTO_1(""),
		PHOTO_2("_2");

		private String suffix;

		PhotoNumber(String suffix) {
			this.suffix = suffix;
		}

		public String getSuffix() {
			return suffix;
		}

		/**
		 * Returns null for a suffix that matches no value.
		 */
		public static PhotoNumber getBySuffix(String suffix) {
			for (PhotoNumber item : values()) {
				if (item.suffix.equals(suffix))
					return item;
			}

			return null;
		}
	}

	public enum PhotoType {

		THUMBNAIL("th"),
		DETAIL_VIEW("dt"),
		DISCOVER("ds");

		private final String prefix;

		PhotoType(String prefix) {
			this.prefix = prefix;
		}

		public String prefix() {
			return prefix;
		}
	}

	/**
	 * Only the first caller's context is used; later contexts are ignored until flush().
	 */
	public static GOImageManager from(Context context) {
		if (instance == null) {
			instance = new GOImageManager(context);
		}
		return instance;
	}

	private GOImageManager(Context context) {
		initialize(context);
	}

	private void initialize(Context context) {
		// The application context is kept so that the singleton does not hold on to an Activity.
		// It falls back to the given context if that is null.
		this.context = context.getApplicationContext();
		if (this.context == null) {
			this.context = context;
		}
		decodeOptions = new BitmapFactory.Options();
		// Design images are provided at 320 dpi
		decodeOptions.inDensity = DisplayMetrics.DENSITY_XHIGH;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The bitmap is scaled by inTargetDensity / inDensity. For example, a screen density of
		// 3.0 gives 480, so a 320 dpi design image is scaled up 1.5x. A density of 2.0 gives 320,
		// so it is not scaled.
		decodeOptions.inTargetDensity = (int) (metrics.density * DisplayMetrics.DENSITY_DEFAULT);
		decodeOptions.inScaled = true;
		// For example, densityDpi 320 and scaledDensity 2.0 give 320 / 2.0 / 0.66 ≈ 242.4, which
		// rounds to 242.
		densityScale = Math
		        .round(this.context.getResources().getDisplayMetrics().densityDpi
	                    / this.context.getResources().getDisplayMetrics().scaledDensity / 0.66f);
		// The maps are filled only here, so files added later are not seen until flush() rebuilds
		// them.
		imagePaths = scanDirectory(new File(GOFileUtils.getImagesPath(context)));
		designPaths = scanDirectory(new File(GOFileUtils.getDesignPath(context)));
	}

	private HashMap<String, String> scanDirectory(File rootDirectory) {
		HashMap<String, String> imageMap = new HashMap<String, String>();
		if (rootDirectory.exists() && rootDirectory.isDirectory()) {
			// Only the top level is listed, with no recursion. If two files share a base name,
			// such as a.jpg and a.png, one entry overwrites the other. Which one wins depends on
			// the listFiles order.
			for (File currentFile : rootDirectory.listFiles()) {
				try {
					Matcher matcher = namePattern.matcher(currentFile.getName());
					if (matcher.find()) {
						String id = matcher.group(1);
						imageMap.put(id, currentFile.getAbsolutePath());
					}
				} catch (Exception e) {
				}
			}
		}
		return imageMap;
	}

	/**
	 * This rebuilds the decode options and both path maps from the given context.
	 */
	@Override
	public void flush(Context context) {
		initialize(context);
	}

	/**
	 * Builds the name of a gomanager photo.
	 * 
	 * @param type The photo type
	 * @param objectType The type of the object
	 * @param objectId The id of the object
	 * @param number The photo number
	 * @param name A unique Id for the photo we want to load
	 * @return the photo name
	 */
	public String getGomanagerPhotoName(PhotoType type, int objectType, int objectId, PhotoNumber number, String name) {
		// For example, THUMBNAIL, id 12 and PHOTO_2 give "th_<type>_12_2_<name>". PHOTO_1 adds no
		// suffix, giving "th_<type>_12_<name>".
		return String.format(Locale.US, "%s_%s_%d%s_%s", type.prefix(), GOUtils.getNameForType(objectType), objectId, number.getSuffix(), name);
	}

	/**
	 * This decodes synchronously on the calling thread. Files from the image folder are decoded
	 * without decodeOptions, so unlike design images they are not density scaled. It returns null
	 * if nothing is found.
	 */
	public Bitmap getLocalImage(PhotoType type, int objectType, int objectId, String name,
	        PhotoNumber photoNumber, String defaultDesignImage) {
		String photoName = getGomanagerPhotoName(type, objectType, objectId, photoNumber, name);
		// First check the image of the queried photoName
		// Then check design image if the defaultDesignImage is not null
		// In the worse case, return null.
		String thumbnailPath = imagePaths.get(photoName);
		if (thumbnailPath == null) {
			// check in the resources
			Bitmap image = null;
			int resourceId = GOResourceManager.from(context).getIdentifier(photoName);
			// getIdentifier returns 0 when the name is not found.
			if (resourceId > 0) {
				// Decode this resource.
				image = BitmapFactory.decodeResource(context.getResources(), resourceId);
			} else if (defaultDesignImage != null) {
				// Set default design image
				image = getDesignBitmap(defaultDesignImage);
			}
			return image;
		} else {
			return BitmapFactory.decodeFile(thumbnailPath);
		}
	}

	// Use to retrieve photo_1 in discover mode
	public void setDiscoverImage(ImageView photoView, int objectType, int objectId, String imageName) {
		setPhotoImage(photoView, PhotoType.DISCOVER, objectType, objectId, imageName, PhotoNumber.PHOTO_1, "default_ds", true);

	}

	

	public void setDetailViewImage(ImageView photoView, int objectType, int objectId, String imageName) {
		setPhotoImage(photoView, PhotoType.DETAIL_VIEW, objectType, objectId, imageName, PhotoNumber.PHOTO_1, "default_dt", true);
	}

	// Use to retrieve photo_1 in thumbnail mode
	public void setThumbnailImage(ImageView photoView, int objectType, int objectId, String imageName) {
		setPhotoImage(photoView, PhotoType.THUMBNAIL, objectType, objectId, imageName, PhotoNumber.PHOTO_1, "default_th", false);
	}

	
	/**
	 * The lookup order is image folder, then resources, then download (only when doDownload is
	 * set), then the default design image. A null or empty imageName goes straight to the default.
	 */
	private void setPhotoImage(ImageView photoView, PhotoType photoType, int objectType, int objectId, String imageName,
	        GOImageManager.PhotoNumber photoNumber, String defaultDesignImage, boolean doDownload) {
		// Glide requests are bound to the view's context, so they follow that screen's lifecycle,
		// unlike the url loaders, which use the application context.
		Context context = photoView.getContext();
		if (!TextUtils.isEmpty(imageName)) {
			String photoName = getGomanagerPhotoName(photoType, objectType, objectId, photoNumber, imageName);
			// First check the image of the queried photoName
			// Then check the resources
			// Then download it, or fall back to the default design image
			String thumbnailPath = imagePaths.get(photoName);
			if (thumbnailPath == null) {
				// Check in the resources
				int resourceId = GOResourceManager.from(context).getIdentifier(photoName);
				if (resourceId > 0) {
					loadObjectInto(context, resourceId, photoView);
				} else if (doDownload) {
					// The fallback drawable is decoded before the request starts, whether or not
					// the download later fails.
					loadObjectWithFallback(context,
								String.format(Locale.US, GOWebServiceUtils.S3_IMAGE_SCHEDULE, photoName),
								photoView,
								getDesignDrawable(defaultDesignImage));
				} else {
					// Set default design
					if (designPaths.containsKey(defaultDesignImage)) {
						loadObjectInto(context, new File(designPaths.get(defaultDesignImage)), photoView);
					} else {
						// Set default with resource
						loadObjectInto(context, GOResourceManager.from(context).getIdentifier(defaultDesignImage),
						        photoView);
					}
				}
			} else {
				// The local file is passed as a "file:" string model, so Glide loads it through
				// its URI path.
				loadObjectInto(context, String.format(Locale.US, "file:%s", thumbnailPath), photoView);
			}
		} else {
			// No image name: load the default design image
			if (designPaths.containsKey(defaultDesignImage)) {
				loadObjectInto(context, new File(designPaths.get(defaultDesignImage)), photoView);
			} else {
				loadObjectInto(context, GOResourceManager.from(context).getIdentifier(defaultDesignImage), photoView);
			}
		}
	}

	
	public void setImageWithTransform(String url, ImageView imageView, Transformation<Bitmap> t) {
		loadWithDimension(url, imageView, t, null, null);
	}

	public void setImageWithTarget(String url, SimpleTarget<Bitmap> target) {
		loadWithDimension(url, null, null, target, null);
	}

	public void setImageWithDimensions(String url, ImageView imageView, int innerWidth, int innerHeight) {
		loadWithDimension(url, imageView, null, null, new Dimension(innerWidth, innerHeight));
	}
	public void setImageWithPlaceHolder(String url, ImageView imageView, String placeholderResource) {
		loadWithPlaceholder(url, imageView, null, null, GOResourceManager.from(context).getIdentifier(placeholderResource));
	}

	/**
	 * Load image avec place holder et error
	 * @param url
	 * @param imageView
	 * @param placeholder
	 * @param error
	 */
	public void setImageWithPlaceHolderAndError(String url, ImageView imageView, String placeholder, String error) {
		int placeholderId = GOResourceManager.from(context).getIdentifier(placeholder);
		int errorId =  GOResourceManager.from(context).getIdentifier(error);
		loadWithPlaceholderAndError(url, imageView, null, null, placeholderId, errorId);
	}
	/**
	 * Load in target with params transform and placeholder
	 * @param url
	 * @param target
	 * @param t
	 * @param placeholder
	 */
	public void setImageWithParams(String url, Transformation<Bitmap> t, SimpleTarget<Bitmap> target, int placeholder) {
		loadWithPlaceholder(url, null, t, target, placeholder);
	}

	/**
	 * Load in imageview with params transform and placeholder
	 * @param url
	 * @param imageView
	 * @param t
	 * @param placeholder
	 */

	public void setImageWithParams(String url, ImageView imageView,Transformation<Bitmap> t, int placeholder) {
		loadWithPlaceholder(url, imageView, t, null, placeholder);
	}

	private void loadWithPlaceholderAndError(String url, @Nullable ImageView imageView, @Nullable Transformation<Bitmap> t, @Nullable SimpleTarget<Bitmap> target, int placeholderId, int errorId) {
		RequestOptions options = new RequestOptions()
				.placeholder(placeholderId)
				.error(errorId);
		loadWithOptions(url, imageView, t, target, options);
	}
	private void loadWithPlaceholder(String url, @Nullable ImageView imageView, @Nullable Transformation<Bitmap> t, @Nullable SimpleTarget<Bitmap> target, int placeholderId) {
		RequestOptions options = new RequestOptions()
				.placeholder(placeholderId);
		loadWithOptions(url, imageView, t, target, options);
	}

	private void loadWithOptions(String url, @Nullable ImageView imageView, @Nullable Transformation<Bitmap> t, @Nullable SimpleTarget<Bitmap> target, RequestOptions options) {
		applyTransform(options, t);
		intoTargetOrView(imageView, target, Glide.with(context).asBitmap().apply(options).load(url));
	}

	private void loadWithDimension(String url, @Nullable ImageView imageView, @Nullable Transformation<Bitmap> t, @Nullable SimpleTarget<Bitmap> target, @Nullable Dimension dimension) {
		RequestOptions options = new RequestOptions();
		// Override and centerCrop are applied only when a dimension is given.
		if(dimension!=null)
		options.override(dimension.getWidth(), dimension.getHeight()).centerCrop();
		applyTransform(options, t);
		intoTargetOrView(imageView, target, Glide.with(context).asBitmap().apply(options).load(url));
	}

	private void applyTransform(@Nullable RequestOptions options, @Nullable Transformation<Bitmap> t) {
		if(options!=null&&t!=null) {
			// The return value is ignored; this relies on RequestOptions changing in place.
			options.transform(t);
		}
	}

	private void intoTargetOrView(@Nullable ImageView imageView, @Nullable SimpleTarget<Bitmap> target, RequestBuilder<Bitmap> load) {
		// A target takes precedence over the view. If both are null, the request is built but
		// never started.
		if(target!=null) {
			load.into(target);
		}else if(imageView!=null){
			load.into(imageView);
		}
	}

	/**
	 * Main function to get an Image. Should be used as much as possible.
	 * 
	 * @param coreNameImage
	 *            : its name for ex: menu_schedule
	 * @param imageView
	 *            : its target image
	 */
	public void setImage(String coreNameImage, ImageView imageView) {
		Context context = imageView.getContext();
		// We could set the image from:
		// First the resources
		// Then the design
		// Else the name itself is loaded
		int resourceId = GOResourceManager.from(context).getIdentifier(coreNameImage);
		if (resourceId > 0) {
			loadObjectInto(context, resourceId, imageView);
		} else if (designPaths.containsKey(coreNameImage)) {
			loadObjectInto(context, new File(designPaths.get(coreNameImage)), imageView);
		} else {
			loadObjectInto(context, coreNameImage, imageView);
		}
	}

	private void loadObjectInto(Context context, Object object, ImageView imageView) {
		loadObjectWithFallback(context, object, imageView, null);
		
	}
	private void loadObjectWithFallback(Context context, Object object, final ImageView imageView, final Drawable fallbackDrawable) {
		// Only String, Integer and File models are loaded; any other object is ignored.
		// dontTransform plus SIZE_ORIGINAL loads the full-size bitmap instead of downsampling it
		// to the view size.
		if (object instanceof String || object instanceof Integer || object instanceof File) {
			RequestOptions options = new RequestOptions()
			        .dontTransform()
			        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
			Glide.with(context).asBitmap().apply(options)
					.load(object)
					.listener(new RequestListener<Bitmap>() {
						@Override
						public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
							// Returning true stops Glide from applying its own error handling to
							// the target. With no fallback, false leaves failure handling to
							// Glide.
							boolean handled = false;
							if (fallbackDrawable != null) {
								imageView.setImageDrawable(fallbackDrawable);
								handled = true;
							}
							return handled;
						}

						@Override
						public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
							// Returning false lets Glide put the bitmap into the ImageView itself.
							return false;
						}
					})
					.into(imageView);
		}
	}
	
	public void recycleBitmap(ImageView imageView) {
		// Clearing first cancels any pending load and releases the bitmap back to Glide. Only then
		// is the view emptied, so it never draws a released bitmap.
		Glide.with(context).clear(imageView);
		imageView.setImageDrawable(null);
	}

	public void clearMemory() { Glide.get(context).clearMemory(); }

	public void trimMemory(int level) { Glide.get(context).trimMemory(level); }

	/**
	 * Make an http call to get a photo Use it in excluding case
	 */
	public static Bitmap getBitmapFromURL(String src) {
		HttpURLConnection connection = null;
		try {
			URL url = new URL(src);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			Bitmap myBitmap = BitmapFactory.decodeStream(input);
			input.close();
			return myBitmap;
		} catch (IOException e) {
			Log.e(GOImageManager.class.getSimpleName(), "Error fetching bitmap from url", e);
			return null;
		} finally {
			// Releases the socket on success and on failure.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/** This method to get design drawable of given cover name. */
	public Drawable getDesignDrawable(String coverName) {
		return loadDrawable(coverName, designPaths.get(coverName));
	}	
	
	/** This method to get imagemanager drawable of image name */
	public Drawable getImageDrawable(String imageName) {
		return loadDrawable(imageName, imagePaths.get(imageName));
	}
	
    

	/**
	 * A file path takes priority over a drawable resource of the same name. An empty name, or a
	 * name with neither, returns null.
	 */
	private Drawable loadDrawable(String name, String path) {
		Drawable drawable = null;
		if (!TextUtils.isEmpty(name)) {
			Resources resources = context.getResources();
			if (path != null) {
				// This is an image in the image folder.
				Bitmap bitmap = BitmapFactory.decodeFile(path,
				        decodeOptions);
				drawable = new BitmapDrawable(resources, bitmap);
			} else {
				int id = resources.getIdentifier(name, "drawable", context.getPackageName());
				if (id != 0) {
					drawable = resources.getDrawable(id);
				}
			}
		}
		return drawable;
	}

	/** This method to get auto darken drawable of given cover name. */
	public Drawable getDesignAutoDarkenDrawable(String coverName) {
		AutoDarkenDrawable drawable = null;
		if (!TextUtils.isEmpty(coverName)) {
			String path = designPaths.get(coverName);
			Resources resources = context.getResources();
			if (path != null) {
				// This is an image in the design folder.
				Bitmap bitmap = BitmapFactory.decodeFile(path,
				        decodeOptions);
				drawable = new AutoDarkenDrawable(resources, bitmap);
			} else {
				int id = resources.getIdentifier(coverName,
				        "drawable", context.getPackageName());
				if (id != 0) {
					drawable = new AutoDarkenDrawable(resources, id);
				}
			}
		}
		return drawable;
	}

	/**
	 * This method to get a drawable autocolored with the standard autocolor.
	 */
	public AutoColorDrawable getDesignAutocoloredDrawable(String coverName) {
		return getDesignColoredDrawable(coverName,
						"autocolor_pressed", null);
	}
    

	/**
	 * This method to get a drawable autocolored with the standard autocolor
	 * of the side menu.
	 */
	public AutoColorDrawable getDesignLeftmenuAutoColoredDrawable(
	        String coverName) {
		return getDesignColoredDrawable(coverName,
		        "leftmenu_item_autocolor_pressed", null);
	}

	/** This method to get a drawable auto colored with given colors. */
	public AutoColorDrawable getDesignColoredDrawable(String coverName,
	        String pressedColorKey, String normalColorKey,
	        String disabledColorKey) {
		// If no mode is given, SRC_ATOP is used.
		return getDesignColoredDrawable(coverName, pressedColorKey, normalColorKey, disabledColorKey, PorterDuff.Mode.SRC_ATOP);
	}
	
	/** This method to get a drawable auto colored with given colors. */
	public AutoColorDrawable getDesignColoredDrawable(String coverName,
	        String pressedColorKey, String normalColorKey,
	        String disabledColorKey , PorterDuff.Mode porterDuffMode) {
		AutoColorDrawable drawable = null;
		if (!TextUtils.isEmpty(coverName)) {
			String path = designPaths.get(coverName);
			Resources resources = context.getResources();
			if (path != null) {
				// This is an image in the design folder.
				Bitmap bitmap = BitmapFactory.decodeFile(path,
				        decodeOptions);
				drawable = new AutoColorDrawable(context, bitmap,
				        pressedColorKey, normalColorKey,
				        disabledColorKey ,porterDuffMode);
			} else {
				int id = resources.getIdentifier(coverName,
				        "drawable", context.getPackageName());
				if (id != 0) {
					drawable = new AutoColorDrawable(context, coverName,
					        pressedColorKey, normalColorKey,
					        disabledColorKey , porterDuffMode);
				}
			}
		}
		return drawable;
	}
	
	/** This method to get a drawable auto colored with given colors. */
	public AutoColorDrawable getDesignColoredDrawable(String coverName,
	        String pressedColorKey, String normalColorKey) {
		return getDesignColoredDrawable(coverName, pressedColorKey,
		        normalColorKey, null);
	}

	/** This method to get design bitmap of given cover name. */
	public Bitmap getDesignBitmap(String coverName) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(coverName)) {
			// Bitmaps are cached by coverName. A recycled cached bitmap is decoded again and
			// replaces the cache entry.
			ImageCache cache = ImageCache.getInstance();
			bitmap = cache.get(coverName);
			if (bitmap == null || bitmap.isRecycled()) {
				String path = designPaths.get(coverName);
				Resources resources = context.getResources();
				if (path != null) {
					// This is an image in the design folder.
					bitmap = BitmapFactory.decodeFile(path, decodeOptions);
				} else {
					int id = resources.getIdentifier(coverName, "drawable",
					        context.getPackageName());
					if (id != 0) {
						// Resources are decoded with default options, so resource density scaling
						// applies rather than decodeOptions.
						bitmap = BitmapFactory.decodeResource(
						        context.getResources(), id);
					}
				}
				if (bitmap != null) {
					cache.put(coverName, bitmap);
				}
			}
		}
		return bitmap;
	}


	/** This method to get a state-list drawable of given cover name. */
	public Drawable getStateListDrawable(String coverName) {
		return getStateListDrawable(coverName, null);
	}
	

	/** This method to get a state-list drawable of given cover name. */
	public Drawable getStateListDrawable(String coverName,
	        String pressedCoverName) {
		return getStateListDrawable(coverName, pressedCoverName, null);
		
	}

	/** This method to get a state-list drawable of given cover name. */
	public Drawable getStateListDrawable(String coverName,
	        String pressedCoverName, String navSelectedCoverName) {
		return getStateListDrawable(coverName, pressedCoverName, navSelectedCoverName, null);
	}

	
	/**
	 * StateListDrawable uses the first matching state, so pressed wins over selected, and selected
	 * over focused. The wildcard must come last, or it would match every state. A null coverName
	 * returns null. An unresolved name adds a null drawable for that state.
	 */
	public Drawable getStateListDrawable(String coverName,
	        String pressedCoverName, String navSelectedCoverName, String navFocusedCoverName) {
		StateListDrawable drawable = null;
		if (coverName != null) {
			drawable = new StateListDrawable();
			if (pressedCoverName != null) {
				drawable.addState(new int[] { android.R.attr.state_pressed },
					getDesignDrawable(pressedCoverName));
			}
			if (navSelectedCoverName != null) {
				drawable.addState(new int[] { android.R.attr.state_selected },
					getDesignDrawable(navSelectedCoverName));
			}
			if (navFocusedCoverName != null) {
				drawable.addState(new int[] { android.R.attr.state_focused },
					getDesignDrawable(navFocusedCoverName));
			}
			
			drawable.addState(StateSet.WILD_CARD,
			        getDesignDrawable(coverName));
		}
		return drawable;
	}
	
}
