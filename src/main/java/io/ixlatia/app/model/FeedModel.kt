/*
 * A parcelable post model whose display strings are computed on every read from createdAt, which
 * holds seconds and is multiplied by 1000 for Date. timeStr and dateStr each build a new
 * SimpleDateFormat per read, in the default locale and time zone.
 */
package io.ixlatia.app.model

import android.os.Parcelable
import io.ixlatia.app.util.TimeFormatter
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One feed post: an express item, a disclosure or a symbol discussion. Only the constructor
 * fields are parceled; images is rebuilt from media by initImages.
 */
@Parcelize
data class FeedModel(
        var _id: String,
        var username: String?,
        var useravatar: String?,
        var content: String?,
        // Uploaded images as "key,WIDTHxHEIGHT" entries separated by ';', as the publish screens send it
        var media: String?,
        var sourceTitle: String?,
        var sourceImage: String?,
        var sourceUrl: String?,
        // 1 shows the express content in red
        var isRed: Int?,
        var likes: Int,
        var liked: Boolean,
        var hates: Int,
        var hated: Boolean,
        // Number of comments; commentList may hold only some of them
        var comments: Int,
        var commentList: List<FeedCommentModel>,
        // Seconds since the epoch
        var createdAt: Long
) : Parcelable {

    /**
     * Empty until initImages has run on this instance.
     */
    @IgnoredOnParcel
    var images: List<ImageModel> = emptyList()

    /**
     * Clock time of the post, e.g. "09:05", shown beside an express item under its date title.
     */
    val timeStr: String
        get() = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(createdAt * 1000))

    /**
     * Day of the post as "yyyyMMdd", the same form as DateTitleItem.dateKey, to group express items.
     */
    val dateStr: String
        get() = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date(createdAt * 1000))

    /**
     * Hands the post time to TimeFormatter in milliseconds, like the two getters above.
     */
    val formateTime: String
        get() = TimeFormatter.formatTime(createdAt * 1000)

    /**
     * Parses media into images: "k1,100x200;k2,50x50" gives two ImageModels. A missing size reads
     * as 0.
     */
    fun initImages() {
        val list = ArrayList<ImageModel>()
        // A null media gives an empty list.
        media?.split(";")?.forEach { entry ->
            val parts = entry.trim().split(",")
            // Entries with an empty key are skipped, so a trailing ';', as in "k1,1x1;", still
            // gives one image.
            if (parts[0].isNotEmpty()) {
                val size = if (parts.size > 1) parts[1].split("x") else emptyList()
                // A size that is not a number also reads as 0: "k2,abc" gives 0x0, and "k3,100"
                // gives width 100, height 0.
                val width = size.getOrNull(0)?.trim()?.toIntOrNull() ?: 0
                val height = size.getOrNull(1)?.trim()?.toIntOrNull() ?: 0
                list.add(ImageModel(parts[0], width, height))
            }
        }
        // Replaces images as a whole, so calling again parses afresh rather than appending.
        images = list
    }

    companion object {
        // Feed list category of a symbol's discussions (1 is disclosures, 2 is express)
        const val categoryDiscuss = 3
    }
}
