/*
 * Keeps a Boolean LiveData flag, starting at false, in a ViewModel so that it survives
 * configuration changes of the activity.
 */
package com.cynorel.rmp.base;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

public class RmpActivityViewModel extends AndroidViewModel {

    private MutableLiveData<Boolean> activityCreated = new MutableLiveData<>();

    public RmpActivityViewModel(Application application) {
        super(application);
        activityCreated.setValue(false);
    }

    public MutableLiveData<Boolean> getActivityCreated() {
        return activityCreated;
    }

    public void setActivityCreated(boolean activityCreated) {
        // setValue must be called on the main thread.
        this.activityCreated.setValue(activityCreated);
    }

}
