/*
 * Gson fills id and name from a category's JSON; there are no setters.
 */
package rest.pojo_responses;

import com.google.gson.annotations.SerializedName;

public class CategoryResponse {

    @SerializedName("id")
    private Long id;
    @SerializedName("name")
    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
