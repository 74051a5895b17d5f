/*
 * Fetches taxonomy terms from the REST API with Retrofit and returns a LiveData that the callback
 * sets once. The shorter overloads default the search to "", showEmpty to false and perPage to 0.
 * When the reply holds terms, each name is lowercased and translated through the application
 * context, then the list is sorted by count, highest first, before it is published.
 */
package com.cynorel.rmp.repositories;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.cynorel.rmp.models.terms.TaxonomyResponseModel;
import com.cynorel.rmp.models.terms.TermModel;
import com.cynorel.rmp.network.APIService;
import com.cynorel.rmp.network.RetrofitInstance;
import com.cynorel.rmp.utils.AppUtils;
import com.cynorel.rmp.utils.Log;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Collections;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TaxonomyRepository {

    /**
     * Used as the context for translating term names.
     */
    Application application;

    public TaxonomyRepository(Application application) {

        super();
        this.application = application;

    }


    public MutableLiveData<TaxonomyResponseModel> getTaxonomies(String taxonomy) {
        return getTaxonomies(taxonomy, "", false, 0);
    }

    public MutableLiveData<TaxonomyResponseModel> getTaxonomies(String taxonomy, int perPage) {
        return getTaxonomies(taxonomy, "", false, perPage);
    }
    public MutableLiveData<TaxonomyResponseModel> getTaxonomies(String taxonomy, String searchString, int perPage) {
        return getTaxonomies(taxonomy, searchString, false, perPage);
    }


    public MutableLiveData<TaxonomyResponseModel> getTaxonomies(String taxonomy, String searchString) {
        return getTaxonomies(taxonomy, searchString, false, 0);
    }




    public MutableLiveData<TaxonomyResponseModel> getTaxonomies(String taxonomy, String searchString, boolean showEmpty,
                                                                int perPage) {
        MutableLiveData<TaxonomyResponseModel> taxonomyList = new MutableLiveData<>();

        APIService myInterface = RetrofitInstance.getRetrofitInstance().create(APIService.class);

        Call<TaxonomyResponseModel> call = myInterface.getTaxonomies(taxonomy, searchString, showEmpty, perPage);
        // call.request() builds the request for logging without sending it; enqueue below sends
        // it.
        Log.e("APIService", "call : " + call.request().url().toString());
        call.enqueue(new Callback<TaxonomyResponseModel>() {
            @Override
            public void onResponse(@NonNull Call<TaxonomyResponseModel> call, @NonNull Response<TaxonomyResponseModel> response) {
                Log.e("Repository", "getTaxonomies::Reponse");

                TaxonomyResponseModel taxonomies = response.body();
                if (taxonomies != null && taxonomies.getData() != null && !taxonomies.getData().isEmpty()) {

                    for (TermModel term : taxonomies.getData()) {
                        String name = term.getNameLowerCase();
                        // A failed translation is reported to Crashlytics and the lowercased name
                        // is kept, so one bad term does not stop the loop.
                        try {
                            name = AppUtils.translate(application, name);

                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                        term.setName(name);
                    }

                    // Compares s2 to s1 to get descending order: counts 3, 10, 7 become 10, 7, 3.
                    Collections.sort(taxonomies.getData(), (s1, s2) ->
                            s2.getCount().compareTo(s1.getCount()));

                }

                // Publishes the body even when it is null or empty; Retrofit gives a null body for
                // non-2xx replies, and onFailure also publishes null, so observers see null for
                // both cases.
                taxonomyList.setValue(response.body());
            }

            @Override
            public void onFailure(@NonNull Call<TaxonomyResponseModel> call, @NonNull Throwable t) {
                Log.e("Repository", "getTaxonomies::Failed");
                t.printStackTrace();
                taxonomyList.setValue(null);
            }
        });
        return taxonomyList;
    }


}
