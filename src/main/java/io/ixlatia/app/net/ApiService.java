/*
 * Declares the app's HTTP endpoints as a Retrofit interface. Each method maps to a GET or POST
 * path, and POST methods with parameters send them as a URL-encoded form whose keys come from the
 * @Field names, not the Java parameter names. Every call returns a Flowable. APIResponse<T>
 * results carry a payload and are handled by ApiSubscriber2, while APIEmptyResponse results carry
 * only a status and are handled by ApiSubscriber. Several paths are declared more than once with
 * different parameter sets or result types, so choosing a method decides which fields reach the
 * server.
 */
package io.ixlatia.app.net;

import io.reactivex.Flowable;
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
 * Retrofit builds the implementation at runtime. No request is made until a returned Flowable is
 * subscribed, and each new subscription sends its own request.
 */
public interface ApiService {

    /**
     * This uses the same path as getVersion, but the body is deserialized into APIModel here and
     * into Version there, so the two calls read different views of one response.
     */
    @GET("/api.json")
    Flowable<APIModel> getApi();

    /**
     * The Java parameter identity is sent under the form key token, alongside type.
     */
    @FormUrlEncoded
    @POST("/account/login")
    Flowable<APIResponse<LoginModel>> login(@Field("type") String type, @Field("token") String identity);

    @FormUrlEncoded
    @POST("/account/getCode")
    Flowable<APIEmptyResponse> getVerificationCode(@Field("mobilephone") String mobile);

    /**
     * gender and birthAt are primitive ints, so they are always sent, even when 0. Retrofit leaves
     * a null username or avatar out of the form.
     */
    @FormUrlEncoded
    @POST("/user/update")
    Flowable<APIResponse<UserModel>> updateUser(@Field("username") String username,
                                           @Field("avatar") String avatar,
                                           @Field("gender") int gender,
                                           @Field("birthAt") int birthAt);

    @POST("/qiniu/token")
    Flowable<APIResponse<QiniuTokenModel>> getQiniuToken();

    @FormUrlEncoded
    @POST("/user/sign")
    Flowable<APIResponse<DbModel>> signIn(@Field("token") String token);

    @FormUrlEncoded
    @POST("/user/credits")
    Flowable<APIResponse<DbModel>> getCredits(@Field("token") String token);

    @FormUrlEncoded
    @POST("/account/suggest")
    Flowable<APIEmptyResponse> submitSuggestion(@Field("content") String content);

    @GET("/api.json")
    Flowable<Version> getVersion();

    /**
     * This posts to the same path as addFeedWithQuotation, but neither category nor quotationId is
     * in the form.
     */
    @FormUrlEncoded
    @POST("/feed/add")
    Flowable<APIResponse<FeedModel>> addFeed(@Field("type") int type,
                                        @Field("content") String content,
                                        @Field("media") String media,
                                        @Field("sourceName") String sourceName,
                                        @Field("sourceTitle") String sourceTitle,
                                        @Field("sourceImage") String sourceImage,
                                        @Field("sourceUrl") String sourceUrl);

    /**
     * This is the same path as addFeed with category and quotationId added. category is a
     * primitive int, so it is always sent, while a null quotationId is left out.
     */
    @FormUrlEncoded
    @POST("/feed/add")
    Flowable<APIResponse<FeedModel>> addFeedWithQuotation(@Field("type") int type,
                                                     @Field("content") String content,
                                                     @Field("media") String media,
                                                     @Field("sourceName") String sourceName,
                                                     @Field("sourceTitle") String sourceTitle,
                                                     @Field("sourceImage") String sourceImage,
                                                     @Field("sourceUrl") String sourceUrl,
                                                     @Field("category") int category,
                                                     @Field("quotationId") String quotationId);

    /**
     * offset is a String, so passing null leaves it out of the form, while category and count are
     * always sent.
     */
    @FormUrlEncoded
    @POST("/feed/list")
    Flowable<APIResponse<List<FeedModel>>> getFeedList(@Field("category") int category,
                                                  @Field("offset") String offset,
                                                  @Field("count") int count,
                                                  @Field("deviceId") String deviceId,
                                                  @Field("quotationId") String quotationId);

    /**
     * This uses the same path as getFeedList but has no quotationId. The server reads fields by
     * name, so the different parameter order here only changes the Java call site.
     */
    @FormUrlEncoded
    @POST("/feed/list")
    Flowable<APIResponse<List<FeedModel>>> getFeedListForDevice(@Field("category") int category,
                                                           @Field("deviceId") String deviceId,
                                                           @Field("offset") String offset,
                                                           @Field("count") int count);

    @FormUrlEncoded
    @POST("/feed/detail")
    Flowable<APIResponse<FeedModel>> getFeedDetail(@Field("id") String id);

    /**
     * likeFeed and hateFeed send the same three fields and both return LikeModel; only the path
     * differs.
     */
    @FormUrlEncoded
    @POST("/feed/like")
    Flowable<APIResponse<LikeModel>> likeFeed(@Field("id") String id,
                                         @Field("type") int type,
                                         @Field("deviceId") String deviceId);

    @FormUrlEncoded
    @POST("/feed/hate")
    Flowable<APIResponse<LikeModel>> hateFeed(@Field("id") String id,
                                         @Field("type") int type,
                                         @Field("deviceId") String deviceId);

    @FormUrlEncoded
    @POST("/feed/comment")
    Flowable<APIResponse<FeedCommentModel>> commentFeed(@Field("id") String id,
                                                   @Field("content") String content);

    @FormUrlEncoded
    @POST("/feed/report")
    Flowable<APIEmptyResponse> reportFeed(@Field("content") String content,
                                     @Field("targetId") String targetId);

    @FormUrlEncoded
    @POST("/feed/source")
    Flowable<APIResponse<SourceModel>> getFeedSource(@Field("link") String link);

    /**
     * This list pages by an int page number, whereas the feed list pages by a String offset.
     * Callers must use the scheme of each endpoint.
     */
    @FormUrlEncoded
    @POST("/dynamic/list")
    Flowable<APIResponse<List<DynamicModel>>> getDynamicList(@Field("page") int page,
                                                   @Field("count") int count);

    @GET("/quotation/list")
    Flowable<APIResponse<List<SymbolModel>>> getSymbolList();

    /**
     * This is the POST form of /quotation/all with filter, sort and paging fields.
     * getAllSymbolList requests the same path with GET and no parameters.
     */
    @FormUrlEncoded
    @POST("/quotation/all")
    Flowable<APIResponse<List<SymbolModel>>> getAllSymbols(@Field("category") String category,
                                                      @Field("sort") String sort,
                                                      @Field("orderby") String orderby,
                                                      @Field("page") int page,
                                                      @Field("count") int count);

    /**
     * This is the POST form of /quotation/portfolio with sort and paging fields. getPortfolioList
     * requests the same path with GET and no parameters.
     */
    @FormUrlEncoded
    @POST("/quotation/portfolio")
    Flowable<APIResponse<List<SymbolModel>>> getPortfolio(@Field("sort") String sort,
                                                     @Field("orderby") String orderby,
                                                     @Field("page") int page,
                                                     @Field("count") int count);

    /**
     * getSymbolById posts to the same path with only id, so page and count are absent there.
     */
    @FormUrlEncoded
    @POST("/quotation/detail")
    Flowable<APIResponse<SymbolModel>> getSymbolDetail(@Field("id") String id,
                                                  @Field("page") int page,
                                                  @Field("count") int count);

    @FormUrlEncoded
    @POST("/quotation/like")
    Flowable<APIResponse<LikeModel>> likeSymbol(@Field("id") String id,
                                           @Field("deviceId") String deviceId);

    @FormUrlEncoded
    @POST("/quotation/hate")
    Flowable<APIResponse<LikeModel>> hateSymbol(@Field("id") String id,
                                           @Field("deviceId") String deviceId);

    /**
     * point is sent as a float and anonymous as an int. Both are primitives, so they are always
     * present in the form.
     */
    @FormUrlEncoded
    @POST("/quotation/comment")
    Flowable<APIResponse<SymbolCommentModel>> postSymbolComment(@Field("id") String id,
                                                           @Field("point") float point,
                                                           @Field("content") String content,
                                                           @Field("anonymous") int anonymous);

    @GET("/main/init")
    Flowable<APIResponse<SymbolCategoryResult>> getMainInit();

    @GET("/quotation/all")
    Flowable<APIResponse<List<SymbolModel>>> getAllSymbolList();

    @GET("/quotation/portfolio")
    Flowable<APIResponse<List<SymbolModel>>> getPortfolioList();

    @FormUrlEncoded
    @POST("/quotation/detail")
    Flowable<APIResponse<SymbolModel>> getSymbolById(@Field("id") String id);

    @FormUrlEncoded
    @POST("/quotation/add")
    Flowable<APIEmptyResponse> addSymbolToPortfolio(@Field("id") String id);

    @FormUrlEncoded
    @POST("/quotation/remove")
    Flowable<APIEmptyResponse> removeSymbolFromPortfolio(@Field("id") String id);

    /**
     * All ids travel in a single form field named portfolio. The format of that string is up to
     * the caller and must match what the server parses.
     */
    @FormUrlEncoded
    @POST("/quotation/sort")
    Flowable<APIEmptyResponse> sortPortfolio(@Field("portfolio") String ids);

    @POST("/quotation/price")
    Flowable<APIResponse<List<SymbolModel>>> getSymbolPrices();

    @FormUrlEncoded
    @POST("/message/feedNewest")
    Flowable<APIResponse<FeedNewestModel>> getNewestFeed (@Field("token") String token);

    /**
     * The Java names feedId and dynamicId are sent under the same form key id, so only the path
     * tells the server which kind of item is meant.
     */
    @FormUrlEncoded
    @POST("/share/feedInfo")
    Flowable<APIResponse<ShareModel>> getFeedShareInfo(@Field("id") String feedId);

    @FormUrlEncoded
    @POST("/share/dynamicInfo")
    Flowable<APIResponse<ShareModel>> getDynamicShareInfo(@Field("id") String dynamicId);

    /**
     * The two share calls return ShareResultModel, while the two Info calls above return
     * ShareModel.
     */
    @FormUrlEncoded
    @POST("/share/feed")
    Flowable<APIResponse<ShareResultModel>> shareFeed(@Field("id") String feedId);

    @FormUrlEncoded
    @POST("/share/dynamic")
    Flowable<APIResponse<ShareResultModel>> shareDynamic(@Field("id") String dynamicId);
}
