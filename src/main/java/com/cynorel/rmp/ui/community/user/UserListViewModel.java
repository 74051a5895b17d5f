/*
 * Holds an observable list of users for a screen, created empty on first read so reads through
 * getUsersList get a list rather than null.
 */
package com.cynorel.rmp.ui.community.user;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.cynorel.rmp.models.user.UserModel;

import java.util.ArrayList;
import java.util.List;

public class UserListViewModel extends AndroidViewModel {

    private MutableLiveData<List<UserModel>> usersList;

    public UserListViewModel(@NonNull Application application) {
        super(application);
        usersList = new MutableLiveData<>();
    }


    public MutableLiveData<List<UserModel>> getUsersList() {
        if (usersList.getValue() == null) {
            usersList.setValue(new ArrayList<UserModel>());
        }
        return usersList;
    }

    public void setUsersList(List<UserModel> usersList) {
        this.getUsersList().setValue(usersList);
    }

    /**
     * The current list is changed in place and then set again, since setting the value is what
     * notifies observers.
     */
    public void addUser(UserModel user) {
        List<UserModel> actualList = getUsersList().getValue();
        actualList.add(user);
        this.setUsersList(actualList);
    }

    /**
     * Removes the first element that is equal to user; when none matches, the list is unchanged
     * but observers are still notified.
     */
    public void removeUser(UserModel user) {
        List<UserModel> actualList = getUsersList().getValue();
        actualList.remove(user);
        this.setUsersList(actualList);
    }
}
