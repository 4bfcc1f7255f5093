/*
 * Reads and writes the selected view type in a private SharedPreferences file whose name comes
 * from a string resource. One editor is created in the constructor and reused by every write. When
 * no value has been stored, the value comes from an integer resource.
 */
package preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.pririlia.wp_frontend.R;

public class Preferences {

    Context context;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    public Preferences(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE );
        this.editor = this.preferences.edit();
    }

    private SharedPreferences getSettings(){
        return this.preferences;
    }

    private SharedPreferences.Editor getEditor(){
        return this.editor;
    }

    public int getSelectedViewType(){
        return this.getSettings().getInt("selected_view_type", context.getResources().getInteger(R.integer.default_view));
    }

    public void setSelectedViewType(int value){
        // commit writes to storage before it returns.
        this.getEditor().putInt("selected_view_type" , value).commit();
        this.getEditor().commit();
    }
}
