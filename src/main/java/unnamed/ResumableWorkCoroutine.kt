/*
 * One class runs five different suspendable jobs, selected by `kind`, as resumable state machines:
 * `label` records where to resume, and the fields value, scratch, fourth, first and second carry
 * locals across each suspension. Kind 0 walks an event channel and launches processing per item.
 * Kind 1 awaits a delegated worker's future while a side job runs, and turns cancellation into a
 * stop exception when a stop reason was recorded. Kind 2 fetches the current location, reverse
 * geocodes it and stores it as a saved location. Kinds 3 and 4 run a block under a mutation
 * guard's lock. `invoke` copies the captured arguments into a fresh instance through `create`,
 * then runs `invokeSuspend` from label 0; each later resume calls `invokeSuspend` again with the
 * suspended call's result.
 */
package unnamed

import android.app.Application
import android.location.Location
import android.util.Log
import java.time.ZoneId
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * The same generic fields are reused by every kind with different meanings, so a field's type is
 * only known once `kind` and `label` are known; all reads go through casts.
 */
class ResumableWorkCoroutine : CoroutineLambda, Function2<Any?, Any?, Any?> {
	/**
	 * 0 is the entry point; each kind sets this just before a call that may suspend, and any value
	 * a kind does not handle throws an illegal-state error.
	 */
	@JvmField var label: Int = 0
	/**
	 * For kinds 0 to 2, `create` stores the scope here, and label 0 reads it back from here.
	 */
	@JvmField var value: Any? = null
	@JvmField var scratch: Any? = null
	/**
	 * Fixed at construction; the typed constructors set 0, 1 and 2, and the guard constructor
	 * takes 3 or 4 from its caller.
	 */
	@JvmField val kind: Int
	@JvmField var fourth: Any? = null
	@JvmField var first: Any? = null
	@JvmField var second: Any? = null
	@JvmField val third: Any?

	constructor(channel: EventChannel, processor: ItemProcessor, firstState: StateHolder, secondState: StateHolder, continuation: Continuation?) : super(2, continuation) {
		kind = 0
		fourth = channel
		first = processor
		second = firstState
		third = secondState
	}

	constructor(worker: WorkerBase, tracker: ConstraintTracker, workSpecification: WorkSpecification, continuation: Continuation?) : super(2, continuation) {
		kind = 1
		first = worker
		second = tracker
		third = workSpecification
	}

	constructor(viewModel: LocationViewModel, continuation: Continuation?) : super(2, continuation) {
		kind = 2
		third = viewModel
	}

	/**
	 * Shared by kinds 3 and 4; the guard's real type is only checked later, by the casts in
	 * `create` and `invokeSuspend`.
	 */
	constructor(guard: Any?, block: SuspendBlock, continuation: Continuation?, kind: Int) : super(2, continuation) {
		this.kind = kind
		second = guard
		third = block
	}

	/**
	 * Builds a new instance from the same captured arguments, so each run has its own label and
	 * locals. The scope goes into `value` for kinds 0 to 2 and into `first` for kinds 3 and 4,
	 * which is where label 0 of each kind reads it.
	 */
	override fun create(value: Any?, completion: Continuation): Continuation {
		val kind = this.kind
		val third = this.third
		when (kind) {
			0 -> { return ResumableWorkCoroutine(fourth as EventChannel, first as ItemProcessor, second as StateHolder, third as StateHolder, completion).apply { this.value = value } }
			1 -> { return ResumableWorkCoroutine(first as WorkerBase, second as ConstraintTracker, third as WorkSpecification, completion).apply { this.value = value } }
			2 -> { return ResumableWorkCoroutine(third as LocationViewModel, completion).apply { this.value = value } }
			3 -> { return ResumableWorkCoroutine(second as PriorityMutationGuard, third as SuspendBlock, completion, 3).apply { this.first = value } }
			else -> { return ResumableWorkCoroutine(second as SimpleMutationGuard, third as SuspendBlock, completion, 4).apply { this.first = value } }
		}
	}

	/**
	 * Starts a fresh copy and never this instance, and returns either COROUTINE_SUSPENDED or the
	 * finished result.
	 */
	override fun invoke(p1: Any?, p2: Any?): Any? {
		val scope = p1 as CoroutineScope?
		val completion = p2 as Continuation
		return (create(scope, completion) as ResumableWorkCoroutine).invokeSuspend(Unit)
	}

	/**
	 * Returns COROUTINE_SUSPENDED whenever an inner call suspends, after its label and locals are
	 * stored; the later resume passes that call's outcome in as `result`, which `throwOnFailure`
	 * turns back into an exception.
	 */
	override fun invokeSuspend(result: Any?): Any? {
		val kind = this.kind
		val unit = Unit
		val suspended = COROUTINE_SUSPENDED
		when (kind) {
			0 -> {
				val channel = fourth as EventChannel
				val iterator: EventChannelIterator
				val scope: CoroutineScope
				var hasNext: Any?
				when (label) {
					0 -> {
						ResultUtils.throwOnFailure(result)
						scope = value as CoroutineScope
						iterator = channel.iterator()
						value = scope
						scratch = iterator
						// Label 1 is the only resume point for this kind, so the scope and
						// iterator are saved before every `hasNext` call.
						label = 1
						hasNext = iterator.hasNext(this)
						if (hasNext === suspended) {
							return suspended
						}
					}
					1 -> {
						iterator = scratch as EventChannelIterator
						scope = value as CoroutineScope
						ResultUtils.throwOnFailure(result)
						// On resume, the suspended `hasNext` delivers its Boolean as the result.
						hasNext = result
					}
					else -> {
						Errors.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
						return null
					}
				}
				// Runs without suspending for as long as `hasNext` answers at once, and returns
				// Unit once it reports false.
				do {
					if (!(hasNext as Boolean)) {
						return unit
					}
					val current = iterator.next()
					// Prefer the newest item already waiting in the channel.
					val latest = ChannelResults.getOrNull(channel.tryReceive())
					// If `tryReceive` yields an item, the one just taken from `next()` is dropped
					// and not processed.
					val item = latest ?: current
					val processor = first as ItemProcessor
					val firstState = second as StateHolder
					val secondState = third as StateHolder
					// Each item is processed in its own launched job, so this loop goes on reading
					// the channel without waiting for that work.
					CoroutineBuilders.launch(scope, null, null, LaunchedBlock(item, processor, firstState, secondState, null, 1), 3)
					value = scope
					scratch = iterator
					label = 1
					hasNext = iterator.hasNext(this)
				} while (hasNext !== suspended)
				return suspended
			}
			1 -> {
				val worker = first as WorkerBase
				val job: CoroutineJob
				val future: WorkFuture
				val stopReason: AtomicInteger
				val resumed: Boolean
				when (label) {
					0 -> {
						ResultUtils.throwOnFailure(result)
						val scope = value as CoroutineScope
						// -256 means no stop reason has been reported yet.
						stopReason = AtomicInteger(-256)
						// The launched job shares `stopReason` and the future, and every exit path
						// below cancels it, so it does not outlive this method's result.
						future = worker.startWork()
						val tracker = second as ConstraintTracker
						val workSpecification = third as WorkSpecification
						job = CoroutineBuilders.launch(scope, null, null, LaunchedBlock(tracker, workSpecification, stopReason, future, null, 5), 3)
						resumed = false
					}
					1 -> {
						job = fourth as CoroutineJobImpl
						future = scratch as WorkFuture
						stopReason = value as AtomicInteger
						resumed = true
					}
					else -> {
						Errors.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
						return null
					}
				}
				// On first entry, the state is saved under label 1 before awaiting. When it
				// resumes, a failed await is rethrown by `throwOnFailure`, so it reaches the same
				// catch blocks as a failure thrown at once.
				val workResult = try {
					val awaited: Any?
					if (resumed) {
						ResultUtils.throwOnFailure(result)
						awaited = result
					} else {
						value = stopReason
						scratch = future
						fourth = job
						label = 1
						awaited = FutureAwait.await(future, this)
						if (awaited === suspended) {
							return suspended
						}
					}
					awaited as WorkResult
				} catch (e: CancellationException) {
					try {
						val tag = WorkerTags.TAG
						val logger = WorkLogger.get()
						val message = "Delegated worker " + worker.javaClass.toString() + " was cancelled"
						// Logs at debug level only when the logger's minimum level is at or below
						// 3, the value of Android's `Log.DEBUG`.
						if (logger.minimumLevel <= 3) {
							Log.d(tag, message, e)
						}
						val stopped = stopReason.get() != -256
						if (future.isCancelled() && stopped) {
							throw WorkerStoppedException(stopReason.get())
						}
						throw e
					} finally {
						job.cancel(null)
					}
				} catch (e: Throwable) {
					try {
						val tag = WorkerTags.TAG
						val logger = WorkLogger.get()
						val message = "Delegated worker " + worker.javaClass.toString() + " threw exception in startWork."
						if (logger.minimumLevel <= 3) {
							Log.d(tag, message, e)
						}
						throw e
					} finally {
						job.cancel(null)
					}
				}
				// The success path cancels the side job as well.
				job.cancel(null)
				return workResult
			}
			2 -> {
				// Each local function continues from one resume point, so the path that runs
				// straight through and the path resumed at label N share the same code.
				val viewModel = third as LocationViewModel
				val dao = viewModel.locationDao
				val loading = viewModel.isLoading
				val scope = value as CoroutineScope?

				fun finish(savedLocation: SavedLocation): Any? {
					loading.updateState(null, false)
					viewModel.onLocationSaved(savedLocation)
					return unit
				}

				fun afterInsert(newLocation: SavedLocation, existing: SavedLocation?, insertedId: Any?): Any? {
					// The stored copy takes the id returned by the insert.
					val savedLocation = SavedLocation.copyDefault(newLocation, (insertedId as Number).toLong(), 0, 254)
					if (existing != null) {
						// The previous entry is replaced by the new one.
						val existingId = existing.id
						// Only `second` is needed at label 5, so the other slots are cleared
						// before a possible suspension.
						value = null
						scratch = null
						fourth = null
						first = null
						second = savedLocation
						label = 5
						val database = dao.database
						val deleted = DatabaseUtils.performSuspending(this, IdCallback(6, existingId), database, false, true)
						if (deleted === suspended) {
							return suspended
						}
					}
					return finish(savedLocation)
				}

				// Reuses the existing entry's id, or 0 when there is none. A missing place falls
				// back to string resources for locality and country, and the zone is the device
				// default at save time.
				fun afterExistingLookup(location: Location, place: PlaceInfo?, existingResult: Any?): Any? {
					val existing = existingResult as SavedLocation?
					val id = if (existing != null) existing.id else 0L
					val locality = if (place != null) place.locality else Strings.getString(arrayOf(), R.string.location_current)
					val country = if (place != null) place.country else Strings.getString(arrayOf(), R.string.location_unknown_region)
					val latitude = location.latitude
					val longitude = location.longitude
					val zoneId = ZoneId.systemDefault().id
					val newLocation = SavedLocation(id, locality, country, latitude, longitude, zoneId, 1, 128)
					value = null
					scratch = null
					fourth = null
					first = existing
					second = newLocation
					label = 4
					// The new and existing entries are saved in `second` and `first`, which is
					// where label 4 rebuilds them from.
					val insertedId = dao.insert(newLocation, this)
					if (insertedId === suspended) {
						return suspended
					}
					return afterInsert(newLocation, existing, insertedId)
				}

				// A ResultFailure becomes a null place, so a failed geocode still saves the
				// location under the fallback names and does not abort.
				fun afterGeocode(location: Location, geocodeResult: Any?): Any? {
					val place = (if (geocodeResult is ResultFailure) null else geocodeResult) as PlaceInfo?
					value = null
					scratch = location
					fourth = place
					label = 3
					val database = dao.database
					val existing = DatabaseUtils.performSuspending(this, QueryCallback(19), database, true, false)
					if (existing === suspended) {
						return suspended
					}
					return afterExistingLookup(location, place, existing)
				}

				// A null location sets the error message, clears loading and returns Unit without
				// saving anything.
				fun afterLocation(locationResult: Any?): Any? {
					val location = locationResult as Location?
					if (location == null) {
						val errorMessage = viewModel.errorMessage
						val message = Strings.getString(arrayOf(), R.string.location_unavailable)
						errorMessage.updateState(null, message)
						loading.updateState(null, false)
						return unit
					}
					// A failed lookup is kept as a failure and treated as no place.
					val geocodeResult: Any? = try {
						val latitude = location.latitude
						val longitude = location.longitude
						value = null
						scratch = location
						fourth = null
						label = 2
						val defaultDispatcher = Dispatchers.Default
						// Geocoding runs on the IO dispatcher; the location is kept in `scratch`
						// so that label 2 can carry on with it.
						val geocoded = CoroutineBuilders.withContext(Dispatchers.IO, ReverseGeocodeBlock(latitude, longitude, null), this)
						if (geocoded === suspended) {
							return suspended
						}
						geocoded as PlaceInfo?
					} catch (e: Throwable) {
						ResultFailure(e)
					}
					return afterGeocode(location, geocodeResult)
				}

				when (label) {
					0 -> {
						ResultUtils.throwOnFailure(result)
						// Loading is raised first; both normal endings, `finish` and the
						// null-location path, reset it to false.
						loading.updateState(null, true)
						val provider = LocationProvider.INSTANCE
						val application: Application = viewModel.application
						value = scope
						label = 1
						val currentLocation = provider.getCurrentLocation(application, this)
						if (currentLocation === suspended) {
							return suspended
						}
						return afterLocation(currentLocation)
					}
					1 -> {
						ResultUtils.throwOnFailure(result)
						return afterLocation(result)
					}
					2 -> {
						val location = scratch as Location
						// Converts a resumed geocoding failure the same way the direct path does,
						// so both reach `afterGeocode` with a ResultFailure.
						val geocodeResult: Any? = try {
							ResultUtils.throwOnFailure(result)
							result as PlaceInfo?
						} catch (e: Throwable) {
							ResultFailure(e)
						}
						return afterGeocode(location, geocodeResult)
					}
					3 -> {
						val place = fourth as PlaceInfo?
						val location = scratch as Location
						ResultUtils.throwOnFailure(result)
						return afterExistingLookup(location, place, result)
					}
					4 -> {
						val newLocation = second as SavedLocation
						val existing = first as SavedLocation?
						ResultUtils.throwOnFailure(result)
						return afterInsert(newLocation, existing, result)
					}
					5 -> {
						val savedLocation = second as SavedLocation
						ResultUtils.throwOnFailure(result)
						return finish(savedLocation)
					}
					else -> {
						Errors.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
						return null
					}
				}
			}
			3 -> {
				// Clears the current mutation if it is still this one, then releases the lock.
				fun clearAndUnlock(guard: PriorityMutationGuard, mutation: PriorityMutation, lock: SuspendLock, blockResult: Any?): Any? {
					try {
						val current = guard.currentMutator
						// Retries the compare-and-set only while the slot still holds this
						// mutation; if another mutation has already replaced it, the loop stops
						// and leaves that one in place.
						while (!current.compareAndSet(mutation, null) && current.get() === mutation) {
						}
					} catch (e: Throwable) {
						lock.unlock(null)
						throw e
					}
					lock.unlock(null)
					return blockResult
				}

				// The `throw` inside `try` is caught by its own catch, so the lock is released
				// before the error leaves; the function never returns normally.
				fun clearAndRethrow(guard: PriorityMutationGuard, mutation: PriorityMutation, lock: SuspendLock, error: Throwable): Nothing {
					try {
						val current = guard.currentMutator
						while (!current.compareAndSet(mutation, null) && current.get() === mutation) {
						}
						throw error
					} catch (e: Throwable) {
						lock.unlock(null)
						throw e
					}
				}

				// State is saved under label 2 before the block runs with this as its
				// continuation; a synchronous throw from the block goes to `clearAndRethrow`, so
				// the lock is still released.
				fun runBlock(guard: PriorityMutationGuard, mutation: PriorityMutation, lock: SuspendLock, block: SuspendBlock): Any? {
					val blockResult = try {
						first = mutation
						scratch = lock
						value = guard
						fourth = null
						label = 2
						block.invoke(this)
					} catch (e: Throwable) {
						clearAndRethrow(guard, mutation, lock, e)
					}
					if (blockResult === suspended) {
						return suspended
					}
					return clearAndUnlock(guard, mutation, lock, blockResult)
				}

				when (label) {
					0 -> {
						ResultUtils.throwOnFailure(result)
						val guard = second as PriorityMutationGuard
						// The mutation is tied to the Job of the scope that `create` stored in
						// `first`.
						val job = (first as CoroutineScope).coroutineContext.get(CoroutineJobKey.Key) as CoroutineJob
						val mutation = PriorityMutation(MutationPriority.Default, job)
						guard.tryMutate(mutation)
						val lockImpl = guard.mutex
						val block = third as SuspendBlock
						first = mutation
						scratch = lockImpl
						value = block
						fourth = guard
						label = 1
						// If acquiring the lock suspends, label 1 restores the guard, block, lock
						// and mutation and goes on into `runBlock`.
						if (lockImpl.lock(this) === suspended) {
							return suspended
						}
						return runBlock(guard, mutation, lockImpl, block)
					}
					1 -> {
						val guard = fourth as PriorityMutationGuard
						val block = value as SuspendBlock
						val lock = scratch as SuspendLock
						val mutation = first as PriorityMutation
						ResultUtils.throwOnFailure(result)
						return runBlock(guard, mutation, lock, block)
					}
					// The block's result or failure arrives here once a suspended block completes.
					2 -> {
						val guard = value as PriorityMutationGuard
						val lock = scratch as SuspendLock
						val mutation = first as PriorityMutation
						val blockResult = try {
							ResultUtils.throwOnFailure(result)
							result
						} catch (e: Throwable) {
							clearAndRethrow(guard, mutation, lock, e)
						}
						return clearAndUnlock(guard, mutation, lock, blockResult)
					}
					else -> {
						Errors.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
						return null
					}
				}
			}
			else -> {
				// Clears the current mutation if it is still this one, then releases the lock.
				fun clearAndUnlock(guard: SimpleMutationGuard, mutation: SimpleMutation, lock: SuspendLock, blockResult: Any?): Any? {
					try {
						val current = guard.currentMutator
						while (!current.compareAndSet(mutation, null) && current.get() === mutation) {
						}
					} catch (e: Throwable) {
						lock.unlock(null)
						throw e
					}
					lock.unlock(null)
					return blockResult
				}

				fun clearAndRethrow(guard: SimpleMutationGuard, mutation: SimpleMutation, lock: SuspendLock, error: Throwable): Nothing {
					try {
						val current = guard.currentMutator
						while (!current.compareAndSet(mutation, null) && current.get() === mutation) {
						}
						throw error
					} catch (e: Throwable) {
						lock.unlock(null)
						throw e
					}
				}

				fun runBlock(guard: SimpleMutationGuard, mutation: SimpleMutation, lock: SuspendLock, block: SuspendBlock): Any? {
					val blockResult = try {
						first = mutation
						scratch = lock
						value = guard
						fourth = null
						label = 2
						block.invoke(this)
					} catch (e: Throwable) {
						clearAndRethrow(guard, mutation, lock, e)
					}
					if (blockResult === suspended) {
						return suspended
					}
					return clearAndUnlock(guard, mutation, lock, blockResult)
				}

				when (label) {
					0 -> {
						ResultUtils.throwOnFailure(result)
						val guard = second as SimpleMutationGuard
						val job = (first as CoroutineScope).coroutineContext.get(CoroutineJobKey.Key) as CoroutineJob
						val mutation = SimpleMutation(job)
						val current = guard.currentMutator
						// The inner loop retries the compare-and-set while the slot still holds
						// `previous`; when another thread swaps in a different mutation, the outer
						// loop reads the slot again.
						while (true) {
							val previous = current.get() as SimpleMutation?
							if (previous != null) {
								val priority = SimpleMutationPriority.Default
								if (priority.compareTo(priority) < 0) {
									throw CancellationException("Current mutation had a higher priority")
								}
							}
							do {
								if (current.compareAndSet(previous, mutation)) {
									// The replaced mutation is cancelled.
									if (previous != null) {
										previous.job.cancel(MutationInterruptedError("Mutation interrupted"))
									}
									// The lock is requested only after this mutation is installed,
									// and the state is saved under label 1 in case acquiring it
									// suspends.
									val lockImpl = guard.mutex
									val block = third as SuspendBlock
									first = mutation
									scratch = lockImpl
									value = block
									fourth = guard
									label = 1
									if (lockImpl.lock(this) === suspended) {
										return suspended
									}
									return runBlock(guard, mutation, lockImpl, block)
								}
							} while (current.get() === previous)
						}
					}
					1 -> {
						val guard = fourth as SimpleMutationGuard
						val block = value as SuspendBlock
						val lock = scratch as SuspendLock
						val mutation = first as SimpleMutation
						ResultUtils.throwOnFailure(result)
						return runBlock(guard, mutation, lock, block)
					}
					// As in kind 3, the suspended block's outcome is cleared and unlocked through
					// the same helpers as the direct path.
					2 -> {
						val guard = value as SimpleMutationGuard
						val lock = scratch as SuspendLock
						val mutation = first as SimpleMutation
						val blockResult = try {
							ResultUtils.throwOnFailure(result)
							result
						} catch (e: Throwable) {
							clearAndRethrow(guard, mutation, lock, e)
						}
						return clearAndUnlock(guard, mutation, lock, blockResult)
					}
					else -> {
						Errors.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
						return null
					}
				}
			}
		}
	}
}
