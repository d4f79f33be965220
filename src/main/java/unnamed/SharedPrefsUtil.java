package unnamed;

import android.content.SharedPreferences;

import kotlin.jvm.functions.Function1;

public abstract class SharedPrefsUtil {
    public static final void edit(SharedPreferences sharedPreferences, Function1 block) {
        editPreferences(sharedPreferences, block);
    }

    public static final void editPreferences(SharedPreferences sharedPreferences, Function1 block) {
        // Edits made by block are only saved by apply(), which writes asynchronously. If
        // block throws, nothing is applied.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        block.invoke(editor);
        editor.apply();
    }
}
