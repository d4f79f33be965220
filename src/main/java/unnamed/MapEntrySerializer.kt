/*
 * Serializes a single Map.Entry with kotlinx.serialization as a map-shaped structure holding one
 * key and one value, using the supplied serializers. extractKey and extractValue take the two
 * parts out of an entry, and createEntry builds the nested MapEntry from a decoded key and value.
 */
package unnamed

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.descriptors.buildSerialDescriptor

@OptIn(InternalSerializationApi::class)
class MapEntrySerializer(
    keySerializer: KSerializer<Any?>,
    valueSerializer: KSerializer<Any?>
) : AbstractMapSerializer<Any?, Any, Any?>(keySerializer, valueSerializer) {
    /**
     * The descriptor has kind MAP with two elements named key and value, each described by its own
     * serializer.
     */
    override val descriptor: SerialDescriptor = buildSerialDescriptor("kotlin.collections.Map.Entry", StructureKind.MAP) {
        element("key", keySerializer.descriptor)
        element("value", valueSerializer.descriptor)
    }

    /**
     * The receiver must be a non-null Map.Entry, or the unchecked cast throws.
     */
    override fun Any?.extractKey(): Any? {
        val entry = this as Map.Entry<Any, Any>
        return entry.key
    }

    override fun Any?.extractValue(): Any? {
        val entry = this as Map.Entry<Any, Any>
        return entry.value
    }

    override fun createEntry(key: Any?, value: Any?): Any {
        return MapEntry(key, value)
    }

    class MapEntry(key: Any?, value: Any?) :
        Map.Entry<Any?, Any?> {
        override val key: Any? = key
        override val value: Any? = value

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is MapEntry) return false
            if (key != other.key) return false
            if (value != other.value) return false
            return true
        }

        /**
         * Combines the two hashes as 31 * key + value, with null counting as 0, so key "a" (hash
         * 97) with value null gives 3007.
         */
        override fun hashCode(): Int {
            var result = key?.hashCode() ?: 0
            result = 31 * result + (value?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "MapEntry(key=$key, value=$value)"
        }
    }
}
