/*
 * Part of the stand-in for the app's servers (DESIGN §4): the discover and reading area's Convex
 * functions — the discover home and its space, topic and content lists (mobile/android/discover,
 * space, topic, content), space detail (space/get), topic detail (topic/index), document detail
 * (doc/index:getDocDetail, a name chosen here: the app's caller of it is missing) and slide decks
 * with their audience questions (slide/index:*), as the app's repositories call them and its
 * core/model/{discover,space,topic,content,entity,slide,chart} classes decode them. Times are
 * epoch ms.
 *
 * Tables (written by nothing of the app but slideQuestions; the seed brings the rest):
 *   "spaces"        {id, name, description?, number?, kind?, cover?, tags?, featured?, ownerId,
 *                    adminIds? ([userId]), membershipEnabled?, createdAt, updatedAt?,
 *                    announcement? ({style?, blocks: [{title?, subtitle?, text?}], md?, updatedAt,
 *                    updatedBy?})}
 *   "topics"        {id, spaceId, ownerId, title, description?, cover?, tags?, featured?,
 *                    publishId? (default: the id), accessLevel? ("public"|"members", default
 *                    public), status? ("published"|"draft", default published), createdAt,
 *                    updatedAt?}
 *   "contents"      docs and slides: {id, contentType ("doc"|"slide"), spaceId, topicId?,
 *                    authorId, title, description?, cover?, tags?, featured?, publishId? (default:
 *                    the id), accessLevel? ("public"|"members"), status? ("published"|"draft"),
 *                    createdAt, updatedAt?, publishedAt?;
 *                    doc:   blocks (the app's render blocks as they are sent: MobileRenderBlock
 *                           objects with "kind"), charts? ({chartId: MobileChartRuntime}),
 *                           renderVersion?;
 *                    slide: canvasW, canvasH, canvasPreset?, version?, visibility? ("public"|
 *                           "private"), pages ([MobileSlidePage objects])}
 *   "slideQuestions" {id, slideId, cardIndex, userId, text, status ("open"|"answered"|"hidden"),
 *                    createdAt, answeredAt?, answeredBy?, hiddenAt?, hiddenBy?}
 *   "follows"       {id, userId, targetType ("space"|"topic"), targetId, createdAt}
 *   "spaceEvents"   {id, spaceId, title, summary?, createdAt}
 * Read, not written: "spaceMembers" (the account area's membership purchase writes it; read
 * through activeSpaceMember) and "users" (name, avatarUrl, number: as the chat area, absent number =
 * 10000 + position).
 *
 * Rules: lists show published topics and contents (slides marked private are left out). Content
 * of access level "members" (its own, or its topic's) opens only for the space's owner, its
 * admins, its members with an unexpired membership and the author; for anyone else cards say
 * canOpen false, lockReason "member_required", and the doc and slide detail fail with the code
 * member_required. A draft or private piece is seen only by those who may edit it: the author and
 * the space's owner and admins (canEdit). Any signed-in reader of a published, not private slide
 * may ask (at most 5 questions a minute per slide); those who may edit it mark questions
 * answered and hide them, and see every question that is not hidden; an asker sees their own.
 * Pages of lists: paginationOpts {numItems, cursor}; the cursor is the offset of the next item.
 */
package top.role.backend.functions

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import top.role.backend.FunctionCall
import top.role.backend.FunctionError
import top.role.backend.FunctionRegistry
import top.role.backend.Store
import top.role.backend.array
import top.role.backend.bool
import top.role.backend.double
import top.role.backend.jsonOf
import top.role.backend.obj
import top.role.backend.string
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

private const val SPACES = "spaces"
private const val TOPICS = "topics"
private const val CONTENTS = "contents"
private const val QUESTIONS = "slideQuestions"
private const val FOLLOWS = "follows"
private const val SPACE_EVENTS = "spaceEvents"

private const val MEMBER_REQUIRED = "member_required"
private const val DISCOVER_SECTION_SIZE = 6
private const val QUESTION_MAX_LENGTH = 500
private const val QUESTIONS_PER_MINUTE = 5

private val DATE_LABEL: DateTimeFormatter =
    DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(ZoneId.of("Asia/Shanghai"))

fun registerDiscoverFunctions(functions: FunctionRegistry) {
    registerListFunctions(functions)
    registerDetailFunctions(functions)
    registerSlideFunctions(functions)
}

// ---- discover home and its lists

private fun registerListFunctions(functions: FunctionRegistry) {
    // MobileDiscoverPage: a few featured, followed and latest spaces, topics and contents.
    functions.query("mobile/android/discover:getDiscoverPage") { call ->
        val me = call.userId
        val store = call.store
        jsonOf(
            "featuredSpaces" to spacesFor(store, "featured", me).take(DISCOVER_SECTION_SIZE).map { spaceCard(store, it, me) },
            "followingSpaces" to (if (me == null) emptyList() else spacesFor(store, "following", me))
                .take(DISCOVER_SECTION_SIZE).map { spaceCard(store, it, me) },
            "latestSpaces" to spacesFor(store, "latest", me).take(DISCOVER_SECTION_SIZE).map { spaceCard(store, it, me) },
            "topics" to listedTopics(store).sortedWith(compareByDescending<JsonObject> { it.bool("featured") == true }
                .thenByDescending { timeOf(it) }).take(DISCOVER_SECTION_SIZE).map { topicCard(store, it, me) },
            "contents" to listedContents(store).sortedByDescending { timeOf(it) }
                .take(DISCOVER_SECTION_SIZE).map { contentCard(store, it, me) },
        )
    }

    // MobileSpaceListPage for mode featured | following | latest.
    functions.query("mobile/android/space:getSpaceList") { call ->
        val mode = call.string("mode") ?: "latest"
        val me = if (mode == "following") call.requireUser().string("id") else call.userId
        page(spacesFor(call.store, mode, me), call.obj("paginationOpts")) { spaceCard(call.store, it, me) }
    }

    // MobileTopicListPage for mode featured | following | latest.
    functions.query("mobile/android/topic:getTopicList") { call ->
        val mode = call.string("mode") ?: "latest"
        val me = if (mode == "following") call.requireUser().string("id") else call.userId
        val store = call.store
        val topics = when (mode) {
            "featured" -> listedTopics(store).filter { it.bool("featured") == true }.sortedByDescending { timeOf(it) }
            "following" -> followed(store, me!!, "topic").mapNotNull { id -> listedTopics(store).firstOrNull { it.id() == id } }
            else -> listedTopics(store).sortedByDescending { timeOf(it) }
        }
        page(topics, call.obj("paginationOpts")) { topicCard(store, it, me) }
    }

    // MobileContentListPage of one contentType (doc | slide) for mode featured | latest.
    functions.query("mobile/android/content:getContentList") { call ->
        val me = call.userId
        val type = call.string("contentType") ?: "doc"
        val items = listedContents(call.store).filter { it.string("contentType") == type }
            .filter { call.string("mode") != "featured" || it.bool("featured") == true }
            .sortedByDescending { timeOf(it) }
        page(items, call.obj("paginationOpts")) { contentCard(call.store, it, me) }
    }
}

// ---- space, topic and document detail

private fun registerDetailFunctions(functions: FunctionRegistry) {
    // EntityDetailResponse of a space; entity null when there is none.
    functions.query("mobile/native/space/get:getMobileEntityDetail") { call ->
        val store = call.store
        val me = call.userId
        val space = call.string("id")?.let { store.table(SPACES).get(it) }
            ?.takeIf { call.string("type") == null || call.string("type") == "space" }
            ?: return@query jsonOf("entity" to null, "announcement" to null, "events" to emptyList<Any>(), "contents" to emptyList<Any>())
        val spaceId = space.id()
        val role = roleIn(store, space, me)
        val topics = listedTopics(store).filter { it.string("spaceId") == spaceId }
        val contents = listedContents(store).filter { it.string("spaceId") == spaceId }
        val followers = store.table(FOLLOWS).find { it.string("targetType") == "space" && it.string("targetId") == spaceId }.size
        val contentLimit = (call.double("contentLimit") ?: 12.0).toInt().coerceAtLeast(0)
        val eventsLimit = (call.double("eventsLimit") ?: 3.0).toInt().coerceAtLeast(0)
        val published = (topics.map { publishedTopicItem(store, it, me) } + contents.map { publishedContentItem(store, it, me) })
            .sortedWith(compareByDescending<JsonObject> { it.bool("featured") == true }.thenByDescending { it.double("updatedAt") ?: 0.0 })
            .take(contentLimit)
        val events = store.table(SPACE_EVENTS).find { it.string("spaceId") == spaceId }
            .sortedByDescending { it.double("createdAt") ?: 0.0 }.take(eventsLimit)
            .map { event ->
                jsonOf(
                    "id" to event.id(),
                    "convexId" to event.id(),
                    "title" to event.string("title").orEmpty(),
                    "summary" to event.string("summary").orEmpty(),
                    "timeLabel" to timeLabel(event.double("createdAt")),
                )
            }
        jsonOf(
            "entity" to jsonOf(
                "id" to spaceId,
                "convexId" to spaceId,
                "entityType" to "space",
                "entityLabel" to "空间",
                "title" to space.string("name").orEmpty(),
                "subtitle" to space.string("description").orEmpty(),
                "cover" to space.string("cover"),
                "number" to space.double("number"),
                "kind" to space.string("kind"),
                "statsLabel" to "${topics.size} 个主题 · ${contents.size} 篇内容 · $followers 人关注",
                "tags" to strings(space, "tags"),
                "membershipEnabled" to (space.bool("membershipEnabled") == true),
                "role" to role,
                "isMember" to (role != null),
            ),
            "announcement" to space.obj("announcement")?.let { announcement ->
                jsonOf(
                    "style" to announcement.string("style"),
                    "blocks" to (announcement.array("blocks") ?: JsonArray(emptyList())),
                    "md" to announcement.string("md").orEmpty(),
                    "updatedAt" to (announcement.double("updatedAt") ?: timeOf(space)),
                    "updatedBy" to announcement.string("updatedBy"),
                )
            },
            "events" to events,
            "contents" to published,
        )
    }

    // TopicDetailResponse: the topic, its space and a page of its published docs; topic null when
    // there is none.
    functions.query("mobile/native/topic/index:getTopicDetail") { call ->
        val store = call.store
        val me = call.userId
        val topic = call.string("topicId")?.let { store.table(TOPICS).get(it) }
            ?.takeIf { isPublished(it) || canEditIn(store, it.string("spaceId"), it.string("ownerId"), me) }
            ?: return@query jsonOf("topic" to null, "space" to null, "docs" to emptyList<Any>(), "continueCursor" to null, "isDone" to true)
        val space = topic.string("spaceId")?.let { store.table(SPACES).get(it) }
        val access = topicAccess(store, topic, me)
        val docs = listedContents(store).filter { it.string("topicId") == topic.id() && it.string("contentType") == "doc" }
            .sortedByDescending { timeOf(it) }
        val options = call.obj("paginationOpts") ?: jsonOf("numItems" to (call.double("limit") ?: 12.0))
        val docPage = page(docs, options) { doc ->
            val docAccess = contentAccess(store, doc, me)
            jsonOf(
                "id" to doc.id(),
                "convexId" to doc.id(),
                "publishId" to publishIdOf(doc),
                "title" to doc.string("title").orEmpty(),
                "summary" to doc.string("description").orEmpty(),
                "cover" to doc.string("cover"),
                "accessLevel" to docAccess.level,
                "locked" to !docAccess.canOpen,
                "canOpen" to docAccess.canOpen,
                "lockReason" to docAccess.lockReason,
                "timeLabel" to timeLabel(timeOf(doc)),
                "updatedAt" to timeOf(doc),
            )
        }
        jsonOf(
            "topic" to jsonOf(
                "id" to topic.id(),
                "convexId" to topic.id(),
                "publishId" to publishIdOf(topic),
                "title" to topic.string("title").orEmpty(),
                "summary" to topic.string("description").orEmpty(),
                "cover" to topic.string("cover"),
                "itemCount" to listedContents(store).count { it.string("topicId") == topic.id() }.toDouble(),
                "accessLevel" to access.level,
                "locked" to !access.canOpen,
                "canOpen" to access.canOpen,
                "lockReason" to access.lockReason,
                "timeLabel" to timeLabel(timeOf(topic)),
                "updatedAt" to timeOf(topic),
            ),
            "space" to space?.let {
                jsonOf(
                    "id" to it.id(),
                    "number" to it.double("number"),
                    "name" to it.string("name").orEmpty(),
                    "avatarUrl" to it.string("cover"),
                    "entityLabel" to "空间",
                    "isMember" to (roleIn(store, it, me) != null),
                )
            },
            "docs" to docPage["page"],
            "continueCursor" to docPage["continueCursor"],
            "isDone" to docPage["isDone"],
        )
    }

    // MobileDocDetailResponse. The app's repository for it is missing and its name lost; named
    // here after getTopicDetail / getSlideDetail. Args {docId, topicId?}. No such doc (or a draft
    // of someone else): DOC_NOT_FOUND; members-only for a non-member: member_required.
    functions.query("mobile/native/doc/index:getDocDetail") { call ->
        val store = call.store
        val me = call.userId
        val doc = call.requireString("docId").let { store.table(CONTENTS).get(it) }
            ?.takeIf { it.string("contentType") == "doc" }
            ?.takeIf { isPublished(it) || canEditIn(store, it.string("spaceId"), it.string("authorId"), me) }
            ?: throw FunctionError("DOC_NOT_FOUND", "文档不存在")
        if (!contentAccess(store, doc, me).canOpen) throw FunctionError(MEMBER_REQUIRED, "开通空间会员后可阅读")
        val authorId = doc.string("authorId").orEmpty()
        val author = store.user(authorId)
        val space = doc.string("spaceId")?.let { store.table(SPACES).get(it) }
        jsonOf(
            "doc" to jsonOf(
                "id" to doc.id(),
                "title" to doc.string("title").orEmpty(),
                "description" to doc.string("description"),
                "coverUrl" to doc.string("cover"),
                "updatedAt" to timeOf(doc),
                "publishedAt" to (doc.double("publishedAt") ?: doc.double("createdAt")),
            ),
            "userId" to authorId,
            "author" to author?.let {
                jsonOf(
                    "id" to authorId,
                    "name" to (it.string("name")?.takeIf { name -> name.isNotBlank() } ?: "用户${it.string("phone").orEmpty().takeLast(4)}"),
                    "avatarUrl" to it.string("avatarUrl")?.takeIf { url -> url.isNotBlank() },
                    "number" to userNumber(store, authorId),
                )
            },
            "space" to space?.let {
                jsonOf("id" to it.id(), "number" to it.double("number"), "name" to it.string("name"), "avatarUrl" to it.string("cover"))
            },
            "renderDoc" to jsonOf(
                "version" to (doc.double("renderVersion") ?: 1.0),
                "blocks" to (doc.array("blocks") ?: JsonArray(emptyList())),
            ),
            "charts" to (doc.obj("charts") ?: JsonObject(emptyMap())),
        )
    }
}

// ---- slides and their questions

private fun registerSlideFunctions(functions: FunctionRegistry) {
    // MobileSlideDetailResponse, or null when there is no such slide the caller may see.
    functions.query("mobile/native/slide/index:getSlideDetail") { call ->
        val store = call.store
        val me = call.userId
        val slide = visibleSlide(store, call.requireString("slideId"), me) ?: return@query JsonNull
        if (!contentAccess(store, slide, me).canOpen) throw FunctionError(MEMBER_REQUIRED, "开通空间会员后可查看")
        val pages = slide.array("pages").orEmpty().mapIndexed { index, element ->
            val page = element as? JsonObject ?: JsonObject(emptyMap())
            JsonObject(
                LinkedHashMap<String, JsonElement>().apply {
                    put("id", JsonPrimitive("${slide.id()}_page_$index"))
                    put("order", JsonPrimitive(index.toDouble()))
                    put("index", JsonPrimitive(index.toDouble()))
                    putAll(page)
                },
            )
        }
        jsonOf(
            "viewer" to jsonOf(
                "isAuthed" to (me != null),
                "userId" to me,
                "canAsk" to (me != null && askRefusal(slide) == null),
                "canEdit" to canEditIn(store, slide.string("spaceId"), slide.string("authorId"), me),
            ),
            "slide" to jsonOf(
                "slideId" to slide.id(),
                "title" to slide.string("title").orEmpty(),
                "description" to slide.string("description"),
                "cover" to slide.string("cover"),
                "status" to (slide.string("status") ?: "published"),
                "visibility" to (slide.string("visibility") ?: "public"),
                "publishedAt" to (slide.double("publishedAt") ?: slide.double("createdAt")),
                "updatedAt" to timeOf(slide),
                "version" to (slide.double("version") ?: 1.0),
                "canvasPreset" to slide.string("canvasPreset"),
                "canvasW" to (slide.double("canvasW") ?: 1280.0),
                "canvasH" to (slide.double("canvasH") ?: 720.0),
            ),
            "pages" to pages,
        )
    }

    // MobileSlideQuestionsResponse {ok, code?, message?, data?}: questions of one card (scope
    // "card") or of the whole deck, newest first, at most limit (1..50).
    functions.query("mobile/native/slide/index:listSlideQuestions") { call ->
        val store = call.store
        val me = call.userId ?: return@query listRefusal(FunctionCall.NOT_AUTHENTICATED, "请先登录")
        val slide = visibleSlide(store, call.requireString("slideId"), me)
            ?: return@query listRefusal("SLIDE_NOT_FOUND", "演示不存在")
        if (!contentAccess(store, slide, me).canOpen) return@query listRefusal("FORBIDDEN", "开通空间会员后可查看提问")
        val canEdit = canEditIn(store, slide.string("spaceId"), slide.string("authorId"), me)
        val cardIndex = call.double("cardIndex")?.toInt()
        val limit = (call.double("limit") ?: 20.0).toInt().coerceIn(1, 50)
        val questions = store.table(QUESTIONS).find { question ->
            question.string("slideId") == slide.id() &&
                question.string("status") != "hidden" &&
                (canEdit || question.string("userId") == me) &&
                (call.string("scope") != "card" || question.double("cardIndex")?.toInt() == cardIndex)
        }.sortedByDescending { it.double("createdAt") ?: 0.0 }.take(limit)
        jsonOf("ok" to true, "code" to null, "message" to null, "data" to questions.map(::questionJson))
    }

    // MobileSlideQuestionSubmitResponse {ok, code?, message?, id?}.
    functions.mutation("mobile/native/slide/index:createSlideQuestion") { call ->
        val store = call.store
        val me = call.userId ?: return@mutation refusal(FunctionCall.NOT_AUTHENTICATED, "请先登录后再提问")
        val slide = visibleSlide(store, call.requireString("slideId"), me)
            ?: return@mutation refusal("SLIDE_NOT_FOUND", "演示不存在")
        if (!contentAccess(store, slide, me).canOpen) return@mutation refusal("FORBIDDEN", "开通空间会员后可提问")
        askRefusal(slide)?.let { return@mutation it }
        val text = call.string("text")?.trim().orEmpty()
        if (text.isEmpty()) return@mutation refusal("EMPTY_QUESTION", "请输入问题。")
        if (text.length > QUESTION_MAX_LENGTH) return@mutation refusal("QUESTION_TOO_LONG", "问题太长，请控制在 500 字以内。")
        val pageCount = slide.array("pages")?.size ?: 0
        val cardIndex = call.double("cardIndex")?.toInt() ?: 0
        if (cardIndex !in 0 until pageCount) return@mutation refusal(FunctionCall.INVALID_ARGUMENT, "演示页不存在")
        val now = System.currentTimeMillis().toDouble()
        val recent = store.table(QUESTIONS).find {
            it.string("slideId") == slide.id() && it.string("userId") == me && (it.double("createdAt") ?: 0.0) > now - 60_000
        }
        if (recent.size >= QUESTIONS_PER_MINUTE) return@mutation refusal("TOO_MANY_QUESTIONS", "提问太频繁，请稍后再试。")
        val question = store.table(QUESTIONS).insert(
            jsonOf(
                "slideId" to slide.id(),
                "cardIndex" to cardIndex.toDouble(),
                "userId" to me,
                "text" to text,
                "status" to "open",
                "createdAt" to now,
            ),
        )
        jsonOf("ok" to true, "id" to question.id())
    }

    // MobileSlideQuestionActionResponse; only those who may edit the slide.
    functions.mutation("mobile/native/slide/index:markSlideQuestionAnswered") { call ->
        moderate(call) { question, me, now ->
            if (question.string("status") == "hidden") return@moderate refusal("QUESTION_HIDDEN", "该问题已隐藏。")
            val answeredAt = question.double("answeredAt") ?: now
            call.store.table(QUESTIONS).patch(question.id(), "status" to "answered", "answeredAt" to answeredAt, "answeredBy" to me)
            jsonOf("ok" to true, "id" to question.id(), "status" to "answered", "answeredAt" to answeredAt)
        }
    }

    functions.mutation("mobile/native/slide/index:hideSlideQuestion") { call ->
        moderate(call) { question, me, now ->
            val hiddenAt = question.double("hiddenAt") ?: now
            call.store.table(QUESTIONS).patch(question.id(), "status" to "hidden", "hiddenAt" to hiddenAt, "hiddenBy" to me)
            jsonOf("ok" to true, "id" to question.id(), "status" to "hidden", "hiddenAt" to hiddenAt)
        }
    }
}

/** The checks both moderation actions share, then [action] on the question. */
private fun moderate(call: FunctionCall, action: (JsonObject, String, Double) -> JsonObject): JsonObject {
    val store = call.store
    val me = call.userId ?: return refusal(FunctionCall.NOT_AUTHENTICATED, "请先登录")
    val slide = visibleSlide(store, call.requireString("slideId"), me) ?: return refusal("SLIDE_NOT_FOUND", "演示不存在")
    if (!canEditIn(store, slide.string("spaceId"), slide.string("authorId"), me)) {
        return refusal("FORBIDDEN", "你没有处理该问题的权限。")
    }
    val question = store.table(QUESTIONS).get(call.requireString("questionId"))
        ?: return refusal("QUESTION_NOT_FOUND", "问题不存在。")
    if (question.string("slideId") != slide.id()) return refusal("QUESTION_NOT_IN_SLIDE", "问题不属于当前演示。")
    return action(question, me, System.currentTimeMillis().toDouble())
}

/** Why questions can't be asked on this slide (a refusal reply), or null when they can. */
private fun askRefusal(slide: JsonObject): JsonObject? = when {
    !isPublished(slide) -> refusal("SLIDE_NOT_READY", "演示暂不可提问。")
    slide.string("visibility") == "private" -> refusal("SLIDE_PRIVATE", "该演示暂不可提问。")
    else -> null
}

/** The slide of this id that [userId] may see: published and not private, or theirs to edit. */
private fun visibleSlide(store: Store, slideId: String, userId: String?): JsonObject? {
    val slide = store.table(CONTENTS).get(slideId)?.takeIf { it.string("contentType") == "slide" } ?: return null
    val listed = isPublished(slide) && slide.string("visibility") != "private"
    return slide.takeIf { listed || canEditIn(store, it.string("spaceId"), it.string("authorId"), userId) }
}

private fun questionJson(question: JsonObject): JsonObject = jsonOf(
    "id" to question.id(),
    "slideId" to question.string("slideId").orEmpty(),
    "text" to question.string("text").orEmpty(),
    "status" to (question.string("status") ?: "open"),
    "cardIndex" to question.double("cardIndex"),
    "createdAt" to (question.double("createdAt") ?: 0.0),
    "answeredAt" to question.double("answeredAt"),
)

private fun refusal(code: String, message: String): JsonObject = jsonOf("ok" to false, "code" to code, "message" to message)

private fun listRefusal(code: String, message: String): JsonObject = refusal(code, message).let {
    JsonObject(it + ("data" to JsonNull))
}

// ---- cards and items

private fun spaceCard(store: Store, space: JsonObject, me: String?): JsonObject = jsonOf(
    "id" to space.id(),
    "type" to "space",
    "name" to space.string("name").orEmpty(),
    "description" to space.string("description").orEmpty(),
    "number" to space.double("number"),
    "kind" to (space.string("kind") ?: "general"),
    "cover" to space.string("cover"),
    "tags" to strings(space, "tags"),
    "following" to (me != null && space.id() in followed(store, me, "space")),
    "membershipEnabled" to (space.bool("membershipEnabled") == true),
)

private fun spaceRef(store: Store, spaceId: String?): JsonObject {
    val space = spaceId?.let { store.table(SPACES).get(it) }
    return jsonOf("id" to spaceId.orEmpty(), "number" to space?.double("number"), "name" to space?.string("name"))
}

private fun topicCard(store: Store, topic: JsonObject, me: String?): JsonObject {
    val access = topicAccess(store, topic, me)
    return jsonOf(
        "id" to topic.id(),
        "publishId" to publishIdOf(topic),
        "type" to "collection",
        "title" to topic.string("title").orEmpty(),
        "description" to topic.string("description").orEmpty(),
        "cover" to topic.string("cover"),
        "space" to spaceRef(store, topic.string("spaceId")),
        "ownerUserId" to topic.string("ownerId").orEmpty(),
        "accessLevel" to access.level,
        "canOpen" to access.canOpen,
        "lockReason" to access.lockReason,
        "tags" to strings(topic, "tags"),
        "following" to (me != null && topic.id() in followed(store, me, "topic")),
        "featured" to (topic.bool("featured") == true),
        "itemCount" to listedContents(store).count { it.string("topicId") == topic.id() }.toDouble(),
        "updatedAt" to timeOf(topic),
    )
}

private fun contentCard(store: Store, content: JsonObject, me: String?): JsonObject {
    val access = contentAccess(store, content, me)
    return jsonOf(
        "id" to content.id(),
        "publishId" to publishIdOf(content),
        "type" to content.string("contentType").orEmpty(),
        "title" to content.string("title").orEmpty(),
        "description" to content.string("description").orEmpty(),
        "cover" to content.string("cover"),
        "space" to spaceRef(store, content.string("spaceId")),
        "ownerUserId" to content.string("authorId").orEmpty(),
        "accessLevel" to access.level,
        "canOpen" to access.canOpen,
        "lockReason" to access.lockReason,
        "tags" to strings(content, "tags"),
        "featured" to (content.bool("featured") == true),
        "updatedAt" to timeOf(content),
    )
}

/** EntityPublishedItem of a topic (a "collection" of the space). */
private fun publishedTopicItem(store: Store, topic: JsonObject, me: String?): JsonObject {
    val access = topicAccess(store, topic, me)
    return jsonOf(
        "id" to topic.id(),
        "convexId" to topic.id(),
        "publishId" to publishIdOf(topic),
        "type" to "collection",
        "typeLabel" to "主题",
        "title" to topic.string("title").orEmpty(),
        "summary" to topic.string("description").orEmpty(),
        "cover" to topic.string("cover"),
        "accessLevel" to access.level,
        "locked" to !access.canOpen,
        "canOpen" to access.canOpen,
        "lockReason" to access.lockReason,
        "accessSource" to "direct",
        "featured" to (topic.bool("featured") == true),
        "timeLabel" to timeLabel(timeOf(topic)),
        "updatedAt" to timeOf(topic),
    )
}

/** EntityPublishedItem of a doc or slide; one published through a topic names it. */
private fun publishedContentItem(store: Store, content: JsonObject, me: String?): JsonObject {
    val access = contentAccess(store, content, me)
    val topic = content.string("topicId")?.let { store.table(TOPICS).get(it) }
    val type = content.string("contentType").orEmpty()
    return jsonOf(
        "id" to content.id(),
        "convexId" to content.id(),
        "publishId" to publishIdOf(content),
        "type" to type,
        "typeLabel" to if (type == "slide") "演示" else "文档",
        "title" to content.string("title").orEmpty(),
        "summary" to content.string("description").orEmpty(),
        "cover" to content.string("cover"),
        "accessLevel" to access.level,
        "locked" to !access.canOpen,
        "canOpen" to access.canOpen,
        "lockReason" to access.lockReason,
        "accessSource" to if (topic != null) "topic" else "direct",
        "topicId" to topic?.id(),
        "topicPublishId" to topic?.let(::publishIdOf),
        "topicTitle" to topic?.string("title"),
        "featured" to (content.bool("featured") == true),
        "timeLabel" to timeLabel(timeOf(content)),
        "updatedAt" to timeOf(content),
    )
}

// ---- access

private class Access(val level: String, val canOpen: Boolean) {
    val lockReason: String? get() = if (canOpen) null else MEMBER_REQUIRED
}

/** The caller's role in the space: "owner", "admin", "member" (unexpired membership) or null. */
private fun roleIn(store: Store, space: JsonObject, userId: String?): String? {
    if (userId == null) return null
    if (space.string("ownerId") == userId) return "owner"
    if (userId in strings(space, "adminIds")) return "admin"
    return if (activeSpaceMember(store, space.id(), userId)) "member" else null
}

/** The author, or the space's owner or admins. */
private fun canEditIn(store: Store, spaceId: String?, authorId: String?, userId: String?): Boolean {
    if (userId == null) return false
    if (userId == authorId) return true
    val space = spaceId?.let { store.table(SPACES).get(it) } ?: return false
    return roleIn(store, space, userId).let { it == "owner" || it == "admin" }
}

private fun opensMembersOnly(store: Store, spaceId: String?, authorId: String?, userId: String?): Boolean {
    if (userId == null) return false
    if (userId == authorId) return true
    val space = spaceId?.let { store.table(SPACES).get(it) } ?: return false
    return roleIn(store, space, userId) != null
}

private fun topicAccess(store: Store, topic: JsonObject, me: String?): Access {
    val level = topic.string("accessLevel") ?: "public"
    return Access(level, level != "members" || opensMembersOnly(store, topic.string("spaceId"), topic.string("ownerId"), me))
}

/** A content is members-only when it or its topic is. */
private fun contentAccess(store: Store, content: JsonObject, me: String?): Access {
    val topic = content.string("topicId")?.let { store.table(TOPICS).get(it) }
    val membersOnly = content.string("accessLevel") == "members" || topic?.string("accessLevel") == "members"
    val level = if (membersOnly) "members" else content.string("accessLevel") ?: "public"
    return Access(level, !membersOnly || opensMembersOnly(store, content.string("spaceId"), content.string("authorId"), me))
}

// ---- reading the tables

private fun isPublished(doc: JsonObject): Boolean = (doc.string("status") ?: "published") == "published"

private fun listedTopics(store: Store): List<JsonObject> = store.table(TOPICS).find(::isPublished)

private fun listedContents(store: Store): List<JsonObject> =
    store.table(CONTENTS).find { isPublished(it) && it.string("visibility") != "private" }

private fun spacesFor(store: Store, mode: String, me: String?): List<JsonObject> {
    val spaces = store.table(SPACES)
    return when (mode) {
        "featured" -> spaces.find { it.bool("featured") == true }.sortedByDescending { timeOf(it) }
        "following" -> if (me == null) emptyList() else followed(store, me, "space").mapNotNull { spaces.get(it) }
        else -> spaces.all().sortedByDescending { it.double("createdAt") ?: 0.0 }
    }
}

/** Ids the user follows of one target type, the latest follow first. */
private fun followed(store: Store, userId: String, targetType: String): List<String> =
    store.table(FOLLOWS).find { it.string("userId") == userId && it.string("targetType") == targetType }
        .sortedByDescending { it.double("createdAt") ?: 0.0 }
        .mapNotNull { it.string("targetId") }

/** A page of [items] by paginationOpts {numItems, cursor}; the cursor is the offset to go on from. */
private fun page(items: List<JsonObject>, options: JsonObject?, render: (JsonObject) -> JsonElement): JsonObject {
    val numItems = (options?.double("numItems") ?: 12.0).toInt().coerceIn(1, 100)
    val start = options?.string("cursor")?.toIntOrNull()?.coerceIn(0, items.size) ?: 0
    val end = minOf(start + numItems, items.size)
    return jsonOf(
        "page" to items.subList(start, end).map(render),
        "isDone" to (end >= items.size),
        "continueCursor" to end.toString(),
    )
}

private fun timeOf(doc: JsonObject): Double =
    doc.double("updatedAt") ?: doc.double("publishedAt") ?: doc.double("createdAt") ?: 0.0

private fun timeLabel(ms: Double?): String = ms?.let { DATE_LABEL.format(Instant.ofEpochMilli(it.toLong())) }.orEmpty()

private fun publishIdOf(doc: JsonObject): String = doc.string("publishId") ?: doc.id()

private fun strings(doc: JsonObject, key: String): List<String> =
    doc.array(key).orEmpty().mapNotNull { (it as? JsonPrimitive)?.contentOrNull }

/** The user's number as the chat area gives it: "number", else 10000 + position in users. */
private fun userNumber(store: Store, userId: String): Double =
    store.user(userId)?.double("number")
        ?: (10000 + store.users.all().indexOfFirst { it.string("id") == userId }.coerceAtLeast(0)).toDouble()

private fun JsonObject.id(): String = string("id")!!
