package server

import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the trading server's appraisal questionnaire (part of [TradingServer]; HgwApiService's
 * appraisal/appraisalList and appraisal/submitAnswers): the questions of appraisal.txt, the answers that
 * the app submits scored against them, a pass kept per user ([TradingServer.User.appraisal]), a fail
 * answered with the incorrect-answer prompt (code 1010100088).
 */
internal object Appraisal {

    class Question(val id: String, val text: String, val choices: List<String>, val right: String)

    val questions: List<Question> = File("stubs/server/appraisal.txt").readLines()
        .filter { it.isNotBlank() && !it.startsWith("#") }
        .mapIndexed { i, line ->
            val parts = line.split("|").map { it.trim() }
            Question("Q${i + 1}", parts[0], parts.drop(1).map { it.removePrefix("*") }, parts.drop(1).first { it.startsWith("*") }.removePrefix("*"))
        }

    private const val PROMPT = "Some answers were not right. Please read the Risk Disclosure and try again."
    private const val LINK = "Risk Disclosure"

    fun list(): JSONObject = TradingServer.ok(JSONObject().put("questionNum", questions.size.toString()).put("list", JSONArray(questions.map {
        JSONObject().put("subjectGuid", it.id).put("description", it.text).put("answer", JSONArray(it.choices))
    })))

    /** Scores the answers (one a question, in order); all right is a pass, which the user keeps. */
    fun submit(user: TradingServer.User, params: JSONObject): JSONObject {
        val answers = params.optJSONArray("userAnswers")?.let { a -> (0 until a.length()).map { a.optString(it) } }.orEmpty()
        if (answers.size != questions.size || questions.zip(answers).any { (q, a) -> q.right != a }) {
            return JSONObject().put("resultCode", "1010100088").put("code", "1010100088").put("msg", PROMPT)
                .put("data", JSONObject().put("questionNum", questions.size.toString()).put("incorrectAnswerPrompt", PROMPT).put("jumpLink", LINK))
        }
        user.appraisal = true
        return TradingServer.ok(JSONObject().put("questionNum", questions.size.toString())).put("msg", "You have passed the questionnaire")
    }
}
