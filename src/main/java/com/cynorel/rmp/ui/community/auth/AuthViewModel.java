/*
 * Holds the auth requests used by the sign-in pages: each call builds or forwards credentials to
 * UserDataRepository and hands back the LiveData it returns for the caller to observe.
 */
package com.cynorel.rmp.ui.community.auth;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.cynorel.rmp.base.RmpAccountNetwork;
import com.cynorel.rmp.models.user.AuthStatus;
import com.cynorel.rmp.repositories.UserDataRepository;

public class AuthViewModel extends AndroidViewModel {

    UserDataRepository userDataRepository;
    /**
     * LiveData of the latest login or register call. It is null until one of them runs and is
     * replaced on each call, so getAuthStatus follows whichever ran last.
     */
    MutableLiveData<AuthStatus> authStatus;

    public AuthViewModel(@NonNull Application application) {
        super(application);
        userDataRepository = new UserDataRepository(application);
    }

    public MutableLiveData<AuthStatus> getAuthStatus() {
        return authStatus;
    }

    public MutableLiveData<AuthStatus> loginUser(String mail,String password) {
        RmpAccountNetwork rmpNetwork = new RmpAccountNetwork("ridemypark",mail,null,password);
        authStatus = UserDataRepository.login(rmpNetwork);
        return authStatus;
    }

    public MutableLiveData<AuthStatus> registerUser(String mail,String password) {
        authStatus = userDataRepository.register(mail,password);
        return authStatus;
    }

    public MutableLiveData<AuthStatus> sendForgetPasswordMail(String mail) {
        // The result is not kept in authStatus, so getAuthStatus never reflects reset-mail
        // requests.
        return userDataRepository.sendForgetPasswordMail(mail);
    }


}
