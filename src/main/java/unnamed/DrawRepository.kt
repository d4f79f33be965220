/*
 * Keeps an account's drawing tools in an ordered in-memory set and mirrors them to a database
 * through a DAO, filtered by pair name and business type. saveDraw, deleteDraw and deleteAll each
 * launch in the given scope, change the set and run DAO calls on the IO dispatcher. loadDraws
 * reads records on IO, then rebuilds the set on Main, using createDraw to turn each record back
 * into a tool. The init block forwards each non-null shape from DrawShapeEvents into the history
 * LiveData.
 */
package unnamed

import androidx.lifecycle.MutableLiveData
import com.torrovo.common.drawTools.DrawToolShape
import com.torrovo.common.drawTools.db.DrawToolsDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class DrawRepository(
    private val accountCd: String,
    val scope: CoroutineScope,
) : DrawRepositoryContract {
    /**
     * The DAO is taken from the database singleton once, when the repository is constructed.
     */
    val drawDao: DrawDao = DrawToolsDatabase.getInstance(AppContextProvider.getContext()).lineDao()
    var state = 2

    /**
     * Insertion order is kept, so tools come back in the order they were added or loaded, and
     * adding an equal tool twice leaves one entry.
     */
    private val drawList = LinkedHashSet<DrawTool>()
    override var history = MutableLiveData<DrawToolShape>()
    var enabled = true

    init {
        scope.launch {
            DrawShapeEvents.shapeFlow().onEach { shape ->
                shape?.let {
                    // postValue is used because the flow is collected in the caller's scope, which
                    // may not be on the main thread.
                    history.postValue(it)
                }
            }.launchIn(this)
        }
    }

    override fun saveDraw(pairName: String, businessType: String, draw: DrawTool?) {
        scope.launch {
            "调用保存：${draw?.isSavable()}, draw:$draw"

            // A null tool, or one that reports it is not savable, is dropped with no change to the
            // set or the database.
            if (draw?.isSavable() != true) {
                return@launch
            }

            val line = draw.toRecord()
            val points = draw.points
            "保存 pairName:$pairName, businessType:$businessType, line:$line"

            // If toRecord gives null, the tool is not added to the set and nothing is written.
            if (line != null) {
                drawList.add(draw)
                line.points = DrawPoint.toText(points)
                line.pairName = pairName
                line.businessType = businessType

                // A time of 0 is treated as unset, so only the first save stamps it and later
                // saves keep that time.
                if (line.time == 0L) {
                    line.time = System.currentTimeMillis()
                }
                withContext(Dispatchers.IO) {
                    line.accountCd = accountCd
                    drawDao.update(line)
                }
            }
        }
    }

    override fun getDrawList(): LinkedHashSet<DrawTool> = drawList

    override val draws: LinkedHashSet<DrawTool> get() = drawList

    override fun deleteAll(pairName: String, businessType: String, callback: (() -> Unit)?) {
        scope.launch {
            // The set is emptied before the database delete, so readers see it empty before the
            // callback runs.
            drawList.clear()
            "删除全部：${drawList.size}, pairName:$pairName, businessType:$businessType"

            withContext(Dispatchers.IO) {
                drawDao.deleteAll(pairName, accountCd, businessType)
            }
            withContext(Dispatchers.Main) {
                callback?.invoke()
            }
        }
    }

    override fun createDraw(type: DrawToolType): DrawTool {
        val draw = when (type) {
            DrawToolType.TrendLine -> TrendLineDraw()

            DrawToolType.ExtendTrendLine -> ExtendTrendLineDraw()
            DrawToolType.Ray -> RayDraw()
            DrawToolType.HorizontalStraightLine -> HorizontalStraightLineDraw()
            DrawToolType.VerticalSegment -> VerticalSegmentDraw()
            DrawToolType.ParallelLine -> ParallelLineDraw()
            DrawToolType.PriceLine -> PriceLineDraw()

            DrawToolType.ThreeWaves -> ThreeWavesDraw()
            DrawToolType.FiveWaves -> FiveWavesDraw()

            DrawToolType.Rect -> RectDraw()
            DrawToolType.Fibonacci -> FibonacciDraw()

            DrawToolType.Bezier -> BezierDraw()
            DrawToolType.Highlighter -> HighlighterDraw()
        }
        // Each new tool takes the repository's current enabled flag, and later changes to the flag
        // do not reach tools already made.
        draw.isEnabled = enabled
        return draw
    }

    override fun deleteDraw(
        draw: DrawTool?,
        callback: (() -> Unit)?,
    ) {
        scope.launch {
            // For a null tool the callback is never invoked.
            draw ?: return@launch
            val record = draw.toRecord()
            drawList.remove(draw)

            withContext(Dispatchers.IO) {
                record?.let {
                    it.accountCd = accountCd
                    drawDao.delete(it)
                }
            }
            withContext(Dispatchers.Main) {
                callback?.invoke()
            }
        }
    }

    fun loadDraws(pairName: String, businessType: String) {
        "准备加载数据 drawList:${drawList.size}, pairName:$pairName, accountCd:$accountCd, businessType:$businessType"

        scope.launch(Dispatchers.IO) {
            val list = drawDao.getDraws(pairName, accountCd, businessType)
            withContext(Dispatchers.Main) {

                "加载完成  数据长度:${list.size}"

                // The set is replaced on Main, after the query finishes on IO, so whatever was in
                // it before loading is discarded.
                drawList.clear()
                drawList.addAll(list.map { line ->
                    val draw = createDraw(DrawToolType.fromCode(line.type))
                    draw.setRecord(line)
                    draw.isLoaded = true
                    draw.lineStyle = draw.lineStyle // 重新设置当前线型
                    draw.styleConfig = DrawToolConfig.styleConfig()
                    // Points are parsed from the text that saveDraw stored with DrawPoint.toText.
                    draw.points = DrawPoint.fromText(line.points)
                    draw
                })
            }
        }
    }
}
