/*
 * Lets the user compose a discussion post for a market, with text, up to nine images picked from
 * an album and an optional source, then submits it. The selectedImages list is shared by reference
 * with the grid adapter, so adding or removing images only needs notifyDataSetChanged. Publishing
 * runs in two passes. The first call from the nav button starts a sequential upload chain through
 * uploadImageAt, which fills imageInfo. After the last upload the chain calls publish again with
 * skipImageUpload set, and that call sends the feed request. Image deletions and source choices
 * arrive as EventBus events handled by the @Subscribe methods.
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
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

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

import org.greenrobot.eventbus.Subscribe

class MarketDiscussPubActivity : BaseActivity() {
    /**
     * Caps the total selection; openAlbum passes only the remaining quota, while the adapter
     * applies its own literal 9.
     */
    private val maxImageCount: Int = 9
    class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView

        init {
            imageView = itemView.findViewById(R.id.image_view) as ImageView
        }
    }

    /**
     * images is the activity's own selectedImages list, not a copy, so the grid reflects every
     * change once notified.
     */
    class ImageAdapter(val images: ArrayList<TImage>, val imageClickCallback: (index: Int)->Unit,
                       val addClickCallback: ()->Unit): RecyclerView.Adapter<MarketDiscussPubActivity.ImageViewHolder>() {
        override fun getItemCount(): Int {
            // Adds one trailing add cell until nine images exist. For example, 3 images give 4
            // cells: positions 0–2 are images and position 3 is the add cell. With 9 images there
            // are 9 cells and no add cell.
            return if (images.size != 9) images.size + 1 else 9
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MarketDiscussPubActivity.ImageViewHolder {
            return createHolder(parent, viewType)
        }

        override fun onBindViewHolder(holder: MarketDiscussPubActivity.ImageViewHolder, position: Int) {
            bindImage(holder, position)
        }

        private fun bindImage(holder: MarketDiscussPubActivity.ImageViewHolder, position: Int) {
            // Positions below images.size load the picked file from disk; the only other position
            // reached is the add cell.
            if (position < images.size) {
                Glide.with(holder.itemView.context).load(File(images[position].originalPath))
                        .centerCrop().into(holder.imageView)

            } else {
                holder.imageView.setImageResource(R.drawable.publish_icon_addpicture)
            }
        }

        private fun createHolder(parent: ViewGroup, viewType: Int): MarketDiscussPubActivity.ImageViewHolder {
            val holder = MarketDiscussPubActivity.ImageViewHolder(
                    LayoutInflater
                            .from(parent.context)
                            .inflate(R.layout.item_publish_image, parent, false)

            )
            // The adapter position equal to images.size can only be the trailing add cell; any lower
            // index is an image and goes to the preview callback.
            holder.imageView.setOnClickListener { view ->
                if (holder.adapterPosition == images.size) {
                    addClickCallback()

                } else {
                    imageClickCallback(holder.adapterPosition)
                }
            }
            return holder
        }

    }
    private var marketId: String? = null
    private var selectedSource: SourceModel? = null
    private val selectedImages = ArrayList<TImage>()
    private var imageInfo = ""
    private fun openAlbum() {
        var intent = Intent(this, AlbumSelectorActivity::class.java)
        // Limits the album to the remaining slots, e.g. 9 − 4 already selected = 5.
        intent.putExtra("intent_max_num", maxImageCount - selectedImages.size)
        intent.putExtra("intent_ishow_add", false)
        // Request code 3 is the one onActivityResult checks before reading the returned paths.
        startActivityForResult(intent, 3)

    }
    override fun initPage(savedInstanceState: Bundle?, tag: String) {
        setContentView(R.layout.activity_discuss_publish)
    }

    /**
     * Called first with skipImageUpload false, which starts the upload chain when images exist.
     * The chain calls it again with true once imageInfo is complete, and that call sends the
     * request.
     */
    fun publish(btn: View, skipImageUpload : Boolean = false) {
        val text = (findView(R.id.feed_text) as EditText).text.toString()
        // Only an exactly empty string is rejected; whitespace-only text passes.
        if (text == "") {
            showToast(this, "发表内容不能为空")
        } else {
            showHud(this)

            // Stays disabled while the work runs; both the upload failure and request failure
            // handlers re-enable it, and success finishes the activity instead.
            btn.isEnabled = false
            if (skipImageUpload == false && selectedImages.size > 0) {
                imageInfo = ""
                uploadImageAt(0)

            } else {

                // Entries left by a failed upload go, once no upload runs for this post.
                if (skipImageUpload == false) {
                    imageInfo = ""
                }
                // Type 1 marks a text-only post and type 2 a post carrying uploaded image info.
                var type = 1
                if (imageInfo != "") {
                    type = 2
                }


                var sourceName = ""
                var sourceTitle = ""
                var sourceImage = ""
                var sourceUrl = ""
                // Without a chosen source, all four source fields are sent as empty strings.
                if (selectedSource != null) {
                    sourceName = selectedSource!!.name
                    sourceTitle = selectedSource!!.title
                    sourceImage = selectedSource!!.image
                    sourceUrl = selectedSource!!.url
                }


                // marketId comes from the "id" intent extra read in initListeners; the !! throws
                // if the activity was started without it.
                val subscription = ApiClient.INSTANCE.apiService
                        .addFeedWithQuotation(type, text, imageInfo, sourceName, sourceTitle, sourceImage, sourceUrl, FeedModel.categoryDiscuss, marketId!!)
                        .compose(RxSchedulers.applySchedulers())
                        .subscribeWith(ApiSubscriber2<FeedModel>({
                            dismissHud()
                            showToast(this, "发表成功，请等待审核！")
                            finish()
                        },
                                { e ->

                                    showToast(this, e.message)
                                    btn.isEnabled = true
                                    dismissHud()
                                })
                        )

                addSubscription(subscription)
            }
        }

    }

    // Uploads the selected images one after another, collecting "key,widthxheight;" entries,
    // and publishes once the last one is done.
    fun uploadImageAt(index: Int) {
        ImageUploader.getInstance().upload(File(selectedImages[index].originalPath), { key, width, height ->
            imageInfo += key + "," + width + "x" + height + ";"
            if (index + 1 == selectedImages.size) {
                // Drops the trailing separator, e.g. "k1,800x600;k2,640x480;" becomes
                // "k1,800x600;k2,640x480".
                imageInfo = imageInfo.substring(0, imageInfo.length-1)
                // Passing true keeps the collected imageInfo and avoids restarting uploads. The
                // text is re-read from the field at this point.
                publish(findView(R.id.nav_right_button) as TextView, true)
            } else {
                // Each upload starts only from the previous one's success callback, so imageInfo
                // entries follow selectedImages order.
                uploadImageAt(index + 1)
            }

        },
                { message ->
                    showToast(this, message)

                    (findView(R.id.nav_right_button) as TextView).isEnabled = true
                    // The chain stops at the failed image; a later publish from the button clears
                    // the partial imageInfo before uploading again.
                    dismissHud()
                })
    }


    /**
     * Created lazily on first lookup and maps view ids to views. A null result is stored too, and
     * since it reads back as null it is looked up again next time.
     */
    private var viewCache: HashMap<Int,View>? = null

    override fun findView(id: Int): View? {
        if(this.viewCache ==null) {
            this.viewCache = HashMap()
        }

        var view:View? = this.viewCache!![id]
        if(view == null) {
            view = this.findViewById(id)
            this.viewCache!![id] = view
        }

        return view
    }

    override fun initViews() {
        (findView(R.id.nav_left_button) as TextView).setOnClickListener {
            finish()
        }

        (findView(R.id.nav_right_button) as TextView).setOnClickListener { view -> publish(view) }
    }

    override fun initListeners() {
        // Must run before any publish, which dereferences marketId with !!.
        marketId = intent.getStringExtra("id")

        (findView(R.id.pics_view) as RecyclerView).layoutManager = GridLayoutManager(this, 4)
        (findView(R.id.pics_view) as RecyclerView).adapter = ImageAdapter(selectedImages, { index ->
            val images = java.util.ArrayList<ImageModel>()
            for (select in selectedImages) {
                // Every preview model starts with an empty Rect, so images whose cells are off
                // screen keep empty bounds.
                val imageModel = ImageModel(select.originalPath, 100, 100)
                val rect = Rect()
                imageModel.complement = false
                imageModel.setBounds(rect)
                images.add(imageModel)
            }
            // Fills in on-screen rectangles for visible cells before the preview starts.
            updateImageBounds(images)

            // Opens the preview at the tapped index, using the same order as selectedImages.
            GPreviewBuilder.from(this).to(PublishImagePreviewActivity::class.java).setData(images).setCurrentIndex(index).setSingleFling(false).setDrag(false).setType(GPreviewBuilder.IndicatorType.Dot).start()

        }, { openAlbum() })



        (findView(R.id.source_view) as RelativeLayout).setOnClickListener {
            startActivity(Intent(this, SourceActivity::class.java))
        }
    }


    private fun updateImageBounds(images: ArrayList<ImageModel>) {
        // Starts at the first visible position; items whose view is not found keep an empty Rect.
        for (i in ((findView(R.id.pics_view) as RecyclerView).layoutManager as GridLayoutManager).findFirstVisibleItemPosition() until images.size) {
            val view = (findView(R.id.pics_view) as RecyclerView).layoutManager!!.findViewByPosition(i)
            val bound = Rect()
            if (view != null) {
                (view.findViewById(R.id.image_view) as ImageView).getGlobalVisibleRect(bound)
            }
            // Index i is both the adapter position and the preview list index, because both follow
            // selectedImages order.
            images[i].setBounds(bound)

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // Each returned path becomes a TImage appended after the images already selected.
                val list = data.getStringArrayListExtra("key_picture_arraylist")
                if (!CollectionUtils.isEmpty(list)) {
                    for (path in list) {
                        val image = TImage.of(path, TImage.FromType.OTHER)
                        selectedImages.add(image)
                    }
                    (findView(R.id.pics_view) as RecyclerView).adapter?.notifyDataSetChanged()

                }
            }
        }
    }

    @Subscribe
    fun onImageDelete(event: ImageDeleteEvent) {
        // event.index is treated as a position in selectedImages, matching the preview list order
        // built in initListeners.
        selectedImages.removeAt(event.index)
        (findView(R.id.pics_view) as RecyclerView).adapter?.notifyDataSetChanged()

    }

    @Subscribe
    fun onSourceGot(source: SourceModel) {
        // Stored here and read by the next publish call to fill the four source fields.
        selectedSource = source
        (findView(R.id.source_name) as TextView).text = source.name
    }

}
