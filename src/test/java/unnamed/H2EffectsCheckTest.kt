package unnamed

import android.app.Application
import android.os.Looper
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, manifest = Config.NONE)
class H2EffectsCheckTest {
    class Act : BaseActivity()

    @Test fun effects() {
        val act = Robolectric.buildActivity(Act::class.java).setup().get()
        val flow = MutableStateFlow("f0")
        val ticks = StateFactory.mutableStateOf(0)
        val seen = ArrayList<String>()
        var disposed = 0
        val body = object : Callback2 {
            override fun invoke(p1: Any?, p2: Any?): Any? {
                val c = p1 as UiComposerImpl
                val collected = ResourcesKt.collectAsState(flow, "init", c, 0, 2)
                val launched: suspend (Any?) -> Unit = { delay(10); ticks.setValue(ticks.getValue() as Int + 1) }
                if ((ticks.getValue() as Int) < 2) EffectsKt.LaunchedEffect(ticks.getValue(), launched, c)
                EffectsKt.DisposableEffect(ticks.getValue(), { s: Any? -> (s as DisposableScope).onDispose { disposed++ } }, c)
                seen.add("${collected.getValue()}:${ticks.getValue()}:${c.consume(LocalContext) === act}")
                return null
            }
        }
        ContentSetter.setContent(act, ComposableContent(body, true, 1))
        flow.value = "f1"
        repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)) }
        assertEquals(2, ticks.getValue())
        assertEquals("f1:2:true", seen.last())
        assertEquals(2, disposed)
        println(seen)
        act.finish(); Robolectric.buildActivity(Act::class.java)
    }
}
