package com.sysalin.tv.core.party

import javax.inject.Inject
import javax.inject.Singleton
import kotlin.time.TimeMark
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Singleton
class PartyRepository @Inject constructor(
 private val createRoomKt: CreateRoomUseCase,
 private val joinRoomKt: JoinRoomUseCase,
 private val leaveRoomKt: LeaveRoomUseCase,
 private val deleteRoomKt: DeleteRoomUseCase,
 private val getSnapshotKt: GetSnapshotUseCase,
 private val publishEventKt: PublishEventUseCase,
 private val setQualityKt: SetQualityUseCase,
 private val kickMemberKt: KickMemberUseCase,
) {
 private val _state = MutableStateFlow(PartyUiState())

 private val mutex = Mutex()

 private var rejoining = false

 private var sessionScope: CoroutineScope? = null

 private val _playback = MutableStateFlow<PartyPlayback?>(null)

 private val ignoredWaiting = HashSet<String>()

 private var resumedAt: TimeMark? = null

 private fun currentScopeActive(): Boolean {
 val s = sessionScope
 return s != null && s.isActive
 }

 private fun updateParty(transform: (ActiveParty) -> ActiveParty) {
 _state.update { state -> state.party?.let { state.copy(party = transform(it)) } ?: state }
 }

 private var waitStartedAt: TimeMark? = null

 // While this member coordinates, pauses playback for members still loading and
 // resumes once they are ready or the wait limit has passed.
 private suspend fun coordinatorLoop() {
 if (!currentScopeActive()) return
 delay(COORDINATOR_TICK)
 while (true) {
 val party = _state.value.party ?: return
 if (party.connected) {
 if (PartySync.coordinatorId(party) == party.memberId) {
 val p = _playback.value
 if (p != null && (p.mediaKey == null || p.mediaKey == party.media.key)) {
 val waiting = PartySync.waitingMemberIds(party, ignoredWaiting)
 if (!p.paused) {
 // Right after a resume, members still reporting waiting do not trigger another pause.
 val inGrace = resumedAt?.let { it.elapsedNow() <= RESUME_GRACE } == true
 if (waiting.isNotEmpty() && !inGrace) {
 val pauseAt = PartySync.expectedPositionMs(p, clock.nowMs())
 publish(true, pauseAt, p.rate, true)
 waitStartedAt = clock.mark()
 }
 } else if (p.waiting) {
 val started = waitStartedAt ?: clock.mark().also { waitStartedAt = it }
 if (waiting.isEmpty() || started.elapsedNow() > WAIT_LIMIT) {
 // Members still waiting after the limit are ignored from now on, so one stuck member cannot keep
 // pausing everyone.
 ignoredWaiting.addAll(waiting)
 publish(false, p.positionMs, p.rate, false)
 }
 }
 }
 } else {
 // A member that is not coordinator drops its wait timer, so a later takeover starts a fresh wait.
 waitStartedAt = null
 }
 }
 if (!currentScopeActive()) return
 delay(COORDINATOR_TICK)
 }
 }

 private fun rejoinOrFinish() {
 val current = _state.value.party ?: return
 // Only one rejoin runs at a time; the finally block clears the flag even when the party changed
 // or the fetch failed.
 if (rejoining) return
 rejoining = true
 scope.launch {
 try {
 mutex.withLock {
 // The party may have been left or replaced while waiting for the lock, so a stale rejoin does
 // nothing.
 if (_state.value.party?.id != current.id) return@withLock
 val snapshot = runRemote { getSnapshotKt(current.id, current.memberId) }
 val fresh = snapshot?.takeIf { it.error == null }?.toActiveParty()
 if (fresh == null) {
 stopSession()
 _events.tryEmit(if (snapshot?.error == "removed") PartyEvent.Removed else PartyEvent.Ended)
 } else if (fresh.memberId == current.memberId) {
 updateParty { it.copy(hostMemberId = fresh.hostMemberId, members = fresh.members) }
 } else {
 // Playback is read before stopSession so the new session under the new member id can carry it
 // over.
 val carried = _playback.value
 stopSession()
 startSession(fresh, carried)
 }
 }
 } finally {
 rejoining = false
 }
 }
 }

}
