/*
 * Declares the Retrofit endpoints the app calls, with paths relative to the base URL that
 * ApiServiceProvider applies when it builds an implementation of this interface. Each POST is
 * form-encoded, and its fields come from a caller-built map, so the names and values of the form
 * fields are set entirely by the caller. The GET calls take no arguments, except getProducts,
 * which adds a query parameter. Most replies are typed Call<Any>, so Gson yields untyped maps and
 * lists that callers must read by key. Only the advertisement and live chat calls map the body
 * onto a model class.
 */
package app.net

import bd.com.primebank.pib.altitudemobile.model.LiveChatRespnose
import bd.com.primebank.pib.altitudemobile.model.advertisement.PBLAdvertisement
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The server calls made through Retrofit; the paths are relative to AppConfig's base URL. Replies are Gson trees. */
interface ApiService {
    /**
     * Posts the key exchange form; the reply comes back as an untyped Gson tree.
     */
    @FormUrlEncoded @POST("api_key_exchange/keyExchange")
    fun postKeyExchange(@FieldMap fields: Map<String, String>): Call<Any>

    /**
     * Login sends the caller's field map as the form body.
     */
    @FormUrlEncoded @POST("login/userLogin")
    fun postLogin(@FieldMap fields: Map<String, String>): Call<Any>

    @FormUrlEncoded @POST("login/logout")
    fun postLogOut(@FieldMap fields: Map<String, String>): Call<Any>

    /**
     * This is a POST even though its name starts with get, because the summary request carries
     * form fields.
     */
    @FormUrlEncoded @POST("info_pull/get_account_summary")
    fun getAccountSummary(@FieldMap fields: Map<String, String>): Call<Any>

    @FormUrlEncoded @POST("login/passwordChange")
    fun postChangePassword(@FieldMap fields: Map<String, String>): Call<Any>

    @FormUrlEncoded @POST("biometric/register")
    fun registerBiometric(@FieldMap fields: Map<String, String>): Call<Any>

    @FormUrlEncoded @POST("biometric/remove")
    fun removeBiometric(@FieldMap fields: Map<String, String>): Call<Any>

    /**
     * The account, card and loan registrations each have a matching *_verify path further down,
     * and each takes its own field map.
     */
    @FormUrlEncoded @POST("registration/account")
    fun postRegistrationAcnt(@FieldMap fields: Map<String, String>): Call<Any>

    @FormUrlEncoded @POST("registration/card")
    fun postRegistrationCard(@FieldMap fields: Map<String, String>): Call<Any>

    @FormUrlEncoded @POST("registration/loan")
    fun postRegistrationLoan(@FieldMap fields: Map<String, String>): Call<Any>

    @FormUrlEncoded @POST("registration/account_verify")
    fun postRegistrationAcntVerify(@FieldMap fields: Map<String, String>): Call<Any>

    @FormUrlEncoded @POST("registration/card_verify")
    fun postRegistrationCardVerify(@FieldMap fields: Map<String, String>): Call<Any>

    @FormUrlEncoded @POST("registration/loan_verify")
    fun postRegistrationLoanVerify(@FieldMap fields: Map<String, String>): Call<Any>

    @FormUrlEncoded @POST("registration/resend_otp")
    fun postRegistrationResendOtp(@FieldMap fields: Map<String, String>): Call<Any>

    /**
     * The PIN and password OTP calls differ only in path and share the same form style.
     */
    @FormUrlEncoded @POST("password/forgot_pin_otp")
    fun postForgotPinOtp(@FieldMap fields: Map<String, String>): Call<Any>

    @FormUrlEncoded @POST("password/change_password_otp")
    fun postChangePasswordOtp(@FieldMap fields: Map<String, String>): Call<Any>

    /**
     * The device activation flow uses three paths: request the OTP, verify it, and resend it.
     */
    @FormUrlEncoded @POST("device/get_device_activation_otp")
    fun postAddDeviceOtp(@FieldMap fields: Map<String, String>): Call<Any>

    @FormUrlEncoded @POST("device/verify_device_activation_otp")
    fun postDeviceActivationOtp(@FieldMap fields: Map<String, String>): Call<Any>

    @FormUrlEncoded @POST("device/resend_device_activation_otp")
    fun postResendDeviceActivationOtp(@FieldMap fields: Map<String, String>): Call<Any>

    /**
     * This GET has no parameters, so the request is the same on every call.
     */
    @GET("api_validation/securityQuestion")
    fun getSecurityQuestions(): Call<Any>

    /**
     * Unlike most calls here, this one parses the body into PBLAdvertisement rather than into a
     * Gson tree.
     */
    @GET("api/get_advertisements")
    fun getAdvertisement(): Call<PBLAdvertisement>

    @GET("api/get_news")
    fun getNews(): Call<Any>

    /**
     * Both the Call and its body are declared nullable, so Kotlin callers must null-check both
     * before use.
     */
    @FormUrlEncoded @POST("live_chat/get_url")
    fun getWebUrl(@FieldMap fields: Map<String, String>): Call<LiveChatRespnose?>?

    @GET("api/getBankBranchName")
    fun getBankBranchName(): Call<Any>

    @GET("api/getSchemeProducts")
    fun getSchemeOpeningProducts(): Call<Any>

    @GET("api/getFdrProducts")
    fun getFdrProductList(): Call<Any>

    @GET("api/getMetlifePremiums")
    fun getMetlifePremiums(): Call<Any>

    @GET("api/getProducts")
    fun getProducts(@Query("parent_id") parentId: String): Call<Any>

    @FormUrlEncoded @POST("registration/register_account")
    fun registerAccount(@FieldMap fields: Map<String, String>): Call<Any>

    @FormUrlEncoded @POST("registration/register_card")
    fun registerCard(@FieldMap fields: Map<String, String>): Call<Any>

    @FormUrlEncoded @POST("registration/update_account")
    fun updateAccount(@FieldMap fields: Map<String, String>): Call<Any>

    @FormUrlEncoded @POST("registration/update_card")
    fun updateCard(@FieldMap fields: Map<String, String>): Call<Any>

    /**
     * The registration OTP calls below repeat the account and card split used by register_account
     * and register_card.
     */
    @FormUrlEncoded @POST("registration/register_account_otp")
    fun registerAccountOtp(@FieldMap fields: Map<String, String>): Call<Any>

    @FormUrlEncoded @POST("registration/register_card_otp")
    fun registerCardOtp(@FieldMap fields: Map<String, String>): Call<Any>

    @FormUrlEncoded @POST("registration/verify_account_otp")
    fun verifyAccountOtp(@FieldMap fields: Map<String, String>): Call<Any>

    @FormUrlEncoded @POST("registration/verify_card_otp")
    fun verifyCardOtp(@FieldMap fields: Map<String, String>): Call<Any>

    @FormUrlEncoded @POST("registration/resend_register_otp")
    fun resendRegisterOtp(@FieldMap fields: Map<String, String>): Call<Any>

    @FormUrlEncoded @POST("registration/resend_otp_general")
    fun resendOtp(@FieldMap fields: Map<String, String>): Call<Any>
}
