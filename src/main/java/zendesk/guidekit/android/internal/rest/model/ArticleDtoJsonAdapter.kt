/*
 * Reads and writes an ArticleDto as a JSON object with snake_case keys, one key per field.
 * fromJson matches each key against options by index, decodes the value with one of the shared
 * per-type adapters into a local, and builds the DTO once the object ends. toJson writes every
 * field back under the same keys in the same order. The adapters are fetched from the Moshi
 * instance once, at construction, and reused on every call. Only id and locale are required, and
 * every other field may be absent or null.
 */
package zendesk.guidekit.android.internal.rest.model

import com.squareup.moshi.internal.Util

import java.time.LocalDateTime

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class ArticleDtoJsonAdapter(moshi: Moshi) : JsonAdapter<ArticleDto>() {

    /**
     * The order of keys here fixes the indexes that selectName returns, so adding or moving a key
     * means renumbering the when branches in fromJson to match.
     */
    @JvmField
    val options: JsonReader.Options = JsonReader.Options.of(
        "author_id", "comments_disabled", "created_at", "html_url", "label_names", "section_id",
        "source_locale", "updated_at", "vote_count", "vote_sum", "body", "draft", "id", "locale",
        "name", "outdated", "position", "promoted", "title", "url",
    )

    /**
     * Each adapter below serves every field of its type, not just the one in its name:
     * authorIdAdapter also decodes section_id, htmlUrlAdapter every optional string,
     * voteCountAdapter every optional int, and commentsDisabledAdapter every optional boolean.
     */
    @JvmField
    val authorIdAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "authorId")
    @JvmField
    val commentsDisabledAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "commentsDisabled")
    @JvmField
    val createdAtAdapter: JsonAdapter<LocalDateTime?> = moshi.adapter(LocalDateTime::class.java, emptySet(), "createdAt")
    @JvmField
    val htmlUrlAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "htmlUrl")
    @JvmField
    val labelNamesAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "labelNames")
    @JvmField
    val voteCountAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "voteCount")
    @JvmField
    val idAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")
    @JvmField
    val localeAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "locale")

    override fun fromJson(reader: JsonReader): ArticleDto {
        // Every local starts as null, so a key that never appears leaves its field null and a
        // missing required key can be detected after the loop.
        var authorId: Long? = null
        var commentsDisabled: Boolean? = null
        var createdAt: LocalDateTime? = null
        var htmlUrl: String? = null
        var labelNames: List<String>? = null
        var sectionId: Long? = null
        var sourceLocale: String? = null
        var updatedAt: LocalDateTime? = null
        var voteCount: Int? = null
        var voteSum: Int? = null
        var body: String? = null
        var draft: Boolean? = null
        var id: Long? = null
        var locale: String? = null
        var name: String? = null
        var outdated: Boolean? = null
        var position: Int? = null
        var promoted: Boolean? = null
        var title: String? = null
        var url: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the index of a known key, or -1 for any other, and a key seen twice
            // keeps its last value. For example, {"id":5,"locale":"en","x":1} sets id to 5 and
            // locale to en, then skips x.
            when (reader.selectName(options)) {
                0 -> authorId = authorIdAdapter.fromJson(reader)
                1 -> commentsDisabled = commentsDisabledAdapter.fromJson(reader)
                2 -> createdAt = createdAtAdapter.fromJson(reader)
                3 -> htmlUrl = htmlUrlAdapter.fromJson(reader)
                4 -> labelNames = labelNamesAdapter.fromJson(reader)
                5 -> sectionId = authorIdAdapter.fromJson(reader)
                6 -> sourceLocale = htmlUrlAdapter.fromJson(reader)
                7 -> updatedAt = createdAtAdapter.fromJson(reader)
                8 -> voteCount = voteCountAdapter.fromJson(reader)
                9 -> voteSum = voteCountAdapter.fromJson(reader)
                10 -> body = htmlUrlAdapter.fromJson(reader)
                11 -> draft = commentsDisabledAdapter.fromJson(reader)
                // A JSON null for id fails here with an exception naming the property and its JSON
                // key, before the rest of the object is read.
                12 -> id = idAdapter.fromJson(reader) ?: throw Util
                    .unexpectedNull("id", "id", reader)
                13 -> locale = localeAdapter.fromJson(reader) ?: throw Util
                    .unexpectedNull("locale", "locale", reader)
                14 -> name = htmlUrlAdapter.fromJson(reader)
                15 -> outdated = commentsDisabledAdapter.fromJson(reader)
                16 -> position = voteCountAdapter.fromJson(reader)
                17 -> promoted = commentsDisabledAdapter.fromJson(reader)
                18 -> title = htmlUrlAdapter.fromJson(reader)
                19 -> url = htmlUrlAdapter.fromJson(reader)
                -1 -> {
                    // Unknown keys are consumed, both name and value, so the reader stays in step
                    // with the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // endObject must run before the DTO is built so that the reader is left just past this
        // object for the caller.
        reader.endObject()
        // Absence is checked only now, after every key is read, because keys may come in any
        // order; a missing id or locale fails with an exception naming the field.
        return ArticleDto(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            locale = locale ?: throw Util.missingProperty("locale", "locale", reader),
            authorId = authorId,
            commentsDisabled = commentsDisabled,
            createdAt = createdAt,
            htmlUrl = htmlUrl,
            labelNames = labelNames,
            sectionId = sectionId,
            sourceLocale = sourceLocale,
            updatedAt = updatedAt,
            voteCount = voteCount,
            voteSum = voteSum,
            body = body,
            draft = draft,
            name = name,
            outdated = outdated,
            position = position,
            promoted = promoted,
            title = title,
            url = url,
        )
    }

    /**
     * A null DTO is refused rather than written as JSON null, and the message points callers that
     * need nulls to nullSafe.
     */
    override fun toJson(writer: JsonWriter, value: ArticleDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every field is written, nulls included; whether a null field then appears as a key with
        // null or is left out depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("author_id"); authorIdAdapter.toJson(writer, value.authorId)
        writer.name("comments_disabled"); commentsDisabledAdapter.toJson(writer, value.commentsDisabled)
        writer.name("created_at"); createdAtAdapter.toJson(writer, value.createdAt)
        writer.name("html_url"); htmlUrlAdapter.toJson(writer, value.htmlUrl)
        writer.name("label_names"); labelNamesAdapter.toJson(writer, value.labelNames)
        writer.name("section_id"); authorIdAdapter.toJson(writer, value.sectionId)
        writer.name("source_locale"); htmlUrlAdapter.toJson(writer, value.sourceLocale)
        writer.name("updated_at"); createdAtAdapter.toJson(writer, value.updatedAt)
        writer.name("vote_count"); voteCountAdapter.toJson(writer, value.voteCount)
        writer.name("vote_sum"); voteCountAdapter.toJson(writer, value.voteSum)
        writer.name("body"); htmlUrlAdapter.toJson(writer, value.body)
        writer.name("draft"); commentsDisabledAdapter.toJson(writer, value.draft)
        // id and locale go through their non-null adapters, matching the rule fromJson enforces
        // when reading.
        writer.name("id"); idAdapter.toJson(writer, value.id)
        writer.name("locale"); localeAdapter.toJson(writer, value.locale)
        writer.name("name"); htmlUrlAdapter.toJson(writer, value.name)
        writer.name("outdated"); commentsDisabledAdapter.toJson(writer, value.outdated)
        writer.name("position"); voteCountAdapter.toJson(writer, value.position)
        writer.name("promoted"); commentsDisabledAdapter.toJson(writer, value.promoted)
        writer.name("title"); htmlUrlAdapter.toJson(writer, value.title)
        writer.name("url"); htmlUrlAdapter.toJson(writer, value.url)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ArticleDto)"
}
