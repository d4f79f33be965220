/*
 * Exposes parsing only through the companion's parse, so callers see one exception type; the
 * abstract class itself declares no members.
 */
package unnamed

import java.io.InputStream

/** A [PreferencesProto.parseFrom] wrapper that maps parse errors to [PreferencesParseException]. */
internal abstract class PreferencesProtoParser {
    companion object {
        @Throws(PreferencesParseException::class)
        fun parse(stream: InputStream): PreferencesProto {
            try {
                return PreferencesProto.parseFrom(stream)
            } catch (e: ProtoParseException) {
                throw PreferencesParseException("Unable to parse preferences proto.", e)
            }
        }
    }
}
