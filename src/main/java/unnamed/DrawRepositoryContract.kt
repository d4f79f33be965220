package unnamed

import androidx.lifecycle.MutableLiveData
import com.torrovo.common.drawTools.DrawToolShape

/** The drawings of the k-line chart as DrawView uses them: kept, made, saved and deleted. */
interface DrawRepositoryContract {

    /** The drawing styles chosen in the drawing panel. */
    var history: MutableLiveData<DrawToolShape>

    fun saveDraw(pairName: String, businessType: String, draw: DrawTool?)

    fun getDrawList(): LinkedHashSet<DrawTool>

    /** The same drawings as [getDrawList]; DrawView adds a finished drawing to it. */
    val draws: LinkedHashSet<DrawTool>?

    /** Deletes every drawing of the symbol and business type, then runs the callback. */
    fun deleteAll(pairName: String, businessType: String, callback: (() -> Unit)?)

    fun createDraw(type: DrawToolType): DrawTool

    fun deleteDraw(draw: DrawTool?, callback: (() -> Unit)?)
}
