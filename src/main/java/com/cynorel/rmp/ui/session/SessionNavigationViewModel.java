/*
 * Holds as LiveData the page number a session screen should move to. setPageToGo logs the number
 * and sets it with setValue, so it must be called on the main thread. CreateSessionMapFragment
 * reacts only to page 1.
 */
package com.cynorel.rmp.ui.session;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.cynorel.rmp.utils.Log;

public class SessionNavigationViewModel extends AndroidViewModel {

    private MutableLiveData<Integer> pageToGo = new MutableLiveData<>();

    public SessionNavigationViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<Integer> getPageToGo() {
        return pageToGo;
    }

    public void setPageToGo(Integer pageNumber) {
        Log.e("SessionNav", "go to page : " + pageNumber);
        this.pageToGo.setValue(pageNumber);
    }
}
