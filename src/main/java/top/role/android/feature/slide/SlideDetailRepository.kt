/*
 * Wraps the backend calls behind a slide's detail screen. Detail and card questions are read by
 * subscribing to a named query and taking only its first emission, and questions are created,
 * marked answered or hidden through named mutations. Each method returns a Result, so callers
 * never need try/catch. All methods except loadQuestions print start, result or exception lines to
 * stdout. The class keeps no state beyond the client, so the calls can run in any order.
 */
package top.role.android.feature.slide

import kotlinx.coroutines.flow.first

import top.role.android.core.convex.ConvexMobileClient
import top.role.android.core.model.slide.MobileSlideDetailResponse
import top.role.android.core.model.slide.MobileSlideQuestionActionResponse
import top.role.android.core.model.slide.MobileSlideQuestionSubmitResponse
import top.role.android.core.model.slide.MobileSlideQuestionsResponse

class SlideDetailRepository(
    private val convexClient: ConvexMobileClient
) {
    /**
     * A query failure from the server arrives as a failure Result inside the emission and is
     * returned unchanged. Only exceptions thrown while collecting reach the catch.
     */
    suspend fun loadDetail(slideId: String): Result<MobileSlideDetailResponse?> = try {
        println("SlideDetailRepository loadDetail start: $slideId")
        // first() cancels the subscription after one emission, so later server updates to this
        // slide are not seen here.
        val value = convexClient.rawClient
            .subscribe<MobileSlideDetailResponse?>(
            name = "mobile/native/slide/index:getSlideDetail",
            args = mapOf("slideId" to slideId)
        )
            .first()
        println("SlideDetailRepository loadDetail result: $value")
        // This Result is the value of the try expression.
        value
    } catch (error: Throwable) {
        error.printStackTrace()
        println("SlideDetailRepository loadDetail exception: ${error::class.java.name}: ${error.message}")
        Result.failure(error)
    }

    /**
     * Numbers are sent as Double. The limit is clamped to 1..50, so 0 becomes 1 and 100 becomes
     * 50. The scope is always "card".
     */
    suspend fun loadQuestions(
        slideId: String,
        cardIndex: Int,
        limit: Int = 20
    ): Result<MobileSlideQuestionsResponse> = runCatching {
        // getOrThrow turns a failed emission into an exception, which runCatching then wraps back
        // into a failure Result.
        convexClient.rawClient
            .subscribe<MobileSlideQuestionsResponse>(
                name = "mobile/native/slide/index:listSlideQuestions",
                args = mapOf(
                    "slideId" to slideId,
                    "cardIndex" to cardIndex.toDouble(),
                    "scope" to "card",
                    "limit" to limit.coerceIn(1, 50).toDouble()
                )
            )
            .first()
            .getOrThrow()
    }

    suspend fun createQuestion(
        slideId: String,
        cardIndex: Int,
        text: String
    ): Result<MobileSlideQuestionSubmitResponse> = runCatching {
        // Only leading and trailing whitespace is removed. Text that is empty after trimming is
        // still sent.
        val normalizedText = text.trim()
        println("SlideDetailRepository createQuestion slideId=$slideId cardIndex=$cardIndex")
        // The mutation's return value becomes the success value. Any thrown error is logged by
        // onFailure and then returned as a failure.
        convexClient.rawClient.mutation<MobileSlideQuestionSubmitResponse>(
            name = "mobile/native/slide/index:createSlideQuestion",
            args = mapOf(
                "slideId" to slideId,
                "cardIndex" to cardIndex.toDouble(),
                "text" to normalizedText
            )
        ).also { result ->
            println("SlideDetailRepository createQuestion result: $result")
        }
    }.onFailure { error ->
        error.printStackTrace()
        println("SlideDetailRepository createQuestion exception: ${error::class.java.name}: ${error.message}")
    }

    /**
     * Sends the same two ids as hideQuestion, only to a different mutation.
     */
    suspend fun markQuestionAnswered(
        slideId: String,
        questionId: String
    ): Result<MobileSlideQuestionActionResponse> = runCatching {
        println("SlideDetailRepository markQuestionAnswered slideId=$slideId questionId=$questionId")
        convexClient.rawClient.mutation<MobileSlideQuestionActionResponse>(
            name = "mobile/native/slide/index:markSlideQuestionAnswered",
            args = mapOf(
                "slideId" to slideId,
                "questionId" to questionId
            )
        ).also { result ->
            println("SlideDetailRepository markQuestionAnswered result: $result")
        }
    }.onFailure { error ->
        error.printStackTrace()
        println("SlideDetailRepository markQuestionAnswered exception: ${error::class.java.name}: ${error.message}")
    }

    /**
     * Failures are logged and returned the same way as in markQuestionAnswered.
     */
    suspend fun hideQuestion(
        slideId: String,
        questionId: String
    ): Result<MobileSlideQuestionActionResponse> = runCatching {
        println("SlideDetailRepository hideQuestion slideId=$slideId questionId=$questionId")
        convexClient.rawClient.mutation<MobileSlideQuestionActionResponse>(
            name = "mobile/native/slide/index:hideSlideQuestion",
            args = mapOf(
                "slideId" to slideId,
                "questionId" to questionId
            )
        ).also { result ->
            println("SlideDetailRepository hideQuestion result: $result")
        }
    }.onFailure { error ->
        error.printStackTrace()
        println("SlideDetailRepository hideQuestion exception: ${error::class.java.name}: ${error.message}")
    }
}
