package unnamed

import android.app.Application
import fr.sydetia.almanach.AlmanachApp
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** What the permission prompt reads of the main view model (CaseInvoker 23): the message a denial shows. */
abstract class PermissionViewModel : ViewModel() {
    @JvmField val message = StateValue(null)
}

/** The main view model as the screens pass it around (ContentLambda 14, 15). */
interface ScreenModel

typealias LocationsViewModel = MainViewModel
typealias LocationViewModel = MainViewModel

class Services { @JvmField val locationProvider: Lazy<LocationProvider> = lazyOf(LocationProvider.INSTANCE) }

/** The saved places in their order. */
class PlaceList { @JvmField val items = StateValue(emptyList<SavedLocation>()) }

/**
 * The places and the forecast of the selected one, shared by every screen. The selected place is kept in the
 * settings, where the widget reads it.
 */
class MainViewModel(@JvmField val application: Application) : PermissionViewModel(), ScreenModel {
    /**
     * The application must be an AlmanachApp; any other Application throws ClassCastException when
     * the model is built.
     */
    @JvmField val repository = (application as AlmanachApp).getRepository()
    @JvmField val locationDao = repository
    @JvmField val services = Services()
    @JvmField val listState = PlaceList()
    @JvmField val selectedForecast = StateValue(null)
    @JvmField val searchResults = StateValue(emptyList<PlaceResult>())
    @JvmField val isSearching = StateValue(false)
    @JvmField val isLoading = StateValue(false)
    @JvmField val errorMessage = StateValue(null)

    init {
        viewModelScope.launch {
            // This collection lasts as long as viewModelScope does, so every change to the stored
            // places runs the selection check again.
            repository.forecastDao.observeAll().collect { places ->
                listState.items.value = places
                // The selection is read from the state rather than the settings, so a place picked
                // in this session stays selected until it leaves the list.
                val shown = (selectedForecast.value as ForecastState?)?.location
                // At start, and once the shown place is gone (removed, or replaced by an import): the place of the
                // settings, else the first.
                if (shown == null || places.none { it.id == shown.id }) {
                    // This waits for a single read of the settings. A null or unknown id falls
                    // through to the first place.
                    val chosen = AppSettings.from(application.settings.data.first()).selectedPlaceId
                    val next = places.firstOrNull { it.id == chosen } ?: places.firstOrNull()
                    // If the list is empty and nothing is shown, nothing is written. If the shown
                    // place has gone and the list is empty, null clears both the screen and the
                    // stored id.
                    if (next != null || shown != null) selectLocation(next)
                }
            }
        }
    }

    /**
     * The block runs in viewModelScope, so it is cancelled when the model is cleared.
     */
    private fun start(block: Any) = CoroutineBuilders.launch(viewModelScope, null, null, block, 3)

    /** Shows the place's cached forecast at once, then refreshes it (SuspendStateMachine 15). */
    fun selectLocation(place: SavedLocation?) {
        // The state is set before the refresh starts. Otherwise RefreshBlock's id check would not
        // match this place, and its outcome would be dropped.
        selectedForecast.value = place?.let { ForecastState(it, null) }
        // A null place clears the stored id, so the widget and the next start do not fall back to
        // a removed place.
        viewModelScope.launch { application.settings.edit { it.setUnchecked(AppSettings.SELECTED_PLACE, place?.id) } }
        // With no place there is nothing to load, so the forecast stays null.
        if (place != null) start(SuspendStateMachine(this, place, null, 15))
    }

    fun onLocationSaved(place: SavedLocation) = selectLocation(place)

    fun search(query: String) = start(SuspendStateMachine(this, query, null, 14))

    /** Saves a search result, or reuses the saved place there, and selects it (SuspendStateMachine 13). */
    fun pick(result: PlaceResult) = start(SuspendStateMachine(this, result, null, 13))

    /** The screen's refresh action: past the cache's lifetime it asks the server. */
    fun refresh() {
        (selectedForecast.value as ForecastState?)?.location?.let { start(RefreshBlock(this, it, true, null)) }
    }

    /** Drops a place with its forecast; the list then selects another if it was the selected one. */
    fun remove(place: SavedLocation) = viewModelScope.launch { repository.forecastDao.delete(place.id) }
}

/** Loads the forecast of the place into selectedForecast; a failure keeps the forecast shown and says why. */
class RefreshBlock(private val viewModel: LocationsViewModel, private val location: SavedLocation, private val force: Boolean,
                   completion: Continuation?) : AppBlock() {
    override suspend fun run(): Any? {
        val state = viewModel.selectedForecast
        viewModel.isLoading.value = true
        val outcome = try {
            // When force is true the cached forecast may be bypassed. The zone and coordinates
            // come from the saved place.
            val result = loadForecast(viewModel.repository, location.id, force, location.zoneId(), location.latitude, location.longitude)
            ForecastState(location, result.forecast, result.fresh)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // On failure the previously shown forecast is kept, marked not fresh. If the exception
            // has no message, its toString is shown instead.
            ForecastState(location, (state.value as ForecastState?)?.forecast, false, e.message ?: e.toString())
        } finally {
            // The loading flag is cleared on success, failure and cancellation alike.
            viewModel.isLoading.value = false
        }
        // Another place may have been selected meanwhile: its state is not this one's to touch.
        if ((state.value as ForecastState?)?.location?.id == location.id) state.value = outcome
        return Unit
    }
}

/** With the location permission granted, the device's location is saved (ResumableWorkCoroutine kind 2). */
class GrantedTask(private val viewModel: PermissionViewModel, completion: Continuation?) : Function2<Any?, Any?, Any?> {
    /**
     * The cast means only a MainViewModel may be passed. Any other PermissionViewModel throws
     * here.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? = ResumableWorkCoroutine(viewModel as LocationViewModel, null).invoke(p1, p2)
}
