package io.ixlatia.app.net;

import io.a.f_2;
import io.ixlatia.app.model.APIModel;
import io.ixlatia.app.model.DbModel;
import io.ixlatia.app.model.DynamicModel;
import io.ixlatia.app.model.FeedCommentModel;
import io.ixlatia.app.model.FeedModel;
import io.ixlatia.app.model.FeedNewestModel;
import io.ixlatia.app.model.LikeModel;
import io.ixlatia.app.model.LoginModel;
import io.ixlatia.app.model.QiniuTokenModel;
import io.ixlatia.app.model.ShareModel;
import io.ixlatia.app.model.ShareResultModel;
import io.ixlatia.app.model.SourceModel;
import io.ixlatia.app.model.SymbolCategoryResult;
import io.ixlatia.app.model.SymbolCommentModel;
import io.ixlatia.app.model.SymbolModel;
import io.ixlatia.app.model.UserModel;
import io.ixlatia.app.model.Version;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Retrofit leaves a form field out of the body when its value is null, while int and float fields
 * are always sent.
 */
public interface ApiService {

    /**
     * Shares /api.json with getVersion, which parses the same response into a Version instead, so
     * a payload change affects both.
     */
    @GET("/api.json")
    f_2<APIModel> getApi();

    @FormUrlEncoded
    @POST("/account/login")
    f_2<APIResponse<LoginModel>> login(@Field("type") String type, @Field("token") String identity);

    @FormUrlEncoded
    @POST("/account/getCode")
    f_2<APIEmptyResponse> getVerificationCode(@Field("mobilephone") String mobile);

    /**
     * gender and birthAt are ints, so they are sent on every update, unlike a null username or
     * avatar.
     */
    @FormUrlEncoded
    @POST("/user/update")
    f_2<APIResponse<UserModel>> updateUser(@Field("username") String username,
                                           @Field("avatar") String avatar,
                                           @Field("gender") int gender,
                                           @Field("birthAt") int birthAt);

    /**
     * POST with no fields and no form encoding, so the request carries an empty body;
     * getSymbolPrices works the same way.
     */
    @POST("/qiniu/token")
    f_2<APIResponse<QiniuTokenModel>> getQiniuToken();

    @FormUrlEncoded
    @POST("/user/sign")
    f_2<APIResponse<DbModel>> signIn(@Field("token") String token);

    @FormUrlEncoded
    @POST("/user/credits")
    f_2<APIResponse<DbModel>> getCredits(@Field("token") String token);

    @FormUrlEncoded
    @POST("/account/suggest")
    f_2<APIEmptyResponse> submitSuggestion(@Field("content") String content);

    @GET("/api.json")
    f_2<Version> getVersion();

    /**
     * Same /feed/add endpoint as addFeedWithQuotation, but category and quotationId are never
     * sent.
     */
    @FormUrlEncoded
    @POST("/feed/add")
    f_2<APIResponse<FeedModel>> addFeed(@Field("type") int type,
                                        @Field("content") String content,
                                        @Field("media") String media,
                                        @Field("sourceName") String sourceName,
                                        @Field("sourceTitle") String sourceTitle,
                                        @Field("sourceImage") String sourceImage,
                                        @Field("sourceUrl") String sourceUrl);

    /**
     * Adds category and quotationId to the /feed/add form; category is always present because it
     * is an int.
     */
    @FormUrlEncoded
    @POST("/feed/add")
    f_2<APIResponse<FeedModel>> addFeedWithQuotation(@Field("type") int type,
                                                     @Field("content") String content,
                                                     @Field("media") String media,
                                                     @Field("sourceName") String sourceName,
                                                     @Field("sourceTitle") String sourceTitle,
                                                     @Field("sourceImage") String sourceImage,
                                                     @Field("sourceUrl") String sourceUrl,
                                                     @Field("category") int category,
                                                     @Field("quotationId") String quotationId);

    /**
     * getFeedListForDevice uses the same path. A null offset or quotationId is left out of the
     * form.
     */
    @FormUrlEncoded
    @POST("/feed/list")
    f_2<APIResponse<List<FeedModel>>> getFeedList(@Field("category") int category,
                                                  @Field("offset") String offset,
                                                  @Field("count") int count,
                                                  @Field("deviceId") String deviceId,
                                                  @Field("quotationId") String quotationId);

    /**
     * Same /feed/list without quotationId; deviceId comes before offset here, unlike getFeedList,
     * so check argument order at call sites.
     */
    @FormUrlEncoded
    @POST("/feed/list")
    f_2<APIResponse<List<FeedModel>>> getFeedListForDevice(@Field("category") int category,
                                                           @Field("deviceId") String deviceId,
                                                           @Field("offset") String offset,
                                                           @Field("count") int count);

    @FormUrlEncoded
    @POST("/feed/detail")
    f_2<APIResponse<FeedModel>> getFeedDetail(@Field("id") String id);

    /**
     * Takes the same fields as hateFeed; only the path differs.
     */
    @FormUrlEncoded
    @POST("/feed/like")
    f_2<APIResponse<LikeModel>> likeFeed(@Field("id") String id,
                                         @Field("type") int type,
                                         @Field("deviceId") String deviceId);

    @FormUrlEncoded
    @POST("/feed/hate")
    f_2<APIResponse<LikeModel>> hateFeed(@Field("id") String id,
                                         @Field("type") int type,
                                         @Field("deviceId") String deviceId);

    @FormUrlEncoded
    @POST("/feed/comment")
    f_2<APIResponse<FeedCommentModel>> commentFeed(@Field("id") String id,
                                                   @Field("content") String content);

    @FormUrlEncoded
    @POST("/feed/report")
    f_2<APIEmptyResponse> reportFeed(@Field("content") String content,
                                     @Field("targetId") String targetId);

    @FormUrlEncoded
    @POST("/feed/source")
    f_2<APIResponse<SourceModel>> getFeedSource(@Field("link") String link);

    @FormUrlEncoded
    @POST("/dynamic/list")
    f_2<APIResponse<List<DynamicModel>>> getDynamicList(@Field("page") int page,
                                                   @Field("count") int count);

    @GET("/quotation/list")
    f_2<APIResponse<List<SymbolModel>>> getSymbolList();

    /**
     * POST form variant of /quotation/all; getAllSymbolList hits the same path by GET with no sort
     * or paging fields.
     */
    @FormUrlEncoded
    @POST("/quotation/all")
    f_2<APIResponse<List<SymbolModel>>> getAllSymbols(@Field("category") String category,
                                                      @Field("sort") String sort,
                                                      @Field("orderby") String orderby,
                                                      @Field("page") int page,
                                                      @Field("count") int count);

    /**
     * POST form variant of /quotation/portfolio; getPortfolioList hits the same path by GET with
     * no sort or paging fields.
     */
    @FormUrlEncoded
    @POST("/quotation/portfolio")
    f_2<APIResponse<List<SymbolModel>>> getPortfolio(@Field("sort") String sort,
                                                     @Field("orderby") String orderby,
                                                     @Field("page") int page,
                                                     @Field("count") int count);

    /**
     * Paged detail request; getSymbolById posts to the same path with only the id.
     */
    @FormUrlEncoded
    @POST("/quotation/detail")
    f_2<APIResponse<SymbolModel>> getSymbolDetail(@Field("id") String id,
                                                  @Field("page") int page,
                                                  @Field("count") int count);

    @FormUrlEncoded
    @POST("/quotation/like")
    f_2<APIResponse<LikeModel>> likeSymbol(@Field("id") String id,
                                           @Field("deviceId") String deviceId);

    @FormUrlEncoded
    @POST("/quotation/hate")
    f_2<APIResponse<LikeModel>> hateSymbol(@Field("id") String id,
                                           @Field("deviceId") String deviceId);

    /**
     * point goes out as a float and anonymous as an int, so both are always present.
     */
    @FormUrlEncoded
    @POST("/quotation/comment")
    f_2<APIResponse<SymbolCommentModel>> postSymbolComment(@Field("id") String id,
                                                           @Field("point") float point,
                                                           @Field("content") String content,
                                                           @Field("anonymous") int anonymous);

    @GET("/main/init")
    f_2<APIResponse<SymbolCategoryResult>> getMainInit();

    @GET("/quotation/all")
    f_2<APIResponse<List<SymbolModel>>> getAllSymbolList();

    @GET("/quotation/portfolio")
    f_2<APIResponse<List<SymbolModel>>> getPortfolioList();

    @FormUrlEncoded
    @POST("/quotation/detail")
    f_2<APIResponse<SymbolModel>> getSymbolById(@Field("id") String id);

    @FormUrlEncoded
    @POST("/quotation/add")
    f_2<APIEmptyResponse> addSymbolToPortfolio(@Field("id") String id);

    @FormUrlEncoded
    @POST("/quotation/remove")
    f_2<APIEmptyResponse> removeSymbolFromPortfolio(@Field("id") String id);

    /**
     * The ids argument is sent as the single form key portfolio.
     */
    @FormUrlEncoded
    @POST("/quotation/sort")
    f_2<APIEmptyResponse> sortPortfolio(@Field("portfolio") String ids);

    @POST("/quotation/price")
    f_2<APIResponse<List<SymbolModel>>> getSymbolPrices();

    @FormUrlEncoded
    @POST("/message/feedNewest")
    f_2<APIResponse<FeedNewestModel>> getNewestFeed (@Field("token") String token);

    /**
     * The two info calls return ShareModel, while /share/feed and /share/dynamic return
     * ShareResultModel; all four send the item under the key id.
     */
    @FormUrlEncoded
    @POST("/share/feedInfo")
    f_2<APIResponse<ShareModel>> getFeedShareInfo(@Field("id") String feedId);

    @FormUrlEncoded
    @POST("/share/dynamicInfo")
    f_2<APIResponse<ShareModel>> getDynamicShareInfo(@Field("id") String dynamicId);

    @FormUrlEncoded
    @POST("/share/feed")
    f_2<APIResponse<ShareResultModel>> shareFeed(@Field("id") String feedId);

    @FormUrlEncoded
    @POST("/share/dynamic")
    f_2<APIResponse<ShareResultModel>> shareDynamic(@Field("id") String dynamicId);
}
