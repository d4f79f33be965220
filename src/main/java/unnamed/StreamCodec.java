/*
 * Reads a value from a byte stream and writes one to another, and supplies a default value. Both
 * I/O methods take a continuation handle, and readFrom can throw PreferencesParseException.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

public interface StreamCodec {
   Object defaultValue();

   Object readFrom(InputStream input, ResumeHandle continuation) throws PreferencesParseException;

   Object writeTo(Object value, OutputStream output, ResumeHandle continuation);
}
