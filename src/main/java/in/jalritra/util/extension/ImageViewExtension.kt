package `in`.jalritra.util.extension

import android.widget.ImageView
import com.bumptech.glide.Glide

fun ImageView.loadImage(url: String) {
    // Glide binds the request to this view, so a later load into the same view replaces this one.
    Glide.with(this).load(url).into(this)
}

// Same JVM signature as the extension above, hence the JvmName
@JvmName("loadImageInto")
fun loadImage(imageView: ImageView, url: String) = imageView.loadImage(url)
