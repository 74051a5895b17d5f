/*
 * Wraps the app's listing REST endpoints in asynchronous calls and builds share intents for posts.
 * Each fetch or send method creates a new MutableLiveData, enqueues a Retrofit call and returns at
 * once. The callback later sets the response body, or null when the HTTP status is not successful
 * or the request fails. The companion builds a text/plain share chooser whose text holds a
 * shortened dynamic link. If shortening fails, it uses a long link that is built locally, and the
 * chooser is delivered through a CompletableFuture.
 */
package com.cynorel.rmp.repositories

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.cynorel.rmp.R
import com.cynorel.rmp.models.fields.BaseField
import com.cynorel.rmp.models.links.SocialNetwork
import com.cynorel.rmp.models.listing.PostListingModel
import com.cynorel.rmp.models.network.JsonArrayResponse
import com.cynorel.rmp.models.network.ResponseModel
import com.cynorel.rmp.models.user.UserModel
import com.cynorel.rmp.network.APIService
import com.cynorel.rmp.network.RetrofitInstance
import com.cynorel.rmp.utils.AppUtils
import com.cynorel.rmp.utils.Log
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.ShortDynamicLink
import com.google.gson.JsonObject
import com.tomandrieu.utilities.StringUtils
import java9.util.concurrent.CompletableFuture
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.ArrayList

/**
 * The application is used only as the context for FirebaseAnalytics events sent after a successful
 * picture upload or any listing send.
 */
class PostDataRepository(internal val application: Application) {

    /**
     * Observers get no value until the callback runs. A null value means the response was not
     * successful or the transport failed.
     */
    fun getPost(postId : String?): MutableLiveData<PostListingModel> {
        // Each call gets its own LiveData, so callers must observe the instance returned by that
        // call and not one from an earlier call.
        val data = MutableLiveData<PostListingModel>()
        try {
            RetrofitInstance.getRetrofitInstance().create(APIService::class.java).getListing(postId)
                .enqueue(object : Callback<PostListingModel> {
                    override fun onResponse(call: Call<PostListingModel>,response: Response<PostListingModel>) {
                        // Logs every response, successful or not, at error level.
                        Log.e(TAG, "get post: " + response)
                        if (!response.isSuccessful) {
                            data.value = null
                        } else {
                            data.value = response.body()
                        }
                    }

                    // Network or conversion errors land here instead of in onResponse, so null is
                    // the only failure signal an observer receives.
                    override fun onFailure(call: Call<PostListingModel>, t: Throwable) {
                        t.printStackTrace()
                        data.value = null
                    }
                })
        } catch (e : Exception){
            FirebaseCrashlytics.getInstance().recordException(e)
        }


        return data
    }

    /**
     * Works the same way as getPost but looks the listing up by its slug and does not log
     * responses.
     */
    fun getPostBySlug(postSlug : String?): MutableLiveData<PostListingModel> {
        val data = MutableLiveData<PostListingModel>()
        try {
            RetrofitInstance.getRetrofitInstance().create(APIService::class.java).getListingBySlug(postSlug)
                .enqueue(object : Callback<PostListingModel> {
                    override fun onResponse(call: Call<PostListingModel>,response: Response<PostListingModel>) {
                        if (!response.isSuccessful) {
                            data.value = null
                        } else {
                            data.value = response.body()
                        }
                    }

                    override fun onFailure(call: Call<PostListingModel>, t: Throwable) {
                        t.printStackTrace()
                        data.value = null
                    }
                })
        } catch (e : Exception){
            FirebaseCrashlytics.getInstance().recordException(e)
        }


        return data
    }

    /**
     * The token and listing id are passed through to updateListingGallery, and galleryUrls is sent
     * as given, including when it is null.
     */
    fun updateGallery(rmpAuthToken: String?,listing_id : String?,galleryUrls : HashMap<String,String>?): MutableLiveData<ResponseModel> {
        val data = MutableLiveData<ResponseModel>()
        try {
            RetrofitInstance.getRetrofitInstance().create(APIService::class.java).updateListingGallery(rmpAuthToken,listing_id,galleryUrls)
                .enqueue(object : Callback<ResponseModel> {
                    override fun onResponse(call: Call<ResponseModel>,response: Response<ResponseModel>) {
                        if (!response.isSuccessful) {
                            data.value = null
                        } else {
                            data.value = response.body()
                        }
                    }

                    override fun onFailure(call: Call<ResponseModel>, t: Throwable) {
                        t.printStackTrace()
                        data.value = null
                    }
                })
        } catch (e : Exception){
            FirebaseCrashlytics.getInstance().recordException(e)
        }


        return data
    }


    /**
     * The picture arrives already encoded in the imageByte map. This method only forwards it.
     */
    fun sendPicture(rmpAuthToken: String?,listing_id : String,imageByte : HashMap<String,String>?): MutableLiveData<ResponseModel> {
        val data = MutableLiveData<ResponseModel>()

        try {
            val call = RetrofitInstance.getRetrofitInstance().create(APIService::class.java).sendPicture(rmpAuthToken,listing_id,imageByte)
            Log.e(TAG, "send picture to : $listing_id")
            call.enqueue(object : Callback<ResponseModel> {
                override fun onResponse(call: Call<ResponseModel>,response: Response<ResponseModel>) {
                    Log.e(TAG, "add picture response : " + response.body())
                    if (!response.isSuccessful) {
                        data.value = null
                    } else {
                        // The "add_picture" analytics event is logged only for successful
                        // responses, with the listing id as item_id.
                        val bundle = Bundle()
                        bundle.putString("item_id", listing_id)
                        FirebaseAnalytics.getInstance(application).logEvent("add_picture", bundle)
                        data.value = response.body()
                    }
                }

                override fun onFailure(call: Call<ResponseModel>, t: Throwable) {
                    t.printStackTrace()
                    data.value = null
                }
            })
        } catch (e : Exception){
            FirebaseCrashlytics.getInstance().recordException(e)
        }


        return data
    }

    /**
     * Turns the raw JSON array into typed fields. Unlike the methods above, it has no try/catch,
     * so an exception while building or enqueueing the call reaches the caller.
     */
    fun <Field : BaseField> getFields(listingType : String?): MutableLiveData<ArrayList<Field>> {
        val data = MutableLiveData<ArrayList<Field>>()

        RetrofitInstance.getRetrofitInstance().create(APIService::class.java).getFields(listingType)
            .enqueue(object : Callback<JsonArrayResponse> {
                override fun onResponse(call: Call<JsonArrayResponse>, response: Response<JsonArrayResponse>) {
                    if (!response.isSuccessful) {
                        data.value = null
                    } else {
                        val listFields = ArrayList<Field>()
                        // The loop covers indices 0 through size-1. An empty array gives an empty
                        // range, so an empty list is posted rather than null.
                        for(i in 0..response.body()!!.data.size-1) {
                            // Each element is cast to JsonObject and must carry a "type" member;
                            // its value is read as a string.
                            val dataObject = response.body()!!.data[i] as JsonObject
                            val type = dataObject["type"].asString
                            val jsonString = dataObject.toString()
                            // BaseField.getFieldFromType receives the element's full JSON text.
                            // Elements for which it returns null are skipped, so the list can be
                            // shorter than the array.
                            val field = BaseField.getFieldFromType<BaseField>(type, jsonString)
                            if (field != null) {
                                // The listing type is copied onto each field before it is added.
                                field.setListingType(listingType)
                                // Because of type erasure this cast is not checked at runtime. A
                                // mismatch between the caller's Field type and the real class
                                // shows up only when an element is read.
                                listFields.add(field as Field)
                            }
                        }
                        data.value = listFields
                    }
                }

                override fun onFailure(call: Call<JsonArrayResponse>, t: Throwable) {
                    t.printStackTrace()
                    data.value = null
                }
            })

        return data
    }

    /**
     * Fetches the social network list. The body goes to observers unchanged, and null is posted on
     * failure.
     */
    fun getSocialNetworks(): MutableLiveData<ArrayList<SocialNetwork>> {
        val data = MutableLiveData<ArrayList<SocialNetwork>>()

        RetrofitInstance.getRetrofitInstance().create(APIService::class.java).getSocialNetworks()
            .enqueue(object : Callback<ArrayList<SocialNetwork>> {
                override fun onResponse(call: Call<ArrayList<SocialNetwork>>, response: Response<ArrayList<SocialNetwork>>) {
                    if (!response.isSuccessful) {
                        data.value = null
                    } else {
                        data.value = response.body()
                    }
                }

                override fun onFailure(call: Call<ArrayList<SocialNetwork>>, t: Throwable) {
                    t.printStackTrace()
                    data.value = null
                }
            })

        return data
    }

    /**
     * listingData is sent as a plain string map. The "job_id" key, if present, is also used for
     * analytics.
     */
    fun sendListing(rmpAuthToken: String?,
                    listingType : String?,
                    listingData : Map<String,String>): MutableLiveData<ResponseModel> {
        val sendListingResponse = MutableLiveData<ResponseModel>()
        RetrofitInstance.getRetrofitInstance().create(APIService::class.java).sendListing(rmpAuthToken,listingType, listingData)
            .enqueue(object : Callback<ResponseModel> {
                override fun onResponse(call: Call<ResponseModel>, response: Response<ResponseModel>) {
                    // This branch does not check isSuccessful. Retrofit gives a null body for
                    // error statuses, so observers then see null just as they do on failure.
                    sendListingResponse.value = response.body()

                    val bundle = Bundle()
                    // The analytics event is logged for every HTTP response. item_id is added only
                    // when listingData has a "job_id", while item_category is always set.
                    if(listingData["job_id"] != null) {
                        bundle.putString("item_id", listingData["job_id"])
                    }
                    bundle.putString("item_category", listingType)
                    FirebaseAnalytics.getInstance(application).logEvent("send_listing", bundle)
                }
                override fun onFailure(call: Call<ResponseModel>, t: Throwable) {
                    Log.e(TAG, "can't send listing")
                    t.printStackTrace()
                    sendListingResponse.value = null
                }
            })


        return sendListingResponse
    }

    companion object {
        private const val TAG = "PostRepo"

        /**
         * Returns at once. The future completes later on the Task listener with the chooser
         * Intent, or it never completes if the link task does not finish.
         */
        @JvmStatic
        fun getShareableIntent(context : Context, model: PostListingModel, shareUser: UserModel?): CompletableFuture<Intent> {

            val future = CompletableFuture<Intent>()
            val shareIntent = Intent(Intent.ACTION_SEND)

            var shareUrl: String? = null
            // For example, listingType "events" with name N gives "Events : N", taking the
            // capitalisation from StringUtils.firstCharUppercase.
            val shareTitle = StringUtils.firstCharUppercase(model.listingType) + " : " + model.name
            // The first entry of galleryNotEmpty becomes the link preview image.
            val shareImage = model.galleryNotEmpty[0]
            val shareDescription = model.description

            // The path prefix follows the listing type. For example, "shops" with slug "abc" gives
            // "/shops/abc", and any other type, including null, falls back to "/spot/".
            when(model.listingType) {
                "events" -> { shareUrl = "/events/" + model.slug }
                "spot" -> {shareUrl = "/spot/" + model.slug }
                "shops" -> {shareUrl = "/shops/" + model.slug }
                else -> {shareUrl = "/spot/" + model.slug }
            }

            var shareText : String? = ""

            // A named user gives text such as "<name> " followed by
            // share_details_with_user_prefix. Without a user or name, the text is a space followed
            // by share_details_without_user_prefix.
            if(shareUser != null && !shareUser.name.isNullOrEmpty()){
                shareText = shareUser.name + " " +  context.resources.getString(R.string.share_details_with_user_prefix)
            } else {
                shareText = " " + context.resources.getString(R.string.share_details_without_user_prefix)
            }

            // This one-slot array is filled by onShareableIntentTaskComplete when shortening
            // succeeds.
            val shortLink = arrayOfNulls<Uri>(1)

            shareIntent.type = "text/plain"

            // addOnCompleteListener also runs when the task fails. Both listeners then try to
            // complete the future, and CompletableFuture keeps only the first value, so later
            // complete calls have no effect.
            AppUtils.createshortDynamicLink(shareUrl, shareTitle, shareDescription, shareImage)
                .addOnCompleteListener {
                task: Task<ShortDynamicLink> ->
                    onShareableIntentTaskComplete(shortLink, shareIntent, shareText, future, context, shareUrl, shareTitle, shareDescription, shareImage, task)
                }.addOnFailureListener { e ->
                    FirebaseCrashlytics.getInstance().recordException(e)

                    // The long link is built locally from the same path, title, description and
                    // image, so sharing still works without the shortening service.
                    val longLink: DynamicLink =
                        AppUtils.createLongDynamicLink(shareUrl, shareTitle, shareDescription, shareImage)
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText + " : " + longLink.uri)
                    Log.e("Share","long link: " + longLink.uri)
                    future.complete(Intent.createChooser(shareIntent, context.resources.getString(R.string.share_with)))

                }
            // toCompletableFuture on a CompletableFuture returns that same future.
            return future.toCompletableFuture()
        }

        /**
         * Completes future with the share chooser: the text with the short link, or with the long
         * link when shortening failed. PostDataRepositoryCompletionListener calls it with its task too.
         */
        @JvmStatic
        fun onShareableIntentTaskComplete(shortLink: Array<Uri?>, shareIntent: Intent, shareText: String?, future: CompletableFuture<Intent>, context: Context,
                                          shareUrl: String?, shareTitle: String?, shareDescription: String?, shareImage: String?, task: Task<ShortDynamicLink>) {
            // Success needs both a successful task and a non-null result; anything else falls
            // through to the long link.
            if(task.isSuccessful && task.result != null){
                // The short link is stored in the caller's array as well as placed in the share
                // text.
                shortLink[0] = task.result?.shortLink
                Log.e("Share","short link: " + shortLink[0])
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText + " : " + shortLink[0])
                future.complete(Intent.createChooser(shareIntent, context.resources.getString(R.string.share_with)))
            } else {
                task.exception!!.printStackTrace()

                // This fallback produces the same share text format as the failure listener in
                // getShareableIntent, with the long link in place of the short one.
                val longLink: DynamicLink =
                    AppUtils.createLongDynamicLink(shareUrl, shareTitle, shareDescription, shareImage)
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText + " : " + longLink.uri)
                Log.e("Share","long link: " + longLink.uri)
                future.complete(Intent.createChooser(shareIntent, context.resources.getString(R.string.share_with)))

            }
        }

    }
}
