/*
 * Holds a page of UserModel results with its seed and page number. The success value comes from
 * RmpApiResponse and is printed by toString.
 */
package com.cynorel.rmp.models.user;

import com.cynorel.rmp.network.RmpApiResponse;

import java.util.List;

public class RmpApiUserArrayResponse extends RmpApiResponse {

    public int seed;
    public int page;
    public List<UserModel> results;

    @Override
    public String toString() {
        return "RmpApiUserArrayResponse{" +
                "seed=" + seed +
                ", success=" + success +
                ", page=" + page +
                ", results=" + results +
                '}';
    }
}
