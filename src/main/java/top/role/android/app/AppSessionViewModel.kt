/*
 * Turns the stored session into an observable AuthState and picks the local room that matches the
 * stored remote user id. The init block starts two independent collectors. One maps
 * storedRemoteUserId to a user room or a guest room. The other validates each emitted session
 * remotely and then turns Convex authentication on or off. One mutex serializes validation,
 * signOut and the foreground check, so state writes and Convex login/logout never interleave.
 * Inside that lock, the stored session is re-read after every suspension, and the work stops if
 * the session has changed.
 */
package top.role.android.app

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import top.role.android.core.auth.AppSession
import top.role.android.core.auth.AuthRepository
import top.role.android.core.auth.AuthState
import top.role.android.core.convex.ConvexMobileClient
import top.role.android.core.database.note.entity.LocalRoomEntity
import top.role.android.core.database.note.repository.LocalRoomRepository
import top.role.android.core.network.auth.SessionValidationResult
import top.role.android.core.storage.SessionStorage

/**
 * 应用级会话状态管理器。
 *
 * 提供 activeLocalRoom 供数据层使用。
 *
 * 负责以下职责：
 * 1. 监听 SessionStorage 中会话的变化（通过 Flow）
 * 2. 会话存在时，通过 AuthRepository.validateSession 远程验证有效性
 * 3. 将验证结果映射为 AuthState，供 UI 层观察
 * 4. 提供 signOut() 方法，一键清理远程 Convex 会话与本地会话状态
 * 5. 提供 checkSessionOnForeground()，在应用回到前台时主动校验远程会话是否仍有效
 */
@OptIn(ExperimentalCoroutinesApi::class)
class AppSessionViewModel(
    context: Context,
    private val sessionStorage: SessionStorage,
    private val convexClient: ConvexMobileClient,
    private val authRepository: AuthRepository,
    internal val localRoomRepository: LocalRoomRepository,
) : ViewModel() {

    /**
     * Only the application context is kept, because this object lives as long as the ViewModel and
     * is passed to convexClient.logout.
     */
    private val appContext = context.applicationContext

    /**
     * Stays Loading until the first session emission has been handled.
     */
    private val _authState = MutableStateFlow<AuthState>(AuthState.Loading)
    val authState: StateFlow<AuthState> = _authState.asStateFlow()

    private val _activeLocalRoom =
        MutableStateFlow<LocalRoomEntity?>(null)

    /**
     * 当前活跃的 LocalRoom。
     *
     * - 游客模式：游客房间
     * - 已登录用户：remoteUserId 匹配的房间，不存在则创建
     */
    val activeLocalRoom: StateFlow<LocalRoomEntity?> =
        _activeLocalRoom.asStateFlow()

    /**
     * 当前活跃 LocalRoom 的 localRoomId（无活跃房间时为 null）。
     */
    val activeLocalRoomId: StateFlow<String?> =
        activeLocalRoom.map { it?.localRoomId }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Mutex is not reentrant, so validateAndActivate must never be called while this lock is
     * already held; checkSessionOnForeground calls it before taking the lock.
     */
    private val validationMutex = Mutex()

    /**
     * Both collectors run for the ViewModel's lifetime, so room resolution and auth state may
     * update in either order.
     */
    init {
        observeLocalRoom()
        observeSession()
    }

    /**
     * 监听存储的 remoteUserId 变化，
     * 解析对应的 LocalRoom（或创建游客房间）。
     */
    private fun observeLocalRoom() {
        viewModelScope.launch {
            sessionStorage.storedRemoteUserId
                .distinctUntilChanged()
                .collectLatest { remoteUserId ->
                    _activeLocalRoom.value = null

                    try {
                        // Both null and blank ids fall to the guest room, so "" resolves the same
                        // as no user.
                        val room = if (!remoteUserId.isNullOrBlank()) {
                            localRoomRepository.getOrCreateUserRoom(remoteUserId)
                        } else {
                            localRoomRepository.getOrCreateGuestRoom()
                        }
                        _activeLocalRoom.value = room
                        Log.d("AppSession", "LocalRoom resolved: roomId=${room.localRoomId}, remoteUserId=${room.remoteUserId}")
                    } catch (e: CancellationException) {
                        // Rethrown so collectLatest can cancel this block when a newer id arrives;
                        // the JVM coroutine CancellationException is this same class.
                        throw e
                    } catch (e: Exception) {
                        Log.e("AppSession", "LocalRoom resolution failed", e)
                        _activeLocalRoom.value = null
                    }
                }
        }
    }

    private fun observeSession() {
        viewModelScope.launch {
            // collectLatest cancels an in-flight validation as soon as a newer session is emitted.
            sessionStorage.session.collectLatest { currentSession ->
                if (currentSession == null) {
                    validationMutex.withLock {
                        // If the state is already SignedOut (for example right after signOut),
                        // logout is skipped, so repeated null emissions do not call it again.
                        if (_authState.value != AuthState.SignedOut) {
                            deactivateConvexAuth()
                        }
                        _authState.value = AuthState.SignedOut
                    }
                    return@collectLatest
                }

                validateAndActivate(currentSession)
            }
        }
    }

    private suspend fun validateAndActivate(session: AppSession) {
        validationMutex.withLock {
            val expectedUserId = session.userId

            // Checked again under the lock, because a newer session may have been stored while
            // this call waited; in that case no state is touched.
            if (sessionStorage.session.first() != session) {
                return
            }

            if (session.isExpired()) {
                deactivateConvexAuth()
                _authState.value = AuthState.RequireLogin(expectedUserId)
                return
            }

            // A SignedIn state for the same user stays visible during revalidation, so a
            // foreground check does not flash Loading; any other state drops to Loading.
            _authState.value.let { current ->
                val isCompatible = current is AuthState.SignedIn && current.userId == expectedUserId
                if (!isCompatible) {
                    _authState.value = AuthState.Loading
                }
            }

            val validation = try {
                authRepository.validateSession(expectedUserId)
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (error: Exception) {
                Log.e("AppSession", "Remote session validation failed", error)
                // Any non-cancellation failure maps to NeedVerify rather than RequireLogin, so a
                // network error does not discard the stored session.
                SessionValidationResult.NeedVerify(expectedUserId)
            }

            // The remote call suspended, so the session may have changed meanwhile; the result is
            // dropped if it has.
            if (sessionStorage.session.first() != session) {
                return
            }

            val validatedUserId = when (validation) {
                is SessionValidationResult.Valid -> validation.userId
                is SessionValidationResult.NeedVerify -> validation.userId
                is SessionValidationResult.RequireLogin -> validation.userId
                is SessionValidationResult.AccountUnavailable -> validation.userId
            }
            // Guards against a reply for another account, e.g. stored "a" but a reply for "b"
            // gives RequireLogin("a").
            if (validatedUserId != expectedUserId) {
                deactivateConvexAuth()
                _authState.value = AuthState.RequireLogin(expectedUserId)
                return
            }

            when (validation) {
                is SessionValidationResult.Valid -> {
                    // Convex login is attempted only for a Valid result; it suspends, hence the
                    // same staleness check right after.
                    val authResult = convexClient.loginFromStoredSession()
                    if (sessionStorage.session.first() != session) {
                        return
                    }
                    if (authResult.isSuccess) {
                        _authState.value = AuthState.SignedIn(expectedUserId)
                    } else {
                        Log.e(
                            "AppSession",
                            "Convex authentication activation failed",
                            authResult.exceptionOrNull(),
                        )
                        deactivateConvexAuth()
                        // Validation passed but Convex could not activate, so the state is
                        // downgraded to NeedVerify instead of SignedIn.
                        _authState.value = AuthState.NeedVerify(expectedUserId)
                    }
                }
                is SessionValidationResult.NeedVerify -> {
                    _authState.value = AuthState.NeedVerify(expectedUserId)
                }
                is SessionValidationResult.RequireLogin -> {
                    deactivateConvexAuth()
                    _authState.value = AuthState.RequireLogin(expectedUserId)
                }
                is SessionValidationResult.AccountUnavailable -> {
                    deactivateConvexAuth()
                    _authState.value = AuthState.AccountUnavailable(expectedUserId, validation.code)
                }
            }
        }
    }

    /**
     * Failures are only logged; callers go on to set their state whatever the logout result.
     */
    private suspend fun deactivateConvexAuth() {
        convexClient.logout(appContext).onFailure { error ->
            Log.e("AppSession", "Convex auth deactivation failed", error)
        }
    }

    /**
     * 全局登出：清理远程会话与本地会话。
     *
     * @param onComplete 登出完成后的回调（可选）
     */
    fun signOut(onComplete: (() -> Unit)? = null) {
        viewModelScope.launch {
            // Held for the whole sequence so a running validation cannot write SignedIn between
            // the logout and the clearing of the session.
            validationMutex.withLock {
                deactivateConvexAuth()
                sessionStorage.clearRemoteSession()
                _authState.value = AuthState.SignedOut
            }
            // Invoked outside the lock, after SignedOut is set, on viewModelScope's main
            // dispatcher.
            onComplete?.invoke()
        }
    }

    /**
     * 应用回到前台时调用，主动校验远程会话是否仍有效。
     *
     * @return 已确认有效的用户 ID；否则返回 null。
     */
    suspend fun checkSessionOnForeground(): String? {
        val session = sessionStorage.session.first()
        if (session == null) {
            // Re-read under the lock because a session may have been stored since the unlocked
            // read; unlike observeSession, logout runs even if already SignedOut.
            validationMutex.withLock {
                if (sessionStorage.session.first() == null) {
                    deactivateConvexAuth()
                    _authState.value = AuthState.SignedOut
                }
            }
            return null
        }

        // Runs validation in the caller's coroutine alongside the observer; the lock is taken only
        // afterwards since it is not reentrant.
        validateAndActivate(session)
        return validationMutex.withLock {
            val currentSession = sessionStorage.session.first()
            val currentState = _authState.value
            // A user id is returned only when the same session is still stored and the state is
            // SignedIn for that user; NeedVerify, RequireLogin or a replaced session all yield
            // null.
            if (
                currentSession == session &&
                currentState is AuthState.SignedIn &&
                currentState.userId == session.userId
            ) {
                currentState.userId
            } else {
                null
            }
        }
    }

}
