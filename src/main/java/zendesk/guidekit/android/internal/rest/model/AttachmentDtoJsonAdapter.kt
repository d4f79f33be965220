/*
 * Reads and writes an AttachmentDto as a JSON object with snake_case keys. fromJson maps each key
 * to its index in options, decodes the value with a shared per-type adapter into a local, and
 * builds the DTO after the object ends. toJson writes every field back under the same keys.
 * article_id and id are required, while all other fields may be absent or null.
 */
package zendesk.guidekit.android.internal.rest.model

import com.squareup.moshi.internal.Util

import java.time.LocalDateTime

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AttachmentDtoJsonAdapter(moshi: Moshi) : JsonAdapter<AttachmentDto>() {

    /**
     * selectName returns positions in this list, so its order must match the numbered branches in
     * fromJson.
     */
    @JvmField
    val options: JsonReader.Options = JsonReader.Options.of(
        "article_id", "content_type", "content_url", "created_at", "display_file_name",
        "file_name", "relative_path", "updated_at", "id", "inline", "size", "url",
    )
    /**
     * This Long adapter also reads and writes id. contentTypeAdapter below serves every optional
     * string field, including content_url, the file names, relative_path and url.
     */
    @JvmField
    val articleIdAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "articleId")
    @JvmField
    val contentTypeAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "contentType")
    @JvmField
    val createdAtAdapter: JsonAdapter<LocalDateTime?> = moshi.adapter(LocalDateTime::class.java, emptySet(), "createdAt")
    @JvmField
    val inlineAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "inline")
    @JvmField
    val sizeAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "size")

    override fun fromJson(reader: JsonReader): AttachmentDto {
        var articleId: Long? = null
        var contentType: String? = null
        var contentUrl: String? = null
        var createdAt: LocalDateTime? = null
        var displayFileName: String? = null
        var fileName: String? = null
        var relativePath: String? = null
        var updatedAt: LocalDateTime? = null
        var id: Long? = null
        var inline: Boolean? = null
        var size: Long? = null
        var url: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for article_id is rejected here with an exception naming both
                // articleId and article_id, so the message shows the Kotlin name and the JSON key.
                0 -> articleId = articleIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("articleId", "article_id", reader)
                1 -> contentType = contentTypeAdapter.fromJson(reader)
                2 -> contentUrl = contentTypeAdapter.fromJson(reader)
                3 -> createdAt = createdAtAdapter.fromJson(reader)
                4 -> displayFileName = contentTypeAdapter.fromJson(reader)
                5 -> fileName = contentTypeAdapter.fromJson(reader)
                6 -> relativePath = contentTypeAdapter.fromJson(reader)
                7 -> updatedAt = createdAtAdapter.fromJson(reader)
                8 -> id = articleIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                9 -> inline = inlineAdapter.fromJson(reader)
                10 -> size = sizeAdapter.fromJson(reader)
                11 -> url = contentTypeAdapter.fromJson(reader)
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        // Required fields are checked only after the whole object is read, because keys may arrive
        // in any order. For example, an object holding only id 7 fails here because article_id is
        // missing.
        return AttachmentDto(
            articleId = articleId ?: throw Util.missingProperty("articleId", "article_id", reader),
            id = id ?: throw Util.missingProperty("id", "id", reader),
            contentType = contentType,
            contentUrl = contentUrl,
            createdAt = createdAt,
            displayFileName = displayFileName,
            fileName = fileName,
            relativePath = relativePath,
            updatedAt = updatedAt,
            inline = inline,
            size = size,
            url = url,
        )
    }

    /**
     * A null AttachmentDto is refused rather than written as JSON null; callers that need nulls
     * use nullSafe.
     */
    override fun toJson(writer: JsonWriter, value: AttachmentDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All twelve fields are written in options order, optional ones even when null; the
        // writer's serializeNulls setting decides whether those nulls show up.
        writer.beginObject()
        writer.name("article_id"); articleIdAdapter.toJson(writer, value.articleId)
        writer.name("content_type"); contentTypeAdapter.toJson(writer, value.contentType)
        writer.name("content_url"); contentTypeAdapter.toJson(writer, value.contentUrl)
        writer.name("created_at"); createdAtAdapter.toJson(writer, value.createdAt)
        writer.name("display_file_name"); contentTypeAdapter.toJson(writer, value.displayFileName)
        writer.name("file_name"); contentTypeAdapter.toJson(writer, value.fileName)
        writer.name("relative_path"); contentTypeAdapter.toJson(writer, value.relativePath)
        writer.name("updated_at"); createdAtAdapter.toJson(writer, value.updatedAt)
        writer.name("id"); articleIdAdapter.toJson(writer, value.id)
        writer.name("inline"); inlineAdapter.toJson(writer, value.inline)
        writer.name("size"); sizeAdapter.toJson(writer, value.size)
        writer.name("url"); contentTypeAdapter.toJson(writer, value.url)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(AttachmentDto)"
}
