/*
 * Keeps the session being built as LiveData and merges key-value updates into it.
 */
package com.cynorel.rmp.ui.session;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.cynorel.rmp.models.session.SessionModel;

import java.util.Map;

public class SessionViewModel extends AndroidViewModel {

    private MutableLiveData<SessionModel> sessionLiveData;

    public SessionViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Creates the LiveData lazily on first access; updateSession also publishes through this
     * getter.
     */
    public MutableLiveData<SessionModel> getSessionLiveData() {
        if (sessionLiveData == null) {
            sessionLiveData = new MutableLiveData<>();
        }
        return sessionLiveData;
    }

    /**
     * Starts from the current session, or from a new SessionModel when none is set or the LiveData
     * was never created. It applies each entry with set, then sets the same object back. For
     * example, two calls with one key each leave both keys on one SessionModel. It must run on the
     * main thread because of setValue. An empty map still publishes, creating an empty session if
     * none existed.
     */
    public void updateSession(Map<String, Object> sparseUpdate) {
        // get current session if any
        SessionModel currentSession = sessionLiveData != null ? sessionLiveData.getValue() : null;

        // If not, create new one
        if (currentSession == null) {
            currentSession = new SessionModel();
        }

        // set all updates
        for (Map.Entry<String, Object> tuple : sparseUpdate.entrySet()) {
            currentSession.set(tuple.getKey(), tuple.getValue());
        }

        // set livedata
        getSessionLiveData().setValue(currentSession);
    }
}
