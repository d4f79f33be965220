/*
 * Turns a settings JSON object into Settings. It picks a transform from the settings_version
 * field, and that transform builds the result using the stored settings.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsParser {
   public final SettingsStorage storage;

   public SettingsParser(SettingsStorage storage) {
      this.storage = storage;
   }

   public static SettingsJsonTransform createTransform(int version) {
      // Only version 3 gets the V3 transform. Any other number, such as 2 or 4, logs a debug
      // message and falls back to the default transform instead of failing.
      if (version != 3) {
         StringBuilder message = new StringBuilder();
         message.append("Could not determine SettingsJsonTransform for settings version ");
         message.append(version);
         message.append(". Using default settings values.");
         AppLogger.getLogger().debug(message.toString());
         return new DefaultSettingsJsonTransform();
      } else {
         return new SettingsV3JsonTransform();
      }
   }

   public Settings parse(JSONObject json) throws JSONException {
      // getInt throws JSONException when settings_version is missing or not numeric, so such a
      // document fails here instead of reaching the default transform.
      return createTransform(json.getInt("settings_version")).buildFromJson(this.storage, json);
   }
}
