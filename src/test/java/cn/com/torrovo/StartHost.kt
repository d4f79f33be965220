package cn.com.torrovo

import android.app.Activity
import android.content.ContentProvider
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import cn.com.torrovo.page.start.SplashActivity
import java.io.File
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import server.TradingServer
import unnamed.DomainConfig

/**
 * The app's start (README, "Run the app"): not a test. Runs the launcher's SplashActivity under Robolectric
 * against the trading server's stand-in, does the host's part (activities started, finished, their results,
 * the main looper on real time) and reads a user's commands from standard input:
 * `tap <text or id>`, `type <id or hint> <text>`, `swipe <left|right|up|down> [percent]`, `touch <x> <y>`,
 * `drag <x1> <y1> <x2> <y2>` (pixels of the screen's picture), `back`, `network <off|on>`, `wait <seconds>`, `quit`.
 * After each command it prints the screen and writes its picture under target/start/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-hdpi", shadows = [StartHost.Finish::class])
class StartHost {
    /** An activity shown, and how it was started: for its result. */
    private class Entry(val controller: ActivityController<out Activity>, val intent: Intent, val requestCode: Int) {
        val activity: Activity get() = controller.get()
    }

    private val stack = mutableListOf<Entry>()
    private val commands = LinkedBlockingQueue<String>()
    private var clock = System.nanoTime()
    private var lastToast: Toast? = null
    private var screens = 0
    /** The last one-time code that reached the user (the server's stand-in prints its messages). */
    private var lastCode = ""
    /** The code that the user's authenticator app last showed (the server's stand-in prints it). */
    private var lastAuthCode = ""
    /** While the host does the system's part (activities started and finished). */
    private var busy = false
    /** The device's network while it is off, to come back on. */
    private var offline: NetworkInfo? = null

    @Test
    fun run() {
        val out = System.out
        System.setOut(object : java.io.PrintStream(out, true) {
            override fun println(x: Any?) = println(x.toString())
            override fun println(x: String?) {
                Regex("code is (\\d+)").find(x.orEmpty())?.let { lastCode = it.groupValues[1] }
                Regex("Authenticator app .* shows (\\d+)").find(x.orEmpty())?.let { lastAuthCode = it.groupValues[1] }
                super.println(x)
            }
        })
        host = this
        System.setProperty("torrovo.server", TradingServer.start())
        DomainConfig.clear()
        Thread {
            generateSequence { readlnOrNull() }.forEach { commands.put(it) }
            commands.put("quit")
        }.apply { isDaemon = true }.start()
        // As the process starts, the device creates the manifest's content providers (a library's init provider among them).
        val app = RuntimeEnvironment.getApplication()
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST") Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
        Robolectric.buildContentProvider(Gallery::class.java).create(MediaStore.AUTHORITY)
        // This host has no credential service: a passkey request gets the credential manager's answer that no provider serves it.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        start(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(RuntimeEnvironment.getApplication(), SplashActivity::class.java.name), -1)
        clock = System.nanoTime()
        pump(300)
        show()
        while (stack.isNotEmpty()) {
            val line = waitForCommand()?.trim()?.replace("<code>", lastCode)?.replace("<authcode>", lastAuthCode) ?: continue
            if (line.isEmpty() || line.startsWith("#")) continue
            println("> $line")
            val word = line.substringBefore(' ')
            val rest = line.substringAfter(' ', "").trim()
            when (word) {
                "quit" -> return
                "tap" -> tap(rest)
                "type" -> type(rest.substringBefore(' '), rest.substringAfter(' ', ""))
                "enter" -> enter(rest)
                "back" -> back()
                "swipe" -> swipe(rest.substringBefore(' '), rest.substringAfter(' ', "").toFloatOrNull()?.div(100))
                "touch", "drag" -> { // pixels of the picture, to the top window's own
                    val root = windows().last()
                    val at = IntArray(2).also { root.getLocationOnScreen(it) }
                    val p = rest.split(' ').mapNotNull { it.toFloatOrNull() }.mapIndexed { i, v -> v - at[i % 2] }
                    if (word == "touch" && p.size == 2) touch(p[0], p[1], root)
                    else if (word == "drag" && p.size == 4) drag(root, p[0], p[1], p[2], p[3]) else println("(touch <x> <y>, drag <x1> <y1> <x2> <y2>)")
                }
                "network" -> network(rest == "on")
                "wait" -> pump(((rest.toDoubleOrNull() ?: 1.0) * 1000).toLong())
                else -> println("commands: tap <text or id>, type <id or hint> <text>, enter <id or hint>, swipe <left|right|up|down> [percent], touch <x> <y>, drag <x1> <y1> <x2> <y2>, back, network <off|on>, wait <seconds>, quit")
            }
            pump(800)
            show()
        }
        println("(the app has closed)")
    }

    /** Runs the main looper with the clock following real time for [ms], doing the host's part. */
    private fun pump(ms: Long) {
        val end = System.nanoTime() + ms * 1_000_000
        do {
            step()
            Thread.sleep(10)
        } while (System.nanoTime() < end)
    }

    private fun waitForCommand(): String? {
        val end = System.nanoTime() + 100_000_000
        while (System.nanoTime() < end) {
            step()
            commands.poll(10, TimeUnit.MILLISECONDS)?.let { return it }
        }
        return null
    }

    private fun step() {
        val now = System.nanoTime()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - clock))
        clock = now
        activities()
        turn()
    }

    /** The activities that the app started, on top, then those that it finished, closed (the system's part). */
    private fun activities() {
        busy = true
        while (true) {
            // the started activities are the app's, whichever activity's record is read
            val started = shadowOf(stack.lastOrNull()?.activity ?: break).nextStartedActivityForResult ?: break
            start(started.intent, started.requestCode)
        }
        finishDone()
        busy = false
    }

    /**
     * An activity's finish() as on a device: the system's part (the one below back on top) comes as a message of its own
     * on the main thread, ahead of a network answer that comes later (not at the end of the host's step).
     */
    @Implements(Activity::class)
    class Finish : ShadowActivity() {
        @Implementation
        override fun finish() {
            super.finish()
            Handler(Looper.getMainLooper()).post { host?.takeIf { !it.busy }?.activities() }
        }
    }

    /** Turns the device as the top activity asks (landscape or portrait), as the system would. */
    private fun turn() {
        val top = stack.lastOrNull() ?: return
        val wanted = when (top.activity.requestedOrientation) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE -> Configuration.ORIENTATION_LANDSCAPE
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT -> Configuration.ORIENTATION_PORTRAIT
            else -> return
        }
        if (top.activity.resources.configuration.orientation == wanted) return
        RuntimeEnvironment.setQualifiers(if (wanted == Configuration.ORIENTATION_LANDSCAPE) "+land" else "+port")
        top.controller.configurationChange(Configuration(top.activity.resources.configuration).apply { orientation = wanted })
    }

    /** Starts the activity of [intent] on top, as the system would, with the task flags and launch modes. */
    private fun start(intent: Intent, requestCode: Int) {
        val app = RuntimeEnvironment.getApplication()
        if (intent.action == "android.content.pm.action.REQUEST_PERMISSIONS") return grant(intent)
        if (intent.action == Intent.ACTION_GET_CONTENT) return pick(intent)
        if (intent.action == Intent.ACTION_CHOOSER) return share(intent)
        val component = intent.component ?: intent.resolveActivity(app.packageManager)
        if (component == null) {
            println("(no activity here handles ${intent.action ?: ""} ${intent.dataString ?: ""})")
            return
        }
        val info = app.packageManager.getActivityInfo(component, 0)
        val flags = intent.flags
        if (flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
            stack.toList().forEach { it.activity.finish() }
        } else {
            val existing = stack.indexOfLast { it.activity.javaClass.name == component.className }
            val singleTop = flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0 || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
            val clearTop = flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0 || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK ||
                info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
            if (existing >= 0 && (clearTop || singleTop && existing == stack.lastIndex)) {
                stack.subList(existing + 1, stack.size).toList().forEach { close(it) }
                val entry = stack[existing]
                if (singleTop || info.launchMode != ActivityInfo.LAUNCH_MULTIPLE) {
                    entry.controller.pause().newIntent(intent).resume()
                    return
                }
                close(entry)
            }
        }
        stack.lastOrNull()?.controller?.pause()
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(component.className) as Class<out Activity>
        val controller = Robolectric.buildActivity(type, intent.setComponent(component)).setup()
        stack.add(Entry(controller, intent, requestCode))
        stack.dropLast(1).lastOrNull()?.takeIf { !it.activity.isFinishing }?.controller?.stop()
    }

    /** Destroys the finished activities; the one below a finished top gets its result and comes back. */
    private fun finishDone() {
        while (true) {
            val entry = stack.firstOrNull { it.activity.isFinishing || it.activity.isDestroyed } ?: return
            val wasTop = entry === stack.last()
            val below = stack.getOrNull(stack.indexOf(entry) - 1)
            close(entry)
            if (below != null && entry.requestCode >= 0) {
                val finished = shadowOf(entry.activity)
                shadowOf(below.activity).receiveResult(entry.intent, finished.resultCode, finished.resultIntent)
            }
            if (wasTop && below != null && !below.activity.isFinishing) below.controller.restart().resume()
        }
    }

    private fun close(entry: Entry) {
        stack.remove(entry)
        if (entry.activity.isDestroyed) return
        val c = entry.controller
        runCatching { if (!c.get().isFinishing) c.get().finish() }
        runCatching { c.pause() }
        runCatching { c.stop() }
        runCatching { c.destroy() }
    }

    /** The windows on screen, the top activity's first and those over it after. */
    private fun windows(): List<View> {
        val top = stack.lastOrNull()?.activity ?: return emptyList()
        val views: List<View> = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews")
        val decors = stack.map { it.activity.window.decorView }.toSet()
        return listOf(top.window.decorView) + views.filter { it !in decors && it.isShown && it.width > 0 }
    }

    /** The system's permission prompt: the user allows what the app asks for. */
    private fun grant(intent: Intent) {
        val names = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES").orEmpty()
        println("(the app asks for ${names.joinToString()}: allowed)")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*names)
        val result = Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size))
        shadowOf(stack.last().activity).receiveResult(intent, Activity.RESULT_OK, result)
    }

    /** The device's gallery: the user picks a picture, the smallest that the intent asks for (one pixel). */
    private fun pick(intent: Intent) {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "picked-${System.nanoTime()}.png")
        file.writeBytes(java.util.Base64.getDecoder().decode(PIXEL))
        println("(the gallery opens for ${intent.type}: a picture is picked)")
        shadowOf(stack.last().activity).receiveResult(intent, Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(file)))
    }

    /** The system's share sheet: it shows what the app hands it (the picture kept in the gallery, the text). */
    @Suppress("DEPRECATION")
    private fun share(chooser: Intent) {
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: return
        val picture = send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)?.let { Gallery.files[it] ?: it }
        println("(the share sheet opens for ${send.type}: ${listOfNotNull(picture, send.getStringExtra(Intent.EXTRA_TEXT)).joinToString(", ")})")
    }

    /** The device's gallery (MediaStore's pictures): each picture put in it is kept as a file under target/start/. */
    class Gallery : ContentProvider() {
        override fun insert(uri: android.net.Uri, values: android.content.ContentValues?): android.net.Uri {
            val file = File("target/start/gallery-%03d.png".format(files.size + 1)).apply { parentFile.mkdirs() }
            val row = android.content.ContentUris.withAppendedId(uri, files.size + 1L)
            files[row] = file
            shadowOf(context!!.contentResolver).registerOutputStreamSupplier(row) { file.outputStream() }
            println("(the gallery keeps a picture: ${file.path})")
            return row
        }

        override fun delete(uri: android.net.Uri, selection: String?, selectionArgs: Array<out String>?) = if (files.remove(uri)?.delete() == true) 1 else 0
        override fun onCreate() = true
        override fun query(uri: android.net.Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?) = null
        override fun getType(uri: android.net.Uri) = "image/png"
        override fun update(uri: android.net.Uri, values: android.content.ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

        companion object {
            val files = HashMap<android.net.Uri, File>()
        }
    }

    private fun idName(v: View): String? =
        if (v.id ushr 24 in 1..0x7f) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null

    /** The views of [v]'s tree that show on screen (a web view, which measures nothing under the host, where it is shown). */
    private fun views(v: View, out: MutableList<View> = mutableListOf()): MutableList<View> {
        if (!v.isShown || v !is android.webkit.WebView && !v.getGlobalVisibleRect(android.graphics.Rect())) return out
        out.add(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) views(v.getChildAt(i), out)
        return out
    }

    /** The pages that the shown web views loaded from the server's stand-in, as text: the host has no web engine, so it reads a page as served, without its markup. */
    private val pages = HashMap<String, String>()

    private fun page(web: android.webkit.WebView): String? {
        val url = shadowOf(web).lastLoadedUrl?.takeIf { it.startsWith(System.getProperty("torrovo.server")) } ?: return null
        return pages.getOrPut(url) {
            val html = runCatching { java.net.URL(url).readText() }.getOrDefault("")
            "$url: " + html.substringAfter("<body", html).substringAfter('>').replace(Regex("<[^>]*>"), " ").replace(Regex("\\s+"), " ").trim()
        }
    }

    /** The shown view that [what] names: its text, its id name, or a text that holds it; the top window's first, and one that a finger reaches before one drawn over. */
    private fun findView(what: String, fits: (View) -> Boolean = { true }): View? {
        val all = windows().reversed().flatMap { views(it) }.filter(fits).sortedBy { !reached(it) }
        fun text(v: View) = (v as? TextView)?.text?.toString()?.trim().orEmpty()
        fun hint(v: View) = (v as? TextView)?.hint?.toString()?.trim().orEmpty()
        return all.firstOrNull { text(it).equals(what, true) } ?: all.firstOrNull { idName(it) == what }
            ?: all.firstOrNull { hint(it).equals(what, true) }
            ?: all.firstOrNull { text(it).contains(what, true) } ?: all.firstOrNull { hint(it).contains(what, true) }
    }

    /** Whether a finger at [v]'s centre reaches it: no layer that the app put over its window's content (a popup or sheet) covers it. */
    private fun reached(v: View): Boolean {
        val decor = v.rootView as? ViewGroup ?: return true
        val layer = generateSequence(v) { it.parent as? View }.firstOrNull { it.parent === decor } ?: return true
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        val x = at[0] + v.width / 2
        val y = at[1] + v.height / 2
        return (decor.indexOfChild(layer) + 1 until decor.childCount).map { decor.getChildAt(it) }
            .none { it.isShown && x >= it.left && x < it.right && y >= it.top && y < it.bottom }
    }

    /** Touches [what]'s centre with a finger: down and up on its window, which hands the touch to the view under it. */
    private fun tap(what: String) {
        val view = findView(what) ?: return println("(nothing on screen shows \"$what\")")
        var target: View? = view
        while (target != null && !target.isClickable) target = target.parent as? View
        if (target?.isEnabled == false || !view.isEnabled) return println("(\"$what\" is disabled: it takes no tap)")
        view.requestRectangleOnScreen(android.graphics.Rect(0, 0, view.width, view.height), true)
        pump(100)
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        touch(at[0] + view.width / 2f, at[1] + view.height / 2f, view.rootView)
    }

    /** A finger down and up at [x], [y] of the window [root]. */
    private fun touch(x: Float, y: Float, root: View) {
        val down = SystemClock.uptimeMillis()
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        pump(60)
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
    }

    /** Types [text] into the field [what] names, as the keyboard would, in place of what it holds. */
    private fun type(what: String, text: String) {
        val field = (findView(what) { it is EditText } ?: findView(what)?.let { views(it).firstOrNull { v -> v is EditText } })
            as EditText? ?: return println("(no field \"$what\" on screen)")
        if (!field.isEnabled) return println("(\"$what\" is disabled)")
        field.requestFocus()
        val connection = field.onCreateInputConnection(EditorInfo()) ?: return println("(\"$what\" takes no typing)")
        connection.setSelection(0, field.text.length)
        connection.commitText(text, 1)
    }

    /** The keyboard's action key (search, done, go …, as the field asks) pressed on the field [what]. */
    private fun enter(what: String) {
        val field = findView(what) { it is EditText } as EditText? ?: return println("(no field \"$what\" on screen)")
        field.onCreateInputConnection(EditorInfo())?.performEditorAction(field.imeOptions and EditorInfo.IME_MASK_ACTION)
    }

    /** A finger drawn across the middle of the top window, towards [way]; with [share], a slow drag of that share of the screen. */
    private fun swipe(way: String, share: Float? = null) {
        val root = windows().last()
        val (dx, dy) = when (way) { "left" -> -1 to 0; "right" -> 1 to 0; "up" -> 0 to -1; "down" -> 0 to 1; else -> return println("(swipe left, right, up or down)") }
        val x = root.width / 2f - dx * root.width * 0.3f
        val y = root.height / 2f - dy * root.height * 0.25f
        drag(root, x, y, x + dx * root.width * (share ?: 0.6f), y + dy * root.height * (share ?: 0.5f), share != null)
    }

    /** A finger drawn on the window [root] from [x1], [y1] to [x2], [y2], in ten moves; with [hold], held still before it lifts. */
    private fun drag(root: View, x1: Float, y1: Float, x2: Float, y2: Float, hold: Boolean = false) {
        val down = SystemClock.uptimeMillis()
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0))
        for (i in 1..10) {
            pump(16)
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0))
        }
        // a slow drag is held still before the finger lifts, so that it flings nothing
        if (hold) pump(150).also { root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x2, y2, 0)) }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2, y2, 0))
    }

    /** The device's network lost or back: its connectivity state, whose change Robolectric tells the app's network callbacks. */
    private fun network(on: Boolean) {
        val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val network = manager.activeNetwork
        if (on == (network != null)) return println("(the network is ${if (on) "on" else "off"} already)")
        if (!on) offline = manager.activeNetworkInfo
        shadowOf(manager).setActiveNetworkInfo(if (on) offline else null)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (on) listOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED).forEach { shadowOf(capabilities).addCapability(it) }
        shadowOf(manager).setNetworkCapabilities(network ?: manager.activeNetwork, capabilities)
    }

    /** The system back press, to the top window. */
    private fun back() {
        val root = windows().last()
        val time = SystemClock.uptimeMillis()
        root.dispatchKeyEvent(KeyEvent(time, time, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0))
        root.dispatchKeyEvent(KeyEvent(time, time, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0))
    }

    /** Prints the top activity, the texts of its windows with their ids, the last toast; draws it to a PNG. */
    private fun show() {
        val top = stack.lastOrNull() ?: return
        println("== ${top.activity.javaClass.name}")
        windows().forEachIndexed { index, window ->
            if (index > 0) println("  -- over it: ${(window.layoutParams as? android.view.WindowManager.LayoutParams)?.title ?: window.javaClass.simpleName}")
            for (v in views(window)) {
                val id = idName(v)?.let { "  #$it" }.orEmpty()
                when {
                    v is android.webkit.WebView -> page(v)?.let { println("  web page $it") }
                    v is EditText -> println("  [${v.text.ifEmpty { v.hint ?: "" }}]$id")
                    v is TextView && v.text.isNotBlank() -> println("  ${v.text.toString().replace('\n', ' ')}$id${if (v.isEnabled) "" else " (disabled)"}")
                    v.isClickable && v !is ViewGroup && id.isNotEmpty() -> println("  ($id${(v as? android.widget.Checkable)?.let { if (it.isChecked) " on" else " off" }.orEmpty()})".replace("(  #", "(#"))
                }
            }
        }
        val toast = ShadowToast.getLatestToast()
        if (toast != null && toast !== lastToast) {
            lastToast = toast
            val text = ShadowToast.getTextOfLatestToast() ?: toast.view?.let { views(it) }?.filterIsInstance<TextView>()?.joinToString(" ") { it.text }
            println("  toast: $text")
        }
        val root = top.activity.window.decorView
        if (root.width == 0 || root.height == 0) return
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        for (window in windows()) {
            val at = IntArray(2).also { window.getLocationOnScreen(it) }
            canvas.save()
            canvas.translate(at[0].toFloat(), at[1].toFloat())
            window.draw(canvas)
            canvas.restore()
        }
        val file = File("target/start/screen-%03d.png".format(++screens)).apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  picture: ${file.path}")
    }

    companion object {
        /** The start that runs, for the system's part of a finish(). */
        private var host: StartHost? = null

        /** A PNG picture of one pixel. */
        private const val PIXEL = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="

        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore().run(StartHost::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
