/*
 * Declares the Retrofit endpoints the app calls. Retrofit builds the implementation at runtime,
 * and nothing is sent until the returned Call is executed or enqueued. Each method maps to one
 * relative path from ApiConstant, apart from the token call, which has its own literal path.
 * Nearly every request carries purchase_key first. Reads are GETs with query parameters, writes
 * are form-encoded POSTs, and addMoney alone is multipart because it uploads a file part. Paged
 * lists take page and limit, and replies are converted into the model types by the converter the
 * Retrofit instance is built with.
 */
package com.calveren.paisakamao.api;

import com.calveren.paisakamao.model.AppModel;
import com.calveren.paisakamao.model.ConfigurationModel;
import com.calveren.paisakamao.model.ContestCompletedResponse;
import com.calveren.paisakamao.model.ContestModel;
import com.calveren.paisakamao.model.ContestOngoingResponse;
import com.calveren.paisakamao.model.ContestResponse;
import com.calveren.paisakamao.model.ContestUpcomingResponse;
import com.calveren.paisakamao.model.FollowerResponse;
import com.calveren.paisakamao.model.FollowersModel;
import com.calveren.paisakamao.model.FollowingResponse;
import com.calveren.paisakamao.model.LeaderboardModel;
import com.calveren.paisakamao.model.NotificationResponseModel;
import com.calveren.paisakamao.model.ParticipantResponse;
import com.calveren.paisakamao.model.PaymentModeResponse;
import com.calveren.paisakamao.model.StatisticsResponseModel;
import com.calveren.paisakamao.model.Token;
import com.calveren.paisakamao.model.TransactionResponseModel;
import com.calveren.paisakamao.model.UserModel;
import com.calveren.paisakamao.model.UserProfileResponse;
import com.calveren.paisakamao.model.UsersResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Every method returns an unexecuted Call. A Call can run only once, so a retry needs clone().
 */
public interface ApiService {

    /**
     * This is the only path outside the optimized_api prefix. The order details are posted as form
     * fields and the reply is parsed as a Token. The keys MID, ORDER_ID and AMOUNT go on the wire
     * exactly as written, upper case included.
     */
    @FormUrlEncoded
    @POST("paytmallinone/init_Transaction.php")
    Call<Token> generateTokenCall(@Field("code") String code, @Field("MID") String MID,
                                  @Field("ORDER_ID") String ORDER_ID, @Field("AMOUNT") String AMOUNT);

    /************************************************************************
     **********************Api for Users And Applications*************************
     ************************************************************************/
    @FormUrlEncoded
    @POST(ApiConstant.User.REGISTER)
    Call<UserModel> registerUser(@Field("purchase_key") String purchase_key,
                                 @Field("full_name") String full_name,
                                 @Field("username") String username,
                                 @Field("email") String email,
                                 @Field("country_code") String country_code,
                                 @Field("mobile") String mobile,
                                 @Field("password") String password,
                                 @Field("device_id") String device_id,
                                 @Field("login_type") int login_type,
                                 @Field("referer") String referer);

    /**
     * The identifiers go as query parameters, and Retrofit leaves out any that are null, so a
     * request can carry only some of them, for example just mobile.
     */
    @GET(ApiConstant.Verification.REGISTER)
    Call<UserModel> verifyUserRegister(@Query("purchase_key") String purchase_key,
                                       @Query("device_id") String device_id,
                                       @Query("mobile") String mobile,
                                       @Query("email") String email,
                                       @Query("username") String username);

    /**
     * The query key is refer here, whereas registerUser posts a field named referer; each key
     * matches its own endpoint.
     */
    @GET(ApiConstant.Verification.REFER)
    Call<UserModel> verifyUserRefer(@Query("purchase_key") String purchase_key,
                                    @Query("refer") String refer);

    /**
     * The mobile number travels in the query string, and the reply type is the same UserModel as
     * the other verification calls.
     */
    @GET(ApiConstant.Verification.MOBILE)
    Call<UserModel> verifyUserMobile(@Query("purchase_key") String purchase_key,
                                      @Query("mobile") String mobile);

    /**
     * login_type is an int written as its decimal text, so 1 becomes "1", under the same key
     * registerUser uses. Although the path name starts with get_, this is a form POST, so the
     * password goes in the body rather than the URL.
     */
    @FormUrlEncoded
    @POST(ApiConstant.User.LOGIN)
    Call<UserModel> loginUser(@Field("purchase_key") String purchase_key,
                              @Field("username") String username,
                              @Field("password") String password,
                              @Field("login_type") int login_type);

    /**
     * The six content calls from here share one shape: purchase_key as the only query and a
     * ConfigurationModel reply. They differ only in path.
     */
    @GET(ApiConstant.AppInfo.ABOUT_US)
    Call<ConfigurationModel> getAboutUs(@Query("purchase_key") String purchase_key);

    @GET(ApiConstant.AppInfo.PRIVACY_POLICY)
    Call<ConfigurationModel> getPrivacyPolicy(@Query("purchase_key") String purchase_key);

    @GET(ApiConstant.AppInfo.LEGAL_POLICY)
    Call<ConfigurationModel> getLegalPolicy(@Query("purchase_key") String purchase_key);

    @GET(ApiConstant.AppInfo.FAQ)
    Call<ConfigurationModel> getFAQ(@Query("purchase_key") String purchase_key);

    @GET(ApiConstant.AppInfo.RULES)
    Call<ConfigurationModel> getRules(@Query("purchase_key") String purchase_key);

    @GET(ApiConstant.AppInfo.TERMS_CONDITION)
    Call<ConfigurationModel> getTermsCondition(@Query("purchase_key") String purchase_key);

    /**
     * The request has the same shape as the content calls, but the reply is parsed into AppModel.
     */
    @GET(ApiConstant.AppInfo.DETAILS)
    Call<AppModel> getAppDetails(@Query("purchase_key") String purchase_key);

    /**
     * The account is identified by mobile, unlike updateUserPassword, which posts id to the
     * profile path.
     */
    @FormUrlEncoded
    @POST(ApiConstant.User.RESET_PASSWORD)
    Call<UserModel> userResetPassword(@Field("purchase_key") String purchase_key,
                                      @Field("mobile") String mobile,
                                      @Field("password") String password);

    /**
     * The no-cache header stops a stored copy being returned without checking the server, so the
     * summary is fetched fresh. viewer_id is sent as a second key beside user_id.
     */
    @GET(ApiConstant.User.USERS_SUMMARY)
    @Headers("Cache-Control: no-cache")
    Call<UserProfileResponse> getUserSummary(@Query("purchase_key") String purchase_key,
                                             @Query("user_id") String user_id,
                                             @Query("viewer_id") String viewer_id);

    /**
     * page and limit are plain ints in the query string, for example page=2&limit=10. The three
     * contest lists share this signature and differ only in path and reply type.
     */
    @GET(ApiConstant.Contest.ONGOING)
    Call<ContestOngoingResponse> getContestOngoing(@Query("purchase_key") String purchase_key,
                                                   @Query("user_id") String user_id,
                                                   @Query("page") int page,
                                                   @Query("limit") int limit);

    @GET(ApiConstant.Contest.UPCOMING)
    Call<ContestUpcomingResponse> getContestUpcoming(@Query("purchase_key") String purchase_key,
                                                     @Query("user_id") String user_id,
                                                     @Query("page") int page,
                                                     @Query("limit") int limit);

    @GET(ApiConstant.Contest.COMPLETED)
    Call<ContestCompletedResponse> getContestCompleted(@Query("purchase_key") String purchase_key,
                                                       @Query("user_id") String user_id,
                                                       @Query("page") int page,
                                                       @Query("limit") int limit);

    /**
     * The lookup key is id, not the user_id the list calls use. no-cache keeps the profile from
     * being answered from a cache.
     */
    @GET(ApiConstant.User.PROFILE)
    @Headers("Cache-Control: no-cache")
    Call<UserModel> getUserDetails(@Query("purchase_key") String purchase_key,
                                   @Query("id") String id);

    /**
     * Notifications are paged with the same page and limit keys as the contest lists.
     */
    @GET(ApiConstant.Notification.GET)
    Call<NotificationResponseModel> getNotification(@Query("purchase_key") String purchase_key,
                                                    @Query("user_id") String user_id,
                                                    @Query("page") int page,
                                                    @Query("limit") int limit);

    /**
     * Only purchase_key is sent, so the reply is not tied to any user.
     */
    @GET(ApiConstant.Payment.PAYMENT_MODE)
    Call<PaymentModeResponse> getPaymentMode(@Query("purchase_key") String purchase_key);

    /**
     * amount is a double written with Double.toString, so 50 becomes "50.0" and 10000000 becomes
     * "1.0E7". The key payment_getway must keep that spelling because it is the wire name.
     */
    @FormUrlEncoded
    @POST(ApiConstant.Payment.WITHDRAW)
    Call<UserModel> postWithdraw(@Field("purchase_key") String purchase_key,
                                 @Field("user_id") String user_id,
                                 @Field("reg_name") String reg_name,
                                 @Field("reg_number") String reg_number,
                                 @Field("amount") double amount,
                                 @Field("payment_getway") String payment_getway);

    /**
     * order_id, payment_id and checksum are sent alongside the amount, which is written the same
     * way as in postWithdraw.
     */
    @FormUrlEncoded
    @POST(ApiConstant.Payment.DEPOSIT)
    Call<UserModel> postDeposit(@Field("purchase_key") String purchase_key,
                                @Field("user_id") String user_id,
                                @Field("order_id") String order_id,
                                @Field("payment_id") String payment_id,
                                @Field("checksum") String checksum,
                                @Field("amount") double amount,
                                @Field("payment_getway") String payment_getway);

    /**
     * The parameters and field names are identical to postDeposit; only the path differs.
     */
    @FormUrlEncoded
    @POST(ApiConstant.Payment.BALANCE)
    Call<UserModel> postBalance(@Field("purchase_key") String purchase_key,
                                @Field("user_id") String user_id,
                                @Field("order_id") String order_id,
                                @Field("payment_id") String payment_id,
                                @Field("checksum") String checksum,
                                @Field("amount") double amount,
                                @Field("payment_getway") String payment_getway);

    /**
     * The caller must wrap each text value in a RequestBody, and each part takes its name from its
     * annotation. The image part has no name in its annotation because Retrofit requires a
     * MultipartBody.Part to carry its own form-data name and filename.
     */
    @Multipart
    @POST(ApiConstant.Payment.ADD_MONEY)
    Call<UserModel> addMoney(@Part("purchase_key") RequestBody purchase_key,
                             @Part("user_id") RequestBody userID,
                             @Part("transaction_id") RequestBody transactionID,
                             @Part("amount") RequestBody amount,
                             @Part("note") RequestBody note,
                             @Part("wallet_id") RequestBody walletId,
                             @Part MultipartBody.Part image);

    /**
     * This posts to the same path as updateUserPassword. Which attribute changes depends only on
     * whether full_name or password is sent alongside id.
     */
    @FormUrlEncoded
    @POST(ApiConstant.User.UPDATE_PROFILE)
    Call<UserModel> updateUserName(@Field("purchase_key") String purchase_key,
                                   @Field("id") String id,
                                   @Field("full_name") String full_name);

    /**
     * Only id and password are sent; full_name is left out of the body.
     */
    @FormUrlEncoded
    @POST(ApiConstant.User.UPDATE_PROFILE)
    Call<UserModel> updateUserPassword(@Field("purchase_key") String purchase_key,
                                       @Field("id") String id,
                                       @Field("password") String password);

    /**
     * profile_img is a String field, so the photo goes as text in the form body, not as a file
     * part the way addMoney sends its image.
     */
    @FormUrlEncoded
    @POST(ApiConstant.User.UPDATE_PHOTO)
    Call<UserModel> updateUserPhoto(@Field("purchase_key") String purchase_key,
                                    @Field("id") String id,
                                    @Field("profile_img") String profile_img);

    /**
     * no-cache makes a new transaction appear on the next fetch instead of an older cached page
     * being returned.
     */
    @GET(ApiConstant.Transaction.GET_ALL)
    @Headers("Cache-Control: no-cache")
    Call<TransactionResponseModel> getTransaction(@Query("purchase_key") String purchase_key,
                                                  @Query("user_id") String user_id,
                                                  @Query("page") int page,
                                                  @Query("limit") int limit);

    /**
     * Statistics use the same paging keys as the transaction list.
     */
    @GET(ApiConstant.Transaction.STATISTICS)
    Call<StatisticsResponseModel> getStatistics(@Query("purchase_key") String purchase_key,
                                                @Query("user_id") String user_id,
                                                @Query("page") int page,
                                                @Query("limit") int limit);

    /**
     * The reply is parsed into ContestResponse, a different type from the upcoming, ongoing and
     * completed lists.
     */
    @GET(ApiConstant.Contest.PREDICTION_HISTORY)
    Call<ContestResponse> getPredictionHistory(@Query("purchase_key") String purchase_key,
                                               @Query("user_id") String user_id,
                                               @Query("page") int page,
                                               @Query("limit") int limit);

    /**
     * user_id is sent without page or limit, and the reply is one LeaderboardModel.
     */
    @GET(ApiConstant.Leaderboard.GET)
    Call<LeaderboardModel> getLeaderboard(@Query("purchase_key") String purchase_key,
                                          @Query("user_id") String user_id);

    /**
     * The reply type is the same UserProfileResponse as getUserSummary, so both are read with one
     * model.
     */
    @GET(ApiConstant.Leaderboard.MY_RANK)
    Call<UserProfileResponse> getMyRank(@Query("purchase_key") String purchase_key,
                                        @Query("user_id") String user_id);

    @GET(ApiConstant.Social.USERS)
    Call<UsersResponse> getUsers(@Query("purchase_key") String purchase_key,
                                 @Query("user_id") String user_id,
                                 @Query("page") int page,
                                 @Query("limit") int limit);

    /**
     * follower_id and following_id are ints here, while the list calls pass user_id as a String,
     * so callers must convert ids first. Both go as decimal text.
     */
    @FormUrlEncoded
    @POST(ApiConstant.Social.POST_FOLLOWING)
    Call<FollowersModel> postFollowing(@Field("purchase_key") String purchase_key,
                                       @Field("follower_id") int follower_id,
                                       @Field("following_id") int following_id);

    /**
     * The signature is identical to getFollowers, but the path and reply type are its own.
     */
    @GET(ApiConstant.Social.FOLLOWING)
    Call<FollowingResponse> getFollowing(@Query("purchase_key") String purchase_key,
                                         @Query("user_id") String user_id,
                                         @Query("page") int page,
                                         @Query("limit") int limit);

    /**
     * The reply is parsed into FollowerResponse, not FollowingResponse, so each path must stay
     * paired with its own type.
     */
    @GET(ApiConstant.Social.FOLLOWERS)
    Call<FollowerResponse> getFollowers(@Query("purchase_key") String purchase_key,
                                        @Query("user_id") String user_id,
                                        @Query("page") int page,
                                        @Query("limit") int limit);

    /************************************************************************
     **********************Api for Contest Game*************************
     *************************************************************************/
    @FormUrlEncoded
    @POST(ApiConstant.Contest.JOIN)
    Call<ContestModel> joinContest1(@Field("purchase_key") String purchase_key,
                                    @Field("parti1") String parti1,
                                    @Field("match_id") int match_id,
                                    @Field("match_fee") String match_fee,
                                    @Field("prize") String prize,
                                    @Field("parti1_color") int parti1_color);

    /**
     * Both join methods post to the same JOIN path with the same match fields. joinContest1 sends
     * parti1 and parti1_color, and this one sends parti2 and parti2_color, so the requests differ
     * only in which keys appear.
     */
    @FormUrlEncoded
    @POST(ApiConstant.Contest.JOIN)
    Call<ContestModel> joinContest2(@Field("purchase_key") String purchase_key,
                                    @Field("parti2") String parti2,
                                    @Field("match_id") int match_id,
                                    @Field("match_fee") String match_fee,
                                    @Field("prize") String prize,
                                    @Field("parti2_color") int parti2_color);

    /**
     * match_id is an int query value here, while deleteParticipant posts it as a String; both
     * reach the server as the same decimal text.
     */
    @GET(ApiConstant.Contest.SEARCH_PARTICIPANT)
    Call<ParticipantResponse> searchParticipant(@Query("purchase_key") String purchase_key,
                                                @Query("match_id") int match_id);

    /**
     * The participant is named only through the parti1 field, with match_id as a String.
     */
    @FormUrlEncoded
    @POST(ApiConstant.Contest.DELETE_PARTICIPANT)
    Call<ContestModel> deleteParticipant(@Field("purchase_key") String purchase_key,
                                         @Field("match_id") String match_id,
                                         @Field("parti1") String parti1);

    /**
     * user_id is sent without paging, and the reply is one ContestModel, the same type the join
     * and delete calls return.
     */
    @GET(ApiConstant.Contest.PREVIOUS_HISTORY)
    Call<ContestModel> getPreviousHistory(@Query("purchase_key") String purchase_key,
                                          @Query("user_id") String user_id);

}
