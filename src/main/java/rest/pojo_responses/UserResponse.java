/*
 * Gson reads only the name field of a user's JSON.
 */
package rest.pojo_responses;

import com.google.gson.annotations.SerializedName;

public class UserResponse {

    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }
}
