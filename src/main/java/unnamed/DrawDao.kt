package unnamed

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.torrovo.common.drawTools.db.Line

/** The stored drawings of the k-line chart (table `line`); DrawDaoImpl runs the statements. */
@Dao
interface DrawDao {

    /** Stores the drawing, replacing the stored one with the same key. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun update(line: Line)

    @Delete
    fun delete(line: Line)

    @Query("DELETE FROM line WHERE pairName = :pairName AND accountCd = :accountCd AND businessType = :businessType")
    fun deleteAll(pairName: String, accountCd: String, businessType: String)

    @Query("SELECT * FROM line WHERE pairName = :pairName AND accountCd = :accountCd AND businessType = :businessType")
    fun getDraws(pairName: String, accountCd: String, businessType: String): List<Line>
}
