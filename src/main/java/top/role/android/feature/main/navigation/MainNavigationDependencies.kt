/*
 * Gathers into one immutable value the session state and the already-built repository and service
 * objects used by the main navigation package. The first four properties hold session state: a
 * non-null active local room id, the auth state, a flag for whether remote reads are allowed, and
 * a guest room id that may be null. Every later property is a collaborator that this class only
 * holds and never creates. It adds no behavior beyond what a Kotlin data class generates.
 */
package top.role.android.feature.main.navigation

import top.role.android.core.asset.AssetUploadService
import top.role.android.core.auth.AuthState
import top.role.android.core.data.image.ImageRepository
import top.role.android.core.data.note.NoteImageService
import top.role.android.core.data.note.ai.NoteAiRemoteDataSource
import top.role.android.core.data.note.sync.NoteLifecycleOperationService
import top.role.android.core.database.note.repository.LocalNoteRepository
import top.role.android.core.payment.WechatPayLauncher
import top.role.android.feature.account.AccountRepository
import top.role.android.feature.account.password.AccountPasswordRepository
import top.role.android.feature.banner.BannerRepository
import top.role.android.feature.bounty.BountyListRepository
import top.role.android.feature.bounty.detail.BountyDetailRepository
import top.role.android.feature.chat.conversation.ChatConversationRepository
import top.role.android.feature.chat.conversation.ChatImagePreviewRepository
import top.role.android.feature.chat.conversationlist.ChatConversationListRepository
import top.role.android.feature.chat.friends.ChatFriendsRepository
import top.role.android.feature.chat.group.ChatGroupRepository
import top.role.android.feature.content.picker.ContentPickerRepository
import top.role.android.feature.credit.CreditsRepository
import top.role.android.feature.discover.DiscoverRepository
import top.role.android.feature.discover.content.ContentListRepository
import top.role.android.feature.discover.space.SpaceListRepository
import top.role.android.feature.discover.topic.TopicListRepository
import top.role.android.feature.engage.EngageRepository
import top.role.android.feature.entity.EntityDetailRepository
import top.role.android.feature.entity.service.EntityServiceRepository
import top.role.android.feature.market.MarketListRepository
import top.role.android.feature.market.detail.MarketDetailRepository
import top.role.android.feature.market.order.MarketOrderListRepository
import top.role.android.feature.market.order.detail.MarketOrderDetailRepository
import top.role.android.feature.membership.MembershipRepository
import top.role.android.feature.reading.DocDetailRepository
import top.role.android.feature.slide.SlideDetailRepository
import top.role.android.feature.survey.SurveyListRepository
import top.role.android.feature.survey.detail.SurveyDetailRepository
import top.role.android.feature.topic.TopicDetailRepository

/**
 * As a data class it gets equals, hashCode, toString, copy and componentN over all 41 properties
 * in declaration order. Equality calls each property's own equals, so two bundles that differ only
 * in remoteOnline or guestRoomId are unequal. copy(authState = newState) returns a new bundle that
 * shares every other reference, since copy is shallow. Every property is a val with no default, so
 * every one must be passed in, and the references cannot be reassigned later. A changed session
 * value therefore needs a new instance.
 */
data class MainNavigationDependencies(
    val activeLocalRoomId: String,
    /** 当前登录态。 */
    val authState: AuthState,
    /** 远程读是否允许。 */
    val remoteOnline: Boolean,
    val guestRoomId: String?,
    /** 本地 Note 仓库。 */
    val localNoteRepository: LocalNoteRepository,
    /** 当前用户笔记门面。 */
    val noteLifecycleOperationService: NoteLifecycleOperationService,
    val noteAiRemoteDataSource: NoteAiRemoteDataSource,
    val noteImageService: NoteImageService,
    val imageRepository: ImageRepository,
    val discoverRepository: DiscoverRepository,
    val spaceListRepository: SpaceListRepository,
    val topicListRepository: TopicListRepository,
    val contentListRepository: ContentListRepository,
    val entityDetailRepository: EntityDetailRepository,
    val topicDetailRepository: TopicDetailRepository,
    val docDetailRepository: DocDetailRepository,
    val contentEngagement: ContentEngagementDependencies,
    val slideDetailRepository: SlideDetailRepository,
    val chatConversationListRepository: ChatConversationListRepository,
    val chatConversationRepository: ChatConversationRepository,
    val chatImagePreviewRepository: ChatImagePreviewRepository,
    val chatFriendsRepository: ChatFriendsRepository,
    val chatGroupRepository: ChatGroupRepository,
    val engageRepository: EngageRepository,
    val surveyListRepository: SurveyListRepository,
    val surveyDetailRepository: SurveyDetailRepository,
    val bountyListRepository: BountyListRepository,
    val bountyDetailRepository: BountyDetailRepository,
    val marketListRepository: MarketListRepository,
    val marketDetailRepository: MarketDetailRepository,
    val membershipRepository: MembershipRepository,
    val wechatPayLauncher: WechatPayLauncher,
    val marketOrderListRepository: MarketOrderListRepository,
    val marketOrderDetailRepository: MarketOrderDetailRepository,
    val accountRepository: AccountRepository,
    val accountPasswordRepository: AccountPasswordRepository,
    val creditsRepository: CreditsRepository,
    val bannerRepository: BannerRepository,
    val entityServiceRepository: EntityServiceRepository,
    val contentPickerRepository: ContentPickerRepository,
    val assetUploadService: AssetUploadService,
)
