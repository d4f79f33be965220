package unnamed;

import android.content.SharedPreferences;

import kotlin.jvm.functions.Function1;

public abstract class SharedPrefsUtil {
    public static final void edit(SharedPreferences sharedPreferences, Function1 function1) {
        editPreferences(sharedPreferences, function1);
    }

    public static final void editPreferences(SharedPreferences sharedPreferences, Function1 function1) {
        // Edits made by function1 are only saved by apply(), which writes asynchronously. If
        // function1 throws, nothing is applied.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        function1.invoke(editor);
        editor.apply();
    }
}
