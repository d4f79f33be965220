/*
 * Reads and writes the wrapper whose article_attachments key holds a list of AttachmentDto, with
 * each element handled by the AttachmentDto adapter through the list adapter from Moshi.
 */
package zendesk.guidekit.android.internal.rest.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class AttachmentResponseDtoJsonAdapter(moshi: Moshi) : JsonAdapter<AttachmentResponseDto>() {

    @JvmField
    val options: JsonReader.Options = JsonReader.Options.of("article_attachments")
    @JvmField
    val articleAttachmentsAdapter: JsonAdapter<List<AttachmentDto>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, AttachmentDto::class.java), emptySet(), "articleAttachments")

    override fun fromJson(reader: JsonReader): AttachmentResponseDto {
        var articleAttachments: List<AttachmentDto>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // The list is optional: a JSON null or an absent key leaves it null and raises no
                // error, unlike the required article in the article wrapper.
                0 -> articleAttachments = articleAttachmentsAdapter.fromJson(reader)
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        // Other keys have already been skipped, so only the list reaches the DTO.
        return AttachmentResponseDto(articleAttachments)
    }

    override fun toJson(writer: JsonWriter, value: AttachmentResponseDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // A null list is passed to the list adapter as it is, so the writer's serializeNulls
        // setting decides whether the key appears.
        writer.name("article_attachments"); articleAttachmentsAdapter.toJson(writer, value.articleAttachments)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(AttachmentResponseDto)"
}
