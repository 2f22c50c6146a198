/*
 * Builds the app's object graph by hand: one constructor call creates every storage, network,
 * database and repository object and passes each one the shared objects it needs. A single session
 * storage feeds the auth API, the data client and the app HTTP client, so they all act for the
 * same session. One OkHttp client backs every raw HTTP consumer, and one note database backs every
 * local note repository. Kotlin runs property initializers top to bottom, so every object must be
 * declared below everything it is given. The note sync chain relies on that order, while the
 * feature repositories at the end are independent leaves built on the data client.
 */
package top.role.android.app

import android.content.Context

import kotlinx.serialization.json.Json

import okhttp3.OkHttpClient

import top.role.android.core.auth.AuthRepository
import top.role.android.core.convex.ConvexMobileClient
import top.role.android.core.data.image.AliyunOssImageUploader
import top.role.android.core.data.image.AndroidImageSourceInspector
import top.role.android.core.data.image.ConvexImageRemoteDataSource
import top.role.android.core.data.image.ImageRepository
import top.role.android.core.data.image.ImageRepositoryImpl
import top.role.android.core.data.image.LocalImageFileStore
import top.role.android.core.data.note.NoteImageService
import top.role.android.core.data.note.NoteMediaCoordinator
import top.role.android.core.data.note.NotePullMerger
import top.role.android.core.data.note.NoteRemoteDataSource
import top.role.android.core.data.note.ai.NoteAiRemoteDataSource
import top.role.android.core.data.note.sync.NoteLifecycleOperationService
import top.role.android.core.data.note.sync.NoteSyncEngine
import top.role.android.core.data.note.sync.NoteSyncSnapshotBuilder
import top.role.android.core.database.NoteDatabase
import top.role.android.core.database.note.repository.LocalNoteImageRepository
import top.role.android.core.database.note.repository.LocalNoteOperationRepository
import top.role.android.core.database.note.repository.LocalNoteRepository
import top.role.android.core.database.note.repository.LocalRoomRepository
import top.role.android.core.network.AppHttpClient
import top.role.android.core.network.NetworkMonitor
import top.role.android.core.network.auth.AuthApi
import top.role.android.core.notification.installation.InstallationCoordinator
import top.role.android.core.notification.installation.InstallationRepository
import top.role.android.core.notification.installation.InstallationStore
import top.role.android.core.payment.WechatPayLauncher
import top.role.android.core.preferences.AppPreferencesRepository
import top.role.android.core.storage.NoteSyncCheckpointStorage
import top.role.android.core.storage.SessionStorage
import top.role.android.feature.banner.BannerRepository
import top.role.android.feature.browse.pdf.PdfDocumentLoader
import top.role.android.feature.credit.CreditsRepository
import top.role.android.feature.discover.DiscoverRepository
import top.role.android.feature.discover.content.ContentListRepository
import top.role.android.feature.discover.space.SpaceListRepository
import top.role.android.feature.discover.topic.TopicListRepository
import top.role.android.feature.engage.EngageRepository
import top.role.android.feature.entity.EntityDetailRepository
import top.role.android.feature.entity.service.EntityServiceRepository
import top.role.android.feature.membership.MembershipRepository
import top.role.android.feature.reading.DocDetailRepository
import top.role.android.feature.reading.comment.ContentCommentRepository
import top.role.android.feature.reading.interaction.ContentInteractionRepository
import top.role.android.feature.reading.report.ContentReportRepository
import top.role.android.feature.reading.reward.ContentRewardRepository
import top.role.android.feature.slide.SlideDetailRepository
import top.role.android.feature.topic.TopicDetailRepository

/**
 * Everything is created eagerly when the container is constructed, so the stores, the database and
 * the network clients exist before any caller reads a property. A second container would build a
 * second database, HTTP client and set of stores, so sharing holds only while one instance is
 * reused.
 */
class AppContainer(context: Context) {
    /**
     * Only the application context is kept and handed to the stores below, so an Activity passed
     * in is not retained by these long-lived objects.
     */
    private val appContext: Context = context.applicationContext

    /**
     * Must stay above the auth API, the data client and the app HTTP client, because all three are
     * constructed with this same instance and initializers run in declaration order.
     */
    val sessionStorage: SessionStorage = SessionStorage(appContext)
    // The setting toprole.backend.url (a system property) points the hosts at the backend stand-in.
    private val backendUrl: String? = System.getProperty("toprole.backend.url")
    val authApi: AuthApi = AuthApi(backendUrl ?: "https://site.example", sessionStorage)
    val authRepository: AuthRepository = AuthRepository(authApi)
    val convexClient: ConvexMobileClient = ConvexMobileClient(backendUrl ?: "https://data.site.example", sessionStorage)
    /**
     * Shared by the app HTTP client, the image and asset uploaders, the AI data source and the PDF
     * loader, so they all use one OkHttp connection pool and dispatcher instead of one each.
     */
    private val httpClient: OkHttpClient = OkHttpClient()
    /**
     * Built from the same host as the auth API, the shared session storage and the shared OkHttp
     * client. The market detail, membership and credits repositories receive it alongside the data
     * client.
     */
    val appHttpClient: AppHttpClient = AppHttpClient(
        httpClient = httpClient,
        sessionStorage = sessionStorage,
        baseUrl = backendUrl ?: "https://site.example",
    )
    val networkMonitor: NetworkMonitor = NetworkMonitor(appContext)
    /**
     * The store and repository stay private and are reachable only through the coordinator below,
     * which pairs local installation state with calls made through the data client.
     */
    private val installationStore: InstallationStore = InstallationStore(appContext)
    private val installationRepository: InstallationRepository = InstallationRepository(convexClient)
    val installationCoordinator: InstallationCoordinator = InstallationCoordinator(
        context = appContext,
        store = installationStore,
        repository = installationRepository,
    )
    /**
     * The one database instance: the four local repositories, the media coordinator and the pull
     * merger all get this same object, so local note reads and writes target one database.
     */
    val database: NoteDatabase = NoteDatabase.create(appContext)
    val localRoomRepository: LocalRoomRepository = LocalRoomRepository(database)
    val localNoteRepository: LocalNoteRepository = LocalNoteRepository(database)
    val localNoteImageRepository: LocalNoteImageRepository = LocalNoteImageRepository(database)
    val localNoteOperationRepository: LocalNoteOperationRepository = LocalNoteOperationRepository(database)
    /**
     * Shared by the image repository and the note image service, and both inspect sources through
     * the application's content resolver.
     */
    private val imageSourceInspector: AndroidImageSourceInspector = AndroidImageSourceInspector(
        contentResolver = appContext.contentResolver,
    )
    private val imageRemoteDataSource: ConvexImageRemoteDataSource = ConvexImageRemoteDataSource(convexClient)
    private val imageObjectUploader: AliyunOssImageUploader = AliyunOssImageUploader(
        contentResolver = appContext.contentResolver,
        httpClient = httpClient,
    )
    /**
     * Combines three private parts: a remote data source on the data client, the object uploader
     * and the source inspector. Only the combined repository interface is exposed.
     */
    val imageRepository: ImageRepository = ImageRepositoryImpl(
        remoteDataSource = imageRemoteDataSource,
        objectUploader = imageObjectUploader,
        sourceInspector = imageSourceInspector,
    )
    /**
     * Private, and passed only to the note image service.
     */
    private val localImageFileStore: LocalImageFileStore = LocalImageFileStore(
        context = appContext,
        contentResolver = appContext.contentResolver,
    )
    val noteRemoteDataSource: NoteRemoteDataSource = NoteRemoteDataSource(convexClient)
    private val noteMediaCoordinator = NoteMediaCoordinator(database)
    /**
     * Joins local note-image state (the media coordinator, the local image repository and the file
     * store) with the remote image repository and the shared inspector.
     */
    val noteImageService: NoteImageService = NoteImageService(
        mediaCoordinator = noteMediaCoordinator,
        localRepository = localNoteImageRepository,
        fileStore = localImageFileStore,
        sourceInspector = imageSourceInspector,
        imageRepository = imageRepository,
    )
    /**
     * The same Json instance goes to both the snapshot builder and the sync engine, so both apply
     * identical settings when they encode and decode.
     */
    private val noteSyncJson: Json = Json {
        // Decoding skips keys the target model does not declare instead of throwing.
        ignoreUnknownKeys = true
        // Properties are written even when they hold their default value, so the encoded output
        // carries every field.
        encodeDefaults = true
    }
    /**
     * Public and also given to the sync engine, so checkpoints read here and inside the engine
     * come from the same storage object.
     */
    val noteSyncCheckpointStorage: NoteSyncCheckpointStorage = NoteSyncCheckpointStorage(appContext)
    private val notePullMerger = NotePullMerger(database)
    /**
     * Declared before the engine because the engine takes it. Because it is also public, callers
     * and the engine share one instance.
     */
    val noteLifecycleOperationService: NoteLifecycleOperationService = NoteLifecycleOperationService(
        noteRepository = localNoteRepository,
        operationRepository = localNoteOperationRepository,
        remoteDataSource = noteRemoteDataSource,
    )
    private val noteSyncSnapshotBuilder = NoteSyncSnapshotBuilder(noteSyncJson)
    /**
     * Comes last in the note chain because it takes the local note repository, the remote data
     * source, the snapshot builder, the pull merger, the checkpoint storage, the lifecycle service
     * and the Json, all of which are declared above.
     */
    internal val noteSyncEngine: NoteSyncEngine = NoteSyncEngine(
        noteRepository = localNoteRepository,
        remoteDataSource = noteRemoteDataSource,
        snapshotBuilder = noteSyncSnapshotBuilder,
        pullMerger = notePullMerger,
        checkpointStorage = noteSyncCheckpointStorage,
        lifecycleService = noteLifecycleOperationService,
        json = noteSyncJson,
    )
    /**
     * The AI data source and the PDF loader take the raw shared OkHttp client rather than the app
     * HTTP client wrapper.
     */
    val noteAiRemoteDataSource: NoteAiRemoteDataSource = NoteAiRemoteDataSource(httpClient)
    val pdfDocumentLoader: PdfDocumentLoader = PdfDocumentLoader(appContext, httpClient)

    /**
     * The asset types are named in full. The repository uses the data client and the resolver uses
     * the application context, and the service below combines both with the shared OkHttp client.
     */
    private val assetUploadRepository = top.role.android.core.asset.AssetUploadRepository(convexClient)
    private val assetUploadFileResolver = top.role.android.core.asset.AssetUploadFileResolver(appContext)
    val assetUploadService: top.role.android.core.asset.AssetUploadService =
        top.role.android.core.asset.AssetUploadService(assetUploadRepository, assetUploadFileResolver, httpClient)
    /**
     * Built from the application context alone, with no network client.
     */
    val wechatPayLauncher = WechatPayLauncher(appContext)

    /**
     * Each feature repository from here on takes the shared data client, and a few also take the
     * app HTTP client. None is passed another repository, so their order among themselves does not
     * affect construction.
     */
    val discoverRepository: DiscoverRepository = DiscoverRepository(convexClient)

    val spaceListRepository: SpaceListRepository = SpaceListRepository(convexClient)

    val topicListRepository: TopicListRepository = TopicListRepository(convexClient)

    val contentListRepository: ContentListRepository = ContentListRepository(convexClient)

    val entityDetailRepository: EntityDetailRepository = EntityDetailRepository(convexClient)

    val topicDetailRepository: TopicDetailRepository = TopicDetailRepository(convexClient)

    val docDetailRepository: DocDetailRepository = DocDetailRepository(convexClient)

    val slideDetailRepository: SlideDetailRepository = SlideDetailRepository(convexClient)

    val contentInteractionRepository: ContentInteractionRepository = ContentInteractionRepository(convexClient)

    val contentReportRepository: ContentReportRepository = ContentReportRepository(convexClient)

    val contentBlockRepository: top.role.android.feature.reading.block.ContentBlockRepository = top.role.android.feature.reading.block.ContentBlockRepository(convexClient)

    val contentRewardRepository: ContentRewardRepository = ContentRewardRepository(convexClient)

    val contentCommentRepository: ContentCommentRepository = ContentCommentRepository(convexClient)

    val chatConversationListRepository: top.role.android.feature.chat.conversationlist.ChatConversationListRepository =
        top.role.android.feature.chat.conversationlist.ChatConversationListRepository(convexClient)

    val chatConversationRepository: top.role.android.feature.chat.conversation.ChatConversationRepository =
        top.role.android.feature.chat.conversation.ChatConversationRepository(convexClient)

    val chatImagePreviewRepository: top.role.android.feature.chat.conversation.ChatImagePreviewRepository =
        top.role.android.feature.chat.conversation.ChatImagePreviewRepository(convexClient)

    val chatFriendsRepository: top.role.android.feature.chat.friends.ChatFriendsRepository =
        top.role.android.feature.chat.friends.ChatFriendsRepository(convexClient)

    val chatGroupRepository: top.role.android.feature.chat.group.ChatGroupRepository =
        top.role.android.feature.chat.group.ChatGroupRepository(convexClient)

    val engageRepository: EngageRepository = EngageRepository(convexClient)

    val surveyListRepository: top.role.android.feature.survey.SurveyListRepository =
        top.role.android.feature.survey.SurveyListRepository(convexClient)

    val surveyDetailRepository: top.role.android.feature.survey.detail.SurveyDetailRepository =
        top.role.android.feature.survey.detail.SurveyDetailRepository(convexClient)

    val bountyListRepository: top.role.android.feature.bounty.BountyListRepository =
        top.role.android.feature.bounty.BountyListRepository(convexClient)

    val bountyDetailRepository: top.role.android.feature.bounty.detail.BountyDetailRepository =
        top.role.android.feature.bounty.detail.BountyDetailRepository(convexClient)

    val marketListRepository: top.role.android.feature.market.MarketListRepository =
        top.role.android.feature.market.MarketListRepository(convexClient)

    /**
     * Unlike the market list and order repositories, this one also gets the app HTTP client.
     */
    val marketDetailRepository: top.role.android.feature.market.detail.MarketDetailRepository =
        top.role.android.feature.market.detail.MarketDetailRepository(convexClient, appHttpClient)

    val marketOrderListRepository: top.role.android.feature.market.order.MarketOrderListRepository =
        top.role.android.feature.market.order.MarketOrderListRepository(convexClient)

    val marketOrderDetailRepository: top.role.android.feature.market.order.detail.MarketOrderDetailRepository =
        top.role.android.feature.market.order.detail.MarketOrderDetailRepository(convexClient)

    /**
     * Membership and credits are the other repositories that take both the data client and the app
     * HTTP client.
     */
    val membershipRepository: MembershipRepository = MembershipRepository(convexClient, appHttpClient)

    val creditsRepository: CreditsRepository = CreditsRepository(convexClient, appHttpClient)

    val accountRepository: top.role.android.feature.account.AccountRepository =
        top.role.android.feature.account.AccountRepository(convexClient)

    val accountPasswordRepository: top.role.android.feature.account.password.AccountPasswordRepository =
        top.role.android.feature.account.password.AccountPasswordRepository(convexClient)

    /**
     * Takes only the application context, so it does not depend on the session or any network
     * client above.
     */
    val appPreferencesRepository: AppPreferencesRepository = AppPreferencesRepository(appContext)

    val bannerRepository: BannerRepository = BannerRepository(convexClient)

    val entityServiceRepository: EntityServiceRepository = EntityServiceRepository(convexClient)

    /**
     * The last leaf in the graph, built on the data client like the other feature repositories.
     */
    val contentPickerRepository: top.role.android.feature.content.picker.ContentPickerRepository =
        top.role.android.feature.content.picker.ContentPickerRepository(convexClient)
}
