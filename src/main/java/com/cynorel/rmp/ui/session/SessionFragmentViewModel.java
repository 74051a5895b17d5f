/*
 * Holds three session counts (invitations, sessions to discover, participations) as LiveData so
 * the home screen can label its tabs. Each setter uses setValue, so it must run on the main
 * thread. A count stays unset until its setter is first called.
 */
package com.cynorel.rmp.ui.session;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

public class SessionFragmentViewModel extends AndroidViewModel {

    /**
     * These fields are package-private, so classes in this package can reach the LiveData directly
     * without the getters.
     */
    MutableLiveData<Integer> nbSessionInvitedTo = new MutableLiveData<>();
    MutableLiveData<Integer> nbSessionToDiscover = new MutableLiveData<>();
    MutableLiveData<Integer> nbSessionParticipating = new MutableLiveData<>();

    public SessionFragmentViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<Integer> getNbSessionInvitedTo() {
        return nbSessionInvitedTo;
    }

    public void setNbSessionInvitedTo(Integer nbSessionInvitedTo) {
        this.nbSessionInvitedTo.setValue(nbSessionInvitedTo);
    }

    public MutableLiveData<Integer> getNbSessionParticipating() {
        return nbSessionParticipating;
    }

    public MutableLiveData<Integer> getNbSessionToDiscover() {
        return nbSessionToDiscover;
    }

    public void setNbSessionParticipating(Integer nbSessionParticipating) {
        this.nbSessionParticipating.setValue(nbSessionParticipating);
    }

    public void setNbSessionToDiscover(Integer nbSessionToDiscover) {
        this.nbSessionToDiscover.setValue(nbSessionToDiscover);
    }
}
