package com.dorronor.common.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import com.dorronor.waimai.App
import java.io.File

/**
 * Opens the system image picker for a result. count > 1 allows picking several images. quality is
 * kept for the callers (the system picker hands the files as they are).
 */
fun selectPhoto(activity: Activity, requestCode: Int, count: Int, quality: Int) {
    val intent = Intent(Intent.ACTION_GET_CONTENT)
        .setType("image/*")
        .addCategory(Intent.CATEGORY_OPENABLE)
        .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, count > 1)
    activity.startActivityForResult(intent, requestCode)
}

/**
 * The paths of the images picked through selectPhoto, or null when nothing was picked. A content
 * uri is copied into the cache dir (its path is returned); a file uri gives its own path.
 */
fun parseResult(data: Intent?, resultCode: Int): List<String>? {
    if (resultCode != Activity.RESULT_OK || data == null) return null
    val clip = data.clipData
    val uris = if (clip != null) (0 until clip.itemCount).map { clip.getItemAt(it).uri } else listOfNotNull(data.data)
    return uris.map { pickedPath(it) }
}

private fun pickedPath(uri: Uri): String {
    if (uri.scheme == "file") return uri.path!!
    val resolver = App.instance.contentResolver
    val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri)) ?: "jpg"
    val file = File(App.instance.cacheDir, "picked_${System.currentTimeMillis()}_${uri.hashCode()}.$ext")
    resolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
    return file.path
}
