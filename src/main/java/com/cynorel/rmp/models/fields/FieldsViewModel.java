/*
 * Android ViewModel that hands out form fields and social networks for the screen. It creates a
 * PostDataRepository from the application and passes both requests straight through to it, so its
 * LiveData lives as long as the repository and not as long as any one activity.
 */
package com.cynorel.rmp.models.fields;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.cynorel.rmp.models.links.SocialNetwork;
import com.cynorel.rmp.repositories.PostDataRepository;

import java.util.ArrayList;

public class FieldsViewModel<Field extends BaseField> extends AndroidViewModel {

    private PostDataRepository repository;

    public FieldsViewModel(Application application) {
        super(application);
        repository = new PostDataRepository(application);
    }

    /**
     * Returns the repository's LiveData unchanged. Field is only a type parameter here, so the
     * element type is not checked.
     */
    public MutableLiveData<ArrayList<Field>> getFields(String listingType) {
        return repository.getFields(listingType);
    }

    /**
     * Get social networks
     *
     * @return A liveData of social networks
     */
    public MutableLiveData<ArrayList<SocialNetwork>> getSocialNetworks() {
        return repository.getSocialNetworks();
    }

}
