/*
 * Maps the current navigation route, plus a space list mode for the space list page, to a
 * MainShellState that says which shared chrome to show: top bar, title, back icon, action buttons,
 * bottom navigation and the adoption action. resolveMainShellState compares the route with the tab
 * destinations' routes and with literal route templates that still hold placeholders such as
 * {conversationId}, so callers must pass the template and not a filled-in path. Two private
 * helpers build the shapes that repeat: detailShell for a titled page with a back icon, and
 * pageOwnedShell for screens that show none of the shared chrome.
 */
package top.role.android.feature.main

import top.role.android.app.navigation.MainDestination
import top.role.android.core.model.space.SpaceListMode

/**
 * Every branch is an exact string comparison and the first match wins. A route that matches
 * nothing, including a path with real ids substituted, falls through to the else branch.
 */
fun resolveMainShellState(
    route: String?,
    spaceListMode: SpaceListMode?,
): MainShellState {
    return when {
        // A null route gets the page-owned shell, so no shared chrome is shown.
        route == null -> pageOwnedShell()

        // The four tab routes are the only ones that show bottom navigation, and only Day also
        // shows the library and adoption actions.
        route == MainDestination.Day.route -> {
            MainShellState(
                title = "记录",
                showTopBar = true,
                showLibrary = true,
                showBottomBar = true,
                showAdoption = true,
            )
        }

        route == MainDestination.Discover.route -> {
            MainShellState(
                title = "发现",
                showTopBar = true,
                showBottomBar = true,
            )
        }

        route == MainDestination.Chat.route -> {
            MainShellState(
                title = "聊天",
                showTopBar = true,
                showCreateGroup = true,
                showFriends = true,
                showBottomBar = true,
            )
        }

        route == MainDestination.QuickStart.route -> {
            MainShellState(
                title = "探索",
                showTopBar = true,
                showAccount = true,
                showBottomBar = true,
                showSettings = true,
            )
        }

        // Chat sub-pages hide bottom navigation and show a back icon; the friends list is the only
        // one that adds the friend lookup action.
        route == "chat/friends" -> {
            MainShellState(
                title = "好友",
                showTopBar = true,
                showBack = true,
                showAddFriend = true,
                showBottomBar = false,
            )
        }

        route == "chat/friend-lookup" -> {
            MainShellState(
                title = "添加好友",
                showTopBar = true,
                showBack = true,
                showBottomBar = false,
            )
        }

        route == "chat/group-create" -> {
            MainShellState(
                title = "创建群聊",
                showTopBar = true,
                showBack = true,
                showBottomBar = false,
            )
        }

        // The conversation screen hides the shared top bar and bottom navigation.
        route == "chat/conversation/{conversationId}" -> pageOwnedShell()

        route == "chat/group/{conversationId}" -> {
            MainShellState(
                title = "群聊设置",
                showTopBar = true,
                showBack = true,
                showBottomBar = false,
            )
        }

        route == "account" -> detailShell("我的")
        route == "credits" -> detailShell("购买 Credits")
        route == "account/password" -> detailShell("账户安全")
        route == "settings" -> detailShell("设置")

        // The title comes from spaceListMode, not from the {mode} segment of the route; for
        // example Latest gives "最新空间", and a null mode falls back to the generic "空间".
        route == "discover/spaces/{mode}" -> {
            MainShellState(
                title =
                    when (spaceListMode) {
                        SpaceListMode.Featured -> "推荐空间"
                        SpaceListMode.Latest -> "最新空间"
                        SpaceListMode.Following -> "我关注的"
                        null -> "空间"
                    },
                showTopBar = true,
                showBack = true,
                showBottomBar = false,
            )
        }

        route == "discover/topics" -> detailShell("话题")
        route == "discover/content" -> detailShell("内容")
        // Several different templates share one title, so the title alone does not tell which page
        // is showing.
        route == "entity-detail/{type}/{id}" -> detailShell("空间")
        route == "entity-service/{spaceId}/{mode}?serviceId={serviceId}" -> pageOwnedShell()
        route == "topic-detail/{id}?publishId={publishId}" -> detailShell("话题")
        route == "doc-detail/{docId}?topicId={topicId}" -> detailShell("阅读")
        route == "slide/{slideId}" -> detailShell("演示")
        route == "membership/{spaceId}" -> detailShell("会员")
        route == "survey/list/{mode}" -> detailShell("调查与测评")
        route == "survey/detail/{surveyId}" -> detailShell("调查与测评")
        route == "bounty/list/{mode}" -> detailShell("赏金任务")
        route == "bounty/detail/{bountyId}" -> detailShell("赏金任务")

        // The market list is the only back-navigable page that shows the market orders action.
        route == "market/list/{mode}" -> {
            MainShellState(
                title = "极致单品",
                showTopBar = true,
                showBack = true,
                showMarketOrders = true,
                showBottomBar = false,
            )
        }

        route == "market/detail/{listingId}" -> detailShell("单品详情")
        // Order pages and all note routes hide the shared top bar and bottom navigation.
        route == "market/orders" || route == "market/orders/{orderId}" -> pageOwnedShell()
        route == "note/new" ||
            route == "note/editor/{localKey}" ||
            route == "note/new/dated/{dayKey}" ||
            route == "note/day/{dayKey}" ||
            route == "note/library" -> pageOwnedShell()

        else -> {
            // An unmatched route hides both bars and a back icon but still carries a non-empty
            // default title.
            MainShellState(
                title = "TopRole",
                showTopBar = false,
                showBack = false,
                showBottomBar = false,
            )
        }
    }
}

/**
 * Every action flag is passed explicitly as false. The settings, market orders and adoption
 * flags are not passed, so they take whatever defaults MainShellState gives them.
 */
private fun detailShell(title: String): MainShellState {
    return MainShellState(
        title = title,
        showTopBar = true,
        showBack = true,
        showLibrary = false,
        showAccount = false,
        showCreateGroup = false,
        showAddFriend = false,
        showFriends = false,
        showBottomBar = false,
    )
}

/**
 * Gives an empty title with the top bar, back icon and bottom navigation all off. It is used for
 * the null route and for screens outside the shared shell chrome.
 */
private fun pageOwnedShell(): MainShellState {
    return MainShellState(
        title = "",
        showTopBar = false,
        showBack = false,
        showLibrary = false,
        showAccount = false,
        showCreateGroup = false,
        showAddFriend = false,
        showFriends = false,
        showBottomBar = false,
    )
}
