/*
 * Hands out one LiveData of taxonomy terms for each pair of taxonomy and search text. It fetches
 * from TaxonomyRepository only on the first request for a pair and then reuses that LiveData for
 * the life of this ViewModel.
 */
package com.cynorel.rmp.models.terms;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.cynorel.rmp.repositories.TaxonomyRepository;

import java.util.HashMap;

public class TaxonomyViewModel extends AndroidViewModel {

    private HashMap<String, MutableLiveData<TaxonomyResponseModel>> taxonomyMutableLiveDataHashMap = new HashMap<>();

    private TaxonomyRepository taxonomyRepository;

    public TaxonomyViewModel(Application application) {
        super(application);
        taxonomyRepository = new TaxonomyRepository(application);
    }

    public MutableLiveData<TaxonomyResponseModel> getTaxonomies(String taxonomy) {
        return getTaxonomies(taxonomy, "");
    }

    public MutableLiveData<TaxonomyResponseModel> getTaxonomies(String taxonomy, String searchTerms) {
        // The key joins both inputs, e.g. taxonomy "genre" with no search text gives "genre_".
        // Each new key triggers one repository call, and later calls with the same key get the
        // same LiveData back.
        final String cacheKey = taxonomy + "_" + searchTerms;
        if (taxonomyMutableLiveDataHashMap.get(cacheKey) == null) {
            taxonomyMutableLiveDataHashMap.put(cacheKey, taxonomyRepository.getTaxonomies(taxonomy, searchTerms));
        }
        return taxonomyMutableLiveDataHashMap.get(cacheKey);
    }
}
