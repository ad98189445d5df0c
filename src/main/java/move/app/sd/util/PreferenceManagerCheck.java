/*
 * Stores three independent first-launch flags, for gender, age and notes, each in its own private
 * SharedPreferences file.
 */
package move.app.sd.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManagerCheck {
    Context _context;

    int PRIVATE_MODE = Context.MODE_PRIVATE;

    private static final String PREF_GENDER = "gender";
    /**
     * All three flags share the key IsFirstTimeLaunch; they stay separate only because each is
     * read and written through a different preferences file.
     */
    private static final String IS_FIRST_TIME_GENDER_LAUNCH = "IsFirstTimeLaunch";
    private static final String PREF_AGE = "age";
    private static final String IS_FIRST_TIME_AGE_LAUNCH = "IsFirstTimeLaunch";

    private static final String PREF_NOTE = "note";
    private static final String IS_FIRST_TIME_LAUNCH_NOTES = "IsFirstTimeLaunch";

    SharedPreferences prefGender;
    SharedPreferences prefAge;
    SharedPreferences prefNote;

    SharedPreferences.Editor editorGender;
    SharedPreferences.Editor editorAge;
    SharedPreferences.Editor editorNote;

    /**
     * The editors are created once here and reused, so every setter writes through the single
     * editor for its file.
     */
    public PreferenceManagerCheck(Context context) {
        _context = context;
        prefGender = context.getSharedPreferences(PREF_GENDER, PRIVATE_MODE);
        prefAge = _context.getSharedPreferences(PREF_AGE, PRIVATE_MODE);
        prefNote = _context.getSharedPreferences(PREF_NOTE, PRIVATE_MODE);

        editorGender = prefGender.edit();
        editorAge = prefAge.edit();
        editorNote = prefNote.edit();
    }

    public void setFirstTimeNoteLaunch(boolean isFirstTime) {
        editorNote.putBoolean(IS_FIRST_TIME_LAUNCH_NOTES, isFirstTime);
        // commit writes synchronously on the calling thread, and its boolean result is not
        // checked.
        editorNote.commit();
    }

    public void setFirstTimeGenderLaunch(boolean isFirstTime) {
        editorGender.putBoolean(IS_FIRST_TIME_GENDER_LAUNCH, isFirstTime);
        editorGender.commit();
    }

    public void setFirstTimeAgeLaunch(boolean isFirstTime) {
        editorAge.putBoolean(IS_FIRST_TIME_AGE_LAUNCH, isFirstTime);
        editorAge.commit();
    }

    public boolean isFirstTimeGenderLaunch() {
        // Returns true until a setter has stored a value, so a fresh install reports a first
        // launch for each of the three screens independently.
        return prefGender.getBoolean(IS_FIRST_TIME_GENDER_LAUNCH, true);
    }

    public boolean isFirstTimeAgeLaunch() {
        return prefAge.getBoolean(IS_FIRST_TIME_AGE_LAUNCH, true);
    }

    public boolean isFirstNoteLaunch() {
        return prefNote.getBoolean(IS_FIRST_TIME_LAUNCH_NOTES, true);
    }

}
