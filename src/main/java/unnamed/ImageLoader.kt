package unnamed

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import cn.com.torrovo.R
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions

/**
 * Loads images (URLs, files, resource ids) into image views through Glide, preloads them, and
 * saves or shares bitmaps (screenshots of share cards).
 */
object ImageLoader {

    private fun requestManager(host: Any?, imageView: ImageView): RequestManager = when (host) {
        is FragmentActivity -> Glide.with(host)
        is Activity -> Glide.with(host)
        is Fragment -> Glide.with(host)
        is View -> Glide.with(host)
        is Context -> Glide.with(host)
        else -> Glide.with(imageView)
    }

    /**
     * Loads [url] (a URL, path, Uri, file or resource id) into [imageView]; [context] (a context,
     * activity, fragment or view) ties the request to its life cycle. [placeholderRes], when not 0,
     * shows while loading and when the load fails. An empty url shows the placeholder.
     */
    @JvmStatic
    @JvmOverloads
    fun loadImage(
        context: Any?,
        url: Any?,
        imageView: ImageView?,
        options: RequestOptions? = null,
        placeholderRes: Int = 0
    ) {
        if (imageView == null) return
        if (context is Activity && (context.isFinishing || context.isDestroyed)) return
        var request = requestManager(context, imageView).load(if (url == "") null else url)
        if (options != null) request = request.apply(options)
        if (placeholderRes != 0) request = request.placeholder(placeholderRes).error(placeholderRes)
        request.into(imageView)
    }

    @JvmStatic
    fun loadImage(context: Any?, url: Any?, imageView: ImageView?, placeholderRes: Int) =
        loadImage(context, url, imageView, null, placeholderRes)

    /** Fetches [url] into Glide's caches so that a later load shows at once. */
    @JvmStatic
    fun preload(url: String?) {
        if (url.isNullOrEmpty()) return
        Glide.with(AppContextProvider.getContext()).load(url).preload()
    }

    /** Writes [bitmap] as a PNG into the shared Pictures collection; null when it could not. */
    private fun insertImage(context: Context, bitmap: Bitmap): Uri? {
        val resolver = context.contentResolver
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "share_${System.currentTimeMillis()}.png")
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            }
        }
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return null
        val written = resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } ?: false
        if (!written) {
            resolver.delete(uri, null, null)
            return null
        }
        return uri
    }

    /** Saves [bitmap] to the gallery and says whether it worked. */
    @JvmStatic
    fun saveImage(activity: Activity, bitmap: Bitmap?) {
        val uri = bitmap?.let { insertImage(activity, it) }
        ToastUtils.showToast(activity.getString(if (uri != null) R.string.image_saved else R.string.save_failed))
    }

    /** Shares [bitmap] to the Facebook app, or through the system chooser when it is not installed. */
    @JvmStatic
    fun shareFacebook(activity: Activity, bitmap: Bitmap?) {
        val uri = bitmap?.let { insertImage(activity, it) } ?: return
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "image/png"
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        val facebook = Intent(intent).setPackage("com.facebook.katana")
        if (facebook.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(facebook)
        } else {
            activity.startActivity(Intent.createChooser(intent, null))
        }
    }

    /** Offers [bitmap] (when there is one) with [text] to any app through the system chooser. */
    @JvmStatic
    fun shareMore(activity: Activity, text: String?, bitmap: Bitmap?) {
        val uri = bitmap?.let { insertImage(activity, it) }
        val intent = Intent(Intent.ACTION_SEND).apply {
            if (uri != null) {
                type = "image/png"
                putExtra(Intent.EXTRA_STREAM, uri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } else {
                type = "text/plain"
            }
            if (!text.isNullOrEmpty()) putExtra(Intent.EXTRA_TEXT, text)
        }
        activity.startActivity(Intent.createChooser(intent, null))
    }
}
