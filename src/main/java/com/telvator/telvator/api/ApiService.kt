/*
 * Declares the app's HTTP endpoints for login, messages, banners, goods, cart, addresses,
 * purchases and trades. Each method returns an RxJava Observable of the parsed response. Most
 * calls take state, and those tied to an account also take uid and password as query or form
 * fields. The paged lists pair a first-page method that takes page_count with a getMore method.
 * The getMore method takes a complete URL in place of a fixed path.
 */
package com.telvator.telvator.api

import com.telvator.telvator.bean.BannerBean
import com.telvator.telvator.bean.LoginRes
import com.telvator.telvator.bean.ResBean
import com.telvator.telvator.bean.ResGoumaiJiluBean
import com.telvator.telvator.bean.shop.JiaoyiList
import com.telvator.telvator.bean.shop.JiaoyiViewRes
import com.telvator.telvator.bean.shop.KehuDizhiRes
import com.telvator.telvator.bean.shop.MaijiaXiaoxiList
import com.telvator.telvator.bean.shop.ShangpinList
import com.telvator.telvator.bean.shop.ShangpinViewRes
import com.telvator.telvator.bean.shop.ShopCartiList
import com.telvator.telvator.bean.shop.ShoptypeBean
import com.telvator.telvator.bean.xiaoxi.XiaoxiData
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiService {
    /**
     * Logs in with mobile number, state and password, all sent as query parameters.
     */
    @GET("i/applogin?")
    fun getLoginRes(
        @Query("mobile") mobile: String,
        @Query("state") state: String,
        @Query("password") password: String
    ): Observable<LoginRes>

    /**
     * Message endpoints take uid as Long, while the shop endpoints take it as Int. p selects the
     * page.
     */
    @GET("i/appxiaoxilist?")
    fun getXiaoxiData(
        @Query("state") state: String,
        @Query("uid") uid: Long,
        @Query("password") password: String, @Query("p") p:Int
    ): Observable<XiaoxiData>

    /**
     * Fetches one message by id.
     */
    @GET("i/appxiaoxiview?")
    fun getXiaoxiViewRes(
        @Query("state") state: String,
        @Query("uid") uid: Long,
        @Query("id") id:Int,
        @Query("password") password: String
    ): Observable<ResBean>

    /**
     * getBannerListData and getBannerListTmpData hit the same path.
     */
    @GET("banner/appbannerlist?")
    fun getBannerListData(
        @Query("category") category: Int,
        @Query("qukuaibianhao") qukuaibianhao: Int,
        @Query("dan") dan: Int
    ): Observable<ArrayList<BannerBean>>

    /**
     * Same banner list as getBannerListData, with tmpw, tmph and the brand, model, language and
     * systemversion strings added to the query.
     */
    @GET("banner/appbannerlist?")
    fun getBannerListTmpData(
        @Query("category") category: Int,
        @Query("qukuaibianhao") qukuaibianhao: Int,
        @Query("dan") dan: Int, @Query("tmpw") tmpw: Int, @Query("tmph") tmph: Int, @Query("brand") brand: String,
        @Query("model") model: String, @Query("language") language: String,
        @Query("systemversion") systemversion: String
    ): Observable<ArrayList<BannerBean>>


    /**
     * First page of goods, filtered by tuijian, keyword and type_id.
     */
    @GET("shop/shangpinlist?")
    fun getShangpinData(
        @Query("state") state: String,
        @Query("tuijian") tuijian: String, @Query("keyword") keyword: String, @Query("type_id") type_id: Int,
        @Query("page_count") page_count: Int
    ): Observable<ShangpinList>

    @GET
    fun getMoreShangpinListData(@Url url: String): Observable<ShangpinList>

    /**
     * Single goods detail by id.
     */
    @GET("shop/shangpinview?")
    fun getShangpinFind(
        @Query("state") state: String,
        @Query("id") id: Int
    ): Observable<ShangpinViewRes>


    /**
     * The cart, add-to-cart and remove-from-cart calls share state, uid and password; the last two
     * add the item id.
     */
    @GET("shop/shopcart?")
    fun getShopCart(
        @Query("state") state: String,
        @Query("uid") uid: Int,
        @Query("password") password: String
    ): Observable<ShopCartiList>

    @GET("shop/addshopcart?")
    fun addshopcart(
        @Query("state") state: String,
        @Query("uid") uid: Int,
        @Query("password") password: String, @Query("id") id: Int
    ): Observable<ResBean>

    @GET("shop/delshopcart?")
    fun delshopcart(
        @Query("state") state: String,
        @Query("uid") uid: Int,
        @Query("password") password: String, @Query("id") id: Int
    ): Observable<ResBean>


    /**
     * Returns a bare list rather than a wrapper bean.
     */
    @GET("shop/typelist?")
    fun getTypeListData(
        @Query("state") state: String
    ): Observable<ArrayList<ShoptypeBean>>
    /**
     * Lists the user's saved delivery addresses.
     */
    @GET("shop/getdizhilist?")
    fun getDizhiList(
        @Query("state") state: String,
        @Query("uid") uid: Int,
        @Query("password") password: String
    ): Observable<KehuDizhiRes>

    /**
     * Form-encoded POST, so the fields travel in the request body rather than the URL. It answers
     * with the address list type.
     */
    @FormUrlEncoded
    @POST("shop/addkehudizhi")
    fun addkehudizhi(
        @Field("state") state: String,
        @Field("uid") uid: Int,
        @Field("password") password: String, @Field("id") id: Int,
        @Field("kehuname") kehuname: String,
        @Field("kehudianhua") kehudianhua: String, @Field("kehudizhi") kehudizhi: String
    ): Observable<KehuDizhiRes>

    /**
     * Deletes an address by id.
     */
    @GET("shop/delkehudizhi?")
    fun delkehudizhi(
        @Query("state") state: String,
        @Query("uid") uid: Int,
        @Query("password") password: String, @Query("id") id: Int
    ): Observable<ResBean>

    /**
     * Records a purchase. shangpin_id and shuliang are strings, amount and delivery fee are
     * floats, and maijiauid names the seller.
     */
    @FormUrlEncoded
    @POST("shop/addgoumaijilu")
    fun addgoumaijilu(
        @Field("state") state: String,
        @Field("uid") uid: Int,
        @Field("password") password: String, @Field("shangpin_id") shangpin_id: String,
        @Field("shuliang") shuliang: String,
        @Field("jine") jine: Float, @Field("kuaidifei") kuaidifei: Float,
        @Field("dizhi_id") dizhi_id: Int,
        @Field("lxdh") lxdh: String, @Field("liuyan") liuyan: String,
        @Field("maijiauid") maijiauid: Int
    ): Observable<ResGoumaiJiluBean>

    /**
     * Buyer-side trades, filtered by the daizhifu, daifahuo and daishouhuo flags.
     */
    @GET("shop/wodejiaoyi?")
    fun getWodejiaoyi(
        @Query("state") state: String,
        @Query("uid") uid: Int,
        @Query("password") password: String, @Query("daizhifu") daizhifu: Int, @Query("daifahuo") daifahuo: Int,
        @Query("daishouhuo") daishouhuo: Int,
        @Query("page_count") page_count: Int
    ): Observable<JiaoyiList>

    /**
     * Next page of buyer trades, loaded from a full URL.
     */
    @GET
    fun getMoreWodeJiaoyi(@Url url: String): Observable<JiaoyiList>

    /**
     * Detail of one trade by id.
     */
    @GET("shop/jiaoyiview?")
    fun getJiaoyiView(
        @Query("state") state: String,
        @Query("uid") uid: Int,
        @Query("password") password: String, @Query("id") id: Int
    ): Observable<JiaoyiViewRes>


    /**
     * Conversation with the user named by touid, paged by page_count.
     */
    @GET("shop/maijiaxiaoxi?")
    fun getMaijiaXiaoxi(
        @Query("state") state: String,
        @Query("uid") uid: Int,
        @Query("password") password: String, @Query("touid") touid: Int,
        @Query("page_count") page_count: Int
    ): Observable<MaijiaXiaoxiList>

    /**
     * Next page of that conversation, loaded from a full URL.
     */
    @GET
    fun getMoreMaijiaXiaoxi(@Url url: String): Observable<MaijiaXiaoxiList>

    /**
     * Same parameters and result type as getWodejiaoyi, but it calls the seller-side path.
     */
    @GET("shop/maijiajiaoyi?")
    fun getMaijiajiaoyi(
        @Query("state") state: String,
        @Query("uid") uid: Int,
        @Query("password") password: String, @Query("daizhifu") daizhifu: Int, @Query("daifahuo") daifahuo: Int,
        @Query("daishouhuo") daishouhuo: Int,
        @Query("page_count") page_count: Int
    ): Observable<JiaoyiList>

    /**
     * Next page of seller trades, loaded from a full URL.
     */
    @GET
    fun getMoreMaijiaJiaoyi(@Url url: String): Observable<JiaoyiList>
}
