/*
 * Reads and writes the JSON wrapper object whose single article key holds an ArticleDto, passing
 * that value through to the ArticleDto adapter fetched from Moshi.
 */
package zendesk.guidekit.android.internal.rest.model

import com.squareup.moshi.internal.Util

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ArticleResponseDtoJsonAdapter(moshi: Moshi) : JsonAdapter<ArticleResponseDto>() {

    @JvmField
    val options: JsonReader.Options = JsonReader.Options.of("article")
    @JvmField
    val articleAdapter: JsonAdapter<ArticleDto?> = moshi.adapter(ArticleDto::class.java, emptySet(), "article")

    override fun fromJson(reader: JsonReader): ArticleResponseDto {
        var article: ArticleDto? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Unlike the optional fields inside ArticleDto, article is required: a JSON null
                // fails here, and an absent key fails below when the DTO is built.
                0 -> article = articleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("article", "article", reader)
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        return ArticleResponseDto(article = article ?: throw Util.missingProperty("article", "article", reader))
    }

    override fun toJson(writer: JsonWriter, value: ArticleResponseDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // The nested article is written by the same Moshi-provided adapter that reads it, so both
        // directions share its rules.
        writer.name("article"); articleAdapter.toJson(writer, value.article)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ArticleResponseDto)"
}
