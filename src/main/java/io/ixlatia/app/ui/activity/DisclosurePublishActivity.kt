/*
 * Lets the user write a disclosure text, attach local pictures in a four-column grid, pick a
 * source, and submit it all as a feed. Picture paths returned by the album picker are added to the
 * images list, which the adapter reads directly and renders with an extra add tile. With pictures
 * attached, publish first uploads them one at a time through ImageUploader and builds imageInfo as
 * it goes. After the last upload, publish runs again with hasImage set and calls addFeed.
 * Event-bus subscribers remove deleted pictures and set the chosen source.
 */
package io.ixlatia.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.jalvilix.AlbumSelectorActivity
import com.previewlibrary.GPreviewBuilder
import io.ixlatia.app.R
import io.ixlatia.app.model.FeedModel
import io.ixlatia.app.model.ImageDeleteEvent
import io.ixlatia.app.model.ImageModel
import io.ixlatia.app.model.SourceModel
import io.ixlatia.app.model.TImage
import io.ixlatia.app.net.ApiClient
import io.ixlatia.app.net.ApiSubscriber2
import io.ixlatia.app.net.RxSchedulers
import io.ixlatia.app.utils.CollectionUtils
import io.ixlatia.app.utils.ImageUploader
import io.ixlatia.app.utils.dismissHud
import io.ixlatia.app.utils.showHud
import io.ixlatia.app.utils.showToast
import java.io.File
import kotlinx.android.synthetic.main.activity_disclosure_publish.*
import org.greenrobot.eventbus.Subscribe

class DisclosurePublishActivity : BaseActivity() {

    /**
     * Upper bound on attached pictures; openAlbum asks the picker only for the slots still free.
     */
    private val maxPicCount = 9
    /**
     * The adapter holds this same list by reference, so a change here followed by
     * notifyDataSetChanged updates the grid.
     */
    private var images = arrayListOf<TImage>()
    // Uploaded images as "key,WIDTHxHEIGHT" entries separated by ';'
    private var imageInfo = ""
    /**
     * Stays null until a SourceModel event arrives; until then publish sends empty strings for all
     * four source fields.
     */
    private var source: SourceModel? = null

    override fun initPage(savedInstanceState: Bundle?, tag: String) {
        setContentView(R.layout.activity_disclosure_publish)
    }

    override fun initViews() {
        nav_left_button.setOnClickListener { finish() }
        nav_right_button.setOnClickListener { publish(it) }
    }

    override fun initListeners() {
        pics_view.setLayoutManager(GridLayoutManager(this, 4) )
        // The first callback opens a full-screen preview at the tapped index; the second opens the
        // album picker from the trailing add tile.
        pics_view.setAdapter(PublishImageAdapter(images,
                {
                    index ->
                    val list = arrayListOf<ImageModel>()
                    images.forEach { img ->
                        val image = ImageModel(img.originalPath, 100, 100)
                        image.complement = false
                        image.setBounds(Rect())
                        list.add(image)
                    }
                    // Bounds are filled in before start() so the preview receives the on-screen
                    // positions of the visible thumbnails.
                    updateImageBounds(list)
                    GPreviewBuilder.from(this).to(PublishImagePreviewActivity::class.java).setData(list).setCurrentIndex(index).setSingleFling(false).setDrag(false).setType(GPreviewBuilder.IndicatorType.Dot).start()
                },

                {
                    openAlbum()
                }) )
        source_view.setOnClickListener { startActivity(Intent(this, SourceActivity::class.java)) }
    }

    /**
     * Reads each visible thumbnail's rectangle with getGlobalVisibleRect. Positions before the
     * first visible item keep the caller's empty Rect, and a position with no laid-out view gets
     * an empty Rect because view is null.
     */
    private fun updateImageBounds(list: ArrayList<ImageModel>) {
        val layoutManager = pics_view.layoutManager as GridLayoutManager
        val firstItemPosition = layoutManager.findFirstVisibleItemPosition()
        for (i in firstItemPosition until list.size) {
            val view = layoutManager.findViewByPosition(i)
            val bounds = Rect()
            view?.findViewById<ImageView>(R.id.image_view)?.getGlobalVisibleRect(bounds)
            list[i].setBounds(bounds)
        }
    }

    private fun openAlbum() {
        val intent = Intent(this, AlbumSelectorActivity::class.java)
        // The picker is capped at the free slots, e.g. 9 - 4 = 5 when four pictures are already
        // attached.
        intent.putExtra("intent_max_num", maxPicCount - images.size)
        intent.putExtra("intent_ishow_add", false)
        // Request code 3 is the one onActivityResult checks for.
        startActivityForResult(intent, 3)
    }

    /**
     * hasImage is true only when uploadImage calls back after the last upload; the button click
     * uses the default false.
     */
    fun publish(btn: View, hasImage: Boolean = false) {
        val text = feed_text.text.toString()
        // Empty text shows a toast and returns before the button is disabled, so the user can edit
        // and retry.
        if (text == "") {
            showToast(this@DisclosurePublishActivity, "爆料内容不能为空")
            return
        }

        showHud(this)
        // Disabled to block duplicate submits; it is re-enabled only on the failure paths, because
        // success finishes the activity.
        btn.isEnabled = false
        // Posts directly when there are no pictures or when the uploads are done; otherwise it
        // starts the upload chain, which calls back into this method.
        if (hasImage || images.size <= 0) {
            var sourceName = ""
            var sourceImage = ""
            var sourceTitle = ""
            var sourceUrl = ""
            var type = 1
            // Type 2 marks a post carrying uploaded images, and type 1 a text-only post.
            if (imageInfo != "") type = 2
            source?.let {
                sourceName = it.name
                sourceTitle = it.title
                sourceImage = it.image
                sourceUrl = it.url
            }

            addSubscription(ApiClient.INSTANCE.apiService.addFeed(type, text, imageInfo, sourceName, sourceTitle, sourceImage, sourceUrl)
                    .compose(RxSchedulers.applySchedulers())
                    .subscribeWith(ApiSubscriber2<FeedModel>(
                            {
                                dismissHud()
                                showToast(this, "爆料成功，请等待审核！")
                                finish()
                            },
                            {
                                showToast(this, it.message)
                                btn.setEnabled(true)
                                dismissHud()
                            })))
        } else {
            // Cleared so that a retry after a failed upload does not keep keys from the earlier
            // attempt.
            imageInfo = ""
            uploadImage(0)
        }
    }

    // Uploads the images one after another, then publishes once the last one is done
    fun uploadImage(index: Int) {
        ImageUploader.getInstance().upload(File(images[index].originalPath), { key, width, height ->
            imageInfo += key + "," + width + "x" + height + ";"
            // On the last picture the trailing ';' is removed before publishing, e.g.
            // "a,10x20;b,30x40;" becomes "a,10x20;b,30x40".
            if (index + 1 == images.size) {
                imageInfo = imageInfo.substring(0, imageInfo.length - 1)
                publish(nav_right_button, true)
            } else {
                // The next upload starts only from this success callback, so the entries in
                // imageInfo follow the order of images.
                uploadImage(index + 1)
            }
        }, {
            // A failure ends the chain and hands control back to the user; the next publish clears
            // imageInfo and uploads every picture again.
            showToast(this, it)
            nav_right_button.setEnabled(true)
            dismissHud()
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results from openAlbum that carry a data Intent are handled.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK && data != null) {
            val strings = data.getStringArrayListExtra("key_picture_arraylist")
            if (!CollectionUtils.isEmpty(strings)) {
                // New paths are added after the existing pictures, each wrapped as a TImage with
                // FromType.OTHER.
                strings.forEach {
                    path ->
                    val image = TImage.of(path, TImage.FromType.OTHER)
                    images.add(image)
                }
                pics_view.adapter?.notifyDataSetChanged()
            }
        }
    }

    @Subscribe
    fun onImageDelete(event: ImageDeleteEvent) {
        // Removes the picture at the index carried by the event; the refresh brings back the add
        // tile once fewer than nine remain.
        images.removeAt(event.index)
        pics_view.adapter?.notifyDataSetChanged()
    }

    @Subscribe
    fun onSourceGot(source: SourceModel) {
        this.source = source
        source_name.text = source.name
    }

    class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView

        init {
            imageView = itemView.findViewById(R.id.image_view) as ImageView
        }
    }

    /**
     * Renders the pictures followed by an add tile, and sends taps back to the activity through
     * the two callbacks.
     */
    class PublishImageAdapter(
            val images: ArrayList<TImage>,
            val imageClickCallback: (index: Int) -> Unit,
            val addClickCallback: () -> Unit) : RecyclerView.Adapter<ImageViewHolder>() {

        override fun getItemCount(): Int {
            // Adds one add tile until nine pictures exist, e.g. 3 pictures give 4 items, while 9
            // pictures give 9.
            return if (images.size != 9) images.size + 1 else 9
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_publish_image, parent, false)
            val holder = ImageViewHolder(view)
            holder.imageView.setOnClickListener {
                // The position is read at click time, so a reused holder reports its current slot;
                // the slot equal to images.size is the add tile.
                if (holder.adapterPosition == images.size) {
                    addClickCallback()
                } else {
                    imageClickCallback(holder.adapterPosition)
                }
            }
            return holder
        }

        override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
            // Slots beyond the list show the add icon instead of a loaded file.
            if (position < images.size) {
                Glide.with(holder.itemView.context)
                        .load(File(images[position].originalPath))
                        .centerCrop()
                        .into(holder.imageView)
            } else {
                holder.imageView.setImageResource(R.drawable.publish_icon_addpicture)
            }
        }
    }
}
