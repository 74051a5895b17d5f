/*
 * Exposes user data from UserDataRepository as LiveData. Single users are cached per id in a map
 * of LiveData, and list queries replace one shared list LiveData on each call. Updates and id-list
 * lookups are passed straight through.
 */
package com.cynorel.rmp.ui.community.user;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.cynorel.rmp.base.UpdateField;
import com.cynorel.rmp.models.user.RmpApiUserArrayResponse;
import com.cynorel.rmp.models.user.UserModel;
import com.cynorel.rmp.repositories.UserDataRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserViewModel extends AndroidViewModel {

    MutableLiveData<RmpApiUserArrayResponse> userListLiveData;
    /**
     * Maps an API user id to the LiveData the repository returned for it.
     */
    HashMap<String, MutableLiveData<UserModel>> userModelsMutableLiveData;
    UserDataRepository userDataRepository;
    HashMap<String, UserModel> userModelHashMap;

    public UserViewModel(@NonNull Application application) {
        super(application);
        userDataRepository = new UserDataRepository(application);
        userModelsMutableLiveData = new HashMap<String, MutableLiveData<UserModel>>();
        userListLiveData = new MutableLiveData<>();

    }

    /**
     * The cached LiveData is returned only once it holds a value; a missing entry, or one still
     * empty, triggers a new repository load that replaces the entry.
     */
    public MutableLiveData<UserModel> getUser(String rmpApiId) {
        if (userModelsMutableLiveData != null && userModelsMutableLiveData.get(rmpApiId) != null && userModelsMutableLiveData.get(rmpApiId).getValue() != null) {
            return userModelsMutableLiveData.get(rmpApiId);
        }
        return loadUser(rmpApiId);
    }


    /**
     * Passes -1 as the seed; each call replaces userListLiveData, so the object returned is the
     * one created for this page and search.
     */
    public MutableLiveData<RmpApiUserArrayResponse> getUsers(int page, String search) {
        loadUsers(page, search, -1);
        return userListLiveData;
    }

    public MutableLiveData<RmpApiUserArrayResponse> getUsers(int page, String search, int seed) {
        loadUsers(page, search, seed);
        return userListLiveData;
    }

    /**
     * Stores the new LiveData before returning it so getUser can reuse it once it has a value.
     */
    public MutableLiveData<UserModel> loadUser(String rmpApiId) {
        userModelsMutableLiveData.put(rmpApiId, userDataRepository.getUser(rmpApiId));
        return userModelsMutableLiveData.get(rmpApiId);
    }

    public void loadUsers(int page, String search) {
        userListLiveData = userDataRepository.getUsers(page, search, -1);
    }

    /**
     * Same query as the two-argument form, with a seed chosen by the caller.
     */
    public void loadUsers(int page, String search, int seed) {
        userListLiveData = userDataRepository.getUsers(page, search, seed);
    }

    public MutableLiveData<UserModel> updateUser(HashMap<String, Object> fieldToUpdate, String rmpAuthToken) {
        return userDataRepository.updateUser(fieldToUpdate, rmpAuthToken);
    }

    public MutableLiveData<UpdateField> updatePicture(String imageBase64, String fieldName, String rmpAuthToken) {
        return userDataRepository.updatePicture(imageBase64, fieldName, rmpAuthToken);
    }
    public MutableLiveData<List<UserModel>> getUsers(ArrayList<String> usersIdToGet) {
        return userDataRepository.getUsers(usersIdToGet);
    }

}
