/*
 * Builds a fixed five-row home screen list for a RecyclerView: a banner carousel, a ten-slot
 * category grid, and three six-slot product rows. getItemViewType turns each position straight
 * into a row type, onCreateViewHolder inflates the layout for that type, and bindData fills the
 * layout from the matching list field. The owner must fill all five lateinit lists through the
 * setters before the first bind, because bindData reads them directly and never checks whether
 * they were set. Images load through GlideApp, and taps go through GoToUtils with mContext cast to
 * Activity, so the adapter must be built with an Activity context.
 */
package com.telvator.telvator.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.telvator.telvator.R
import com.telvator.telvator.bean.BannerBean
import com.telvator.telvator.bean.shop.ShangpinBean
import com.telvator.telvator.bean.shop.ShoptypeBean
import com.telvator.telvator.chongxie.BannerxInfo
import com.telvator.telvator.glide.GlideApp
import com.telvator.telvator.glide.RoundedCornersTransform
import com.telvator.telvator.utils.GoToUtils
import com.telvator.telvator.utils.ScreenUtil
import com.telvator.telvator.utils.Tools
import com.telvator.telvator.view.recyclerview.ViewHolder
import com.telvator.telvator.view.recyclerview.adapter.CommonAdapter
import com.stx.xhb.androidx.XBanner
import com.stx.xhb.androidx.transformers.Transformer

/**
 * The String list goes to CommonAdapter and is kept as mData, but the row count comes from
 * getItemCount and each row's content comes from the list fields below, not from the strings.
 */
class ShouyeAdapter(context: Context, data: ArrayList<String>) :
    CommonAdapter<String>(context, data, -1) {
    /**
     * Read only when the banner row binds; if setBannerlistData was not called first, Kotlin
     * throws UninitializedPropertyAccessException at that point.
     */
    lateinit var bannerlist: ArrayList<BannerBean>
    /**
     * The category row reads indexes 0 through 9 without a size check, so this list must hold at
     * least ten entries or get throws IndexOutOfBoundsException.
     */
    lateinit var typelist: ArrayList<ShoptypeBean>
    /**
     * Feeds row 2 (REMAI); like the next two fields, it must be set before that row binds.
     */
    lateinit var remailist: ArrayList<ShangpinBean>
    /**
     * Feeds row 3 (JINGPIN), which uses the same layout and slot ids as row 2.
     */
    lateinit var jingpinlist: ArrayList<ShangpinBean>
    /**
     * Feeds row 4 (ZHIKOU), which also uses the shared product-row layout.
     */
    lateinit var zhekoulist: ArrayList<ShangpinBean>
    var bannerItemSize = 0

    /**
     * Each setter only swaps the reference and does not call notifyDataSetChanged. New data shows
     * on the next bind, so the caller has to trigger a refresh itself.
     */
    fun setBannerlistData(bl: ArrayList<BannerBean>) {
        this.bannerlist = bl
    }

    fun settypelistData(typelist: ArrayList<ShoptypeBean>) {
        this.typelist = typelist
    }

    /**
     * The three product rows are bound once non-empty and fill as many of their six slots as the
     * list has entries; the slots beyond it are hidden.
     */
    fun setRemailistData(bl: ArrayList<ShangpinBean>) {
        // Only the reference is stored, so later edits to bl appear in the row on its next bind.
        // Click handlers read the field when tapped, so they see such edits at once.
        this.remailist = bl
    }

    fun setJingpinlistData(bl: ArrayList<ShangpinBean>) {
        this.jingpinlist = bl
    }

    fun setZhekoulistData(bl: ArrayList<ShangpinBean>) {
        this.zhekoulist = bl
    }

    /**
     * Stores the count as given; the banner row decides autoplay and content from bannerlist.size,
     * not from this value.
     */
    fun setBannerSize(count: Int) {
        this.bannerItemSize = count
    }

    fun setData(dataList: ArrayList<String>) {
        // clear() empties the old list object before the reference is replaced, so any caller
        // still holding that old list sees it emptied.
        mData.clear()
        this.mData = dataList
        // Rebinds every row, but the row count stays at five whatever dataList's size, because
        // getItemCount ignores mData.
        notifyDataSetChanged()
    }

    fun addItemData(itemList: ArrayList<String>) {
        // Appends in place to the current mData; the number of rows shown does not change, for the
        // same reason as in setData.
        mData.addAll(itemList)
        notifyDataSetChanged()
    }

    /**
     * The view-type ids are private mutable vars, not constants; getItemViewType, bindData and
     * onCreateViewHolder all compare against these same fields.
     */
    companion object {
        private var ITEM_TYPE_BANNER = 1
        private var ITEM_TYPE_TYPE = 2
        private var ITEM_TYPE_REMAI = 3
        private var ITEM_TYPE_JINGPIN = 4
        private var ITEM_TYPE_ZHIKOU = 5
        private var ITEM_TYPE_CONTENT = 5

    }
    /**
     * Maps positions one to one onto row types. For example, position 3 gives ITEM_TYPE_JINGPIN
     * (4), which onCreateViewHolder inflates as item_shouye_remai and bindData fills from
     * jingpinlist.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> ITEM_TYPE_BANNER
            1 -> ITEM_TYPE_TYPE
            2 -> ITEM_TYPE_REMAI
            3 -> ITEM_TYPE_JINGPIN
            4 -> ITEM_TYPE_ZHIKOU
            else -> ITEM_TYPE_CONTENT
        }
    }

    /**
     * Dispatches on the row type and fills the holder's views from the list for that row. Every
     * bind sets listeners, text and visibility again, so a recycled holder shows the current list
     * state and not stale slots.
     */
    override fun bindData(
        holder: ViewHolder,
        data: String,
        position: Int
    ) {
        // The type is worked out again from position rather than taken from the holder, so the two
        // stay consistent only while getItemViewType stays a pure function of position.
        val type = getItemViewType(position)
        when (type) {
            ITEM_TYPE_BANNER -> {
                val banner = holder.getView<XBanner>(R.id.banner2)
                //设置Banner的高度
                val layoutParams = banner.layoutParams
                // Height keeps a 30:12 width-to-height ratio after taking 20 off the screen width.
                // With a width of 1080 this gives (1080 - 20) * 12 / 30 = 424. Integer division
                // drops any remainder.
                layoutParams.height =
                    (ScreenUtil.getScreenWidth(mContext) - 20) * 12 / 30
                banner.layoutParams = layoutParams
                // The transformer and the click and image loaders are set again on each bind,
                // before the data, so pages created by setBannerData already have a loader.
                banner.setPageTransformer(Transformer.Default)
                initBanner(banner)
                // With an empty bannerlist, no data is handed to the XBanner, so it keeps whatever
                // it had before and autoplay settings are left untouched.
                if (bannerlist.size > 0) {
                    val list = ArrayList<BannerxInfo>()
                    // Each BannerBean is wrapped in a BannerxInfo. initBanner's callbacks cast the
                    // model back to BannerxInfo, so the list must contain only that type.
                    for (bean in bannerlist) {
                        list.add(
                            BannerxInfo(bean)
                        )
                    }
                    //设置Banner是否轮播
                    banner.setAutoPlayAble(bannerlist.size > 1)
                    //设置Banner是否是剪裁模式
                    banner.setIsClipChildrenMode(true)
                    // Each page is inflated from layout_fresco_imageview. loadBanner casts that
                    // page view to ImageView, so the layout's root has to be an ImageView.
                    banner.setBannerData(R.layout.layout_fresco_imageview, list)
                }
            }
            // Ten fixed category slots, numbered 1 to 10. Slot n always reads typelist index n - 1
            // and the views whose ids end in n, so the ten blocks differ only in that index.
            ITEM_TYPE_TYPE -> {
                // Writes the position to standard output on each bind of this row.
                println("header:" + position)
                holder.setText(R.id.tv_geshouname1, typelist.get(0).name)
                // Icons are cropped to a circle, show logo8080 while loading or if pic is empty,
                // and fade in over the placeholder.
                GlideApp.with(mContext)
                    .load(typelist.get(0).pic)
                    .circleCrop()
                    .placeholder(R.drawable.logo8080)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.getView<ImageView>(R.id.iv_geshou_pic1))
                val itemview1 = holder.getView<LinearLayout>(R.id.geshou_item1)
                // The listener reads typelist when tapped, not when bound. It passes an empty
                // string and the category's id to gotoSearch, and the cast of mContext to Activity
                // happens only then.
                itemview1.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        GoToUtils.gotoSearch(mContext as Activity, "", typelist.get(0).id)
                    }
                })

                // Slot 2 repeats slot 1 with index 1; the same holds through slot 10.
                holder.setText(R.id.tv_geshouname2, typelist.get(1).name)
                GlideApp.with(mContext)
                    .load(typelist.get(1).pic)
                    .circleCrop()
                    .placeholder(R.drawable.logo8080)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.getView<ImageView>(R.id.iv_geshou_pic2))
                val itemview2 = holder.getView<LinearLayout>(R.id.geshou_item2)
                itemview2.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        GoToUtils.gotoSearch(mContext as Activity, "", typelist.get(1).id)
                    }
                })
                holder.setText(R.id.tv_geshouname3, typelist.get(2).name)
                GlideApp.with(mContext)
                    .load(typelist.get(2).pic)
                    .circleCrop()
                    .placeholder(R.drawable.logo8080)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.getView<ImageView>(R.id.iv_geshou_pic3))
                val itemview3 = holder.getView<LinearLayout>(R.id.geshou_item3)
                itemview3.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        GoToUtils.gotoSearch(mContext as Activity, "", typelist.get(2).id)
                    }
                })
                holder.setText(R.id.tv_geshouname4, typelist.get(3).name)
                GlideApp.with(mContext)
                    .load(typelist.get(3).pic)
                        .circleCrop()
                    .placeholder(R.drawable.logo8080)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.getView<ImageView>(R.id.iv_geshou_pic4))
                val itemview4 = holder.getView<LinearLayout>(R.id.geshou_item4)
                itemview4.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        GoToUtils.gotoSearch(mContext as Activity, "", typelist.get(3).id)
                    }
                })

                holder.setText(R.id.tv_geshouname5, typelist.get(4).name)
                GlideApp.with(mContext)
                    .load(typelist.get(4).pic)
                    .circleCrop()
                    .placeholder(R.drawable.logo8080)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.getView<ImageView>(R.id.iv_geshou_pic5))
                val itemview5 = holder.getView<LinearLayout>(R.id.geshou_item5)
                itemview5.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        GoToUtils.gotoSearch(mContext as Activity, "", typelist.get(4).id)
                    }
                })

                holder.setText(R.id.tv_geshouname6, typelist.get(5).name)
                GlideApp.with(mContext)
                    .load(typelist.get(5).pic)
                    .circleCrop()
                    .placeholder(R.drawable.logo8080)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.getView<ImageView>(R.id.iv_geshou_pic6))
                val itemview6 = holder.getView<LinearLayout>(R.id.geshou_item6)
                itemview6.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        GoToUtils.gotoSearch(mContext as Activity, "", typelist.get(5).id)
                    }
                })

                holder.setText(R.id.tv_geshouname7, typelist.get(6).name)
                GlideApp.with(mContext)
                    .load(typelist.get(6).pic)
                    .circleCrop()
                    .placeholder(R.drawable.logo8080)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.getView<ImageView>(R.id.iv_geshou_pic7))
                val itemview7 = holder.getView<LinearLayout>(R.id.geshou_item7)
                itemview7.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        GoToUtils.gotoSearch(mContext as Activity, "", typelist.get(6).id)
                    }
                })
                holder.setText(R.id.tv_geshouname8, typelist.get(7).name)
                GlideApp.with(mContext)
                    .load(typelist.get(7).pic)
                    .circleCrop()
                    .placeholder(R.drawable.logo8080)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.getView<ImageView>(R.id.iv_geshou_pic8))
                val itemview8 = holder.getView<LinearLayout>(R.id.geshou_item8)
                itemview8.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        GoToUtils.gotoSearch(mContext as Activity, "", typelist.get(7).id)
                    }
                })

                holder.setText(R.id.tv_geshouname9, typelist.get(8).name)
                GlideApp.with(mContext)
                    .load(typelist.get(8).pic)
                    .circleCrop()
                    .placeholder(R.drawable.logo8080)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.getView<ImageView>(R.id.iv_geshou_pic9))
                val itemview9 = holder.getView<LinearLayout>(R.id.geshou_item9)
                itemview9.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        GoToUtils.gotoSearch(mContext as Activity, "", typelist.get(8).id)
                    }
                })
                // Slot 10 reads index 9, the highest index this row touches, which is what sets
                // the ten-entry minimum for typelist.
                holder.setText(R.id.tv_geshouname10, typelist.get(9).name)
                GlideApp.with(mContext)
                    .load(typelist.get(9).pic)
                    .circleCrop()
                    .placeholder(R.drawable.logo8080)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.getView<ImageView>(R.id.iv_geshou_pic10))
                val itemview10 = holder.getView<LinearLayout>(R.id.geshou_item10)
                itemview10.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        GoToUtils.gotoSearch(mContext as Activity, "", typelist.get(9).id)
                    }
                })


            }
            // The first of three product rows that share the item_shouye_remai layout. Slot 1 is
            // always filled when the list is non-empty; slots 2 to 6 are each guarded by a size
            // check.
            ITEM_TYPE_REMAI -> {
                // With an empty list the whole block is skipped, so the row's views keep what they
                // already show, either the layout defaults or an earlier bind.
                if (remailist.size > 0) {

                    // Sets a listener that does nothing, so taps on the more button are taken and
                    // have no effect.
                    holder.getView<ImageView>(R.id.ib_more).setOnClickListener(
                        View.OnClickListener { }
                    )

                    holder.setText(R.id.tv_gedanname1, remailist.get(0).name)
                    // The tv_view fields are blanked on every bind for each slot that is filled.
                    holder.setText(R.id.tv_view1, "")
                    // The row title is the only text that tells the three shared-layout rows
                    // apart; each product row writes its own title here.
                    holder.setText(R.id.tv_xuanxiang, "热卖推荐")
                    // The price is the currency sign joined to jine's toString. For example, a
                    // jine that prints as 12.5 shows as ¥12.5.
                    holder.setText(R.id.tv_jine1, "¥" + remailist[0].jine.toString())
                    // Radius is 3 dp converted to pixels by Tools.dip2px, and setNeedCorner with
                    // four trues rounds every corner.
                    val transform1 =
                        RoundedCornersTransform(mContext, Tools.dip2px(mContext, 3f))
                    transform1.setNeedCorner(true, true, true, true)
                    // One RequestOptions, with placeholder and rounded corners, is built once here
                    // and reused by all six slots of the row.
                    val options21 = RequestOptions().placeholder(R.drawable.logo8080)
                        .transform(transform1)
                    // Loading asBitmap runs the bitmap transform on the decoded image before it
                    // goes into the slot's ImageView.
                    GlideApp.with(mContext).asBitmap()
                        .load(remailist.get(0).pic).apply(options21)
                        .into(holder.getView<ImageView>(R.id.iv_gedan_pic1))

                    val itemview1 = holder.getView<LinearLayout>(R.id.gedan_item1)
                    // The handler looks up remailist[0] when tapped, so if the list has been
                    // replaced by then, it opens the new first product's id.
                    itemview1.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            GoToUtils.goToShangpinView(mContext as Activity, remailist.get(0).id)
                        }
                    })

                    // Slots are bound in the order 1, 3, 2, 4, 5, 6. Each slot uses its own index
                    // and views, so the order has no effect on the result. A slot past the list's
                    // end is hidden (kept in place, so the grid stays as it is).
                    holder.setViewVisibility(R.id.gedan_item3, if (remailist.size > 2) View.VISIBLE else View.INVISIBLE)
                    if (remailist.size > 2) {
                        holder.setText(R.id.tv_gedanname3, remailist.get(2).name)
                        holder.setText(R.id.tv_view3, "")
                        holder.setText(R.id.tv_jine3, "¥" + remailist[2].jine.toString())
                        GlideApp.with(mContext).asBitmap()
                            .load(remailist.get(2).pic).apply(options21)
                            .into(holder.getView<ImageView>(R.id.iv_gedan_pic3))
                        val itemview3 = holder.getView<LinearLayout>(R.id.gedan_item3)
                        itemview3.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                GoToUtils.goToShangpinView(mContext as Activity, remailist.get(2).id)
                            }
                        })
                    }

                    // Worked case: with remailist.size == 2, slots 1 and 2 are visible and filled,
                    // and slots 3 to 6 are set INVISIBLE and skipped.
                    holder.setViewVisibility(R.id.gedan_item2, if (remailist.size > 1) View.VISIBLE else View.INVISIBLE)
                    if (remailist.size > 1) {
                        holder.setText(R.id.tv_gedanname2, remailist.get(1).name)
                        holder.setText(R.id.tv_view2, "")
                        holder.setText(R.id.tv_jine2, "¥" + remailist[1].jine.toString())
                        GlideApp.with(mContext).asBitmap()
                            .load(remailist.get(1).pic).apply(options21)
                            .into(holder.getView<ImageView>(R.id.iv_gedan_pic2))
                        val itemview2 = holder.getView<LinearLayout>(R.id.gedan_item2)
                        itemview2.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                GoToUtils.goToShangpinView(mContext as Activity, remailist.get(1).id)
                            }
                        })
                    }


                    // Slot 4 is shown only from four entries upward, reading index 3.
                    holder.setViewVisibility(R.id.gedan_item4, if (remailist.size > 3) View.VISIBLE else View.INVISIBLE)
                    if (remailist.size > 3) {
                        holder.setText(R.id.tv_gedanname4, remailist.get(3).name)
                        holder.setText(R.id.tv_view4, "")
                        holder.setText(R.id.tv_jine4, "¥" + remailist[3].jine.toString())
                        GlideApp.with(mContext).asBitmap()
                            .load(remailist.get(3).pic).apply(options21)
                            .into(holder.getView<ImageView>(R.id.iv_gedan_pic4))
                        val itemview4 = holder.getView<LinearLayout>(R.id.gedan_item4)
                        itemview4.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                GoToUtils.goToShangpinView(mContext as Activity, remailist.get(3).id)
                            }
                        })
                    }



                    // Slot 5 needs at least five entries and reads index 4.
                    holder.setViewVisibility(R.id.gedan_item5, if (remailist.size > 4) View.VISIBLE else View.INVISIBLE)
                    if (remailist.size > 4) {
                        holder.setText(R.id.tv_gedanname5, remailist.get(4).name)
                        holder.setText(R.id.tv_view5, "")
                        holder.setText(R.id.tv_jine5, "¥" + remailist[4].jine.toString())
                        GlideApp.with(mContext).asBitmap()
                            .load(remailist.get(4).pic).apply(options21)
                            .into(holder.getView<ImageView>(R.id.iv_gedan_pic5))
                        val itemview5 = holder.getView<LinearLayout>(R.id.gedan_item5)
                        itemview5.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                GoToUtils.goToShangpinView(mContext as Activity, remailist.get(4).id)
                            }
                        })
                    }


                    // Slot 6 reads index 5, the last one this row uses. Entries past the sixth are
                    // never shown.
                    holder.setViewVisibility(R.id.gedan_item6, if (remailist.size > 5) View.VISIBLE else View.INVISIBLE)
                    if (remailist.size > 5) {
                        holder.setText(R.id.tv_gedanname6, remailist.get(5).name)
                        holder.setText(R.id.tv_view6, "")
                        holder.setText(R.id.tv_jine6, "¥" + remailist[5].jine.toString())

                        GlideApp.with(mContext).asBitmap()
                            .load(remailist.get(5).pic).apply(options21)
                            .into(holder.getView<ImageView>(R.id.iv_gedan_pic6))
                        val itemview6 = holder.getView<LinearLayout>(R.id.gedan_item6)
                        itemview6.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                GoToUtils.goToShangpinView(mContext as Activity, remailist.get(5).id)
                            }
                        })
                    }

                }
            }
            ITEM_TYPE_JINGPIN -> {
                // Same stdout trace as the category row, tagged with position 3.
                println("header:" + position)

                // Same six-slot binding as the REMAI row, but fed from jingpinlist. Slots beyond
                // the list's size are hidden.
                if (jingpinlist.size > 0) {

                    holder.getView<ImageView>(R.id.ib_more).setOnClickListener(
                        View.OnClickListener { }
                    )

                    holder.setText(R.id.tv_gedanname1, jingpinlist.get(0).name)
                    holder.setText(R.id.tv_view1, "")
                    // Title for this row; apart from this text and the source list, the binding
                    // matches the REMAI row.
                    holder.setText(R.id.tv_xuanxiang, "精品推荐")
                    holder.setText(R.id.tv_jine1, "¥" + jingpinlist[0].jine.toString())
                    val transform1 =
                        RoundedCornersTransform(mContext, Tools.dip2px(mContext, 3f))
                    transform1.setNeedCorner(true, true, true, true)
                    // The rounded-corner options are built again for this row rather than shared
                    // with the REMAI row.
                    val options21 = RequestOptions().placeholder(R.drawable.logo8080)
                        .transform(transform1)
                    GlideApp.with(mContext).asBitmap()
                        .load(jingpinlist.get(0).pic).apply(options21)
                        .into(holder.getView<ImageView>(R.id.iv_gedan_pic1))

                    val itemview1 = holder.getView<LinearLayout>(R.id.gedan_item1)
                    itemview1.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            GoToUtils.goToShangpinView(mContext as Activity, jingpinlist.get(0).id)
                        }
                    })

                    // Visibility is set before the size check, so a slot that had a product on an
                    // earlier bind becomes invisible once the list shrinks below it.
                    holder.setViewVisibility(R.id.gedan_item3, if (jingpinlist.size > 2) View.VISIBLE else View.INVISIBLE)
                    if (jingpinlist.size > 2) {
                        holder.setText(R.id.tv_gedanname3, jingpinlist.get(2).name)
                        holder.setText(R.id.tv_view3, "")
                        holder.setText(R.id.tv_jine3, "¥" + jingpinlist[2].jine.toString())
                        GlideApp.with(mContext).asBitmap()
                            .load(jingpinlist.get(2).pic).apply(options21)
                            .into(holder.getView<ImageView>(R.id.iv_gedan_pic3))
                        val itemview3 = holder.getView<LinearLayout>(R.id.gedan_item3)
                        itemview3.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                GoToUtils.goToShangpinView(mContext as Activity, jingpinlist.get(2).id)
                            }
                        })
                    }

                    holder.setViewVisibility(R.id.gedan_item2, if (jingpinlist.size > 1) View.VISIBLE else View.INVISIBLE)
                    if (jingpinlist.size > 1) {
                        holder.setText(R.id.tv_gedanname2, jingpinlist.get(1).name)
                        // Price and tv_view are set in the reverse order from the REMAI row; they
                        // are separate views, so the order does not matter.
                        holder.setText(R.id.tv_jine2, "¥" + jingpinlist[1].jine.toString())
                        holder.setText(R.id.tv_view2, "")
                        GlideApp.with(mContext).asBitmap()
                            .load(jingpinlist.get(1).pic).apply(options21)
                            .into(holder.getView<ImageView>(R.id.iv_gedan_pic2))
                        val itemview2 = holder.getView<LinearLayout>(R.id.gedan_item2)
                        itemview2.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                GoToUtils.goToShangpinView(mContext as Activity, jingpinlist.get(1).id)
                            }
                        })
                    }


                    holder.setViewVisibility(R.id.gedan_item4, if (jingpinlist.size > 3) View.VISIBLE else View.INVISIBLE)
                    if (jingpinlist.size > 3) {
                        holder.setText(R.id.tv_gedanname4, jingpinlist.get(3).name)
                        holder.setText(R.id.tv_jine4, "¥" + jingpinlist[3].jine.toString())
                        holder.setText(R.id.tv_view4, "")
                        GlideApp.with(mContext).asBitmap()
                            .load(jingpinlist.get(3).pic).apply(options21)
                            .into(holder.getView<ImageView>(R.id.iv_gedan_pic4))
                        val itemview4 = holder.getView<LinearLayout>(R.id.gedan_item4)
                        itemview4.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                GoToUtils.goToShangpinView(mContext as Activity, jingpinlist.get(3).id)
                            }
                        })
                    }



                    holder.setViewVisibility(R.id.gedan_item5, if (jingpinlist.size > 4) View.VISIBLE else View.INVISIBLE)
                    if (jingpinlist.size > 4) {
                        holder.setText(R.id.tv_gedanname5, jingpinlist.get(4).name)
                        holder.setText(R.id.tv_jine5, "¥" + jingpinlist[4].jine.toString())
                        holder.setText(R.id.tv_view5, "")
                        GlideApp.with(mContext).asBitmap()
                            .load(jingpinlist.get(4).pic).apply(options21)
                            .into(holder.getView<ImageView>(R.id.iv_gedan_pic5))
                        val itemview5 = holder.getView<LinearLayout>(R.id.gedan_item5)
                        itemview5.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                GoToUtils.goToShangpinView(mContext as Activity, jingpinlist.get(4).id)
                            }
                        })
                    }


                    holder.setViewVisibility(R.id.gedan_item6, if (jingpinlist.size > 5) View.VISIBLE else View.INVISIBLE)
                    if (jingpinlist.size > 5) {
                        holder.setText(R.id.tv_gedanname6, jingpinlist.get(5).name)
                        holder.setText(R.id.tv_jine6, "¥" + jingpinlist[5].jine.toString())
                        holder.setText(R.id.tv_view6, "")
                        GlideApp.with(mContext).asBitmap()
                            .load(jingpinlist.get(5).pic).apply(options21)
                            .into(holder.getView<ImageView>(R.id.iv_gedan_pic6))
                        val itemview6 = holder.getView<LinearLayout>(R.id.gedan_item6)
                        itemview6.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                GoToUtils.goToShangpinView(mContext as Activity, jingpinlist.get(5).id)
                            }
                        })
                    }

                }
            }
            ITEM_TYPE_ZHIKOU -> {
                // Stdout trace for position 4.
                println("header:" + position)

                // Same six-slot binding as the REMAI row, but fed from zhekoulist. Slots beyond
                // the list's size are hidden.
                if (zhekoulist.size > 0) {

                    holder.getView<ImageView>(R.id.ib_more).setOnClickListener(
                        View.OnClickListener { }
                    )

                    holder.setText(R.id.tv_gedanname1, zhekoulist.get(0).name)
                    holder.setText(R.id.tv_view1, "")
                    // Title for the discount row, the last of the three rows that share the
                    // product layout.
                    holder.setText(R.id.tv_xuanxiang, "折扣超值")
                    holder.setText(R.id.tv_jine1, "¥" + zhekoulist[0].jine.toString())
                    val transform1 =
                        RoundedCornersTransform(mContext, Tools.dip2px(mContext, 3f))
                    transform1.setNeedCorner(true, true, true, true)
                    // Same 3 dp rounded-corner options as the other product rows, shared by the
                    // six slots here.
                    val options21 = RequestOptions().placeholder(R.drawable.logo8080)
                        .transform(transform1)
                    GlideApp.with(mContext).asBitmap()
                        .load(zhekoulist.get(0).pic).apply(options21)
                        .into(holder.getView<ImageView>(R.id.iv_gedan_pic1))

                    val itemview1 = holder.getView<LinearLayout>(R.id.gedan_item1)
                    itemview1.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            GoToUtils.goToShangpinView(mContext as Activity, zhekoulist.get(0).id)
                        }
                    })

                    // Slot 3 needs three entries, reading index 2; with fewer, the slot is hidden
                    // and its old listener stays attached to the invisible view.
                    holder.setViewVisibility(R.id.gedan_item3, if (zhekoulist.size > 2) View.VISIBLE else View.INVISIBLE)
                    if (zhekoulist.size > 2) {
                        holder.setText(R.id.tv_gedanname3, zhekoulist.get(2).name)
                        holder.setText(R.id.tv_jine3, "¥" + zhekoulist[2].jine.toString())
                        holder.setText(R.id.tv_view3, "")
                        GlideApp.with(mContext).asBitmap()
                            .load(zhekoulist.get(2).pic).apply(options21)
                            .into(holder.getView<ImageView>(R.id.iv_gedan_pic3))
                        val itemview3 = holder.getView<LinearLayout>(R.id.gedan_item3)
                        itemview3.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                GoToUtils.goToShangpinView(mContext as Activity, zhekoulist.get(2).id)
                            }
                        })
                    }

                    holder.setViewVisibility(R.id.gedan_item2, if (zhekoulist.size > 1) View.VISIBLE else View.INVISIBLE)
                    if (zhekoulist.size > 1) {
                        holder.setText(R.id.tv_gedanname2, zhekoulist.get(1).name)
                        holder.setText(R.id.tv_jine2, "¥" + zhekoulist[1].jine.toString())
                        holder.setText(R.id.tv_view2, "")
                        GlideApp.with(mContext).asBitmap()
                            .load(zhekoulist.get(1).pic).apply(options21)
                            .into(holder.getView<ImageView>(R.id.iv_gedan_pic2))
                        val itemview2 = holder.getView<LinearLayout>(R.id.gedan_item2)
                        itemview2.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                GoToUtils.goToShangpinView(mContext as Activity, zhekoulist.get(1).id)
                            }
                        })
                    }


                    holder.setViewVisibility(R.id.gedan_item4, if (zhekoulist.size > 3) View.VISIBLE else View.INVISIBLE)
                    if (zhekoulist.size > 3) {
                        holder.setText(R.id.tv_gedanname4, zhekoulist.get(3).name)
                        holder.setText(R.id.tv_jine4, "¥" + zhekoulist[3].jine.toString())
                        holder.setText(R.id.tv_view4, "")
                        GlideApp.with(mContext).asBitmap()
                            .load(zhekoulist.get(3).pic).apply(options21)
                            .into(holder.getView<ImageView>(R.id.iv_gedan_pic4))
                        val itemview4 = holder.getView<LinearLayout>(R.id.gedan_item4)
                        itemview4.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                GoToUtils.goToShangpinView(mContext as Activity, zhekoulist.get(3).id)
                            }
                        })
                    }



                    holder.setViewVisibility(R.id.gedan_item5, if (zhekoulist.size > 4) View.VISIBLE else View.INVISIBLE)
                    if (zhekoulist.size > 4) {
                        holder.setText(R.id.tv_gedanname5, zhekoulist.get(4).name)
                        holder.setText(R.id.tv_jine5, "¥" + zhekoulist[4].jine.toString())
                        holder.setText(R.id.tv_view5, "")
                        GlideApp.with(mContext).asBitmap()
                            .load(zhekoulist.get(4).pic).apply(options21)
                            .into(holder.getView<ImageView>(R.id.iv_gedan_pic5))
                        val itemview5 = holder.getView<LinearLayout>(R.id.gedan_item5)
                        itemview5.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                GoToUtils.goToShangpinView(mContext as Activity, zhekoulist.get(4).id)
                            }
                        })
                    }


                    // Last slot of the last product row; index 5 of zhekoulist.
                    holder.setViewVisibility(R.id.gedan_item6, if (zhekoulist.size > 5) View.VISIBLE else View.INVISIBLE)
                    if (zhekoulist.size > 5) {
                        holder.setText(R.id.tv_gedanname6, zhekoulist.get(5).name)
                        holder.setText(R.id.tv_jine6, "¥" + zhekoulist[5].jine.toString())
                        holder.setText(R.id.tv_view6, "")
                        GlideApp.with(mContext).asBitmap()
                            .load(zhekoulist.get(5).pic).apply(options21)
                            .into(holder.getView<ImageView>(R.id.iv_gedan_pic6))
                        val itemview6 = holder.getView<LinearLayout>(R.id.gedan_item6)
                        itemview6.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                GoToUtils.goToShangpinView(mContext as Activity, zhekoulist.get(5).id)
                            }
                        })
                    }

                }
            }
            // No binding is done for this type, so an item_shouye_content row shows only what its
            // layout defines.
            ITEM_TYPE_CONTENT -> {}
        }
    }

    /**
     * Always five rows, one per position 0 to 4, whatever mData holds.
     */
    override fun getItemCount(): Int {
        return 5
    }

    /**
     * Picks the layout from the view type. Each branch wraps the inflated view in the shared
     * ViewHolder, which finds child views by id in bindData.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        return if (viewType == ITEM_TYPE_BANNER) {
            ViewHolder(inflaterView(R.layout.item_shouye_banner, parent))
        } else if (viewType == ITEM_TYPE_TYPE) {
            ViewHolder(inflaterView(R.layout.item_shouye_type, parent))
        } else if (viewType == ITEM_TYPE_REMAI) {
            // REMAI, JINGPIN and ZHIKOU all inflate item_shouye_remai, which is why all three bind
            // the same gedan and jine view ids.
            ViewHolder(inflaterView(R.layout.item_shouye_remai, parent))
        } else if (viewType == ITEM_TYPE_JINGPIN) {
            ViewHolder(inflaterView(R.layout.item_shouye_remai, parent))
        } else if (viewType == ITEM_TYPE_ZHIKOU) {
            ViewHolder(inflaterView(R.layout.item_shouye_remai, parent))
        } else {
            // Any other type gets item_shouye_content.
            ViewHolder(inflaterView(R.layout.item_shouye_content, parent))
        }
    }

    /**
     * Passing parent lets the inflater resolve the root's XML layout parameters against the
     * RecyclerView.
     */
    private fun inflaterView(
        mLayoutId: Int,
        parent: ViewGroup?
    ): View {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return mInflater.inflate(mLayoutId, parent, false)
    }

    /**
     * Gives the holder an item click listener that does nothing, so taps on the whole item have no
     * effect.
     */
    private fun bindItem(
        holder: ViewHolder,
        item: String?
    ) {
        holder.setOnItemClickListener(View.OnClickListener { })
    }

    /**
     * Called from every banner bind, so both callbacks are replaced each time, and both cast
     * mContext and the page model when they run.
     */
    private fun initBanner(banner: XBanner) {
        //设置点击事件
        banner.setOnItemClickListener(object : XBanner.OnItemClickListener {
            // XBanner passes the model from the list given to setBannerData, so here it is always
            // a BannerxInfo.
            override fun onItemClick(
                banner: XBanner,
                model: Any,
                view: View,
                position: Int
            ) {
                // Opens the banner's BannerBean, unwrapped by getBanner, through goToWebliulanqi.
                GoToUtils.goToWebliulanqi(
                    mContext as Activity,
                    (model as BannerxInfo).getBanner()
                )
            }
        })

        // XBanner calls this for each page view it creates, passing that page's model and
        // position.
        banner.loadImage(object : XBanner.XBannerAdapter {
            override fun loadBanner(
                banner: XBanner,
                model: Any,
                view: View,
                position: Int
            ) {
                // Unwraps the BannerBean so its pic field can be loaded.
                var itembanner =(model as BannerxInfo).getBanner()

                    // A 10 dp radius, larger than the 3 dp used on product images, rounds all four
                    // corners of each banner image.
                    val transform3 = RoundedCornersTransform(
                        mContext,
                        Tools.dip2px(mContext, 10f)
                    )
                    transform3.setNeedCorner(true, true, true, true)
                    // The banner shows default_avatar while loading, unlike the logo8080
                    // placeholder used in the other rows.
                    val options3 =
                        RequestOptions().placeholder(R.drawable.default_avatar)
                            .transform(transform3)
                    // The page view is cast to ImageView here; a page layout whose root is another
                    // view type would throw ClassCastException.
                    GlideApp.with(mContext)
                        .asBitmap()
                        .load(itembanner.pic)
                        .apply(options3)
                        .into(view as ImageView)

            }
        })
    }

    private fun goToXingwenView(
        activity: Activity,
        view: View,
        aid: Long
    ) {
    }

    private fun goToZhuanfangView(
        activity: Activity,
        view: View,
        catid: Int,
        title: String
    ) {
    }
}
