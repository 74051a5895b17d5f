/*
 * Keeps a list of models in LiveData that outlives configuration changes; add and remove edit the
 * current list in place and then set it again so observers are notified.
 */
package com.cynorel.rmp.models;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

public class RmpModelListViewModel extends AndroidViewModel {
    private MutableLiveData<List<RmpModel>> modelsList = new MutableLiveData<>();


    public RmpModelListViewModel(Application application) {
        super(application);
    }


    /**
     * Fills in an empty list on first access, so callers never get a null value; setValue here
     * must run on the main thread.
     */
    public MutableLiveData<List<RmpModel>> getModelsList() {
        if (modelsList.getValue() == null) {
            modelsList.setValue(new ArrayList<>());
        }
        return modelsList;
    }

    public void setModelsList(List<RmpModel> modelsList) {
        this.getModelsList().setValue(modelsList);
    }

    public void addModel(RmpModel model) {
        List<RmpModel> models = getModelsList().getValue();
        models.add(model);
        setModelsList(models);
    }

    public void removeModel(RmpModel model) {
        List<RmpModel> models = getModelsList().getValue();
        // Removes the first model whose id equals this model's id.
        models.remove(model);
        setModelsList(models);
    }

}
