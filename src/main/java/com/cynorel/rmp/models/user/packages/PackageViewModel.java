/*
 * Exposes a user's packages to UI code: the constructor builds a UserDataRepository from the
 * Application, and getUserPackages passes the auth token straight to that repository.
 */
package com.cynorel.rmp.models.user.packages;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.cynorel.rmp.repositories.UserDataRepository;

public class PackageViewModel extends AndroidViewModel {

    UserDataRepository userDataRepository;
    MutableLiveData<PackageResponseModel> packageResponseModelMutableLiveData = new MutableLiveData<>();

    public PackageViewModel(Application application) {
        super(application);
        userDataRepository = new UserDataRepository(application);
    }

    public MutableLiveData<PackageResponseModel> getUserPackages(String authToken) {
        // Each call returns whatever LiveData the repository hands back for this token.
        return userDataRepository.getPackagesForUser(authToken);
    }
}
