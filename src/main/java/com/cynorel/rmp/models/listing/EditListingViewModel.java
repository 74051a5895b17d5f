/*
 * Adds a loading flag and a step counter to the post view model for a stepped edit flow. previous
 * and next shift the step by one and do nothing while loading. Both setters use postValue, so a
 * new value reaches observers later on the main thread. currentStep starts without a value, so it
 * must be set before previous or next unboxes it.
 */
package com.cynorel.rmp.models.listing;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

public class EditListingViewModel extends PostViewModel {
    private MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    private MutableLiveData<Integer> currentStep = new MutableLiveData<>();

    public EditListingViewModel(Application application) {
        super(application);
        // Uses setValue rather than postValue so the flag holds false at once, and the unboxing in
        // previous and next never meets null.
        this.isLoading.setValue(false);
    }

    public MutableLiveData<Boolean> isLoading() {
        return isLoading;
    }

    public void setLoading(Boolean isLoading) {
        this.isLoading.postValue(isLoading);
    }

    public MutableLiveData<Integer> getCurrentStep() {
        return currentStep;
    }

    public void setCurrentStep(Integer currentStep) {
        this.currentStep.postValue(currentStep);
    }

    public void previous() {
        if (!isLoading.getValue()) {
            // Reads the value last delivered, so two quick calls before the post lands both start
            // from the same step.
            setCurrentStep(getCurrentStep().getValue() - 1);
        }
    }

    public void next() {
        if (!isLoading.getValue()) {
            setCurrentStep(getCurrentStep().getValue() + 1);
        }
    }

}
